package ixdefen.main;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import jp.co.welratro.application.highway.HWKeyEvent;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.nif.NIFInfo;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.j3d.node.InfoBehavior;
import ixdefen.main.dm.DMElemPanel;
import ixdefen.main.dxf.DXFEditOperation;
import ixdefen.main.shp.SHPEditOperation;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 選択されたオブジェクトを管理するクラス
 */
public class SelectManager implements KeyEventable {
  private AppMediator appMediator;
  /**
   * 選択されたオブジェクトの座標表示用
   */
  private CoordTable coordTable;
  /**
   * 現在選択されているオブジェクトの順番
   */
  private int currentIndex;
  /**
   * 選択されたオブジェクトを格納する配列
   */
  private Object[] selectedObject = new Object[1024];

  /**
   * 選択オブジェクトの点を動かす
   */
  void movePoint(int index, Point3d newXYZ, int operation,
                 boolean isOnInfo, boolean isPoint,
                 MouseEvent e) {
    // A null slot at currentIndex means nothing is selected, so the move ends before any undo
    // state or report is made. The array holds 1024 slots, so currentIndex must stay within 0 to
    // 1023.
    if (selectedObject[currentIndex] == null) {
      return;
    }

    String operaName = InfoBehavior.getOperationName(operation);
    // DM要素は位置を丸める
    Point3d roundedXYZ;
    // Only DM elements are rounded to map precision. Other kinds get an unrounded copy. Either way
    // roundedXYZ is a new object, so the contour Z override below never changes the caller's
    // newXYZ.
    if (selectedObject[currentIndex] instanceof DMElem) {
      roundedXYZ = new Point3d(Geom2d.roundMapPlace(newXYZ.x), Geom2d.roundMapPlace(newXYZ.y),
          Geom3d.roundMapPlace(newXYZ.z));
    } else {
      roundedXYZ = new Point3d(newXYZ.x, newXYZ.y, newXYZ.z);
    }

    LandReport landReport = appMediator.getLandReport();

    // 系統間共有の、Undo処理の準備
    Vector3d offsetVector = appMediator.getOffsetVector();
    GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
    GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, operaName);

    // 報告文字列の生成
    String objectName = null;

    //
    // 系統別処理
    //
    DMPoint dmPoint;
    if (selectedObject[currentIndex] instanceof DMPolyline) {
      // DM線
      DMPolyline dmPolyline = (DMPolyline) selectedObject[currentIndex];
      // 等高線はZ方向の操作不可
      if (dmPolyline.isContour()) {
        // These operation codes are turned away for contours, as the comment above says. The
        // return comes before storeState, so no undo entry or report is made.
        switch (operation) {
          case 3:
          case 6:
          case 9:
            String title = operaName;
            String message = "等高線のＺ方向の操作はできません";
            appMediator.showWarningDialog(title, message);
            return;
        }
      }
      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmPolyline);

      // Undo処理準備
      dmPolyline.storeState(geoStateEdit.getPreState());

      // A contour keeps the Z of its first vertex, so a moved vertex cannot change the contour's
      // height.
      if (dmPolyline.isContour()) {
        roundedXYZ.z = dmPolyline.getFirstZ();
      }
      dmPolyline.setXYZ(index, roundedXYZ);
      dmPolyline.roundMapPlace(false); // 地図制作場に合わせながら四捨五入
      // 同一点除去
      dmPolyline.removeSamePoint();
      // Grows the data rectangle so it covers the new position. Only X and Y are passed.
      dmPolyline.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);

    } else if (selectedObject[currentIndex] instanceof DMPoint) {
      // DM点
      dmPoint = (DMPoint) selectedObject[currentIndex];

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmPoint);

      // Undo処理準備
      dmPoint.storeState(geoStateEdit.getPreState());

      dmPoint.setXYZ(roundedXYZ.x, roundedXYZ.y, roundedXYZ.z, true);
      dmPoint.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);
    } else if (selectedObject[currentIndex] instanceof DMDirection) {
      DMDirection dmDirection = (DMDirection) selectedObject[currentIndex];

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmDirection);

      dmDirection.storeState(geoStateEdit.getPreState()); // Undo準備
      dmDirection.setXYZ(roundedXYZ.x, roundedXYZ.y, roundedXYZ.z, true);
      dmDirection.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);
    } else if (selectedObject[currentIndex] instanceof DMArc) {
      DMArc dmArc = (DMArc) selectedObject[currentIndex];

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmArc);

      dmArc.storeState(geoStateEdit.getPreState()); // Undo準備
      dmArc.setXYZ(roundedXYZ.x, roundedXYZ.y, roundedXYZ.z, true);
      dmArc.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);
    } else if (selectedObject[currentIndex] instanceof DMAnnotation) {
      DMAnnotation dmAnnotation = (DMAnnotation) selectedObject[currentIndex];

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmAnnotation);

      dmAnnotation.storeState(geoStateEdit.getPreState()); // Undo準備
      dmAnnotation.changeCoord(roundedXYZ.x, roundedXYZ.y, true, offsetVector); // 座標を変える
      dmAnnotation.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);
    } else if (selectedObject[currentIndex] instanceof NIFPolyline) {
      // NIF線
      NIFPolyline nifPolyline = (NIFPolyline) selectedObject[currentIndex];
      // A non-editable line is rejected before storeState, so nothing is recorded or changed.
      if (nifPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      nifPolyline.storeState(geoStateEdit.getPreState());
      // 頂点座標の変更
      nifPolyline.setXYZ(index, roundedXYZ);
      // 同一点除去
      nifPolyline.removeSamePoint();
    } else if (selectedObject[currentIndex] instanceof SHPPolyline) {
      // SHP線
      SHPPolyline shpPolyline = (SHPPolyline) selectedObject[currentIndex];
      if (shpPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      // SHP lines are moved by SHPEditOperation, which gets the same geoStateEdit so its changes
      // join this undo entry.
      SHPEditOperation.movePoint(shpPolyline, index, roundedXYZ, e, geoStateEdit, appMediator);
    } else if (selectedObject[currentIndex] instanceof SHPPoint) {
      // SHP点
      SHPPoint shpPoint = (SHPPoint) selectedObject[currentIndex];
      if (shpPoint.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      shpPoint.storeState(geoStateEdit.getPreState()); // Undo準備
      shpPoint.setXYZ(roundedXYZ.x, roundedXYZ.y, roundedXYZ.z, true);
    } else if (selectedObject[currentIndex] instanceof DXFPolyline) {
      // DXF線
      DXFPolyline dxfPolyline = (DXFPolyline) selectedObject[currentIndex];
      DXFEditOperation.movePoint(dxfPolyline, index, roundedXYZ, e, geoStateEdit, appMediator);
    } else {
      // 移動の対象外
      Chk.wrt("SelectMnager::movePoint not yet " + selectedObject[currentIndex]);
      landReport.report(3, "移動の対象外です");
      return;
    }

    // 同じ座標の頂点を他のDM線へ挿入
    insertPointToOther(operation, roundedXYZ, geoStateEdit);

    //
    // 系統共通の変更＝Undo処理登録、更新処理
    //
    appMediator.updateDraw();

    // end() runs after every change, including those from insertPointToOther, and before the edit
    // is registered.
    geoStateEdit.end();
    if (offsetVector != null) {
      // The offset vector is recorded only when present.
      geoStateEdit.addBothState("TrunkSceneOffsetVector", offsetVector);
    }
    appMediator.addUndoableEdit(geoStateEdit, false);
    updateInfo();

    //
    // 状態表示
    //
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    String message;
    // The line-naming message needs objectName, which only DM kinds set, and a newXYZ that is
    // itself a DMInfo. NIF, SHP and DXF moves always fall through to the plain message.
    if (objectName != null && isOnInfo && newXYZ instanceof DMInfo targetLine) {
      String targetLineName = DMInfo.getCodeName(targetLine);
      String objectPoint = isPoint ? "の点上に" : "の線上に";

      message = operaName + targetLineName + objectPoint + objectName + "の点を移動しました";
    } else if (objectName != null) {
      message = operaName + objectName + "の点を移動しました";
    } else {
      message = operaName + "点を移動しました";
    }

    landReport.report(3, message);
    // ステータスバーに表示
    landStatusBar.message(message);
    appMediator.showReportLastRow();
  }

  /**
   * 選択オブジェクトに点を挿入する
   */
  void insertPoint(int index, Point3d vertex, Point3d newXYZ, int operation,
                   boolean isOnInfo, boolean isNearVertex, MouseEvent e) {
    if (selectedObject[currentIndex] == null) {
      return;
    }

    // 挿入か、端点の外側への追加か
    boolean isInsert = true;
    // Codes 7 to 10 add the point outside an end point rather than between vertices. This only
    // changes the report wording below.
    switch (operation) {
      case 7:
      case 8:
      case 9:
      case 10:
        isInsert = false;
        break;
      default:
        break;
    }

    String operaName = InfoBehavior.getOperationName(operation);
    // DM要素は位置を丸める
    Point3d roundedXYZ;
    // Rounding follows the same rule as in movePoint: DM elements are rounded and others are
    // copied as they are.
    if (selectedObject[currentIndex] instanceof DMElem) {
      roundedXYZ = new Point3d(Geom2d.roundMapPlace(newXYZ.x), Geom2d.roundMapPlace(newXYZ.y),
          Geom3d.roundMapPlace(newXYZ.z));
    } else {
      roundedXYZ = new Point3d(newXYZ.x, newXYZ.y, newXYZ.z);
    }

    LandReport landReport = appMediator.getLandReport();

    // 系統間共有の、挿入Undo処理の準備
    Vector3d offsetVector = appMediator.getOffsetVector();
    GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
    GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, operaName);

    // 報告文字列の生成
    String objectName = null;

    DMPolyline dmPolyline;

    //
    // 系統別処理
    //
    if (selectedObject[currentIndex] instanceof DMPolyline) {
      dmPolyline = (DMPolyline) selectedObject[currentIndex];
      // 等高線はZ方向の操作不可
      if (dmPolyline.isContour()) {
        switch (operation) {
          case 3:
          case 6:
          case 9:
            String title = operaName;
            String message = "等高線のＺ方向の操作はできません";
            appMediator.showWarningDialog(title, message);
            return;
        }
      }

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmPolyline);

      // Undo処理準備
      dmPolyline.storeState(geoStateEdit.getPreState());

      // 頂点挿入
      if (dmPolyline.isContour()) {
        // A contour keeps the Z of its first vertex, as in movePoint.
        roundedXYZ.z = dmPolyline.getFirstZ();
      }
      // addPoint runs after storeState so that undo restores the line without the new vertex.
      dmPolyline.addPoint(index, roundedXYZ);
      dmPolyline.roundMapPlace(false); // 地図制作場に合わせながら四捨五入
      // 同一点除去
      dmPolyline.removeSamePoint();

    } else if (selectedObject[currentIndex] instanceof NIFPolyline) {
      NIFPolyline nifPolyline = (NIFPolyline) selectedObject[currentIndex];
      if (nifPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      nifPolyline.storeState(geoStateEdit.getPreState());
      // 頂点挿入
      nifPolyline.addPoint(index, roundedXYZ);
      // 同一点除去
      nifPolyline.removeSamePoint();
    } else if (selectedObject[currentIndex] instanceof SHPPolyline) {
      SHPPolyline shpPolyline = (SHPPolyline) selectedObject[currentIndex];
      if (shpPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      SHPEditOperation.insertPoint(shpPolyline, index, vertex, roundedXYZ, e, geoStateEdit, appMediator);
    } else if (selectedObject[currentIndex] instanceof DXFPolyline) {
      // DXF線
      DXFPolyline dxfPolyline = (DXFPolyline) selectedObject[currentIndex];
      DXFEditOperation.insertPoint(dxfPolyline, index, vertex, roundedXYZ, e, geoStateEdit, appMediator);
    } else {
      // 挿入の対象外
      Chk.wrt("SelectMnager::insertPoint not yet " + selectedObject[currentIndex]);
      landReport.report(3, "挿入の対象外です");
      return;
    }

    // 同じ座標の頂点を他のDM線へ挿入
    insertPointToOther(operation, roundedXYZ, geoStateEdit);

    //
    // 系統共通の変更＝Undo処理登録、更新処理
    //
    appMediator.updateDraw();

    geoStateEdit.end();
    if (offsetVector != null) {
      geoStateEdit.addBothState("TrunkSceneOffsetVector", offsetVector);
    }
    appMediator.addUndoableEdit(geoStateEdit, false);
    updateInfo();

    //
    // 状態表示
    //
    String message;

    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    if (objectName != null && isOnInfo && newXYZ instanceof DMInfo targetLine) {
      String targetLineName = DMInfo.getCodeName(targetLine);

      String objectPoint = isNearVertex ? "の点上の座標で" : "の線上の座標で";
      if (isInsert) {
        message = operaName + targetLineName + objectPoint + objectName + "に点を挿入しました";
      } else {
        message = operaName + targetLineName + objectPoint + objectName + "の端点の外側に点を追加しました";
      }
    } else if (objectName != null) {
      if (isInsert) {
        message = operaName + objectName + "に点を挿入しました";
      } else {
        message = operaName + objectName + "の端点の外側に点を追加しました";
      }
    } else if (isInsert) {
      message = operaName + "点を挿入しました";
    } else {
      message = operaName + "端点の外側に点を追加しました";
    }

    landReport.report(3, message);
    // ステータスバーに表示
    landStatusBar.message(message);
  }

  /**
   * 他のDM線上に、同じ座標の頂点を挿入する
   * 操作種別により、2Dまたは3Dで判定する
   */
  private void insertPointToOther(int operation, Point3d newPoint,
                                  GeoStateEdit geoStateEdit) {
    // 2Dか3Dかを決める
    boolean is2D = true;
    // Codes 2, 5 and 8 match other lines in 2D. All other codes match in 3D using Z as well.
    switch (operation) {
      case 2:
      case 5:
      case 8:
        is2D = true;
        break;
      default:
        is2D = false;
        break;
    }

    // 同じ位置に他区分線頂点を挿入
    ArrayList dmMediatorList = appMediator.getDmMediatorList();
    int dmMediatorListNum = dmMediatorList.size();
    for (int i = 0; i < dmMediatorListNum; i++) {
      DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
      ArrayList dmPolylineList = dmMediator.getDmData().getPolylineList();
      int dmPolylineListNum = dmPolylineList.size();
      // Iterates over an array snapshot whose size was read before the loop, so changes to the
      // list during insertion do not affect this walk.
      Object[] dmPolyline_ary = dmPolylineList.toArray();
      for (int j = 0; j < dmPolylineListNum; j++) {
        DMPolyline polyline = (DMPolyline) dmPolyline_ary[j];
        // Deleted lines keep their place in the list and are skipped here.
        if (polyline.isDeleted())
          continue;

        if (is2D) {
          // 挿入可能か判定してから挿入する
          if (polyline.insertOn2D(newPoint.x, newPoint.y, true, false) == true) {
            polyline.storeState(geoStateEdit.getPreState());// Undo準備
            polyline.insertOn2D(newPoint.x, newPoint.y, true, true);
            polyline.roundMapPlace(false); // 地図制作場に合わせながら四捨五入
          }
        } else {
          // 挿入可能か判定してから挿入する
          if (polyline.insertOn3D(newPoint.x, newPoint.y, newPoint.z, true, false) == true) {
            polyline.storeState(geoStateEdit.getPreState());// Undo準備
            polyline.insertOn3D(newPoint.x, newPoint.y, newPoint.z, true, true);
            polyline.roundMapPlace(false); // 地図制作場に合わせながら四捨五入
          }
        }
      }
    }
  }

  /**
   * キーイベントを処理する
   * KeyEventableインターフェースによる
   *
   * @param e KeyEvent
   */
  @Override
  public void processKeyEvent(KeyEvent e) {
    int eventID = e.getID();
    // Only KEY_PRESSED events are handled. Typed and released events are ignored.
    if (eventID == KeyEvent.KEY_PRESSED) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_ESCAPE:
          clearSelectAll(false);
          break;
        case KeyEvent.VK_DELETE:
          keyProcessDelete(e);
          break;
        default:
          break;
      }

      // オプションのキー種別ごとの処理
      switch (AppOpt.getOptKeyType()) {
        case 8:
          SelectManagerSub0.processKeyEvent_DEM_Y(e, appMediator);
          break;
        case 59:
          HWKeyEvent.processKeyEvent(e);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Deleteキーによる要素・頂点の削除
   * DM線は、Shift+Deleteで線を削除し、Deleteのみで選択頂点を削除する
   *
   * @param e KeyEvent
   */
  private void keyProcessDelete(KeyEvent e) {
    // Deleting needs a selection. Types other than those checked below do nothing.
    if (selectedObject[currentIndex] == null) {
      return;
    }
    String message = null;

    if (selectedObject[currentIndex] instanceof DMPolyline) {
      // Shift+Deleteで、線（DMPolyline）を削除
      // Deleteのみで、頂点を削除
      if (e.isShiftDown()) {
        // 削除前に線名を取得し、後で使う
        DMPolyline dmPolyline = (DMPolyline) selectedObject[currentIndex];
        // The name is read before deletion so the message can still describe the removed line.
        String dmPolylineName = DMInfo.getMessage(dmPolyline, true);
        if (deleteElement("Deleteキーによる面・線要素の削除")) {
          message = "Deleteキーによる面・線要素の削除：" + dmPolylineName;
        }
      } else {
        // 選択された頂点の存在チェック
        int index = -1;
        // Without a coordinate table there is no selected vertex, so index stays -1 and nothing is
        // deleted.
        if (coordTable != null) {
          index = coordTable.getSelectedRow();
        }
        if (index < 0)
          return;
        // 削除前に線名を取得し、後で使う
        DMPolyline dmPolyline = (DMPolyline) selectedObject[currentIndex];
        String dmPolylineName = DMInfo.getMessage(dmPolyline, true);
        if (removePoint(index, "Deleteキーによる面・線要素の点削除")) {
          message = "Deleteキーによる面・線要素の点削除：" + dmPolylineName;
        }
      }
    } else if (selectedObject[currentIndex] instanceof DMPoint) {
      // 点要素の場合
      // 削除前に点名を得る
      DMPoint dmPoint = (DMPoint)selectedObject[currentIndex];
      String dmPointName = DMInfo.getMessage(dmPoint, true);
      if (deleteElement("DeleteTEキーによる点要素削除")) {
        message = "DeleteTEキーによる点要素削除：" + dmPointName;
      }
    } else if (selectedObject[currentIndex] instanceof NIFPolyline) {
      // NIF線の場合
      // 選択された頂点の存在チェック
      int index = -1;
      if (coordTable != null) {
        index = coordTable.getSelectedRow();
      }
      if (index < 0)
        return;
      NIFPolyline nifPolyline = (NIFPolyline) selectedObject[currentIndex];
      // The editable check comes after the vertex check, so with no row selected no warning is
      // shown.
      if (nifPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }

      // 削除前に線名を取得し、後で使う
      String nifPolylineName = NIFInfo.getMessage(nifPolyline);
      if (removePoint(index, "Deleteキーによる面・線要素の点削除")) {
        message = "Deleteキーによる面・線要素の点削除：" + nifPolylineName;
      }
    } else if (selectedObject[currentIndex] instanceof SHPPolyline) {
      // SHP線の場合
      // 選択された頂点の存在チェック
      int index = -1;
      if (coordTable != null) {
        index = coordTable.getSelectedRow();
      }
      if (index < 0)
        return;
      SHPPolyline shpPolyline = (SHPPolyline) selectedObject[currentIndex];
      if (shpPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }

      // 削除前に線名を取得し、後で使う
      String shpPolylineName = SHPInfo.getMessage(shpPolyline);
      if (removePoint(index, "Deleteキーによる面・線要素の点削除")) {
        message = "Deleteキーによる面・線要素の点削除：" + shpPolylineName;
      }
    }

    // message is set only when the delete call returned true, so failed or skipped deletes produce
    // no report.
    if (message != null) {
      // ステータスバーに表示
      LandStatusBar landStatusBar = appMediator.getLandStatusBar();
      LandReport landReport = appMediator.getLandReport();
      landStatusBar.message(message);
      landReport.report(3, message);
      appMediator.showReportLastRow();
    }
  }

  /**
   * （選択された）オブジェクトにより、パネルを更新する
   */
  void updatePanel(Object obj, int index) {

    // 注記リスト
    AnnotationList annotationList = appMediator.getAnnotationList();
    // Every panel is optional, and a missing panel is skipped.
    if (annotationList != null) {
      annotationList.setSelectedObject(obj);
    }

    // DM要素パネル
    DMElemPanel dmElemPanel = appMediator.getDmElemPanel();
    if (dmElemPanel != null) {
      dmElemPanel.setSelectedObject(obj);
    }

    // LF2属性
    LF2AtrPanel lf2AtrPanel = appMediator.getLf2AtrPanel();
    if(lf2AtrPanel != null){
      // LF2 panels get null when obj is not of their type, which clears any earlier selection
      // instead of keeping it.
      if (obj != null && obj instanceof LF2Field) {
        lf2AtrPanel.setSelectedField((LF2Field) obj);
      } else {
        lf2AtrPanel.setSelectedField(null);
      }
    }

    // LF2点
    LF2PntPanel lf2PntPanel = appMediator.getLf2PntPanel();
    if (lf2PntPanel != null) {
      lf2PntPanel.setSelectedObject(obj, index);
    }
    // LF2 TCP
    LF2TcpPanel lf2TcpPanel = appMediator.getLf2TcpPanel();
    if (lf2TcpPanel != null) {
      lf2TcpPanel.setSelectedObject(obj);
    }
    // LF2線分種別
    LF2SegmentKindPanel lf2SegmentKindPanel = appMediator.getLf2SegmentKindPanel();
    if (lf2SegmentKindPanel != null) {
      if (obj != null && obj instanceof LF2Field) {
        lf2SegmentKindPanel.setSelectedField((LF2Field) obj, index);
      } else {
        lf2SegmentKindPanel.setSelectedField(null, -1);
      }
    }
    // LF2地図
    LF2MapPanel lf2MapPanel = appMediator.getLf2MapPanel();
    if (lf2MapPanel != null) {
      if (obj != null && obj instanceof LF2MapRec) {
        // The map panel always gets -1, whatever index was passed in.
        lf2MapPanel.setSelectedMapRec((LF2MapRec) obj, -1);
      } else {
        lf2MapPanel.setSelectedMapRec(null, -1);
      }
    }
  }
}
