/*
 * Renames DBF fields in the chosen target shape datasets so that they match a reference dataset,
 * column by column. actionPerformed needs at least two datasets and shows a dialog that is built
 * once and reused. It then turns the dialog's indexes into target and reference datasets and hands
 * them to a worker thread. The thread sets a wait cursor, starts a cancellable monitor and runs
 * processRename, which sends each target through renameFields, reports, redraws and queues a
 * single undoable edit. The finally block sets measureProcessDone so the monitor sees the end, and
 * measureCanceled is read only after all targets are done.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * 複数SHPファイル間のフィールド名を比べて、参照と同じに変更する
 * フィールドの型、長さが同じ場合に適用する
 */
public class SHPRenameFieldAction extends MeasurableAction {

  /** メニューに表示する機能名 */
  static final String MENU_NAME = "フィールド名変更";

  // データ

  /** アプリケーションの調停者 */
  private AppMediator appMediator;

  /** ＳＨＰフィールド名変更ダイアログ */
  private SHPRenameFieldDialog shpRenameFieldDialog;

  /**
   * コンストラクタ
   * 
   * @param appMediator アプリケーションの調停者
   */
  public SHPRenameFieldAction(AppMediator appMediator) {
      // The menu label is the function name plus an ellipsis, since a dialog opens before any work
      // starts.
      super(MENU_NAME + "...");
      this.appMediator = appMediator;
  }

  /**
   * メニュー選択時のアクション
   * 
   * @param ev イベント引数
   */
  public void actionPerformed(ActionEvent ev) {
    // 計測開始
    super.measureInitialize();

    // シェープデータ配列を取得する
    SHPData[] shpDataArray = appMediator.getShpDataArray(false);
    // A null array means there is no shape data, so the method warns and stops before building the
    // dialog.
    if (shpDataArray == null) {
      appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
      return;
    }
    // A single dataset cannot be both target and reference, so at least two are required.
    if (shpDataArray.length < 2) {
      appMediator.showWarningDialog(MENU_NAME, "複数のシェープデータ(対象と参照)が必要です");
      return;
    }

    // ＳＨＰファイル名配列を生成する
    String[] fileNames = new String[shpDataArray.length];
    for (int i = 0; i < shpDataArray.length; i++) {
      fileNames[i] = shpDataArray[i].getFileName();
    }

    // 親フレームを取得する
    LandFrame landFrame = appMediator.getLandFrame();

    // ダイアログを生成する
    if (shpRenameFieldDialog == null) {
      // The dialog is stored in a field and built only on the first call. Later calls only
      // reinitialize it with the current file names, so its list follows data loaded since then.
      String message = "対象のフィールド名を参照と同じにします\n"
        + "フィールド列の順番に調べます\nフィールド数が異なる場合、少ない方の数だけ調べます\n"
        + "以下の条件が成立する場合に対象のフィールド名を変更します\n・フィールド名が異なる\n"
        + "・フィールド型が同じ\n・フィールド長が同じ";
      shpRenameFieldDialog = new SHPRenameFieldDialog(MENU_NAME, message, appMediator);
      shpRenameFieldDialog.initialize(fileNames);
      shpRenameFieldDialog.pack();
      shpRenameFieldDialog.setLocationToCenter(landFrame);
    } else {
      shpRenameFieldDialog.initialize(fileNames);
    }

    // ダイアログを表示する
    shpRenameFieldDialog.show();
    // Cancelling the dialog returns before any data or report is touched.
    if (!shpRenameFieldDialog.isOK()) {
      return;
    }

    // 対象データを取り出す
    int[] indexTarget = shpRenameFieldDialog.getIndexTarget();
    // If no target is selected, the method ends quietly without starting a thread.
    if (indexTarget == null || indexTarget.length == 0) {
      return;
    }
    // Dialog indexes refer to positions in fileNames, which was filled in the same order as
    // shpDataArray, so they map straight back to datasets.
    SHPData[] shpDataTarget = new SHPData[indexTarget.length];
    for (int i = 0; i < indexTarget.length; i++) {
      shpDataTarget[i] = shpDataArray[indexTarget[i]];
    }

    // 参照データを取り出す
    SHPData shpDataRefer = shpDataArray[shpRenameFieldDialog.getIndexRefer()];

    // ステータスバーのメッセージを消す
    appMediator.messageToStatusbar(null);

    // レポートペインを背面に移動する
    appMediator.popReportPanel();

    // スレッドでフィールド名変更を開始する
    spawn(shpDataTarget, shpDataRefer);
  }

  /**
   * スレッドでフィールド名変更を開始する
   * 
   * @param shpDataTarget 対象SHPデータ配列
   * @param shpDataRefer 参照SHPデータ
   */
  private void spawn(SHPData[] shpDataTarget, SHPData shpDataRefer) {
    // 処理スレッドを生成して起動する
    Runnable processWithCursor = new Runnable() {
      public void run() {
        processWithCursor(shpDataTarget, shpDataRefer);
      }
    };
    // The work runs off the event thread so the UI stays responsive for the monitor's cancel, and
    // actionPerformed returns at once.
    new Thread(processWithCursor).start();
  }

  /**
   * カーソルをＷＡＩＴに変更して処理を実行する
   * 
   * @param shpDataTarget 対象SHPデータ配列
   * @param shpDataRefer 参照SHPデータ
   */
  private void processWithCursor(SHPData[] shpDataTarget, SHPData shpDataRefer) {
    // 親フレームとカーソルを取得する
    LandFrame landFrame = appMediator.getLandFrame();
    // The current cursor is saved so the finally block can restore it whether the work succeeds or
    // runs out of memory.
    Cursor cursor = landFrame.getCursor();

    // カーソルをＷＡＩＴに変更して処理を実行する
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    // The monitor is spawned before processing starts so it is already watching the measure flags
    // when renaming begins.
    try {
      // 処理の途中で中断できるモニタを生成・起動する
      new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());

      // フィールド名変更処理
      processRename(shpDataTarget, shpDataRefer);
    } catch (OutOfMemoryError e) {
      // Running out of memory is reported instead of propagated; System.gc requests a collection
      // before the report and dialog are written.
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      // カーソルを戻す
      landFrame.setCursor(cursor);

      // 終了をモニタに通知する
      measureProcessDone = true;
    }
  }

  /**
   * フィールド名を変更する
   * 
   * @param shpDataTarget 対象SHPデータ配列
   * @param shpDataRefer 参照SHPデータ
   */
  private void processRename(SHPData[] shpDataTarget, SHPData shpDataRefer) {
    // Performance is created first so the elapsed time covers every target.
    Performance performance = new Performance();

    // レポートファイルに開始メッセージを表示する
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    // 原点調整座標位置を取得する
    Vector3d offsetVector = appMediator.getOffsetVector();

    // 状態変化情報を生成する
    GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);

    // 編集を生成する
    GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);

    // ＳＨＰデータ毎にフィールド名を変更する
    renameEach(shpDataTarget, shpDataRefer, geoStateEdit);

    // キャンセルされていれば報告する
    if (super.measureCanceled) {
      // The renaming loops never read this flag, so it only adds a note to the report after all
      // targets have been processed.
      landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
    }

    // 編集状態を更新する
    appMediator.updateEditStatus();

    // ２次元表示を描画する
    appMediator.draw2D();
    // 表示形状を更新する
    appMediator.updateDraw();

    // 経過時間を表示する
    performance.report(landReport);
    // Closing messages go out after redraw so the report shows the elapsed time before the end
    // marker.
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME + "終了");

    // レポートペインを最終行まで表示する
    appMediator.showReportLastRow();

    // アンドゥキューに追加する
    if (!geoStateEdit.isEmpty()) {
      // The edit is closed and queued only when it is not empty, which leaves check-only runs and
      // runs with no renames out of the undo queue.
      geoStateEdit.end();
      appMediator.addUndoableEdit(geoStateEdit, false);
    }
  }

  /**
   * ＳＨＰデータ毎にフィールド名を変更する
   * 
   * @param shpDataTarget 対象SHPデータ配列
   * @param shpDataRefer 参照SHPデータ
   * @param geoStateEdit アンドゥ情報編集
   */
  private void renameEach(SHPData[] shpDataTarget, SHPData shpDataRefer, GeoStateEdit geoStateEdit) {
    // シェープデータ毎にフィールド名を変更する
    for (int i = 0; i < shpDataTarget.length; i++) {
      // Every target is compared with the same reference. If a target is the reference itself, all
      // names are equal and nothing changes.
      renameFields(shpDataTarget[i], shpDataRefer, geoStateEdit);
    }
  }

  /**
   * フィールド名を列順に変更する
   * 
   * @param shpDataTarget 対象SHPデータ
   * @param shpDataRefer 参照SHPデータ
   * @param geoStateEdit アンドゥ情報編集
   */
  private void renameFields(SHPData shpDataTarget, SHPData shpDataRefer, GeoStateEdit geoStateEdit) {
    LandReport landReport = appMediator.getLandReport();
    // The check-only flag is read from the dialog once for each target.
    boolean processCheck = shpRenameFieldDialog.isProcessCheck();

    // ＤＢＦデータを取り出す
    DBFData dbfDataTarget = shpDataTarget.getDbfData();
    DBFData dbfDataRefer = shpDataRefer.getDbfData();

    // 各列のフィールドデータを取り出す
    String[] nameTarget = dbfDataTarget.getFieldNames();
    // These six arrays run in parallel by column, so index i means the same field in names, types
    // and lengths.
    String[] nameRefer = dbfDataRefer.getFieldNames();
    char[] typeTarget = dbfDataTarget.getFieldType();
    char[] typeRefer = dbfDataRefer.getFieldType();
    int[] lengthTarget = dbfDataTarget.getFieldLength();
    int[] lengthRefer = dbfDataRefer.getFieldLength();

    // 比較するフィールド数を求める
    int fieldCount = (nameRefer.length < nameTarget.length) ?
        nameRefer.length : nameTarget.length;

    // フィールドを比較する
    landReport.report(Reportable.REPORT, "対象=" + shpDataTarget.getFileName() + " : 参照=" + shpDataRefer.getFileName());
    // Only the shorter field count is compared. For example, a target with 5 fields and a
    // reference with 3 compares columns 0 to 2 and leaves target columns 3 and 4 alone.
    int countDifferent = 0;
    for (int i = 0; i < fieldCount; i++) {
      // compareTo is an exact, case-sensitive match, so "NAME" and "Name" count as different.
      if (nameTarget[i].compareTo(nameRefer[i]) != 0) {
        countDifferent++;

        // 処理チェックのみの場合
        if (processCheck) {
          // In check-only mode the difference is only reported; no state is stored and no name
          // changes.
          landReport.report(Reportable.REPORT, (i + 1) + "列 対象=[" + nameTarget[i] + "] : 参照=[" + nameRefer[i] + "] フィールド名が異なります");
        }

        // フィールド名を変更する場合
        else {
          // Type is checked before length, so a column differing in both only gets the type
          // warning, and neither case renames.
          if (typeTarget[i] != typeRefer[i]) {
            landReport.report(Reportable.WARNING, (i + 1) + "列 対象=[" + nameTarget[i] + "] : 参照=[" + nameRefer[i] + "] フィールド型が異なります 対象=[" +
              typeTarget[i] + "] : 参照=[" + typeRefer[i] + "]");
          } else if (lengthTarget[i] != lengthRefer[i]) {
            landReport.report(Reportable.WARNING, (i + 1) + "列 対象=[" + nameTarget[i] + "] : 参照=[" + nameRefer[i] + "] フィールド長が異なります 対象=[" +
              lengthTarget[i] + "] : 参照=[" + lengthRefer[i] + "]");
          } else {
            // Columns are reported 1-based. The target DBF state is stored into the edit's
            // pre-state before setFieldName, which lets undo restore the old name.
            landReport.report(Reportable.REPORT, (i + 1) + "列 対象=[" + nameTarget[i] + "] : 参照=[" + nameRefer[i] + "] フィールド名を変更しました");

            // ＤＢＦデータの状態を保存する
            dbfDataTarget.storeState(geoStateEdit.getPreState());

            // フィールド名を変更する
            dbfDataTarget.setFieldName(i, nameRefer[i]);
          }
        }
      }
    }
    // countDifferent includes names skipped for type or length. For example, 3 differing names
    // with 1 type mismatch reports 3 while renaming 2.
    landReport.report(Reportable.REPORT, "フィールド数(" + fieldCount + ")のうち異なるフィールド名の数=" + countDifferent);
  }
}
