/*
 * Lets the user drag a line across the 2D map and gives each DM polyline it crosses a stepped
 * elevation, making that polyline 3D. actionPerformed refuses in 3D view, shows the settings
 * dialog on the first run only, then installs a rubberband through OperationSegment. When the drag
 * ends, control passes through process0 (wait cursor and out-of-memory handling), process1 (screen
 * to world coordinates) and process2. process2 collects the crossings, sorts them, assigns the
 * elevations, records undo state and fills check and confirm lists. The dialog field is kept
 * between runs and is read again in process2.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandLine;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMContourTo3DAction extends AbstractAction
{
  private static final long serialVersionUID = 1L;

  /**
   * Used as the action label with "..." appended, as the dialog title and as the name passed with
   * the check information.
   */
  public static final String MENU_NAME = "等高線３次元化";

  /**
   * アプリケーション仲介
   */
  private AppMediator appMediator;

  /**
   * 等高線３次元化ダイアログ
   */
  private DMContourTo3DDialog dmContourTo3DDialog;

  /**
   * コンストラクタ
   * @param appMediator アプリケーション仲介
   */
  public DMContourTo3DAction(AppMediator appMediator)
  {
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  /**
   * メニュー選択処理
   */
  public void actionPerformed(ActionEvent e)
  {
    if (OptOpt.option_c_survey_co_jp_20170809()) {
    }

    // The line is drawn on a 2D panel, so in 3D view the action only shows a notice and stops.
    if (appMediator.isView3D()) {
      OkHelpDialog.showDialog(
        MENU_NAME,
        "「2D表示」パネルで、このメニューを起動してください",
        "DMContourTo3DDialog",
        appMediator.getLandFrame()
      );
      return;
    }

    // The dialog is built and shown only while the field is null. Later runs reuse it and its
    // settings without showing it here. Cancelling this first showing returns before any line
    // input starts.
    if (dmContourTo3DDialog == null) {
      LandFrame landFrame = appMediator.getLandFrame();
      dmContourTo3DDialog = new DMContourTo3DDialog(MENU_NAME);
      dmContourTo3DDialog.initialize(true);
      dmContourTo3DDialog.pack();
      dmContourTo3DDialog.setLocationToCenter(landFrame);
      dmContourTo3DDialog.setVisible(true);
      if (!dmContourTo3DDialog.isOK()) return;
    }

    int panelIndex = appMediator.getPanelIndex(-1);
    Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);

    // No reference to the new object is kept. The panel calls back into it through
    // rubberbandEnded.
    new OperationSegment(map2DPanel);
  }

  /**
   * ユーザーインターフェース処理クラス
   */
  private class OperationSegment implements Rubberbandable
  {
    /**
     * ２Ｄパネル
     */
    private Map2DPanel map2DPanel;

    /**
     * コンストラクタ
     * @param map2DPanel ２Ｄパネル
     */
    public OperationSegment(Map2DPanel map2DPanel)
    {
      this.map2DPanel = map2DPanel;
      RubberbandLine rubberband = new RubberbandLine();
      map2DPanel.cursorPushCrosshair();
      map2DPanel.setRubberband(rubberband, this);
    }

    /**
     * ゴムバンド入力の終了時に処理を実行します
     * @param rubberband ゴムバンド
     */
    public void rubberbandEnded(Rubberband rubberband)
    {
      Point anchor = rubberband.getAnchor();
      Point end = rubberband.getEnd();
      // The cursor and the rubberband are reset before processing, so the panel is back in its
      // normal state even if processing ends early.
      map2DPanel.cursorPopAll();
      map2DPanel.setRubberband(null, null);
      process0(anchor.x, anchor.y, end.x, end.y, map2DPanel);
    }
  }

  /**
   * 実行処理０
   * @param ax
   * @param ay
   * @param ex
   * @param ey
   */
  private void process0(int ax, int ay, int ex, int ey, Map2DPanel map2DPanel)
  {
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor cursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try
    {
      process1(ax, ay, ex, ey, map2DPanel);
    }
    catch (OutOfMemoryError oome)
    {
      // Only OutOfMemoryError is caught here. It is reported to the report panel and a warning
      // dialog, and the finally block still restores the saved cursor.
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため等高線３次元化が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog(
        "メモリ不足で処理を中断しました");
    }
    finally
    {
      landFrame.setCursor(cursor);
    }
  }

  /**
   * 実行処理１
   * @param ax
   * @param ay
   * @param ex
   * @param ey
   */
  private void process1(int ax, int ay, int ex, int ey, Map2DPanel map2DPanel)
  {
    double[] first = new double[2];
    double[] next = new double[2];
    // Each call fills a two-element array with the world x and y for a screen pixel.
    map2DPanel.getWorldCoord(ax, ay, first);
    map2DPanel.getWorldCoord(ex, ey, next);
    process2(first[0], first[1], next[0], next[1]);
  }

  /**
   * 計画線と等高線との交点からソートして交差しているデータ列を
   * 取り出すためのクラス
   */
  private static class DataSet implements Comparable
  {
    /**
     * 交差位置のパラメータ値
     */
    double parameter;

    /**
     * 交点のＸ値
     */
    double crossX;

    /**
     * 交点のＹ値
     */
    double crossY;

    /**
     * ＤＭポリライン
     */
    DMPolyline dmPolyline;

    /**
     * 高さ
     */
    double elevation;

    /**
     * コンストラクタ
     * @param parameter 交差位置のパラメータ値
     * @param crossX 交点のＸ値
     * @param crossY 交点のＹ値
     * @param dmPolyline ＤＭポリライン
     * @param elevation 高さ
     */
    DataSet(double parameter, double crossX, double crossY,
            DMPolyline dmPolyline, double elevation)
    {
      this.parameter = parameter;
      this.crossX = crossX;
      this.crossY = crossY;
      this.dmPolyline = dmPolyline;
      this.elevation = elevation;
    }

    /**
     * parameter をキーにして順位を求めます
     */
    public int compareTo(Object o)
    {
      DataSet that = (DataSet)o;
      // The order is ascending by parameter. Equal parameters return 0, and because Arrays.sort on
      // objects is stable, such crossings keep the order in which they were collected.
      if (this.parameter < that.parameter)
      {
        return -1;
      }
      else if (this.parameter > that.parameter)
      {
        return 1;
      }
      else
      {
        return 0;
      }
    }
  }

  /**
   * 実行処理２
   * @param ax
   * @param ay
   * @param ex
   * @param ey
   */
  private void process2(double ax, double ay, double ex, double ey)
  {
    // 属性が設定済みかどうかの指定を取得します
    boolean configured = dmContourTo3DDialog.isClassCodeConfigured();

    // レポート欄を表示します
    appMediator.popReportPanel();

    // 交点側のデータを作ります
    DataSet dataSet;
    ArrayList<DataSet> intersectionList = new ArrayList<DataSet>(100);
    // After the loop this holds the map level of the last DM data. The value 2500 remains only
    // when the list is empty, and that case ends at the no-crossing warning.
    int mapLevel = 2500;

    // データ件数を取得します
    ArrayList dmMediatorList = appMediator.getDmMediatorList();
    int count0 = dmMediatorList.size();

    for (int i = 0; i < count0; i++)
    {
      // 等高線を取り出します
      DMData dmData = ((DMMediator)dmMediatorList.get(i)).getDmData();
      mapLevel = dmData.getMapLevel();
      ArrayList polylineList = dmData.getPolylineList();
      int count1 = polylineList.size();
      if (count1 > 0)
      {
        Object[] points = polylineList.toArray();
        DMPolyline dmPolyline;
        for (int n = 0; n < count1; n++)
        {
          dmPolyline = (DMPolyline)points[n];

          // 指定されたら属性を見ます
          if (!configured || dmPolyline.isContour())
          {
            int count = dmPolyline.getCount();
            if (count >= 2)
            {
              double[] x = dmPolyline.getX();
              double[] y = dmPolyline.getY();
              double[] z = dmPolyline.getZ();
              // j always trails k by one, so each pass tests the segment from vertex j to vertex k
              // against the drawn line.
              int j = 0;
              for (int k = 1; k < count; k++)
              {
                // The parameter and the intersection point are read from Geom2d static fields
                // right after a true result.
                if (Geom2d.getIntersection(
                  ax, ay, ex, ey, x[j], y[j], x[k], y[k]))
                {
                  // The elevation stored is z[0], the height of the polyline's first vertex.
                  dataSet = new DataSet(
                    Geom2d.parameterS,
                    Geom2d.intersectionX,
                    Geom2d.intersectionY,
                    dmPolyline,
                    z[0]
                  );
                  intersectionList.add(dataSet);
                  // The break keeps one entry per polyline, taken at its first crossing segment.
                  // Later crossings of the same polyline are ignored.
                  break;
                }
                j++;
              }
            }
          }
        }
      }
    }

    int count2 = intersectionList.size();
    if (count2 == 0)
    {
      appMediator.showWarningDialog(
        MENU_NAME, "入力された線と等高線が交差していません");
      return;
    }

    // ソートします
    Object[] points = intersectionList.toArray();
    Arrays.sort(points);

    // 高さを割り当てます
    int index0 = -1;
    double firstElevation = 0.0;
    for (int i = 0; i < points.length; i++)
    {
      dataSet = (DataSet)points[i];
      // Elevations of -999.0 or below, and exactly 0.0, count as unset. The first crossing in
      // sorted order with any other value becomes the anchor.
      if (dataSet.elevation > -999.0 &&
          dataSet.elevation != 0.0)
      {
        index0 = i;
        firstElevation = dataSet.elevation;
        break;
      }
    }

    // 最初の線の高さを設定します
    if (index0 == -1)
    {
      // 最初の線の高さをユーザーに聞く場合
      dmContourTo3DDialog.initialize(false);
      dmContourTo3DDialog.setVisible(true);
      if (!dmContourTo3DDialog.isOK()) return;
      firstElevation = dmContourTo3DDialog.getElevation();
      // With no anchor, the elevation the user enters is given to the first crossing in sorted
      // order.
      index0 = 0;
    }

    // オフセットベクトルを取得します
    Vector3d viewOffsetVector = appMediator.getOffsetVector();

    // ジオメトリー編集管理を始めます
    GeoStateInfo geoStateInfo = new GeoStateInfo(viewOffsetVector);
    GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, "等高線の標高値設定");

    // チェック情報を初期化します
    CheckInfo checkInfo = new CheckInfo(points.length);
    CheckInfo confirmInfo = new CheckInfo(points.length);

    // 等高線間隔を取得します
    double contourStep = DMInfo.getContourStepMain(mapLevel);
    int contourStepCalc = DMInfo.getContourStepCalc(mapLevel);
    int checkCount = 0;
    int confirmCount = 0;

    for (int i = 0; i < points.length; i++)
    {
      dataSet = (DataSet)points[i];
      DMPolyline dmPolyline = dataSet.dmPolyline;

      // 高さを計算します
      double change = (index0 - i) * contourStep;
      // Elevation falls by one step per position after the anchor and rises before it. For
      // example, with anchor index 2 at 100 and a step of 10, indices 0, 1, 2 and 3 get 120, 110,
      // 100 and 90.
      double elevation = firstElevation + change;

      double firstZ = dmPolyline.getFirstZ();
      // Polylines already at the target height are skipped entirely: they get no undo state, class
      // change or list entry.
      if (firstZ != elevation)
      {
        // This is read before any class code change, so the check below reflects the state before
        // the edit.
        boolean wasContour = dmPolyline.isContour();

        // 変更前を保存します
        dmPolyline.storeState(geoStateEdit.getPreState());

        // The class is chosen only when the dialog says attributes are not configured. For
        // example, with a calc step of 50, elevation 150 gives 7101 and 160 gives 7102.
        if (!configured)
        {
          // 属性を計算します（計曲線 7101／主曲線 7102）
          int classCode = ((int)elevation % contourStepCalc == 0)
            ? 7101
            : 7102;

          // 属性が変わったら変更します
          if (classCode != dmPolyline.getClassCode())
          {
            dmPolyline.changeClassCode(classCode, true);
          }
        }

        if (!dmPolyline.is3D()) dmPolyline.setTo3D();

        // 高さを設定します
        dmPolyline.setZ(elevation);

        // カーソル座標を生成します
        Point3d cursorPoint = new Point3d(dataSet.crossX, dataSet.crossY, elevation);

        // ポリラインの情報をコピーします
        Polyline3d dmPolyline3dCopy = new Polyline3d(
          dmPolyline.getCount(),
          dmPolyline.getX(),
          dmPolyline.getY(),
          dmPolyline.getZ()
        );

        // Every changed polyline gets a confirm entry. Its copy is taken after setZ, so it holds
        // the new heights.
        confirmCount++;
        confirmInfo.addInfo(
          confirmCount,
          dmPolyline.getFileName() + " : 等高線の標高値設定 " + Fmt.fmtZ(firstZ) + " -> " + Fmt.fmtZ(elevation),
          dmPolyline,
          cursorPoint,
          dmPolyline3dCopy
        );

        // 注意個所に追加します
        if (wasContour && firstZ > -999.0) {
          // Only polylines that were already contours and had a set elevation above -999.0 are
          // flagged as changed values.
          checkCount++;
          checkInfo.addInfo(
            checkCount,
            dmPolyline.getFileName() + " : 等高線の標高値変更 " + Fmt.fmtZ(firstZ) + " -> " + Fmt.fmtZ(elevation),
            dmPolyline,
            cursorPoint,
            dmPolyline3dCopy
          );
        }
      }
    }

    // チェック情報を格納します
    appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);

    // 確認情報を格納します
    appMediator.setCheckInfoConfirm(confirmInfo);

    // 再描画します
    appMediator.draw2D();

    // 座標リストパネルを表示します
    if (checkInfo.size() > 0)
    {
      // The checked list is shown when anything was flagged; otherwise the confirm list is shown.
      appMediator.popCoordListPanelChecked();
    }
    else
    {
      appMediator.popCoordListPanelConfirm();
    }

    // アンドゥ情報を格納します
    geoStateEdit.end();
    // end() is called after every storeState, so a single undo step reverts all the polylines
    // changed in this run.
    appMediator.addUndoableEdit(geoStateEdit, false);
  }
}
