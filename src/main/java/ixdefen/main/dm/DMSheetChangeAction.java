/*
 * Applies one dialog's sheet-record settings to every loaded DM data at once, as a single undoable
 * step. actionPerformed takes the first DM mediator's record as the template and clones it for the
 * dialog. It returns early if no DM data is loaded or the dialog is cancelled. process0 then walks
 * the DM data array, stores each record's state into one shared GeoStateEdit, lets the dialog
 * write its values into that record, and registers the edit once after the loop.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * 図郭レコード変更アクション.
 */
public class DMSheetChangeAction extends AbstractAction {
  /** SUID. */
  private static final long serialVersionUID = 1L;

  /** メニュー名"図郭レコード変更". */
  public static final String MENU_NAME = "図郭レコード変更";

  /** 連携クラス. */
  private AppMediator appMediator;

  /** 図郭レコード変更ダイアログ. */
  private DMSheetChangeDialog dmSheetMainChangeDialog;

  /**
   * コンストラクタ.
   * @param appMediator 連携クラス
   */
  public DMSheetChangeAction(AppMediator appMediator) {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /**
   * アクションが行われた時に呼び出されます.
   * @param event イベント
   */
  public void actionPerformed(ActionEvent event) {
    // DMメディエータのリストを取得する
    ArrayList dmMediatorList = appMediator.getDmMediatorList();
    // データがあるかどうかを見る
    if (dmMediatorList.size() == 0) {
      // With an empty mediator list there is no record to seed the dialog from, so a message
      // dialog is shown instead and nothing else runs.
      OkHelpDialog.showDialog(MENU_NAME, "DMデータがありません", "DMSheetChangeDialog", appMediator.getLandFrame());
      return;
    }
    // 一つ目のDMData(マルチの場合は[0])から図郭情報を取得する
    int index = 0;
    DMMediator dmMediator0 = (DMMediator) dmMediatorList.get(index);
    DMData dmData0 = dmMediator0.getDmData();
    DMSheetMain dmSheetMain0 = dmData0.getDmSheetMain();
    // The dialog is given a clone of entry [0]'s record rather than the record itself; the real
    // records are written only in process0 after OK.
    DMSheetMain dmSheetMain = (DMSheetMain) dmSheetMain0.clone();
    // ダイアログを表示する
    LandFrame landFrame = appMediator.getLandFrame();
    // Created, packed and centred only on the first call; afterwards the same dialog is just
    // reloaded with the new clone.
    if (dmSheetMainChangeDialog == null) {
      dmSheetMainChangeDialog = new DMSheetChangeDialog(MENU_NAME, appMediator);
      dmSheetMainChangeDialog.initialize(dmSheetMain);
      dmSheetMainChangeDialog.pack();
      dmSheetMainChangeDialog.setLocationToCenter(landFrame);
    }
    else {
      dmSheetMainChangeDialog.initialize(dmSheetMain);
    }
    dmSheetMainChangeDialog.setVisible(true);
    if (!dmSheetMainChangeDialog.isOK()) {
      return;
    }
    appMediator.messageToStatusbar(null);
    Cursor cursor = landFrame.getCursor();
    // The saved cursor is restored in the finally block whether process0 returns normally or runs
    // out of memory.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      process0();
    }
    catch (OutOfMemoryError e) {
      // メモリ不足のとき
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    finally {
      landFrame.setCursor(cursor);
    }
  }

  /**
   * 実行.
   */
  private void process0() {
    // 帳票出力フレームにメッセージを追加する
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");
    // 情報をアンドゥ用に一時保持する
    Vector3d offset = appMediator.getOffsetVector();
    GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
    GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
    // DMデータの数だけ処理する
    DMData[] dmDataArray = appMediator.getDmDataArray();
    for (int i = 0; i < dmDataArray.length; i++) {
      // DMデータの図郭レコードにセットする
      String numberString = StringUtil.getBodyName(dmDataArray[i].getFileName());
      DMSheetMain dmSheetMain = dmDataArray[i].getDmSheetMain();
      // 鉄則「状態保存、処理、編集状態をセット」の順に行う
      dmSheetMain.storeState(geoStateEdit.getPreState());
      // storeState must run before dialogToSheet so the shared edit captures each record before it
      // changes; because every record feeds the same edit, one undo restores them all together.
      dmSheetMainChangeDialog.dialogToSheet(dmSheetMain, numberString);
    }
    // The count is the array length; for example, three loaded DM data report
    // "3個のDMデータの図郭レコードを変更しました".
    landReport.report(Reportable.REPORT, dmDataArray.length + "個のDMデータの図郭レコードを変更しました");
    // アンドゥ可能にする
    geoStateEdit.end();
    // Registered once, after the loop and after end, so the whole batch is a single undo entry.
    appMediator.addUndoableEdit(geoStateEdit, false);
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    appMediator.messageToStatusbar(MENU_NAME + "終了");
  }
}
