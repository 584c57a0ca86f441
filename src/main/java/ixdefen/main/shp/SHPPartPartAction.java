/*
 * Splits each live shape record that has two or more live parts, so the record keeps its first
 * part and every further part becomes a new record of its own. actionPerformed checks whether the
 * ID field is numeric, shows a reusable dialog and, on OK, starts a background thread. That thread
 * sets a wait cursor and runs executeSplit, which calls applyEdits, which calls splitParts, and
 * then redraws, reports timing and may show a check list. The dialog is shared state: its list-up,
 * undo/redo and update-ID choices steer every later step, so it must have been shown before spawn
 * runs.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * １レコード１パートへの分割処理
 */
public class SHPPartPartAction extends AbstractAction
{
  static final String MENU_NAME = "１レコード１パート";

  private static final String ATTRIBUTE_ID = "ID";

  private AppMediator appMediator;
  private SHPData shpDataTarget;
  /**
   * Created on the first action and reused afterwards, with initialize called again on every
   * action.
   */
  private SHPPartPartDialog shpPartPartDialog;

  /**
   * コンストラクター
   * @param shpDataTarget 編集対象の SHPData
   */
  public SHPPartPartAction(SHPData shpDataTarget, AppMediator appMediator)
  {
    super(MENU_NAME+"...");
    this.shpDataTarget = shpDataTarget;
    this.appMediator = appMediator;
  }

  public void actionPerformed(ActionEvent e)
  {
    DBFData dbfData = shpDataTarget.getDbfData();
    //  ＩＤフィールドが数値型の場合
    boolean isIdNumeric = false;
    // Only an existing field that is also numeric sets the flag; the dialog receives it on each
    // initialize.
    if (dbfData.hasFieldName(ATTRIBUTE_ID) &&
        dbfData.isNumberField(ATTRIBUTE_ID))
    {
      isIdNumeric = true;
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // Only the first call packs and centres the dialog, so later calls keep its current size and
    // position.
    if (shpPartPartDialog == null)
    {
      shpPartPartDialog = new SHPPartPartDialog(MENU_NAME);
      shpPartPartDialog.initialize(isIdNumeric);
      shpPartPartDialog.pack();
      shpPartPartDialog.setLocationToCenter(landFrame);
    }
    else
    {
      shpPartPartDialog.initialize(isIdNumeric);
    }
    shpPartPartDialog.show();
    // Cancelling returns here, so no thread is started and no data changes.
    if (!shpPartPartDialog.isOK())  return;

    spawn();
  }

  /**
   * スレッドの起動
   */
  private void spawn()
  {
    Runnable task = new Runnable()
    {
      public void run()
      {
        runWithWaitCursor();
      }
    };
    // The split runs on a new thread, so actionPerformed returns at once.
    new Thread(task).start();
  }

  /**
   * 計算の本体処理　(スレッド起動される場合）
   */
  private void runWithWaitCursor( )
  {
    LandFrame landFrame = appMediator.getLandFrame();
    // The old cursor is kept so the finally block can restore it, including after an
    // OutOfMemoryError.
    Cursor cursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try
    {
      executeSplit( );
    }
    catch (OutOfMemoryError outOfMem)
    {
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため"+MENU_NAME+"が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    finally
    {
      landFrame.setCursor(cursor);
    }
  }

  /**
   * １レコード１パートへの分割処理
   */
  private void executeSplit()
  {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME+"開始...");
    appMediator.messageToStatusbar(MENU_NAME+"開始...");
    CheckInfo info = null;
    // When list-up is off, info stays null, which turns off entry collection in splitParts and
    // skips the check list below.
    if (shpPartPartDialog.isListup())
    {
      info = new CheckInfo(1000);
    }

    applyEdits( info);

    appMediator.updateDraw();
    //  移動できたパートを表示
    appMediator.draw2D();
    performance.report( landReport );
    landReport.report(Reportable.REPORT, MENU_NAME+"終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME+"終了");

    //  チェックリストダイアログへの表示
    if (info != null)
    {
      appMediator.setCheckInfoConfirm(info);
      // The coordinate list panel opens only if at least one part was moved.
      if (info.size() > 0) {
        appMediator.popCoordListPanelConfirm();
      }
    }
    appMediator.showReportLastRow();
  }

  private void applyEdits( CheckInfo info )
  {
    GeoStateEdit edit = null;
    // Without an undo edit, the edit count rises only when splitParts reports a change.
    if (shpPartPartDialog.isUndoRedo())
    {
      Vector3d vec_ = appMediator.getOffsetVector( );
      GeoStateInfo geoInfo = new GeoStateInfo( vec_ );
      edit = new GeoStateEdit( geoInfo, MENU_NAME );
    }

    //  パートを新しいレコードへ移動
    boolean changed = splitParts(info, edit);

    //   アンドゥー・リドゥー情報の設定
    if (edit != null) {
      edit.end();
      appMediator.addUndoableEdit(edit, false);
    } else if (changed) {
      shpDataTarget.incrementEditCount();
      appMediator.updateEditStatus();
    }
  }

  /**
   * レコードのパートを新しいレコードへ移動する
   * @return パート数の増分 1以上のとき true
   */
  private boolean splitParts(CheckInfo info, GeoStateEdit edit)
  {
    SHPRecord[] recordArrayAlive = shpDataTarget.getRecordArrayAlive();
    if (recordArrayAlive == null) {
      //  シェープが一つもない
      appMediator.showWarningDialog(MENU_NAME,
          shpDataTarget.getFileName() + "に参照するレコードがなく、コピーできませんでした");
      return false;
    }

    DBFData dbfData = shpDataTarget.getDbfData();
    //  新しいレコードに ID を加算する
    int maxId = -1;
    int idColumn = -1;
    if (shpPartPartDialog.isUpdateID() &&
        dbfData.hasFieldName(ATTRIBUTE_ID))
    {
      // New IDs continue from the current maximum: if the maximum is 10 and a record has 3 live
      // parts, the two new records get 11 and 12. idColumn stays -1 when updating is off, which
      // skips ID assignment.
      maxId = shpDataTarget.getMaxInteger(ATTRIBUTE_ID);
      idColumn = dbfData.getColumnIndex(ATTRIBUTE_ID);
    }

    //  １つめのパート以降、新しいレコードへ移動する
    int movedCount = 0;
    for (int i = 0; i < recordArrayAlive.length; i++)
    {
      SHPElem[] shpElemsAlive = recordArrayAlive[i].getShpElemsAlive();
      // Records with no live parts or one live part are left unchanged, and index 0 always stays
      // in its record.
      if (shpElemsAlive != null && shpElemsAlive.length >= 2)
      {
        for (int ie = 1; ie < shpElemsAlive.length; ie++)
        {
          SHPElem elem = (SHPElem)shpElemsAlive[ie].clone();
          SHPRecord record = new SHPRecord(recordArrayAlive[i], elem);
          if (idColumn >= 0)
          {
            //  新しいＩＤを設定
            maxId++;
            record.setAttributeInt(idColumn, maxId);
          }
          shpDataTarget.addRecord(record);
          //  Undo用に、移動前の状態を保存
          if (edit != null)
          {
            // The clone's pre-state is stored as deleted so that undo removes the new record's
            // part, then it is set back to live. The source part's pre-state is stored before it
            // is marked deleted.
            elem.setDeleted( true );
            elem.storeState( edit.getPreState() );
            elem.setDeleted( false );
            shpElemsAlive[ie].storeState( edit.getPreState() );
          }
          //  移動元のパートを削除指示
          shpElemsAlive[ie].setDeleted( true );
          movedCount++;
          if (info != null) {
            Point3d referPoint = elem.getReferPoint();
            // Each entry is numbered by the running move count and points at the cloned part's
            // reference point.
            info.addInfo("("+movedCount+") 新レコードに移動"
                  + (idColumn >= 0 ? " ID="+maxId : ""), elem, referPoint);
          }
        }
      }
    }
    appMediator.getLandReport().report(Reportable.REPORT,
        shpDataTarget.getFileName() + " " + movedCount + "個のパートを新レコードに移動しました");
    // True when at least one part was moved.
    return movedCount > 0;
  }
}
