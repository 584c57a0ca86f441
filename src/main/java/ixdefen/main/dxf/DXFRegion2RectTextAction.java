/*
 * Covers the bounding box of a selected closed DXF polyline with a grid of fixed-size cells, keeps
 * the cells that overlap the polygon, and saves each kept cell's outline with a sequence number to
 * a new DXF file. actionPerformed checks the selection and shows the dialog on the calling thread.
 * process0 starts a new thread for process1, which sets the wait cursor, progress monitor and
 * timing around process2. process2 collects check entries from process3, which does the grid work,
 * and then hands the entries to the GUI. Progress is shared with the monitor through the inherited
 * measureCountAll, measureCountCurrent and measureProcessDone fields.
 */
package ixdefen.main.dxf;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.LandStatusBar;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/*********************************************************************
 *  閉じたポリラインの周りの矩形を作成して、IDとともに保存する
 *********************************************************************/
public class DXFRegion2RectTextAction extends MeasurableAction {
  /**
   * The constructor adds "..." for the action label, while dialogs and the monitor use the plain
   * name.
   */
  private static final String MENU_NAME = "矩形とテキストのDXF保存";

  private AppMediator appMediator;

  /**
   * Created lazily and reused; process3 reads the cell size, text height and output file name from
   * it.
   */
  private DXFRegion2RectTextDialog dxfRegion2RectTextDialog;

  /*****************************************************
   *
   *  コンストラクタ
   *
   ******************************************************/
  public DXFRegion2RectTextAction(AppMediator appMediator) {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /*****************************************************
   *
   *  実行
   *
   ******************************************************/
  @Override
  public void actionPerformed(final ActionEvent event) {
    // プログレスモニター
    super.measureInitialize();
    // 選択されたオブジェクト
    Object selectedObject = appMediator.getSelectManager().getSelectedObject();
    // Every selection check returns before the dialog, so an unsuitable selection never opens it.
    if (selectedObject == null) {
      appMediator.showWarningDialog(
          MENU_NAME,
          "DXFの閉じたポリラインが選択されていません");
      return;
    }
    if (!(selectedObject instanceof DXFPolyline)) {
      appMediator.showWarningDialog(
          MENU_NAME,
          "選択されているのはポリラインではありません");
      return;
    }
    final DXFPolyline dxfPolyline = (DXFPolyline)selectedObject;
    // Deleted or open polylines are rejected, because the grid is clipped against an enclosed
    // area.
    if (dxfPolyline.isDeleted()) {
      appMediator.showWarningDialog(
          MENU_NAME,
          "選択されているDXFのポリラインは削除された状態です");
      return;
    }
    if (!dxfPolyline.isClosed()) {
      appMediator.showWarningDialog(
          MENU_NAME,
          "選択されているDXFのポリラインは閉じていません");
      return;
    }
    // ダイアログ
    LandFrame landFrame = appMediator.getLandFrame();
    // Built, packed and centred once; later runs only re-initialize it.
    if (dxfRegion2RectTextDialog == null) {
      dxfRegion2RectTextDialog = new DXFRegion2RectTextDialog(
          MENU_NAME,
          appMediator);
      dxfRegion2RectTextDialog.initialize();
      dxfRegion2RectTextDialog.pack();
      dxfRegion2RectTextDialog.setLocationToCenter(landFrame);
    }
    else
      dxfRegion2RectTextDialog.initialize();
    dxfRegion2RectTextDialog.show();
    // Cancelling the dialog ends the action without starting the worker thread.
    if (!dxfRegion2RectTextDialog.isOK())
      return;
    // 処理
    process0(dxfPolyline);
  }

  /*****************************************************
   *
   *  別スレッドで処理を実行
   *  -- 1次処理
   *
   ******************************************************/
  private void process0(final DXFPolyline dxfPolyline) {
    // The work runs on its own thread, so the caller returns right after the dialog while progress
    // is shown separately.
    Runnable runnable = new Runnable() {
      @Override
      public void run() {
        process1(dxfPolyline);
      }};
      (new Thread(runnable)).start();
  }

  /*****************************************************
   *
   *  1次処理
   *  -- 2次処理
   *
   ******************************************************/
  private void process1(DXFPolyline dxfPolyline) {
    // Created first, so the reported time and memory cover the whole run.
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(
        Reportable.SEPARATOR,
        performance.getMemoryInformation(false));
    // 最初のステータスと変更後のステータス
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    landStatusBar.message("矩形とテキストのDXF保存開始...");
    // 最初のカーソルと変更後のカーソル
    LandFrame landFrame = appMediator.getLandFrame();
    // The original cursor is kept so the finally block can restore it on every exit path.
    Cursor cursorOrg = landFrame.getCursor();
    Cursor cursorNew = new Cursor(Cursor.WAIT_CURSOR);
    landFrame.setCursor(cursorNew);
    try {
      // プログレスモニター
      (new MonitorMulti(this, MENU_NAME)).spawn(
          appMediator.getLandFrame());
      // 処理
      process2(dxfPolyline);
    }
    catch (java.lang.OutOfMemoryError outOfMemoryError) {
      // Out-of-memory is caught separately: a garbage collection is requested, then the user is
      // warned in the report and in a dialog.
      System.gc();
      // メモリ不足で中断しました
      landReport.report(
          Reportable.WARNING,
          "メモリ不足で処理を中断しました");
      landReport.report(
          Reportable.SEPARATOR,
          null);
      appMediator.showWarningDialog(
          "メモリ不足で処理を中断しました");
    }
    catch (Exception ex) {
      // Other exceptions are only printed, and the finally block still restores the cursor and
      // reports the end.
      ex.printStackTrace();
    }
    finally {
      // カーソルをもとに戻す
      landFrame.setCursor(cursorOrg);
      // 処理時間
      performance.report(landReport);
      // 終了
      landReport.report(
          Reportable.REPORT,
          "矩形とテキストのDXF保存終了");
      landReport.report(
          Reportable.SEPARATOR,
          performance.getMemoryInformation(true));
      // ステータス
      landStatusBar.message("矩形とテキストのDXF保存終了");
      // レポートを最終行に表示
      appMediator.showReportLastRow();
      // Set last, even after a failure, so the progress monitor sees the run as finished.
      measureProcessDone = true;
    }
  }

  /*****************************************************
   *
   *  2次処理
   *
   ******************************************************/
  private void process2(DXFPolyline dxfPolyline) {
    // レポート
    appMediator.getLandReport();
    // エラーをリストアップ
    CheckInfo checkInfo = new CheckInfo(1000);
    // 矩形とテキストのDXF保存
    process3(dxfPolyline, checkInfo);
    // エラー情報をＧＵＩに表示
    appMediator.setCheckInfoChecked(
        checkInfo,
        MENU_NAME);
    // Runs after the check entries are set, including when process3 returned early.
    appMediator.popCoordListPanelChecked();
  }

  /*****************************************************
   *
   *  3次処理
   *
   ******************************************************/
  private void process3(
      DXFPolyline dxfPolyline,
      CheckInfo checkInfo) {
    // レポート
    LandReport landReport = appMediator.getLandReport();
    // ポリラインを複製
    Polyline3d polyline3d = (Polyline3d)dxfPolyline.getPolyline3d().clone();
    // 面積を計算
    double area = polyline3d.getArea2D();
    // Zero area gives a warning, and no file is written.
    if (area == 0.0) {
      appMediator.showWarningDialog(
          MENU_NAME,
          "選択されているDXFのポリラインの面積がゼロです");
      return;
    }
    // A negative signed area means the ring runs the other way; reversing it makes the area
    // positive before clipping.
    if (area < 0.0) {
      // 面積が負の場合は向きを反転
      polyline3d.reverse();
    }
    // 全体の矩形
    Rect2d rect2d = new Rect2d();
    // The bounding box starts at the polyline's extent and is then widened to whole multiples of
    // the cell width and height.
    rect2d.expand(polyline3d);
    double rectWidth = dxfRegion2RectTextDialog.getRectWidth();
    double rectHeight = dxfRegion2RectTextDialog.getRectHeight();
    double textHeight = dxfRegion2RectTextDialog.getTextHeight();
    String dxfFile = StringUtil.appendExtension(
        dxfRegion2RectTextDialog.getDxfFile(),
        "dxf",
        true);
    // 全体の矩形の幅を矩形の幅の整数倍に拡大する
    rect2d.expandRound(
        rectWidth,
        rectHeight);
    // 全体の矩形のチェック
    Polyline3d polyline3dRect = new Polyline3d(5);
    // The closed five-point outline of the whole grid becomes check entry 0, with its first corner
    // as the attention point.
    polyline3dRect.add(rect2d.minX, rect2d.minY, 0.0);
    polyline3dRect.add(rect2d.maxX, rect2d.minY, 0.0);
    polyline3dRect.add(rect2d.maxX, rect2d.maxY, 0.0);
    polyline3dRect.add(rect2d.minX, rect2d.maxY, 0.0);
    polyline3dRect.add(rect2d.minX, rect2d.minY, 0.0);
    checkInfo.addInfo(
        0, // consecutiveChecked
        "全体の範囲",
        polyline3dRect,
        new Point3d(rect2d.minX, rect2d.minY, polyline3d.getFirstZ()),
        polyline3dRect);
    // 出力ＤＸＦファイル
    File dxfFileNew = new File(dxfFile);
    // 全体の矩形
    Rect3d rect3d = new Rect3d(
        rect2d.minX,
        rect2d.minY,
        0.0,
        rect2d.maxX,
        rect2d.maxY,
        0.0);
    // 新規のＤＸＦデータ
    DXFData dxfData = new DXFData(
        rect3d,
        dxfFileNew.getName(),
        dxfFileNew.getAbsolutePath());
    // デフォルトレイヤー
    dxfData.addLayer(
        "0",
        7,
        0);
    // 矩形の数を計算
    int numberX = (int)((rect2d.maxX - rect2d.minX + 1e-05) / rectWidth);
    // The small 1e-05 keeps a span that should be an exact multiple from truncating one short; for
    // example a span of 299.999999 with width 100 gives 3 columns, not 2.
    int numberY = (int)((rect2d.maxY - rect2d.minY + 1e-05) / rectHeight);
    landReport.report(
        Reportable.REPORT,
        "矩形の最大数=" + numberX + "x" + numberY);
    // 一つの矩形のポリライン
    double[] xRect = new double[5];
    double[] yRect = new double[5]; 
    // 矩形の連番
    int rectNumber = 0;
    // プログレスモニター
    measureCountAll = numberX * numberY;
    measureCountCurrent = 0;
    // 矩形を生成
    for (int iy = 0; iy < numberY; iy++) {
      // Rows run down from maxY and columns run right from minX, so numbering goes row by row from
      // the top-left; with maxY 500 and height 100, row 0 spans 400 to 500.
      double yMax = rect2d.maxY - rectHeight * iy;
      double yMin = yMax - rectHeight;
      // The closed ring of y values is set once per row and shared by every cell in it.
      yRect[0] = yMin;
      yRect[1] = yMin;
      yRect[2] = yMax;
      yRect[3] = yMax;
      yRect[4] = yMin;
      for (int ix = 0; ix < numberX; ix++) {
        // プログレスモニター
        measureCountCurrent++;
        // 矩形
        double xMin = rect2d.minX + rectWidth * ix;
        double xMax = xMin + rectWidth;
        xRect[0] = xMin;
        xRect[1] = xMax;
        xRect[2] = xMax;
        xRect[3] = xMin;
        xRect[4] = xMin;
        // 交差を取得
        PolygonArea polygonArea = new PolygonArea();
        // A fresh PolygonArea per cell is loaded with the polygon and intersected with the cell; a
        // null result means the cell does not overlap and is skipped.
        polygonArea.add(
            polyline3d.size(),
            polyline3d.getX(),
            polyline3d.getY());
        polygonArea.intersect(
            xRect.length,
            xRect,
            yRect);
        if (polygonArea.getPolyline3d() == null)
          // 交差しない箇所
          continue;
        // 交差した領域の矩形のポリライン
        Polyline3d polyline3dRect2 = new Polyline3d(5);
        // The full cell outline, not the clipped shape, goes on layer "0"; its label is the
        // running count of kept cells, placed one text height in from the lower-left corner.
        polyline3dRect2.add(xMin, yMin, 0.0);
        polyline3dRect2.add(xMax, yMin, 0.0);
        polyline3dRect2.add(xMax, yMax, 0.0);
        polyline3dRect2.add(xMin, yMax, 0.0);
        polyline3dRect2.add(xMin, yMin, 0.0);
        // ＤＸＦデータに追加
        dxfData.addPolyline(
            polyline3dRect2,
            "0");
        // 矩形の連番
        rectNumber++;
        // 矩形の連番をテキストとして保存
        dxfData.addText(
            Integer.toString(rectNumber),
            "STANDARD",
            xMin + textHeight,
            yMin + textHeight,
            0.0,
            textHeight,
            textHeight,
            0.0,
            false,
            "0",
            256);
      }
    }
    // The number of saved cells can be smaller than numberX × numberY, because non-overlapping
    // cells are skipped.
    landReport.report(
        Reportable.REPORT,
        "矩形とテキストの数=" + rectNumber
        );
    // ＤＸＦデータを保存
    if (dxfData.writeToFile(
        dxfFile,
        null,
        false,
        landReport))
      landReport.report(
          Reportable.REPORT,
          dxfFile + "を保存しました");
  }

}
