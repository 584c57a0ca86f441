/*
 * Recomputes the 在村不在村 attribute of each record in user-chosen shape files from its 市町村 and 住所
 * codes, on a background thread. actionPerformed fills the dialog with the loaded file names, then
 * checks that every chosen file's DBF has all five fields. Only then does spawn start a thread
 * that runs runWithMonitor, processDatas, processShapes, processShape and processRecord in turn.
 * Each changed record stores its prior state into one GeoStateEdit, so the whole run becomes a
 * single undo step. Changes are listed per new value and merged into confirmInfo; records that
 * cannot be classified go to checkInfo. The inherited measure* fields carry progress and are
 * polled for cancellation.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/** "在村不在村の再設定"処理実行 */
public class ForestExistNotAction extends MeasurableAction
{
  /** メニュー表示名 */
  private static final String MENU_NAME= "在村不在村の再設定";
  /** DBF在村不在村  フィールド名 */
  private static final String NAME_ZAISONFUZAISON= "在村不在村";
  /** DBF市町村  フィールド名 */
  private static final String NAME_SITYOUSON= "市町村";
  /** DBF住所  フィールド名 */
  private static final String NAME_JYUSHO= "住所";
  /** DBF林班  フィールド名 */
  private static final String NAME_RINPAN= "林班";
  /** DBF小班  フィールド名 */
  private static final String NAME_SHOUHAN= "小班";
  
  /** アプリメディエータ */
  private AppMediator appMediator;
  
  /** "在村不在村の再設定"ダイアログ */
  private ForestExistNotDialog forestExistNotDialog;
  
  /**
   * Per-outcome counters, reset at the start of each shape; the suffix matches the value written
   * (1 to 5), while consecutive0 is shared by blank-field and undeterminable records, which both
   * go to checkInfo.
   */
  private int consecutive0;
  private int consecutive1;
  private int consecutive2;
  private int consecutive3;
  private int consecutive4;
  private int consecutive5;
  
  /**
   * 在村不在村の再設定処理を設定
   */
  public ForestExistNotAction(AppMediator appMediator)
  {
    super("在村不在村の再設定...");
    this.appMediator= appMediator;
  }
  
  /**
   * "在村不在村の再設定"実行
   * @see ixdefen.swing.MeasurableAction#actionPerformed(java.awt.event.ActionEvent)
   */
  @Override
  public void actionPerformed(ActionEvent ev)
  {
    // Runs on every invocation, before any of the early returns below.
    super.measureInitialize();
    SHPData[] shpDataArray= appMediator.getShpDataArray();
    if (shpDataArray == null) {
      appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
      return;  // error
    }
    // The dialog's selection comes back as indexes into this same order, which is how indexShouhan
    // is mapped back to shpDataArray further down.
    String[] fileNames= new String[shpDataArray.length];
    for (int i= 0; i < shpDataArray.length; i++) {
      fileNames[i]= shpDataArray[i].getFileName();
    }
    LandFrame landFrame= appMediator.getLandFrame();
    // The dialog is built, packed and centered only once; later calls just re-initialize it, so it
    // lists the files currently loaded.
    if (forestExistNotDialog == null) {
      // 在村不在村の再設定ダイアログ作成
      forestExistNotDialog= new ForestExistNotDialog(MENU_NAME, appMediator);
      forestExistNotDialog.initialize(fileNames);
      forestExistNotDialog.pack();
      forestExistNotDialog.setLocationToCenter(landFrame);
    }
    else {
      forestExistNotDialog.initialize(fileNames);
    }
    forestExistNotDialog.show();
    // When the dialog is not confirmed, nothing has been changed yet.
    if (!(forestExistNotDialog.isOK())) return;  // cancel
    int[] indexShouhan= forestExistNotDialog.getIndexShouhan();
    SHPData[] datas;
    // A null or empty selection is treated the same way and ends with a warning.
    if ((indexShouhan != null) && (indexShouhan.length != 0)) {
      datas= new SHPData[indexShouhan.length];
      for (int i= 0; i < indexShouhan.length; i++) {
        datas[i]= shpDataArray[indexShouhan[i]];
      }
      // 固定フィールド存在チェック
      for (int i= 0; i < datas.length; i++) {
        DBFData dbfData= datas[i].getDbfData();
        String fileName= datas[i].getFileName();
        if (!(dbfData.hasFieldName(NAME_ZAISONFUZAISON))) {
          appMediator.showWarningDialog(MENU_NAME, fileName + "には属性[" + NAME_ZAISONFUZAISON + "]がありません");
          return;  // error
        }
        if (!(dbfData.hasFieldName(NAME_SITYOUSON))) {
          appMediator.showWarningDialog(MENU_NAME, fileName + "には属性[" + NAME_SITYOUSON + "]がありません");
          return;  // error
        }
        if (!(dbfData.hasFieldName(NAME_JYUSHO))) {
          appMediator.showWarningDialog(MENU_NAME, fileName + "には属性[" + NAME_JYUSHO + "]がありません");
          return;  // error
        }
        if (!(dbfData.hasFieldName(NAME_RINPAN))) {
          appMediator.showWarningDialog(MENU_NAME, fileName + "には属性[" + NAME_RINPAN + "]がありません");
          return;  // error
        }
        if (!(dbfData.hasFieldName(NAME_SHOUHAN))) {
          appMediator.showWarningDialog(MENU_NAME, fileName + "には属性[" + NAME_SHOUHAN + "]がありません");
          return;  // error
        }
      }
    } else {
      appMediator.showWarningDialog(MENU_NAME, "シェープファイルが選択されていません");
      return;  // error
    }
    // ここまで来たら処理開始
    appMediator.messageToStatusbar(null);
    appMediator.popReportPanel();
    // The work runs on a new thread, so actionPerformed returns as soon as the thread is started.
    spawn(datas);
  }
  
  /** 在村不在村の再設定処理実行 */
  private void spawn(final SHPData[] shpData)
  {
    Runnable r= new Runnable() {
      @Override
      public void run() {
        runWithMonitor(shpData);
      }
    };
    new Thread(r).start();
  }

  /** 在村不在村の再設定処理実行 */
  private void runWithMonitor(final SHPData[] datas)
  {
    LandFrame landFrame= appMediator.getLandFrame();
    // The cursor is restored in finally, so it comes back even after an out-of-memory error.
    Cursor saveCursor= landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      // モニタ生成
      MonitorMulti monitor= new MonitorMulti(this, MENU_NAME);
      monitor.spawn(appMediator.getLandFrame());
      // 全データ処理
      processDatas(datas);
    }
    catch (OutOfMemoryError err) {
      // Memory is requested back before the report and dialog are produced, since they need
      // allocations of their own.
      System.gc();
      LandReport landReport= appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため在村不在村の再設定が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    finally {
      landFrame.setCursor(saveCursor);
      // Set in finally, so the flag is raised whether the run completes, is cancelled or runs out
      // of memory.
      measureProcessDone= true;
    }
  }

  /** 
   * 在村不在村の再設定処理
   * @param datas 処理対象シェープデータ
   */
  private void processDatas(SHPData[] datas)
  {
    Performance performance= new Performance();
    LandReport landReport= appMediator.getLandReport();
    landReport.report(Reportable.REPORT, "在村不在村の再設定開始...");
    appMediator.messageToStatusbar("在村不在村の再設定開始...");
    // 結果表示情報
    CheckInfo checkInfo= new CheckInfo(100);	// 判定できなかったレコードのレポート情報
    CheckInfo confirmInfo= new CheckInfo(10000);	// 在村不在村を再設定したレコードのレポート情報
    // undo操作
    Vector3d offsetVector= appMediator.getOffsetVector();
    // processRecord stores each record's state into this edit's pre-state before overwriting the
    // field, which lets one undo restore every changed record.
    GeoStateInfo geoStateInfo= new GeoStateInfo(offsetVector);
    GeoStateEdit edit= new GeoStateEdit(geoStateInfo, MENU_NAME);
    // データ処理
    processShapes(datas, checkInfo, confirmInfo, edit);
    landReport.report(Reportable.REPORT, "在村不在村を変更したレコード数=" + confirmInfo.size());
    if (measureCanceled) landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
    performance.report(landReport);
    landReport.report(Reportable.REPORT, "在村不在村の再設定終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));  // メモリ情報
    appMediator.messageToStatusbar("在村不在村の再設定終了");
    // On cancellation the report lists are left as they were, but the edit is still ended and
    // registered below, so partial changes can be undone.
    if (!measureCanceled) {
      // レポートデータ更新 2 -> なし, 1 -> checkInfo, 0 -> confirmInfo
      appMediator.setCheckInfoChecked2(null);
      appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
      appMediator.setCheckInfoConfirm(confirmInfo);
      // レポート表示
      if (confirmInfo.size() > 0) {
        appMediator.popCoordListPanelConfirm();	// 変更したレコード
      }
      else if (checkInfo.size() > 0) {
        appMediator.popCoordListPanelChecked1();	// 判定できなかったレコード
      }
    }
    appMediator.showReportLastRow();	// 最後の行を表示する
    // undo操作完了
    edit.end();
    appMediator.addUndoableEdit(edit, false);
    // 選択マネージャ情報更新＆描画
    appMediator.getSelectManager().updateInfo();
    appMediator.draw2D();
    appMediator.updateDraw();
  }
  
  /** 在村不在村の再設定処理　全シェープ（SHPDataの配列）分 */
  private void processShapes(final SHPData[] datas, final CheckInfo checkInfo,
		  final CheckInfo confirmInfo, final GeoStateEdit edit)
  {
    for (int i= 0; i < datas.length; i++) {
      // Six slots let the index equal the value written. They are merged in index order, so within
      // one file confirmInfo groups the entries by new value (all 1s, then 2s, and so on) rather
      // than by record order.
      CheckInfo[] confirmInfos= new CheckInfo[6];  // [0]=未使用
      for (int j= 0; j < confirmInfos.length; j++) {
        confirmInfos[j]= new CheckInfo(100);
      }
      processShape(datas[i], checkInfo, confirmInfos, edit);
      for (int j= 0; j < confirmInfos.length; j++) {
        confirmInfo.merge(confirmInfos[j]);
      }
      // Cancellation is checked after the merge, so changes made in this file before cancelling
      // still appear in confirmInfo.
      if (measureCanceled) break;
    }
  }
  
  /** 在村不在村の再設定処理　シェープ単位 */
  private void processShape(SHPData data, CheckInfo checkInfo, CheckInfo[] confirmInfos, GeoStateEdit edit)
  {
    // Resetting here restarts the numbering passed to addInfo for each file.
    consecutive0= 0;
    consecutive1= 0;
    consecutive2= 0;
    consecutive3= 0;
    consecutive4= 0;
    consecutive5= 0;
    LandReport landReport= appMediator.getLandReport();
    SHPRecord[] records= data.getRecordArrayAlive();
    // A file without live records gets a warning and is skipped, while the remaining files are
    // still processed.
    if (records == null) {
      appMediator.showWarningDialog(MENU_NAME, data.getFileName() + "にはレコードがありません");
      return;  // no data
    }
    landReport.report(Reportable.REPORT, data.getFileName() + "のレコード数=" + records.length);
    // ダイアログで指定したコードからコード表を作成
    ForestCode cityCodeTable= new ForestCode(null, forestExistNotDialog.getCityCode(), null, null, null, null, null, null, null, null, null, landReport);
    measureString0= data.getFileName();
    measureString1= null;
    measureCountAll= records.length;
    for (int i= 0; i < records.length; i++) {
      // Progress is zero-based and set before the record is processed.
      measureCountCurrent= i;
      processRecord(records[i], cityCodeTable, checkInfo, confirmInfos, edit);
      if (measureCanceled) break;
    }
  }
  
  /** 在村不在村の再設定処理　レコード単位 */
  private void processRecord(SHPRecord record, ForestCode cityCodeTable, CheckInfo checkInfo, CheckInfo[] infos,GeoStateEdit edit)
  {
    appMediator.getLandReport();
    // Records without a live element are skipped silently and appear in neither report list.
    SHPElem elem= record.getFirstAliveElem();  // 最初の有効な要素を取得
    if (elem == null) {
      return;
    }
    String fileName= record.getShpData().getFileName();
    String name;
    boolean hide;
    // 属性　市町村フィールドを取得
    if (!(record.hasAttributeValue(NAME_SITYOUSON))) {
      // The counter is post-incremented, so for the first blank record hide is decided with 0
      // while addInfo receives 1; when hide is true, the element and its reference point are
      // passed as null.
      hide= AppOpt.hide(consecutive0++);
      name= fileName + " 属性[" + NAME_SITYOUSON + "]が空白です"
          + " " + NAME_RINPAN + "=" + record.getAttributeString(NAME_RINPAN)
          + " " + NAME_SHOUHAN + "=" + record.getAttributeString(NAME_SHOUHAN)
          + " レコード番号=" + record.getRecordNumber();
      checkInfo.addInfo(consecutive0, name, hide ? null : elem, hide ? null : elem.getReferPoint());
      return; //フィールドが空白の場合は値を変更しない
    }
    int sityoson= record.getAttributeInt(NAME_SITYOUSON);
    // 属性　住所フィールドを取得
    if (!(record.hasAttributeValue(NAME_JYUSHO))) {
      hide= AppOpt.hide(consecutive0++);
      name= fileName + " 属性[" + NAME_JYUSHO + "]が空白です"
          + " " + NAME_RINPAN + "=" + record.getAttributeString(NAME_RINPAN)
          + " " + NAME_SHOUHAN + "=" + record.getAttributeString(NAME_SHOUHAN)
          + " レコード番号=" + record.getRecordNumber();
      checkInfo.addInfo(consecutive0, name, hide ? null : elem, hide ? null : elem.getReferPoint());
      return; //フィールドが空白の場合は値を変更しない
    }
    int jyuusyo= record.getAttributeInt(NAME_JYUSHO);
    // 属性　在村不在村フィールドを取得
    boolean hasValue= record.hasAttributeValue(NAME_ZAISONFUZAISON);
    int zaisonhuzaison=record.getAttributeInt(NAME_ZAISONFUZAISON);
    // Used only in the log text, where a missing value shows as 空白.
    String forestExistNotString= hasValue ? Integer.toString(zaisonhuzaison) : "空白";
    //（4）市町村と住所が同じであれば在村不在村フィールドには1を設定する
    if (sityoson == jyuusyo) {
      // A record that already holds the target value is left alone and is neither logged nor
      // stored for undo, so confirmInfo counts only real changes.
      if (zaisonhuzaison != 1) {
        hide= AppOpt.hide(consecutive1++);
        name= fileName + " 在村不在村=1に変更しました(元の値=" + forestExistNotString + ")"
            + " 市町村=住所=" + sityoson
            + " " + NAME_RINPAN + "=" + record.getAttributeString(NAME_RINPAN)
            + " " + NAME_SHOUHAN + "=" + record.getAttributeString(NAME_SHOUHAN)
            + " レコード番号=" + record.getRecordNumber();
        infos[1].addInfo(consecutive1, name, hide ? null : elem, hide ? null : elem.getReferPoint());
        //Undo用
        record.storeState(edit.getPreState());
        //値の設定
        record.setAttributeInt(NAME_ZAISONFUZAISON, 1);
      }
      return;
    }
    //（5）郡市名が一緒であれば在村不在村フィールドには2を設定する
    String sityouson_todoufuken= cityCodeTable.getCityDistinctName(sityoson);
    String jyuusyo_todoufuken= cityCodeTable.getCityDistinctName(jyuusyo);
    // Both names must be non-null and equal; a lookup that returns null for either code falls
    // through to the next rule.
    if (sityouson_todoufuken != null && jyuusyo_todoufuken != null && sityouson_todoufuken.compareTo(jyuusyo_todoufuken) == 0) {
      if (zaisonhuzaison != 2) {
        hide= AppOpt.hide(consecutive2++);
        name= fileName + " 在村不在村=2に変更しました(元の値=" + forestExistNotString + ")"
            + " 市町村=" + sityoson
            + " 住所=" + jyuusyo
            + " 郡市名=" + sityouson_todoufuken
            + " " + NAME_RINPAN + "=" + record.getAttributeString(NAME_RINPAN)
            + " " + NAME_SHOUHAN + "=" + record.getAttributeString(NAME_SHOUHAN)
            + " レコード番号=" + record.getRecordNumber();
        infos[2].addInfo(consecutive2, name, hide ? null : elem, hide ? null : elem.getReferPoint());
        //Undo用
        record.storeState(edit.getPreState());
        record.setAttributeInt(NAME_ZAISONFUZAISON, 2);
      }
      return;
    }
    //（6）住所が43または住所の都道府県文字列が取得できる場合は在村不在村フィールドには3を設定する
    String jyusyoString= cityCodeTable.getCityPrefString(jyuusyo);
    // 住所=43 qualifies even when no prefecture string is found. Because this rule comes before the
    // range check, any 住所 from 1 to 48 that has a non-empty string gets 3 instead of 4.
    if (jyuusyo == 43 || (jyusyoString != null && jyusyoString.length() > 0)) {
      if (zaisonhuzaison != 3) {
        hide= AppOpt.hide(consecutive3++);
        name= fileName + " 在村不在村=3に変更しました(元の値=" + forestExistNotString + ")"
            + " 住所=" + jyuusyo
            + " " + NAME_RINPAN + "=" + record.getAttributeString(NAME_RINPAN)
            + " " + NAME_SHOUHAN + "=" + record.getAttributeString(NAME_SHOUHAN)
            + " レコード番号=" + record.getRecordNumber();
        infos[3].addInfo(consecutive3, name, hide ? null : elem, hide ? null : elem.getReferPoint());
        //Undo用
        record.storeState(edit.getPreState());
        //値の設定
        record.setAttributeInt(NAME_ZAISONFUZAISON, 3);
      }
      return;
    }
    //（7）住所の値が1～48の場合は在村不在村フィールドには4を、49の場合は5を設定する
    if (1 <= jyuusyo && jyuusyo <= 48) {
      if (zaisonhuzaison != 4) {
        hide= AppOpt.hide(consecutive4++);
        name= fileName + " 在村不在村=4に変更しました(元の値=" + forestExistNotString + ")"
            + " 住所=" + jyuusyo
            + " " + NAME_RINPAN + "=" + record.getAttributeString(NAME_RINPAN)
            + " " + NAME_SHOUHAN + "=" + record.getAttributeString(NAME_SHOUHAN)
            + " レコード番号=" + record.getRecordNumber();
        infos[4].addInfo(consecutive4, name, hide ? null : elem, hide ? null : elem.getReferPoint());
        //Undo用
        record.storeState(edit.getPreState());
        //値の設定
        record.setAttributeInt(NAME_ZAISONFUZAISON, 4);
      }
      return;
    }
    if (jyuusyo == 49) {
      if (zaisonhuzaison != 5) {
        hide= AppOpt.hide(consecutive5++);
        name= fileName + " 在村不在村=5に変更しました(元の値=" + forestExistNotString + ")"
            + " 住所=" + jyuusyo
            + " " + NAME_RINPAN + "=" + record.getAttributeString(NAME_RINPAN)
            + " " + NAME_SHOUHAN + "=" + record.getAttributeString(NAME_SHOUHAN)
            + " レコード番号=" + record.getRecordNumber();
        infos[5].addInfo(consecutive5, name, hide ? null : elem, hide ? null : elem.getReferPoint());
        //Undo用
        record.storeState(edit.getPreState());
        //値の設定
        record.setAttributeInt(NAME_ZAISONFUZAISON, 5);
      }
      return;
    }
    // （8）上記以外の場合はレポートデータ（判定できなかったレコード）に表示
    hide= AppOpt.hide(consecutive0++);
    name= fileName + " 判定できません "
        + " 市町村=" + sityoson
        + " 住所=" + jyuusyo
        + " " + NAME_RINPAN + "=" + record.getAttributeString(NAME_RINPAN)
        + " " + NAME_SHOUHAN + "=" + record.getAttributeString(NAME_SHOUHAN)
        + "レコード番号=" + record.getRecordNumber();
    checkInfo.addInfo(consecutive0, name, hide ? null : elem, hide ? null : elem.getReferPoint());
  }
  
}
