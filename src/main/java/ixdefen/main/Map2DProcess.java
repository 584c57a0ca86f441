/*
 * Turns mouse presses on a 2D map panel into rubberband-driven operations: left drag either
 * scrolls the view continuously or, with Ctrl (or when the option key type turns off plain-left
 * scrolling), moves a vertex or segment of the selected polyline; middle drag zooms and right drag
 * scrolls once on release. processMousePressed stores the press state in fields and creates one
 * inner Rubberbandable, which installs its rubberband on the panel and pushes a cursor. Each
 * rubberbandEnded pops the cursors, clears the rubberband and applies the result. For edits, the
 * stored target index, operation code and press coordinates are handed to PickProcess on left
 * release.
 */
package ixdefen.main;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandLine;
import ixdefen.swing.RubberbandLineCont;
import ixdefen.swing.RubberbandStretchable;
import ixdefen.swing.RubberbandTwo;
import ixdefen.swing.RubberbandZoom;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;

class Map2DProcess {
  private int panelIndex;
  private Map2DPanel map2DPanel;
  private AppMediator appMediator;
  private PickProcess pickProcess;

  /**
   * Clone of the selected polyline taken at press time; null means no edit is pending, so a later
   * release does nothing.
   */
  private Polyline3d targetPolyline; // 対象線

  /**
   * Vertex index, or segment start index, chosen at press; -1 when nothing was picked.
   */
  private int targetIndex; // 対象点

  private int pressMouseX; // MousePressedしたスクリーン座標

  private int pressMouseY;

  /**
   * World position of the press: for edits it is snapped to the picked vertex or to the foot on
   * the picked segment, for right-button scroll it is the raw press point.
   */
  private double pressWorldX; // MousePressedしたワールド座標

  private double pressWorldY;

  private double pressWorldZ;

  private double pressCenterX; // スクロール開始時の画面中心ワールド座標

  private double pressCenterY;

  /**
   * Code set at press (2, 5 or 8 depending on the branch taken) and passed unchanged to
   * PickProcess on release.
   */
  private int operation;

  Map2DProcess(int panelIndex, Map2DPanel map2DPanel, PickProcess pickProcess,
      AppMediator appMediator) {
    this.panelIndex = panelIndex;
    this.map2DPanel = map2DPanel;
    this.pickProcess = pickProcess;
    this.appMediator = appMediator;
  }

  /**
   * 左・中・右ボタンをプレスしたときのイベント処理を行う。
   * 
   * @param e MouseEvent
   * @param worldX e上のスクリーン座標を変換したワールド座標
   * @param worldY e上のスクリーン座標を変換したワールド座標
   * @param apertureSize ピック範囲（ワールド座標単位）
   */
  void processMousePressed(MouseEvent e, double worldX, double worldY,
      double apertureSize) {
    int modifier = e.getModifiers();
    boolean isCtrl = ((modifier & InputEvent.CTRL_MASK) != 0);
    // Buttons are tested in the order left, middle, right, so only the first matching mask is
    // handled.
    if ((modifier & InputEvent.BUTTON1_MASK) != 0) { // 左ボタン
      boolean isOptIncludeLeft = true;
      // Plain left-button scrolling stays on unless the option key type is 54; then a left press
      // without Ctrl falls through to editing.
      switch (AppOpt.getOptKeyType()) {
      case 54:
        isOptIncludeLeft = false;
      }
      if (!isCtrl && isOptIncludeLeft) { // Ctrlを伴わない場合、スクロール
        processMousePressedScrollCont(e, worldX, worldY);
        return;
      }
      // Reset before any early return so that a release after a failed pick finds no target.
      targetPolyline = null;
      targetIndex = -1;
      SelectManager selectManager = appMediator.getSelectManager();
      Object object = selectManager.getSelectedObject();
      if (object == null) {
        return;
      }
      Polyline3d polyline = selectManager.getSelectedPolyline();
      if (polyline == null) {
        Chk.wrt("Map2DProcess::processMousePressed null polyline3d");
        return; // 警告のみ
      }
      double x = worldX;
      double y = worldY;
      int n = polyline.size();
      double[] xs = polyline.getX();
      double[] ys = polyline.getY();
      int[] firstpos = null; // 前後の点の画面座標
      int[] secondpos = null;
      // The pick box is apertureSize wide and centred on the press; for apertureSize 4 it spans
      // worldX-2 to worldX+2.
      double epsilon2 = apertureSize / 2.; // ワールド座標単位
      int index = polyline.pickVertex(worldX - epsilon2, worldY - epsilon2,
          worldX + epsilon2, worldY + epsilon2);
      // A point object has only vertex 0, so both rubberband ends are anchored to that same
      // vertex.
      if (object instanceof SHPPoint) { // 単点線の移動
        index = 0;
        operation = 2;
        firstpos = new int[2];
        secondpos = new int[2];
        map2DPanel.getViewCoord(xs[0], ys[0], firstpos);
        map2DPanel.getViewCoord(xs[0], ys[0], secondpos);
      } else if (index >= 0) { // 既存点の移動
        // Unless the polygon case below applies, an end vertex has one neighbour, so firstpos and
        // secondpos stay null and OperationDrag falls back to a plain RubberbandLine.
        if (index == 0 || index == n - 1) { // 始点/終点の移動
          operation = 8;
          // A closed polygon repeats its start at n-1, so either end is treated as vertex 0 with
          // neighbours n-2 and 1; with n=5 the rubberband is built from vertices 3 and 1.
          if (n > 3 && object instanceof SHPPolyline) {
            SHPPolyline shpPolyline = (SHPPolyline) object;
            if (shpPolyline.isPolygon()) {
              index = 0; // 始終点同じなら始点をクリックした
              operation = 2;
              firstpos = new int[2];
              secondpos = new int[2];
              map2DPanel.getViewCoord(xs[n - 2], ys[n - 2], firstpos);
              map2DPanel.getViewCoord(xs[1], ys[1], secondpos);
            }
          }
        } else { // 既存点の移動
          operation = 2;
          firstpos = new int[2];
          secondpos = new int[2];
          // Interior vertex, so 0 < index < n-1 and both neighbours index-1 and index+1 exist.
          map2DPanel.getViewCoord(xs[index - 1], ys[index - 1], firstpos);
          map2DPanel.getViewCoord(xs[index + 1], ys[index + 1], secondpos);
        }
        // Snap the press position to the exact vertex so the move is measured from it, not from
        // where the cursor fell inside the pick box.
        x = xs[index];
        y = ys[index];
      } else { // 既存線分の移動
        // Only tried when no vertex was hit; segment index i joins vertices i and i+1.
        index = polyline.pickSegment(worldX - epsilon2, worldY - epsilon2,
            worldX + epsilon2, worldY + epsilon2);
        if (index < 0) {
          return;
        }
        operation = 5;
        firstpos = new int[2];
        secondpos = new int[2];
        map2DPanel.getViewCoord(xs[index], ys[index], firstpos);
        map2DPanel.getViewCoord(xs[index + 1], ys[index + 1], secondpos);
        // Geom2d returns the foot through static fields, so they must be read right after this
        // call; if it returns false the raw press position is kept.
        if (Geom2d.getFootLine(worldX, worldY, xs[index], ys[index],
            xs[index + 1], ys[index + 1])) { // Node位置を垂線の足に変更
          x = Geom2d.intersectionX;
          y = Geom2d.intersectionY;
        }
      }
      // A copy, so later changes to the selected polyline do not alter the stored target.
      targetPolyline = (Polyline3d) polyline.clone();
      targetIndex = index;
      pressWorldX = x;
      pressWorldY = y;
      // The z of the picked vertex (segment start for segment moves) is later passed to
      // PickProcess as the z of the new position.
      pressWorldZ = polyline.getZ(index);
      pressMouseX = e.getX();
      pressMouseY = e.getY();
      new OperationDrag(e.getPoint(), firstpos, secondpos);
    } else if ((modifier & InputEvent.BUTTON2_MASK) != 0) { // 中
      new OperationZoom(e.getPoint());
    } else if ((modifier & InputEvent.BUTTON3_MASK) != 0) { // 右
      processMousePressedScroll(e, worldX, worldY);
    }
  }

  /**
   * ドラッグ用ラバーバンドで左ボタンを離したときの処理を行う。
   *
   * @param x 変化後のスクリーン座標
   * @param y 変化後のスクリーン座標
   * @param e MouseEvent
   */
  private void rubberbandMouseReleased(int x, int y, MouseEvent e) {
    if ((e.getModifiers() & InputEvent.BUTTON1_MASK) != 0) {
      // A left release with no successful pick at press ends here.
      if (targetPolyline == null || targetIndex < 0) {
        return; // 選択していなかった
      }
      Polyline3d selectedPolyline = appMediator.getSelectManager().getSelectedPolyline();
      if (selectedPolyline == null) {
        return;
      }
      // Releasing on the same pixel as the press counts as no move.
      if (x == pressMouseX && y == pressMouseY) {
        return; // 移動なし
      }
      double[] worldxy = new double[2];
      map2DPanel.getWorldCoord(x, y, worldxy);
      double epsilon2 = map2DPanel.getApertureSize() / 2.;// ワールド座標単位
      // The release box uses the same half-aperture as the press box.
      Rect3d boxRect3d = new Rect3d(worldxy[0] - epsilon2,
          worldxy[1] - epsilon2, -999., worldxy[0] + epsilon2,
          worldxy[1] + epsilon2, -999.);
      // Passes the release position together with the press position, operation code and target
      // index stored at press.
      pickProcess.processPickPoint(e, worldxy[0], worldxy[1], pressWorldZ,
          operation, targetIndex, pressWorldX, pressWorldY, pressWorldZ,
          boxRect3d, false, null, panelIndex);
    }
  }

  /**
   * 右ボタンをプレスしたときのイベント処理。
   * 
   * @param e
   * @param worldX
   * @param worldY
   */
  private void processMousePressedScroll(MouseEvent e, double worldX,
      double worldY) {
    pressWorldX = worldX;
    pressWorldY = worldY;
    Rect2d worldRect2d = map2DPanel.getWorldRect();
    // The view centre at press is kept so the final scroll is computed from it rather than from
    // the current view.
    pressCenterX = (worldRect2d.minX + worldRect2d.maxX) / 2.;
    pressCenterY = (worldRect2d.minY + worldRect2d.maxY) / 2.;
    new OperationScroll(e.getPoint());
  }

  /**
   * 左ボタンをプレスしたときのイベント処理。
   * 
   * @param e
   * @param worldX
   * @param worldY
   */
  private void processMousePressedScrollCont(MouseEvent e, double worldX,
      double worldY) {
    Rect2d worldRect2d = map2DPanel.getWorldRect();
    // Uses absolute screen coordinates of the press together with the view centre at that moment.
    new OperationScrollSuccess(e.getPoint(), e.getXOnScreen(),
        e.getYOnScreen(), (worldRect2d.minX + worldRect2d.maxX) / 2., // 画面中心X
        (worldRect2d.minY + worldRect2d.maxY) / 2.); // 画面中心Y
  }

  /**
   * 中ボタンドラッグによる拡大縮小を行う。終点で縦方向の移動量に応じて拡大縮小する。
   */
  private class OperationZoom implements Rubberbandable {

    public OperationZoom(Point p) {
      RubberbandZoom rubberbandZoom = new RubberbandZoom();
      map2DPanel.cursorPushText();
      map2DPanel.setRubberband(rubberbandZoom, this);
      rubberbandZoom.anchor(p);
    }

    @Override
    public void rubberbandEnded(Rubberband rubberband) {
      Point p0 = rubberband.getAnchor();
      Point p1 = rubberband.getEnd();
      map2DPanel.cursorPopAll();
      map2DPanel.setRubberband(null, null);
      // Vertical drag maps exponentially to scale: 200 px down gives 10^(200/200)=10, 200 px up
      // gives 0.1, no vertical move gives 1.
      double scale1 = Math.pow(10., (p1.getY() - p0.getY()) / 200.);
      map2DPanel.zoomCenter(scale1);
    }

  }

  /**
   * 右ボタンドラッグによるスクロールを行う。終点で画面全体を再描画する。
   */
  private class OperationScroll implements Rubberbandable {
    public OperationScroll(Point p) {
      RubberbandLine lineRubberband = new RubberbandLine();
      map2DPanel.cursorPushMove();
      map2DPanel.setRubberband(lineRubberband, this);
      lineRubberband.anchor(p);
    }

    @Override
    public void rubberbandEnded(Rubberband rubberband) {
      Point p1 = rubberband.getEnd();
      map2DPanel.cursorPopAll();
      map2DPanel.setRubberband(null, null);
      double[][] matrix33 = map2DPanel.getMatrix33ToWorld();
      double[] srcXY = new double[2];
      double[] dstXY = new double[2];
      srcXY[0] = p1.getX();
      srcXY[1] = p1.getY();
      Geom2d.transform(matrix33, srcXY, 0, dstXY, 0, 1);
      // The view moves opposite to the drag so the pressed world point ends under the release
      // point: press at world x=100, release at x=130, centre 50 gives a new centre of 20.
      double offsetDeltaX = dstXY[0] - pressWorldX;
      double offsetDeltaY = dstXY[1] - pressWorldY;
      map2DPanel.scrollToCenter(pressCenterX - offsetDeltaX,
          pressCenterY - offsetDeltaY); // rubberbandの逆の移動
    }
  }

  /**
   * 左ボタンドラッグによるスクロールを行う。ドラッグ中に随時再描画する。
   */
  private class OperationScrollSuccess implements Rubberbandable,
      RubberbandStretchable {

    private RubberbandLineCont rubberbandLinCont;

    private final int xOnScreen0; // プレス位置のスクリーン座標

    private final int yOnScreen0; // プレス位置のスクリーン座標

    private final double centerWorldX0; // 画面中心ワールド座標

    private final double centerWorldY0; // 画面中心ワールド座標

    private boolean isNowRedraw = false;

    public OperationScrollSuccess(Point p, int xOnScreen0, int yOnScreen0,
        double centerWorldX0, double centerWorldY0) {
      this.xOnScreen0 = xOnScreen0;
      this.yOnScreen0 = yOnScreen0;
      this.centerWorldX0 = centerWorldX0;
      this.centerWorldY0 = centerWorldY0;
      rubberbandLinCont = new RubberbandLineCont(this);
      map2DPanel.cursorPushMove();
      map2DPanel.setRubberband(rubberbandLinCont, this);
      rubberbandLinCont.anchor(p);
    }

    @Override
    public void stretch(Point anchor, int x1, int y1) {
      // If stretch is re-entered while processRedraw runs, the nested call returns at once instead
      // of scrolling again.
      if (isNowRedraw) {// 再入防止
        return;
      }
      isNowRedraw = true;
      processRedraw(anchor, x1, y1);
      isNowRedraw = false;
    }

    @Override
    public void rubberbandEnded(Rubberband rubberband) {
      // Scrolling was already applied during the drag, so only cursor and rubberband are reset
      // here.
      rubberband.getEnd();
      map2DPanel.cursorPopAll();
      map2DPanel.setRubberband(null, null);
    }

    private void processRedraw(Point anchor, int x1, int y1) {
      // Both points go through the same current matrix, so their world difference depends only on
      // the screen displacement from the press, not on scrolling already done; the centre is
      // always recomputed from the press-time centre.
      double[][] matrix33 = map2DPanel.getMatrix33ToWorld();
      double[] srcXY = new double[2];
      double[] dstXY = new double[2];
      srcXY[0] = xOnScreen0;
      srcXY[1] = yOnScreen0;
      Geom2d.transform(matrix33, srcXY, 0, dstXY, 0, 1);
      double offsetX = dstXY[0];
      double offsetY = dstXY[1];
      srcXY[0] = x1;
      srcXY[1] = y1;
      Geom2d.transform(matrix33, srcXY, 0, dstXY, 0, 1);
      double offsetDeltaX = dstXY[0] - offsetX;
      double offsetDeltaY = dstXY[1] - offsetY;
      map2DPanel.scrollToCenter(centerWorldX0 - offsetDeltaX, centerWorldY0
          - offsetDeltaY);
    }
  }

  /**
   * 左ボタンドラッグによる選択線の頂点・線分の移動を行う。
   */
  private class OperationDrag implements Rubberbandable {

    public OperationDrag(Point p, int[] firstpos, int[] secondpos) {
      Rubberband rubberband;
      // Null neighbour positions give a single line; otherwise a RubberbandTwo is built from the
      // two neighbour screen positions.
      if (firstpos == null || secondpos == null) {
        rubberband = new RubberbandLine();
      } else {
        rubberband = new RubberbandTwo(firstpos[0], firstpos[1], secondpos[0],
            secondpos[1]);
      }
      map2DPanel.cursorPushMove();
      map2DPanel.setRubberband(rubberband, this);
      rubberband.anchor(p);
    }

    @Override
    public void rubberbandEnded(Rubberband rubberband) {
      rubberband.getAnchor();
      Point p1 = rubberband.getEnd();
      map2DPanel.cursorPopAll();
      map2DPanel.setRubberband(null, null);
      // The release event decides in rubberbandMouseReleased whether a left-button drag ended and
      // an edit is sent.
      rubberbandMouseReleased((int) p1.getX(), (int) p1.getY(),
          rubberband.getMouseEventRelease());
    }
  }

}
