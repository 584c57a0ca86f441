/*
 * Lets the user edit the sheet record of one DM data through a dialog and applies the result as a
 * single undoable step. actionPerformed gives the dialog a clone of the data's record rather than
 * the record itself. Only after OK does process0 copy the dialog's record into the data's own
 * record, storing the prior state in a GeoStateEdit that is then registered with the mediator.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMSheetMain;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 図郭レコード編集アクション.
 */
public class DMSheetAction extends AbstractAction {
  /** SUID. */
  private static final long serialVersionUID = 1L;

  /** メニュー名"図郭レコード編集". */
  public static final String MENU_NAME = "図郭レコード編集";

  /** DMデータ. */
  private DMData dmData;

  /** 連携クラス. */
  private AppMediator appMediator;

  /** 図郭レコード編集ダイアログ. */
  private DMSheetDialog dmSheetDialog;

  /**
   * コンストラクタ.
   * @param dmData DMデータ
   * @param appMediator 連携クラス
   */
  public DMSheetAction(DMData dmData, AppMediator appMediator) {
    super(MENU_NAME + "...");
    this.dmData = dmData;
    this.appMediator = appMediator;
  }

  /**
   * アクションが行われた時に呼び出されます.
   * @param event イベント
   */
  public void actionPerformed(ActionEvent event) {
    // 図郭情報を複製して編集用にする
    DMSheetMain dmSheetMainClone = (DMSheetMain) dmData.getDmSheetMain().clone();
    // ダイアログを初期化して表示する
    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is built, packed and centred only on the first call, so packing and centring
    // happen once; later calls reuse it and only reload it with a fresh clone.
    if (dmSheetDialog == null) {
      // 生成する。初回のみする
      dmSheetDialog = new DMSheetDialog(MENU_NAME, landFrame);
      dmSheetDialog.initialize(dmSheetMainClone);
      dmSheetDialog.pack();
      dmSheetDialog.setLocationToCenter(landFrame);
    }
    else {
      // 生成した後
      dmSheetDialog.initialize(dmSheetMainClone);
    }
    dmSheetDialog.setVisible(true);
    // When the dialog does not report OK, the method returns before the status bar, cursor or data
    // are touched.
    if (!dmSheetDialog.isOK()) {
      return;
    }
    // 処理する
    appMediator.messageToStatusbar(null);
    // The cursor is saved so the finally block can restore it whether process0 completes or runs
    // out of memory.
    Cursor cursor = landFrame.getCursor();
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
   * 図郭レコード編集を行う.
   */
  private void process0() {
    LandReport landReport = appMediator.getLandReport();
    // 情報をアンドゥ用に一時保持する
    Vector3d offset = appMediator.getOffsetVector();
    GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
    GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
    // 編集によって生じたDMSheetを参照する
    DMSheetMain dmSheetMain = dmSheetDialog.getDmSheetMain();
    // データの図郭レコードにセットする
    DMSheetMain dataDmSheetMain = dmData.getDmSheetMain();
    // 鉄則「状態保存、処理、編集状態をセット」の順に行う
    dataDmSheetMain.storeState(geoStateEdit.getPreState());
    // Overwrites the data's record from the dialog's record only after its old state has gone into
    // the edit's pre-state; swapping these two steps would leave the edit holding the new values.
    dataDmSheetMain.restoreState(dmSheetMain, false);
    // アンドゥ可能にする
    geoStateEdit.end();
    // end is called before registration, completing the edit that now holds the pre-state captured
    // above.
    appMediator.addUndoableEdit(geoStateEdit, false);
  }
}
