/*
 * Reads an ASCII DXF file and turns the closed polylines of each layer into one polygon record of
 * a new editable shapefile whose single attribute field, LAYER, holds the layer name.
 * readDxfToPolygon sizes that field from the longest layer name, collects closed or force-closed
 * 2D polylines per layer, lets PolygonCheckerUtil group them into outer rings with holes, and adds
 * the reversed rings to the record; createShpData builds the empty SHPData it fills. The shapefile
 * path is the DXF path with its extension changed to shp.
 */
package ixdefen.file.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class DXFFileToShpData {

  public static SHPData readDxfToPolygon(File fileDxf, boolean forceClose, Reportable reportable) {
    String methodName = "DXFFileToShpData::readDxfToPolygon ";
    // An unreadable file or a file without layers ends with null.
    DXFData dxfData = (new DXFReader()).readDxfFileAscii(fileDxf.getAbsolutePath(), false, 36.0, null, reportable, true);
    if (dxfData == null) return null;
    DXFLayer[] dxfLayerArray = dxfData.getDxfLayer();
    if (dxfLayerArray == null || dxfLayerArray.length == 0) {
      Chk.wrt(methodName + "null dxfLayer");
      return null;
    }
    int maxLayerNameSize = 0;
    for (int i = 0; i < dxfLayerArray.length; i++) {
      // Width is counted in bytes of the platform default charset, not characters: under UTF-8 the
      // names "A" and "道路" give 1 and 6, so the field is 6 wide.
      int length = (dxfLayerArray[i].getLayerName()).getBytes().length;
      if (length > maxLayerNameSize) maxLayerNameSize = length;
    }
    /* create SHPData */
    SHPData retPolygon = createShpData(fileDxf, maxLayerNameSize, reportable);
    for (int i = 0; i < dxfLayerArray.length; i++) {
      String layerString = dxfLayerArray[i].getLayerName();
      DXFPolyline[] dxfPolylineArray = dxfLayerArray[i].getPolylineArray();
      if (dxfPolylineArray != null) {
        ArrayList<Polyline3d> polygonArrayList = new ArrayList<Polyline3d>(dxfPolylineArray.length);
        for (int j = 0; j < dxfPolylineArray.length; j++) {
          // Only the count and the x and y arrays are passed, so the polygon is built in 2D.
          Polyline3d polyline = new Polyline3d(dxfPolylineArray[j].getCount(), dxfPolylineArray[j].getX(), dxfPolylineArray[j].getY());
          // Open polylines are dropped silently unless forceClose is true.
          if (polyline.isClosedStrict()) polygonArrayList.add(polyline);
          else if (forceClose) {
            Point3d firstPoint = polyline.getFirstPoint();
            Point3d lastPoint = polyline.getLastPoint();
            double deltaX = lastPoint.x - firstPoint.x;
            double deltaY = lastPoint.y - firstPoint.y;
            // dd is the gap being closed, for example first point (0,0) and last (3,4) give dd=5;
            // it is only logged and reported, never checked against a limit.
            double dd = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
            polyline.addLast(firstPoint);
            polygonArrayList.add(polyline);
            Chk.wrt(methodName + "forceClose layerName=" + layerString + " dd=" + dd);
            if (reportable != null) {
              reportable.report(Reportable.WARNING, fileDxf.getName() + "のレイヤ「" + layerString + "」のポリライン" + "を閉じました 距離=" + dd);
            }
          }
        }
        if (!polygonArrayList.isEmpty()) {
          Object[] oArray = polygonArrayList.toArray();
          Polyline3d[] polygonArray = new Polyline3d[oArray.length];
          System.arraycopy(oArray, 0, polygonArray, 0, oArray.length);
          // If grouping fails, the layer gets no record and the loop moves on to the next layer.
          PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polygonArray);
          if (polygonOutside == null) {
            ErrorLog.println(methodName + "null polygonOutside");
            continue;
          }
          // One record per layer, so every polygon on a layer, with its holes, lands in the same
          // multi-part shape.
          SHPRecord polygonRecord = retPolygon.createNewRecord();
          polygonRecord.setAttributeString(FIELD_NAME_LAYER, layerString);
          for (int k = 0; k < polygonOutside.length; k++) {
            Polyline3d l = polygonOutside[k].createPolyline3d();
            // Each outer ring, and below each hole ring, is reversed before being wrapped as a
            // part.
            l.reverse();
            SHPPolyline shpPolyline1 = new SHPPolyline(l, false, false, polygonRecord);
            polygonRecord.addElement(shpPolyline1);
            int insideSize = polygonOutside[k].getInsideSize();
            if (insideSize > 0) {
              Chk.wrt(methodName + "layerName=[" + layerString + "] inside size=" + insideSize);
              for (int insideIndex = 0; insideIndex < insideSize; insideIndex++) {
                Polyline3d m = polygonOutside[k].createInsidePolyline3d(insideIndex);
                m.reverse();
                SHPPolyline shpPolyline2 = new SHPPolyline(m, false, false, polygonRecord);
                polygonRecord.addElement(shpPolyline2);
              }
            }
          }
          retPolygon.addRecord(polygonRecord);
        }
      }
    }
    // A file in which no layer yields a polygon returns null after a warning; reportable must then
    // be non-null.
    if (retPolygon.hasAliveShape()) return retPolygon;
    reportable.report(Reportable.WARNING, fileDxf.getAbsolutePath() + "には閉じたポリラインがありません");
    return null;
  }

  private static final String FIELD_NAME_LAYER = "LAYER";

  /**
   * Builds a one-field schema: a character field named LAYER whose width is maxLayerNameSize, with
   * no decimals; the remaining arrays are left null.
   */
  private static SHPData createShpData(File fileDxf, int maxLayerNameSize, Reportable reportable) {
    File fileShape = new File(StringUtil.getChangedExtension(fileDxf.getAbsolutePath(), "shp"));
    SHPData shpData;
    int defaultDAContent = 5;
    String[] newFieldNameArray = new String[1];
    char[] newFieldTypeArray = new char[1];
    int[] newFieldSizeArray = new int[1];
    int[] newFieldPreDigitArray = new int[1];
    int[] newFieldIntValueArray = null;
    int[] newActiveNotActiveArray = null;
    String fieldName = FIELD_NAME_LAYER;
    char fieldType = 'C';
    int fieldSize = maxLayerNameSize;
    int predigit = 0;
    newFieldNameArray[0] = fieldName;
    newFieldTypeArray[0] = fieldType;
    newFieldSizeArray[0] = fieldSize;
    newFieldPreDigitArray[0] = predigit;
    shpData = new SHPData(defaultDAContent, fileShape.getName(), fileShape.getAbsolutePath(),
            newFieldNameArray, newFieldTypeArray, newFieldSizeArray, newFieldPreDigitArray,
            newFieldIntValueArray, newActiveNotActiveArray, reportable);
    // Marked editable before readDxfToPolygon adds its records.
    shpData.setEditable();
    return shpData;
  }

}
