/*
 * Writes the polylines of a shapefile to a new or appended DXF file, putting each polyline on a
 * layer named by its value in a chosen attribute field. saveDxfFile validates its inputs, builds a
 * DXFData over the shapefile's bounding box, adds the polylines and writes the result, reporting
 * skipped records, an empty result and the saved count through reportable.
 */
package ixdefen.file.dxf;

import java.io.File;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Rect3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

public class DXFFileFromShpData {

  /**
   * SHPのファイルをDXFファイルに変換する
   *
   * @param srcShpData  SHPデータ
   * @param fieldName   指定フィールド名
   * @param fileSaveDxf 保存対象ファイル
   * @param reportable  出力先インターフェース
   * @param append      追加保存=true, 新規保存 = false
   * @return true 成功, false 失敗
   */
  public static boolean saveDxfFile(SHPData srcShpData, String fieldName, File fileSaveDxf, Reportable reportable, boolean append) {
    String methodName = "DXFFileFromShpData::saveDxfFile ";
    if (fileSaveDxf == null) {
      ErrorLog.println(methodName + "null fileSaveDxf");
      return false;
    }
    if (fieldName == null || fieldName.length() == 0) {
      ErrorLog.println(methodName + "null fieldName");
      return false;
    }
    if (!srcShpData.hasFieldName(fieldName)) {
      ErrorLog.println(methodName + "no field=[" + fieldName + "] for " + srcShpData.getFullName());
      return false;
    }
    // clone returns Object, hence the cast back to Rect3d.
    Rect3d boundingBox = (Rect3d) srcShpData.getBoundingBox().clone();
    DXFData dxfData = new DXFData(boundingBox, fileSaveDxf.getName(), fileSaveDxf.getAbsolutePath());
    int counter = 0;
    if (srcShpData.isPoly()) {
      SHPPolyline[] shpPolylineArray = srcShpData.getPolylineArray();
      if (shpPolylineArray != null && shpPolylineArray.length > 0) {
        for (int i = 0; i < shpPolylineArray.length; i++) {
          String layerName = shpPolylineArray[i].getAttributeString(fieldName);
          if (layerName == null || layerName.length() == 0) {
            // Each polyline with an empty value is reported on its own and left out; reportable
            // must be non-null here and on the reporting paths below.
            reportable.report(Reportable.ATTENTION, srcShpData.getFileName() + "のフィールド「" + fieldName + "」には空白があります、DXF保存の対象外です");
            continue;
          }
          dxfData.addPolyline(shpPolylineArray[i].createPolyline3d(), layerName);
          counter++;
        }
      }
    } else if (srcShpData.isPoint()) {
      ErrorLog.println(methodName + "null yet point");
      return false;
    }
    if (counter == 0) {
      reportable.report(Reportable.ATTENTION, srcShpData.getFileName() + "には該当するエンティティがありません");
      return false;
    }
    // append is inverted here, so append=false passes true.
    boolean bOK = dxfData.writeToFile(fileSaveDxf.getAbsolutePath(), null, !append, reportable);
    if (bOK) {
      String summaryString = "エンティティ数=" + counter;
      reportable.reportSave(fileSaveDxf, summaryString);
      return true;
    }
    return false;
  }
}
