/*
 * Rotates the first loaded chiseki format 2000 data set about a center the user picks, by an angle
 * the user drags, as a two-step mouse interaction on a 2D view panel. Construction runs process0.
 * It refuses to start when no data is loaded or when the data already has a Helmert dimension of 3
 * or 4; otherwise it installs OperationCenter. When that rubberband ends, it installs
 * OperationAngle at the clicked point. When that one ends, the drag becomes an angle and is passed
 * to process1. process1 builds a 3x3 homogeneous rotation matrix, applies it to the data as an
 * undoable edit, redraws, and refreshes the Helmert operate panel.
 */
package ixdefen.main.helmert;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Point;

import ixdefen.file.lf2.LF2Data;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandPolyline;
import ixdefen.swing.RubberbandRotate;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Matrix3d;
import org.jogamp.vecmath.Vector3d;

/** ヘルマート変換データ回転クラス */
public class HelmertRotate {

  /** メニュー名 */
  private String          menuName;

  /** 有効小数以下桁数 */
  private int             decimalPlace;

  /** アプリメディエータ */
  private AppMediator     appMediator;

  /** コンストラクタ */
  HelmertRotate(String menuName, int decimalPlace,
         final AppMediator appMediator)
  {
    this.menuName        = menuName;
    this.decimalPlace    = decimalPlace;
    this.appMediator     = appMediator;
    // Creating the object starts the whole command; no further call on it is needed, since the
    // later steps run from the rubberband callbacks.
    process0();
  }

  /** 処理０　回転中心クリック指示 */
  private void process0()
  {
    // Only element 0 of the array is inspected here, and only element 0 is later transformed in
    // process1.
    LF2Data[] lf2DataArray         = appMediator.getLf2DataArray();
    if (lf2DataArray == null)      {
      appMediator.showWarningDialog(
        menuName
      ,
        Lang.select(
          "地籍フォーマット2000データがありません"
        ,
          "no chiseki format 2000 data"
        )
      );
      return;

    }

    // Dimensions 3 and 4 mean the data is already Helmert transformed, so the rotation is refused;
    // every other value falls through to the prompt.
    switch (lf2DataArray[0].getHelmertDimension())
    {
      case 3: // 三次元
      case 4: //四次元
        appMediator.showWarningDialog(
          menuName
        ,
          Lang.select(
            "地籍フォーマット2000データは既にヘルマート変換されています"
          ,
            "Chiseki format 2000 data is already Helmert transformed"
          )
        );
        return;

    }

    // Index 0 is named the left panel in the prompt and any other index the right panel.
    // Cancelling the confirmation ends the command before any rubberband is installed.
    int panelIndex                 = appMediator.getPanelIndex(-1);
    if (Lang.isJapanese())         {
      if (!appMediator.showConfirmDialog(
        menuName
      ,
        (panelIndex == 0 ? "左" : "右") +
        "側の[2D表示]パネルで回転中心をクリックしてください"
      )) return;

    }
    else                           {
      if (!appMediator.showConfirmDialog(
        menuName
      ,
        "Click rotation center in " +
        (panelIndex == 0 ? "left" : "right") + " 2DView panel"
      )) return;

    }
    // The operation installs itself as the panel's rubberband listener, so no reference to it is
    // kept here.
    new OperationCenter();
  }

  /** 処理１　回転実行 */
  private void process1(
    double centerX,
    double centerY,
    double angle
  ){
    LandReport landReport          = appMediator.getLandReport();

    // A drag that ends on its starting direction gives an angle isSame treats as zero, and it
    // produces a warning instead of an edit that changes nothing.
    if (Geom2d.isSame(angle, 0))   {
      appMediator.showWarningDialog(
        menuName
      ,
        Lang.select(
          "回転角度は０です",
          "rotation angle is zero"
        )
      );
      return;

    }

    double[][] matrix              = getMatrix(centerX, centerY, angle);
    if (matrix == null)            return;

    LF2Data[] lf2DataArray         = appMediator.getLf2DataArray();
    if (lf2DataArray == null)      return;

    // The angle arrives in radians and is reported in degrees; for example, 0.5236 * 180 / π gives
    // 30.0 at the configured decimal places.
    landReport.report(
      Reportable.REPORT
    ,
      menuName + " " +
      Lang.select(
        "回転角度(度) ",
        "Rotation angle(degree) "
      ) +
      Fmt.fmt(angle*180/Math.PI, decimalPlace)
    );

    Vector3d offsetVector           = appMediator.getOffsetVector();

    // The edit collects what transform changes. Only a non-empty edit is ended and added for undo,
    // so a rotation that changed nothing leaves no undo entry.
    GeoStateInfo info              = new GeoStateInfo(offsetVector);
    GeoStateEdit edit              = new GeoStateEdit(info, menuName);
    // The matrix, the decimal places, the constant 1 and the edit go to LF2Data.transform, which
    // applies the rotation to element 0 only.
    lf2DataArray[0].transform(matrix, decimalPlace, 1, edit);
    if (edit != null && !edit.isEmpty()) {
      edit.end();
      appMediator.addUndoableEdit(edit, false);
    }

    // The redraw shows the rotated data; the Helmert operate panel, if present, then refreshes its
    // enabled state.
    appMediator.draw2D();

    HelmertOperatePanel helmertOperatePanel
                                   = appMediator.getHelmertOperatePanel();
    if (helmertOperatePanel != null)
    {
      helmertOperatePanel.updateEnabled();
    }
  }

  /** 変換行列の取得 */
  private static double[][] getMatrix(
    double centerX,
    double centerY,
    double angle
  ){
    // The result composes translate(center) · rotZ(angle) · translate(-center), so a point p maps
    // to T2(R(T0 p)) and turns about the center, not the origin. For example, with center (10,0),
    // angle π/2 and point (11,0): T0 gives (1,0), R gives (0,1), and T2 gives (10,1).
    double[][] ret                 = new double[3][];
    ret[0]                         = new double[3];
    ret[1]                         = new double[3];
    ret[2]                         = new double[3];


    Matrix3d matrix0               = new Matrix3d();
    matrix0.setIdentity();
    // Points are homogeneous (x, y, 1), so m02 and m12 hold the translation; this step moves the
    // center to the origin.
    matrix0.m02                    = - centerX;
    matrix0.m12                    = - centerY;


    Matrix3d matrix1               = new Matrix3d();
    matrix1.setIdentity();
    // rotZ puts cos and sin of the angle in the upper 2x2 and 1 in m22, turning positive angles
    // counterclockwise in an x-right, y-up frame.
    matrix1.rotZ(angle);

    Matrix3d matrix2               = new Matrix3d();
    matrix2.setIdentity();
    matrix2.m02                    = centerX;
    matrix2.m12                    = centerY;

    Matrix3d matrixX               = new Matrix3d();
    matrixX.setIdentity();
    // Post-multiplying identity by T2, then R, then T0 makes T0 act first on a column vector;
    // reversing the order would rotate about the origin and then shift.
    matrixX.mul(matrix2);
    matrixX.mul(matrix1);
    matrixX.mul(matrix0);

    // All nine entries are copied, so the bottom row stays 0, 0, 1 and the result is a plain 2D
    // affine transform.
    ret[0][0]                      = matrixX.m00;
    ret[0][1]                      = matrixX.m01;
    ret[0][2]                      = matrixX.m02;

    ret[1][0]                      = matrixX.m10;
    ret[1][1]                      = matrixX.m11;
    ret[1][2]                      = matrixX.m12;

    ret[2][0]                      = matrixX.m20;
    ret[2][1]                      = matrixX.m21;
    ret[2][2]                      = matrixX.m22;

    return ret;
  }

  /** Rubberband operation for picking the rotation center */
  private class OperationCenter implements Rubberbandable
  {
    public OperationCenter()
    {
      int panelIndex               = appMediator.getPanelIndex(-1);
      Map2DPanel map2DPanel        = appMediator.getMap2DPanel(panelIndex);

      // The polyline rubberband serves only to capture a click; rubberbandEnded reads just its
      // first vertex as the center.
      RubberbandPolyline rb
        = new RubberbandPolyline(
            0       // 表示種別
          ,
            false   // クリック確定
          ,
            map2DPanel
          );

      // The crosshair cursor and the disabled zoom rectangle mark pick mode; rubberbandEnded
      // undoes both with cursorPopAll and setZoomRectEnabled(true).
      map2DPanel.cursorPushCrosshair();

      map2DPanel.setRubberband(rb, this);
      appMediator.setZoomRectEnabled(false);
    }

    /** Called when the rotation center has been clicked */
	public void rubberbandEnded(
      final Rubberband rb
    ){
      Chk.wrt("SHPMoveRegionAction::OperationPoly::rubberbandEnded invoked");

      Polyline2d polyline2d
        = ((RubberbandPolyline) rb).getPolyline2d();

      int panelIndex               = appMediator.getPanelIndex(-1);
      Map2DPanel map2DPanel        = appMediator.getMap2DPanel(panelIndex);

      // Pick mode is torn down before the next prompt, so neither the dialog nor the angle drag
      // reuses this rubberband.
      map2DPanel.cursorPopAll();
      appMediator.setZoomRectEnabled(true);

      map2DPanel.setRubberband(null, null);

      double[] xx  = polyline2d.getX();
      double[] yy  = polyline2d.getY();

      {
        // The center is marked with a 5-pixel red square drawn directly on the panel's current
        // Graphics, placed through the panel's world-to-view matrix. The Graphics is disposed in
        // finally even if drawing throws, and the mark lasts only until the panel next repaints.
        Graphics gg                = map2DPanel.getGraphics();
        if (gg != null)            {
          try {
            double[][] ddmat33ToView
                                   = map2DPanel.getMatrix33ToView();

            gg.setColor(Color.red);
            DrawUtil.drawPoint(
              xx[0], yy[0]  // px, py
            ,
              1             // 1:square 2:dot 3:cross 4:both
            ,
              5             // psize(pixcel)
            ,
              ddmat33ToView
            ,
              gg
            );
          }
          finally      {
            gg.dispose();

          }
        }
      }

      // The report prints yy[0] after X= and xx[0] after Y=, the same swapped order the Helmert
      // table uses for its X and Y columns.
      appMediator.getLandReport().report(
        Reportable.REPORT, 
        menuName +
        " " +
        Lang.select(
          "中心座標 ",
          "Rotation center"
        ) +
        " X=" +
        Fmt.fmt(yy[0], decimalPlace) +
        " Y=" +
        Fmt.fmt(xx[0], decimalPlace)
      );

      // Declining here leaves the center marked but rotates nothing, because OperationAngle is
      // never created.
      if (Lang.isJapanese())       {
        if (!appMediator.showConfirmDialog(
          menuName,
          (panelIndex == 0 ? "左" : "右") +
          "側の[2D表示]パネルで回転角度をドラッグしてください"
        )) return;

      }
      else                         {
        if (!appMediator.showConfirmDialog(
          menuName,
          "Drag rotation angle in " + 
          (panelIndex == 0 ? "left" : "right") + " 2DView panel"
        )) return;

      }


      new OperationAngle(xx[0], yy[0]);

    }

  }

  /** Rubberband operation for dragging the rotation angle */
  private class OperationAngle implements Rubberbandable
  {
    public OperationAngle(
      double centerX,
      double centerY
    ){
      int panelIndex               = appMediator.getPanelIndex(-1);
      Map2DPanel map2DPanel        = appMediator.getMap2DPanel(panelIndex);

      // The rotate rubberband is anchored at the world-space center and records the drag's initial
      // point in world coordinates.
      RubberbandRotate rb
        = new RubberbandRotate (
            centerX
          ,
            centerY
          ,
            map2DPanel
          );

      map2DPanel.cursorPushCrosshair();

      map2DPanel.setRubberband(rb, this);
      appMediator.setZoomRectEnabled(false);
    }

    /** Called when the rotation angle drag has finished */
	public void rubberbandEnded(
      final Rubberband rb
    ){
      RubberbandRotate rubberbandRotate
        = (RubberbandRotate) rb;

      double centerX               = rubberbandRotate.getCenterX();
      double centerY               = rubberbandRotate.getCenterY();
      double initX                 = rubberbandRotate.getInitX();
      double initY                 = rubberbandRotate.getInitY();

      // The last mouse position is in panel pixels, so getWorldCoord converts it before it is
      // compared with the world-space center and initial point.
      Point last                   = rubberbandRotate.getLast();

      int panelIndex               = appMediator.getPanelIndex(-1);
      Map2DPanel map2DPanel        = appMediator.getMap2DPanel(panelIndex);

      double[] ddend               = new double[2];
      map2DPanel.getWorldCoord(
        last.x    // px
      ,
        last.y    // py
      ,
        ddend
      );

      double endX                  = ddend[0];
      double endY                  = ddend[1];

      // The cursor, zoom rectangle and rubberband are restored before rotating, so the panel is
      // back in normal mode when process1 redraws.
      map2DPanel.cursorPopAll();
      appMediator.setZoomRectEnabled(true);

      map2DPanel.setRubberband(null, null);

      // getAngle measures the turn at the center from the initial point to the end point; the
      // radians go unchanged to process1, which rejects a zero angle.
      double angle
        = Geom2d.getAngle(
            initX
          ,
            initY
          ,
            centerX
          ,
            centerY
          ,
            endX
          ,
            endY
          );

      process1(centerX, centerY, angle);

    }

  }

}
