/*
 * Subtracts the polygons of a reference polygon shapefile from each record of a target polygon
 * shapefile. actionPerformed checks the loaded data, lets the user pick the target and the
 * reference, and hands the work to a new thread. There process0 runs a progress monitor and
 * handles memory failure, and process1 prepares the report lists and an undo edit. process2 builds
 * a rectangle index over the reference polygons and passes each alive target record to process3,
 * which deletes records that vanish and rebuilds records whose area shrinks. The prior state of
 * every changed element is stored in one GeoStateEdit, which is registered for undo at the end.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.PolygonChecker;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * ポリゴンの矩形による交差判定を用いて２つのshpファイル間で
 * ポリゴンからポリゴンを引く．
 *
 */
public class SHPFileBoolSubtractAction extends MeasurableAction {

  private static final long serialVersionUID = 1L;
  /** PolygonCheckerのタイルあたりの矩形数 */
  private static final int RECTANGLE_PER_TILE = 30;

  /** メニューアイテム名称 */
  final static String MENU_NAME = "ポリゴンからポリゴンを引く(ファイル間)";

  /** アプリケーションの仲介者 */
  private AppMediator appMediator;
  /** ＵＩ */
  private SHPFileBoolSubtractDialog shpFileBoolSubtractDialog;

  /** 消滅要素数の記録 */
  private int consecutiveDelete;
  /** 面積変化要素数の記録 */
  private int consecutiveShave;

  /**
   * コンストラクタ
   * @param appMediator アプリケーションの仲介者
   */
  public SHPFileBoolSubtractAction(AppMediator appMediator) {
    super (MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /**
   * アクションのメイン
   * @param event ActionEvent
   */
  @Override
  public void actionPerformed(ActionEvent event) {

    // Called before anything else so the progress and cancel fields inherited from
    // MeasurableAction start from their initial state for this run.
    super.measureInitialize();

    SHPData[] shpDataArray = appMediator.getShpDataArray(false);
    if (shpDataArray == null) {
      OkHelpDialog.showDialog(MENU_NAME,
                              "シェープデータがありません",
                              "SHPFileBoolSubtractDialog",
                              appMediator.getLandFrame());
      return;
    }
    // Two files are required because target and reference are picked separately from the same
    // array.
    if (shpDataArray.length < 2) {
      OkHelpDialog.showDialog(MENU_NAME,
                              "複数のシェープデータ(対象と参照)が必要です",
                              "SHPFileBoolSubtractDialog",
                              appMediator.getLandFrame());
      return;
    }

    // The names are listed in the same order as shpDataArray, so the indices the dialog returns
    // can index straight back into that array.
    String[] ss = new String[shpDataArray.length];
    for (int i = 0; i < shpDataArray.length; i++){
      ss[i] = shpDataArray[i].getFileName();
    }

    LandFrame landFrame = appMediator.getLandFrame();
    // The dialog is created once and kept; later runs only refill its file list, so packing and
    // centering happen only on the first use.
    if (shpFileBoolSubtractDialog == null) {
      shpFileBoolSubtractDialog = new SHPFileBoolSubtractDialog(
          MENU_NAME, appMediator);
      shpFileBoolSubtractDialog.initialize(ss);
      shpFileBoolSubtractDialog.pack();
      shpFileBoolSubtractDialog.setLocationToCenter(landFrame);
    }
    else {
      shpFileBoolSubtractDialog.initialize(ss);
    }

    shpFileBoolSubtractDialog.setVisible(true);

    // The choice is read as soon as setVisible returns; on cancel nothing is changed.
    if(shpFileBoolSubtractDialog.isOK() == false) { return; }

    final SHPData shpDataTarget = shpDataArray[shpFileBoolSubtractDialog.getIndexTarget()];
    final SHPData shpDataRefer = shpDataArray[shpFileBoolSubtractDialog.getIndexRefer()];

    if (shpDataTarget.isPolygon() == false) {
      appMediator.showWarningDialog(MENU_NAME, shpDataTarget.getFileName() + "はポリゴンファイルではありません");
      return;
    }

    if (shpDataRefer.isPolygon() == false) {
      appMediator.showWarningDialog(MENU_NAME, shpDataRefer.getFileName() + "はポリゴンファイルではありません");
      return;
    }

    // The status bar is cleared with null and the report panel is raised before the background
    // work begins writing to it.
    appMediator.messageToStatusbar(null);
    appMediator.popReportPanel();

    // The subtraction runs off the event thread; actionPerformed returns at once and the thread is
    // never joined.
    spawn(shpDataTarget, shpDataRefer);
  }

  /**
   * スレッドを作成して，ポリゴンの引き算処理を実行する
   *
   * @param shpDataTarget 対象
   * @param shpDataRefer  参照
   */
  private void spawn(final SHPData shpDataTarget, final SHPData shpDataRefer) {
    Runnable o = new Runnable() {
      @Override
      public void run() {
        process0(shpDataTarget, shpDataRefer);
      }
    };
    Thread th = new Thread(o);
    th.start();
  }

  /**
   * 本処理実行。進捗モニタを表示し，メモリ不足を処理する
   *
   * @param shpDataTarget 対象
   * @param shpDataRefer  参照
   */
  private void process0(SHPData shpDataTarget, SHPData shpDataRefer) {
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    // The previous cursor is saved so that the finally block can put it back, whether the run ends
    // normally or fails.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try {
      // The monitor is given this action, so it can follow the measureCountAll and
      // measureCountCurrent values that process2 updates.
      MonitorMulti m = new MonitorMulti(this, MENU_NAME);
      m.spawn(appMediator.getLandFrame());
      process1(shpDataTarget, shpDataRefer);
    }
    catch (OutOfMemoryError e) {
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のためポリゴンからポリゴンを引く(ファイル間)が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
      return;
    }
    finally {
      landFrame.setCursor(cursor);
      // Set in finally so the flag is raised on every exit path, including the memory failure
      // above.
      measureProcessDone = true;
    }
  }

  /**
   * 本処理の前段
   *
   * @param shpDataTarget 対象
   * @param shpDataRefer  参照
   */
  private void process1(SHPData shpDataTarget, SHPData shpDataRefer) {

    Performance performance = new Performance();
    final LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, "ポリゴンからポリゴンを引く(ファイル間)開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    CheckInfo checkInfo = new CheckInfo(1000);
    CheckInfo confirmInfo = new CheckInfo(1000);
    CheckInfo vanishInfo = new CheckInfo(1000);
    Vector3d offsetVector = appMediator.getOffsetVector();
    // geoEdit gathers the pre-edit state of each element that process3 deletes, so the whole run
    // becomes a single undo step.
    GeoStateInfo state = new GeoStateInfo(offsetVector);
    GeoStateEdit geoEdit = new GeoStateEdit(state, MENU_NAME);

    process2(shpDataTarget, shpDataRefer, checkInfo, confirmInfo, vanishInfo, geoEdit);

    // 削られたレコードの情報をconfirmInfoにまとめる
    confirmInfo.merge(vanishInfo);

    // The run is reported as cancelled, and the check lists below are then not published.
    if (measureCanceled) {
      landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
    }

    appMediator.updateEditStatus();
    appMediator.draw2D();
    appMediator.updateDraw();

    performance.report(landReport);
    landReport.report(Reportable.REPORT, MENU_NAME + "終了");
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME + "終了");

    // Only an uncancelled run publishes its lists; the confirm panel is raised in preference to
    // the checked panel when both have entries.
    if (measureCanceled == false) {
      appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);
      appMediator.setCheckInfoConfirm(confirmInfo);
      if (confirmInfo.size() > 0) {
        appMediator.popCoordListPanelConfirm();
      }
      else if (checkInfo.size() > 0) {
        appMediator.popCoordListPanelChecked();
      }
    }
    appMediator.showReportLastRow();

    // end() closes the edit before it is handed to the undo manager, and an edit with no stored
    // state is not registered at all.
    if (geoEdit.isEmpty() == false) {
      geoEdit.end();
      appMediator.addUndoableEdit(geoEdit, false);
    }
  }

  /**
   * 対象の各レコードから参照のポリゴンを引く。
   * 本クラスでメインとなる部分。
   * @param shpDataTarget shpファイル（対象）
   * @param shpDataRefer  shpファイル（参照）
   * @param checkInfo     CoordinateListPanelの表示用のCheckInfo<br>
   *                      本メソッドでは使用しないがインターフェースを合わせるための引数
   * @param confirmInfo   消えたレコードの情報
   * @param vanishInfo    削られたレコードの情報
   * @param geoEdit       編集結果に対する状態を保持する
   */
  private void process2(SHPData shpDataTarget,
                        SHPData shpDataRefer,
                        CheckInfo checkInfo,
                        CheckInfo confirmInfo,
                        CheckInfo vanishInfo,
                        GeoStateEdit geoEdit) {

    // Reset on every run so that the entry numbers for deleted and shaved records start again from
    // 1.
    consecutiveDelete = 0;
    consecutiveShave = 0;

    // 参照に対するPolygonChecker作成
    PolygonChecker checker = createPolygonChecker(shpDataRefer);
    // A null checker means the reference file has no alive records or yields no polygons; a
    // warning is shown only in the first case.
    if (checker == null) { return; }

    // 対象(目的)のポリゴン要素を判定する
    SHPRecord[] targets = shpDataTarget.getRecordArrayAlive();
    if (targets == null) {
      appMediator.showWarningDialog(MENU_NAME,
                                    shpDataTarget.getFileName() + "にレコードがありません");
      return;
    }

    // Progress is the index of the record being processed out of the total; for example, 500
    // targets report 0 through 499.
    measureCountAll = targets.length;
    for (int i = 0; i < targets.length; i++) {
      measureCountCurrent = i;
      process3(targets[i], checker, checkInfo, confirmInfo, vanishInfo, geoEdit);
    }
  }

  /**
   * SHPエレメントの判定を行い，必要なら要素を追加・削除する。
   * @param shpRecord SHPレコード（対象）
   * @param checker   PolygonCheckerポリゴン識別器（参照）
   * @param checkInfo CoordinateListPanelの表示用のCheckInfo
   * @param confirmInfo   消えたレコードの情報
   * @param vanishInfo    削られたレコードの情報
   * @param geoEdit       編集結果に対する状態を保持する
   */
  private void process3(SHPRecord shpRecord,
                        PolygonChecker checker,
                        CheckInfo checkInfo,
                        CheckInfo confirmInfo,
                        CheckInfo vanishInfo,
                        GeoStateEdit geoEdit) {

    // Each record is split into outer polygons, each carrying its holes, and every one of them is
    // processed on its own.
    PolygonOutside[] polygonTars = shpRecord.createPolygonOutside();
    if (polygonTars == null) {
      Chk.wrt("SHPFileBoolSubtract::process3 null polygonOutsideTar");
      return;
    }

    // 処理した結果できる新しいポリゴンのリスト
    ArrayList<PolygonOutside> polygonOutsideList = new ArrayList<PolygonOutside>(polygonTars.length);
    // 参照ポリゴンとの関係
    ArrayList<PolygonOutside> relateList = new ArrayList<PolygonOutside>(100);

    for (int i = 0; i < polygonTars.length; i++) {
      // 対象に対して，参照との交差判定を行って，矩形的に交差候補である参照ポリゴン群を取得する
      int polygonCount = checker.getPolygonByRectangle(polygonTars[i].getBoundary(), relateList);
      // Only the first polygonCount entries of relateList are read. Zero means no reference
      // bounding box overlaps, so the polygon is kept as it is.
      if (polygonCount != 0) {
        // 目的ポリゴンから交差候補の参照ポリゴンを引き算する
        final PolygonArea targetArea = new PolygonArea();
        targetArea.add(polygonTars[i]);
        for (int i1 = 0; i1 < polygonCount; i1++) {
          PolygonOutside polygonRefTmp0 = relateList.get(i1);
          targetArea.subtract(polygonRefTmp0);
        }
        // 結果をPolygonOutsideのリストにして，追加する
        final Polyline3d[] lines = targetArea.getPolyline3d();
        // When lines is null nothing is added for this polygon, so it drops out of the record's
        // result.
        if (lines != null) {
          PolygonOutside[] polygonOutsideTmp = PolygonCheckerUtil.createPolylgonOutside(lines);
          if (polygonOutsideTmp == null) {
            Chk.wrt("SHPFileBoolSubtract::process3 null polygonOutsideTmp");
            // Only this polygon is skipped; the remaining polygons of the record still go through
            // the loop.
            continue;
          }
          for (int i1 = 0; i1 < polygonOutsideTmp.length; i1++) {
            polygonOutsideList.add(polygonOutsideTmp[i1]);
          }
        }
      }
      else {
        // 目的ポリゴンと交差しそうなポリゴンは無いので
        // 引き算を行わず，単純に追加する
        polygonOutsideList.add(polygonTars[i]);
      }
    }

    // 加工したポリゴンを対象ポリゴンに適用する。

    int polygonTarsNewCount = polygonOutsideList.size();
    // An empty list means every part of the record was subtracted away. For example, a
    // single-polygon record lying wholly inside a reference polygon ends here and is deleted.
    if (polygonTarsNewCount == 0) {
      // 対象ポリゴンはすでに消滅して無い状態なので，削除する
      consecutiveDelete ++;
      // The running counter both numbers this entry and counts the vanished records for this run.
      confirmInfo.addInfo(consecutiveDelete,
                          "消えたレコード " +
                          shpRecord.getShpData().getFileName()
                          + getMessage(shpRecord)
                          + " 面積=" + Fmt.fmt(shpRecord.getArea2D(), 1)
                          + " レコード番号=" + shpRecord.getRecordNumber(),
                          shpRecord.getFirstAliveElem(),
                          shpRecord.getInsidePoint()
                          );

      SHPElem[] shpElemsAlive = shpRecord.getShpElemsAlive();
      for (int i = 0; i < shpElemsAlive.length; i++) {
        // The state is stored before setDeleted so that undo restores the element as it was while
        // still alive.
        shpElemsAlive[i].storeState(geoEdit.getPreState());
        shpElemsAlive[i].setDeleted(true);
      }
      return;
    }

    // 引き算後の結果に変化があったか確認する
    final PolygonOutside[] polygonTarsNew = new PolygonOutside[polygonTarsNewCount];
    double areaNew = 0;
    for (int i = 0; i < polygonTarsNewCount; i++) {
      polygonTarsNew[i] = polygonOutsideList.get(i);
      areaNew += polygonTarsNew[i].getArea();
    }
    // The tolerance is absolute. A record of area 100.0 whose new parts sum to 100.000003 differs
    // by 3E-6, which is under 1E-5, so it is left untouched and not logged.
    if (Math.abs(areaNew - shpRecord.getArea2D()) < 1E-5) {
      // 面積変化していないのでスルーする
      return;
    }

    // Read before the new elements are added, since getArea2D on the record afterwards reflects
    // the rebuilt geometry.
    final double areaDefault = shpRecord.getArea2D();
    // 対象をUndo用に保持する
    SHPElem[] shpElemsAlive = shpRecord.getShpElemsAlive();
    // The old elements are only marked deleted and stay in the record; the new geometry is
    // appended beside them.
    for (int i = 0; i < shpElemsAlive.length; i++) {
      shpElemsAlive[i].storeState(geoEdit.getPreState());
      shpElemsAlive[i].setDeleted(true);
    }

    // 加工後のポリゴンに変形する
    boolean isFirst = true;
    for (int i = 0; i < polygonTarsNew.length; i++) {
      // 外枠を作成して追加する。逆向きに変更して追加する
      Polyline3d p3d = polygonTarsNew[i].createPolyline3d();
      // Only the outer ring is reversed; the holes added below keep the direction that
      // createInsidePolyline3d returns.
      p3d.reverse();
      SHPElem polyLine = new SHPPolyline(p3d, isFirst, true, shpRecord);
      shpRecord.addElement(polyLine);

      // ポリゴンの内側（内穴）を作成して追加する
      int insideSize = polygonTarsNew[i].getInsideSize();
      for (int i1 = 0; i1 < insideSize; i1++) {
        Polyline3d p3dtmp = polygonTarsNew[i].createInsidePolyline3d(i1);
        polyLine = new SHPPolyline(p3dtmp, isFirst,  true, shpRecord);
        shpRecord.addElement(polyLine);
      }
    }

    // Read after the new elements are in place, so the log shows old->new and the loss. For
    // example, 250.0->180.5 gives 差=69.5.
    final double areaNewTmp = shpRecord.getArea2D();
    consecutiveShave ++;
    // Shaved records go into vanishInfo under their own numbering, and process1 later merges this
    // list into confirmInfo.
    vanishInfo.addInfo(consecutiveShave,
                        "削られたレコード " +
                        shpRecord.getShpData().getFileName()
                        + getMessage(shpRecord)
                        + " 面積=" + Fmt.fmt(areaDefault, 1)
                        + "->" + Fmt.fmt(areaNewTmp, 1)
                        + "(差=" + Fmt.fmt(areaDefault - areaNewTmp, 1) + ")"
                        + " レコード番号=" + shpRecord.getRecordNumber(),
                        shpRecord.getFirstAliveElem(),
                        shpRecord.getInsidePoint()
                        );
  }

  /**
   * DBFデータのうちの人が読めるデータを取得して本処理
   * でのメッセージに使用するための編集。
   *
   * @param shpRecord SHPレコード（対象）
   * @return レコード中の人が読めるデータのまとめ
   */
  private String getMessage(SHPRecord shpRecord) {

    // Each of the three attribute fields is appended only if the DBF has it, and a null value
    // prints as empty brackets. A file with 林班 and 小班 gives " 林班=[12] 小班=[3]".
    DBFData dbfData = shpRecord.getShpData().getDbfData();
    String message = "";

    if (dbfData.hasFieldName("林班")) {
      String remark = shpRecord.getAttributeString("林班");
      if (remark == null) remark = "";
      message += " 林班=[" + remark + "]";
    }
    if (dbfData.hasFieldName("小班")) {
      String remark = shpRecord.getAttributeString("小班");
      if (remark == null) remark = "";
      message += " 小班=[" + remark + "]";
    }
    if (dbfData.hasFieldName("枝番")) {
      String remark = shpRecord.getAttributeString("枝番");
      if (remark == null) remark = "";
      message += " 枝番=[" + remark + "]";
    }
    return message;
  }

  /**
   * 指定したshpファイルの全有効レコードのポリゴンを使用し，
   * PolygonChecker（ポリゴン判定器）を作成する
   *
   * @param shpDataRefer 参照shp
   * @return PolygonChecker 参照shpのポリゴン判定器。ポリゴンが無ければnull
   */
  private PolygonChecker createPolygonChecker(SHPData shpDataRefer) {

    // The same null check as for the target, so a reference without alive records stops the run
    // before any index is built.
    final SHPRecord[] records = shpDataRefer.getRecordArrayAlive();
    if (records == null) {
      appMediator.showWarningDialog(MENU_NAME,
                                    shpDataRefer.getFileName() + "にレコードがありません");
      return null;
    }

    // The checker receives a clone of the file rectangle rather than the file's own instance.
    Rect2d rect2d = (Rect2d) shpDataRefer.getFileRect().clone();
    // The index covers the reference file's extent and is sized from the record count and
    // RECTANGLE_PER_TILE.
    PolygonChecker checker = new PolygonChecker(rect2d, records.length, RECTANGLE_PER_TILE);

    int points = 0;
    for (int i = 0; i < records.length; i++) {
      final PolygonOutside[] polygonOutsides = records[i].createPolygonOutside();
      if (polygonOutsides != null) {
        for (int i1 = 0; i1 < polygonOutsides.length; i1++) {
          checker.addPolygon(polygonOutsides[i1]);
          // points counts polygons added, not vertices; if it stays at zero, null is returned and
          // process2 stops with no warning.
          points++;
        }
      }
    }
    if (points == 0) return null;

    return checker;
  }

}
