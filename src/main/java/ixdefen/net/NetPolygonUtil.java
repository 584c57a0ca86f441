/*
 * Converts arrays of NetPolygon into other forms: PolygonOutside objects built from their
 * outlines, the triangles of each polygon's TIN, or a polygon shapefile with one record per
 * polygon. Each path calls createPolyline3d or makeTIN on every element, so the links of each
 * polygon must already form a ring.
 */
package ixdefen.net;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

/**
 * ポリゴンに関するユーティリティ
 *
 */
public class NetPolygonUtil {
  /**
   * ポリゴンの配列にに対し、PolygonOutsideの配列を作成する
   * @param netPolygons 作成対象のポリゴン配列
   * @return 作成されたPolygonOutsideの配列
   */
  public static PolygonOutside[] createPolygonOutside(NetPolygon[] netPolygons) {
    if (netPolygons == null || netPolygons.length == 0) {
	    ErrorLog.println("NetPolygonUtil::createPolygonOutside"
                       + " netPolygon is null");
      return null;
    }
    // One outline per polygon, in the same order as the input array.
    Polyline3d[] polyline3ds = new Polyline3d[netPolygons.length];
    for (int ii = 0; ii < netPolygons.length; ++ii) {
      polyline3ds[ii] = netPolygons[ii].createPolyline3d();
      // Zero area is only logged; the outline is still passed on.
      if (polyline3ds[ii].getArea2D() == 0) {
	      ErrorLog.println("NetPolygonUtil::createPolygonOutside zero area"
                       + " ii=" + ii);
      }
	  }
    PolygonOutside[] polygonOutside =
      PolygonCheckerUtil.createPolylgonOutside(polyline3ds);
    if (polygonOutside == null) {
	    ErrorLog.println("NetPolygonUtil::createPolygonOutside"
                       + " polygonOutside is null");
    }
    return polygonOutside;
  }
  
   /**
    * ポリゴンの配列に対し、TINを作成してTriPointの配列を作成する
    * @param netPolygons 作成対象のポリゴン配列
    */
  public static TriPoint[] createTriPoint(NetPolygon[] netPolygons) {
    // Builds each TIN here, so polygons need their outline and area from makePolyline; those that
    // fail add no triangles.
    ArrayList triPointList = new ArrayList(netPolygons.length);
    for (int ii = 0; ii < netPolygons.length; ++ii) {
      netPolygons[ii].makeTIN();
      netPolygons[ii].referTriPoint(triPointList);
    }
    return TriPointUtil.systemArraycopy(triPointList);
  }

  /**
   * @param netPolygons 保存対象netPolygons
   * @param hasZ z座標を有効にするならtrue
   * @param fileSaveShp saveShpするファイル
   * @param noDialog ダイアログを表示しないならtrue
   * @param reportable ログ出力用
   */
public static boolean saveShpFile(NetPolygon[] netPolygons,
                                  boolean hasZ, File fileSaveShp,
                                  boolean noDialog, Reportable reportable)
{
  if (netPolygons == null || netPolygons.length == 0) {
	  Chk.wrt("NetPolygonUtil::saveShpFile netPolygon is null");
    return false;
  }
  if (fileSaveShp == null) {
	  Chk.wrt("NetPolygonUtil::saveShpFile fileSaveShp is null");
    return false;
  }
  // A single attribute, ID, declared numeric with width 9; its decimal length stays 0 from array
  // initialization.
  String[] fieldName = new String[1];
  char[] fieldType = new char[1];
  int[] fieldLength = new int[1];
  int[] fieldDecimalLength = new int[1];
  int[] field2TieCode = null;
  int[] fieldDoubleRole = null;
  int ii = 0;
  fieldName[ii] = "ID";
  fieldType[ii] = 'N';		// 数値
  fieldLength[ii] = 9;
  SHPData shpData =
      new SHPData((hasZ ? 15 : 5),	// 15: PolygonZ, 5: Polygon
                  fileSaveShp.getName(),
                  fileSaveShp.getAbsolutePath(),
                  fieldName, fieldType, fieldLength, fieldDecimalLength,
                  field2TieCode, fieldDoubleRole,
                  reportable);
  shpData.setEditable();
  int createCount = 0;
  for (ii = 0; ii < netPolygons.length; ++ii) {
		Polyline3d polyline3d = netPolygons[ii].createPolyline3d();
    if (polyline3d == null) {
      Chk.wrt("NetPolygonUtil::saveShpFile"
                       + " polyline3d is null for ii = " + ii);
      continue;
    }
    // Point order is reversed on the object returned by createPolyline3d before it is written.
    polyline3d.reverse();
    SHPRecord shpRecord = shpData.createNewRecord();
		// ID is the input index plus one, so a skipped polygon leaves a gap: skipping index 2
		// gives IDs 1, 2, 4.
		shpRecord.setAttributeInt("ID", ii + 1);
		shpRecord.addElement(new SHPPolyline(polyline3d, hasZ, false, shpRecord));
		shpData.addRecord(shpRecord);
    ++createCount;
  }
	// save
  return SHPWriteUtil.writeShpFile(shpData, fileSaveShp, reportable,
	    "レコード数=" + Fmt.insertComma(createCount),
      !noDialog);

}
}
