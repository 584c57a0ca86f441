/*
 * Moves a single DXF entity onto another layer by adding a copy on the target layer and marking
 * the original deleted, rather than editing the entity's layer in place. processChangeLayerString
 * makes sure the target layer exists in the entity's DXFData, copies polylines, lines, points,
 * circles and texts with the original color number, records undo state through an optional
 * GeoStateEdit, and logs the move to an optional CheckInfo.
 */
package ixdefen.file.dxf;

import ixdefen.geometry.Polyline3d;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Point3d;

public class DXFEntityUtil {
  /**
   * 1個のレイヤ名変更を行う
   *
   * @param dxfEntity      DXFエンティティ
   * @param newLayerString 変更後のレイヤ名
   * @param checkCollector 状態保存用
   * @param guiUndoProcess GUI UNDO処理用
   * @return true 成功, false 失敗または処理の必要なし
   */
  public static boolean processChangeLayerString(DXFEntity dxfEntity, String newLayerString,
                                                 CheckInfo checkCollector, GeoStateEdit guiUndoProcess) {
    DXFLayer dxfLayer = dxfEntity.getDxfLayer();
    String oldLayerString = dxfLayer.getLayerName();
    // Names are compared exactly and case-sensitively, so "ROAD" to "road" counts as a change,
    // while an identical name returns false with nothing added or deleted.
    if (newLayerString.compareTo(oldLayerString) == 0) return false;
    /* name is different */
    DXFData dxfData = dxfLayer.getDxfData();
    // The target layer is created when missing so the add calls below can put the copy on it; this
    // happens before the entity type is checked, so an entity of an unhandled type still leaves
    // the new layer behind and returns false.
    if (dxfData.hasDxfLayer(newLayerString)) dxfData.getDxfLayer(newLayerString);
    else dxfData.addLayer(newLayerString, 7, 0);
    int colorNumber = dxfEntity.getColorNumber();
    // These stay null unless one of the type branches below matches; newDxfEntity decides the
    // return value, and checkPoint and polyline3d are what the CheckInfo entry points at.
    DXFEntity newDxfEntity = null;
    Point3d checkPoint = null;
    Polyline3d polyline3d = null;
    if (dxfEntity instanceof DXFPolyline dxfPolyline) {
      Polyline3d origin = dxfPolyline.createPolyline3d();
      DXFPolyline newDxfPolyline = dxfData.addPolyline(origin, newLayerString, colorNumber);
      // Order matters: the original is stored while still live, and the copy is set deleted before
      // its state is stored, so the pre-state captured for undo holds the original alive and the
      // copy deleted; the copy is then made live again.
      if (guiUndoProcess != null) dxfPolyline.storeState(guiUndoProcess.getPreState());
      dxfPolyline.setDeleted(true);
      newDxfPolyline.setDeleted(true);
      if (guiUndoProcess != null) newDxfPolyline.storeState(guiUndoProcess.getPreState());
      newDxfPolyline.setDeleted(false);
      newDxfEntity = newDxfPolyline;
      // The check entry locates the moved polyline by its first vertex and its full outline.
      checkPoint = newDxfPolyline.getFirstPoint();
      polyline3d = newDxfPolyline.createPolyline3d();
    }
    if (dxfEntity instanceof DXFLine dxfLine) {
      double sx = dxfLine.getInitX();
      double sy = dxfLine.getInitY();
      double sz = dxfLine.getInitZ();
      double ex = dxfLine.getTermX();
      double ey = dxfLine.getTermY();
      double ez = dxfLine.getTermZ();
      DXFLine newDxfLine = dxfData.addLine(sx, sy, sz, ex, ey, ez, newLayerString, colorNumber);
      if (guiUndoProcess != null) dxfLine.storeState(guiUndoProcess.getPreState());
      dxfLine.setDeleted(true);
      newDxfLine.setDeleted(true);
      if (guiUndoProcess != null) newDxfLine.storeState(guiUndoProcess.getPreState());
      newDxfLine.setDeleted(false);
      newDxfEntity = newDxfLine;
      checkPoint = newDxfLine.getFirstPoint();
      polyline3d = newDxfLine.createPolyline3d();
    }
    if (dxfEntity instanceof DXFPoint dxfPoint) {
      double px = dxfPoint.getCoordX();
      double py = dxfPoint.getCoordY();
      double pz = dxfPoint.getCoordZ();
      DXFPoint newDxfPoint = dxfData.addPoint(px, py, pz, newLayerString, colorNumber);
      if (guiUndoProcess != null) dxfPoint.storeState(guiUndoProcess.getPreState());
      dxfPoint.setDeleted(true);
      newDxfPoint.setDeleted(true);
      if (guiUndoProcess != null) newDxfPoint.storeState(guiUndoProcess.getPreState());
      newDxfPoint.setDeleted(false);
      newDxfEntity = newDxfPoint;
      // Points and texts have no outline, so only a location is passed to CheckInfo.
      checkPoint = newDxfPoint.createPoint3d();
      polyline3d = null;
    }
    if (dxfEntity instanceof DXFCircle dxfCircle) {
      double px = dxfCircle.getCoordX();
      double py = dxfCircle.getCoordY();
      double pz = dxfCircle.getCoordZ();
      double radius = dxfCircle.getRadius();
      DXFCircle newDxfCircle = dxfData.addCircle(px, py, pz, radius, newLayerString, colorNumber, null);
      if (guiUndoProcess != null) dxfCircle.storeState(guiUndoProcess.getPreState());
      dxfCircle.setDeleted(true);
      newDxfCircle.setDeleted(true);
      if (guiUndoProcess != null) newDxfCircle.storeState(guiUndoProcess.getPreState());
      newDxfCircle.setDeleted(false);
      newDxfEntity = newDxfCircle;
      checkPoint = newDxfCircle.createPoint3d();
      // A circle is reported by its center and an approximating polyline.
      polyline3d = newDxfCircle.getApproxPolyline();
    }
    if (dxfEntity instanceof DXFText dxfText) {
      String str = dxfText.getString();
      String styleName = dxfText.getStyleName();
      double px = dxfText.getCoordX();
      double py = dxfText.getCoordY();
      double pz = dxfText.getCoordZ();
      double width = dxfText.getWidth();
      double height = dxfText.getHeight();
      double angleDegree = dxfText.getAngleDegree();
      boolean vertical = dxfText.isVertical();
      DXFText newDxfText = dxfData.addText(str, styleName, px, py, pz, width, height, angleDegree, vertical, newLayerString, colorNumber);
      if (guiUndoProcess != null) dxfText.storeState(guiUndoProcess.getPreState());
      dxfText.setDeleted(true);
      newDxfText.setDeleted(true);
      if (guiUndoProcess != null) newDxfText.storeState(guiUndoProcess.getPreState());
      newDxfText.setDeleted(false);
      newDxfEntity = newDxfText;
      checkPoint = newDxfText.createPoint3d();
      polyline3d = null;
    }
    // A copy exists only for the five handled types; the message names the file with old and new
    // layer, for example [A] -> [B], and is added under index 0.
    if (newDxfEntity != null) {
      if (checkCollector != null) {
        String infoString = dxfData.getFileName() + " レイヤを移動しました [" + oldLayerString + "] -> [" + newLayerString + "]";
        checkCollector.addInfo(0, infoString, newDxfEntity, checkPoint, polyline3d);
      }
      return true;
    }
    return false;
  }

}
