/*
 * Helpers that work over a set of DXF files: listupDxfFiles picks the .dxf files of a folder, and
 * its result can feed the other methods, which read each file through DXFReaderUtil, pool entities
 * from all of them, and build one search structure. The two createPointChecker variants gather
 * POINT and INSERT locations, from all layers or from one layer, into a PointChecker, while
 * createNetwork gathers polylines into a NetWork. Each reports per-file counts when reportable is
 * given, skips files that fail to read, and returns null for a null array or when nothing was
 * gathered.
 */
package ixdefen.file.dxf;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.net.NetWork;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

public class DXFFileUtil {

  /**
   * Returns only files whose extension is dxf. Returns null when dir is missing, is not a listable
   * directory, or holds no such file. Those paths use reportable, so it must not be null. The
   * files are in name order, as File.listFiles gives them on Windows.
   */
  public static final File[] listupDxfFiles(File dir, Reportable reportable) {
    // dir itself must not be null; a missing folder is reported and gives null.
    if (!dir.exists()) {
      reportable.report(Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]がありません");
      return null;
    }
    File[] files = dir.listFiles();
    // listFiles returns null when the path is not a directory or cannot be read.
    if (files == null) {
      reportable.report(Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]にファイルがありません");
      return null;
    }
    // Sorting happens before filtering, so the kept files stay in sorted order.
    Arrays.sort(files);
    ArrayList<File> arrayList = new ArrayList<File>(files.length);
    for (int i = 0; i < files.length; i++) {
      if (StringUtil.isSameExtension(files[i].getName(), "dxf")) {
        arrayList.add(files[i]);
      }
    }
    if (arrayList.isEmpty()) {
      reportable.report(Reportable.WARNING, "フォルダ「" + dir.getAbsolutePath() + "]に.dxfファイルがありません");
      return null;
    }
    // The list is copied into a typed File array because toArray() with no argument yields
    // Object[].
    Object[] oArray = arrayList.toArray();
    File[] dxfFiles = new File[oArray.length];
    System.arraycopy(oArray, 0, dxfFiles, 0, oArray.length);
    return dxfFiles;
  }

  public static PointChecker createPointChecker(File[] dxfFileArray, CheckInfo checkInfo, Reportable reportable) {
    if (dxfFileArray == null) return null;
    // Initial capacity of 1,000,000 points (10*10*100*100), shared by all files, to limit list
    // growth for large inputs.
    int minSize = 10 * 10 * 100 * 100;
    ArrayList<Point3d> arrayList = new ArrayList<Point3d>(minSize);
    for (int i = 0; i < dxfFileArray.length; i++) {
      DXFData dxfData = DXFReaderUtil.readDxfFile(dxfFileArray[i], reportable, null);
      // A file that fails to read is skipped, but its index still counts, so the CheckInfo index
      // of later files is unchanged.
      if (dxfData == null) continue;
      int countPoint = 0;
      DXFPoint[] dxfPointArray = dxfData.getPointArray();
      if (dxfPointArray != null) {
        for (int j = 0; j < dxfPointArray.length; j++) {
          Point3d p = new Point3d(dxfPointArray[j].getCoordX(), dxfPointArray[j].getCoordY(), dxfPointArray[j].getCoordZ());
          arrayList.add(p);
          if (checkInfo != null) {
            // A separate copy goes to CheckInfo so the entry does not share the Point3d held in
            // the pooled list; entries are grouped by 1 + file index, so the third file uses 3.
            Point3d checkPoint = (Point3d) p.clone();
            String infoString = dxfData.getFileName() + " POINT X=" + p.x + " Y=" + p.y + " Z=" + p.z;
            checkInfo.addInfo(1 + i, infoString, checkPoint, checkPoint);
          }
        }
        countPoint = dxfPointArray.length;
      }
      int countInsert = 0;
      DXFInsert[] dxfInsertArray = dxfData.getInsertArray();
      if (dxfInsertArray != null) {
        for (int j = 0; j < dxfInsertArray.length; j++) {
          // An INSERT counts only by its insertion point, pooled together with the POINTs.
          Point3d p = new Point3d(dxfInsertArray[j].getCoordX(), dxfInsertArray[j].getCoordY(), dxfInsertArray[j].getCoordZ());
          arrayList.add(p);
          if (checkInfo != null) {
            Point3d checkPoint = (Point3d) p.clone();
            String infoString = dxfData.getFileName() + " INSERT X=" + p.x + " Y=" + p.y + " Z=" + p.z;
            checkInfo.addInfo(1 + i, infoString, checkPoint, checkPoint);
          }
        }
        countInsert = dxfInsertArray.length;
      }
      if (reportable != null) {
        // Counts are reported per file even though the points are pooled into one checker.
        reportable.report(Reportable.REPORT, (dxfFileArray[i]).getAbsolutePath() + " POINTの数=" + Fmt.insertComma(countPoint));
        reportable.report(Reportable.REPORT, (dxfFileArray[i]).getAbsolutePath() + " INSERTの数=" + Fmt.insertComma(countInsert));
      }
    }
    // Null when no file gave a point, including when every file failed to read.
    if (arrayList.isEmpty()) return null;
    Point3d[] point3dArray = Point3dUtil.systemArraycopy(arrayList);
    return PointCheckerUtil.createPointChecker(point3dArray);
  }

  /**
   * Same as the method above, but only POINT and INSERT entities on layerString are taken.
   */
  public static PointChecker createPointChecker(File[] dxfFileArray, String layerString, CheckInfo checkInfo, Reportable reportable) {
    if (dxfFileArray == null) return null;
    int minSize = 10 * 10 * 100 * 100;
    ArrayList<Point3d> arrayList = new ArrayList<Point3d>(minSize);
    for (int i = 0; i < dxfFileArray.length; i++) {
      DXFData dxfData = DXFReaderUtil.readDxfFile(dxfFileArray[i], reportable, null);
      if (dxfData == null) continue;
      int countPoint = 0;
      DXFPoint[] dxfPointArray = dxfData.getPointArray(layerString);
      if (dxfPointArray != null) {
        for (int j = 0; j < dxfPointArray.length; j++) {
          Point3d p = new Point3d(dxfPointArray[j].getCoordX(), dxfPointArray[j].getCoordY(), dxfPointArray[j].getCoordZ());
          arrayList.add(p);
          if (checkInfo != null) {
            Point3d p1 = (Point3d) p.clone();
            String infoString = dxfData.getFileName() + " POINT X=" + p.x + " Y=" + p.y + " Z=" + p.z;
            checkInfo.addInfo(1 + i, infoString, p1, p1);
          }
        }
        countPoint = dxfPointArray.length;
      }
      int countInsert = 0;
      DXFInsert[] dxfInsertArray = dxfData.getInsertArray(layerString);
      if (dxfInsertArray != null) {
        for (int j = 0; j < dxfInsertArray.length; j++) {
          Point3d p = new Point3d(dxfInsertArray[j].getCoordX(), dxfInsertArray[j].getCoordY(), dxfInsertArray[j].getCoordZ());
          arrayList.add(p);
          if (checkInfo != null) {
            Point3d p1 = (Point3d) p.clone();
            String infoString = dxfData.getFileName() + " INSERT X=" + p.x + " Y=" + p.y + " Z=" + p.z;
            checkInfo.addInfo(1 + i, infoString, p1, p1);
          }
        }
        countInsert = dxfInsertArray.length;
      }
      if (reportable != null) {
        reportable.report(Reportable.REPORT, (dxfFileArray[i]).getAbsolutePath() + " POINTの数=" + Fmt.insertComma(countPoint));
        reportable.report(Reportable.REPORT, (dxfFileArray[i]).getAbsolutePath() + " INSERTの数=" + Fmt.insertComma(countInsert));
      }
    }
    if (arrayList.isEmpty()) return null;
    Point3d[] point3dArray = Point3dUtil.systemArraycopy(arrayList);
    return PointCheckerUtil.createPointChecker(point3dArray);
  }

  public static NetWork createNetwork(File[] dxfFileArray, String[] layerStringArray, CheckInfo checkInfo, Reportable reportable) {
    if (dxfFileArray == null) return null;
    int minSize = 10 * 10 * 100 * 100;
    ArrayList<DXFPolyline> arrayList = new ArrayList<DXFPolyline>(minSize);
    for (int i = 0; i < dxfFileArray.length; i++) {
      DXFData dxfData = DXFReaderUtil.readDxfFile(dxfFileArray[i], reportable, null);
      if (dxfData == null) continue;
      int countPolyline = 0;
      DXFPolyline[] dxfPolylineArray;
      // Polylines come from all layers when layerStringArray is null or empty, otherwise only from
      // the listed layers.
      if (layerStringArray == null || layerStringArray.length == 0) dxfPolylineArray = dxfData.getPolylineArray();
      else dxfPolylineArray = dxfData.getPolylineArray(layerStringArray);
      if (dxfPolylineArray != null) {
        for (int j = 0; j < dxfPolylineArray.length; j++) {
          arrayList.add(dxfPolylineArray[j]);
        }
        countPolyline = dxfPolylineArray.length;
      }
      if (reportable != null) {
        reportable.report(Reportable.REPORT, (dxfFileArray[i]).getAbsolutePath() + " POYLINEの数=" + Fmt.insertComma(countPolyline));
      }
    }
    if (arrayList.isEmpty()) return null;
    // The NetWork is built once from the polylines of all files together, not per file.
    DXFPolyline[] dxfPolylineArray = DXFPolylineUtil.systemArraycopy(arrayList);
    return DXFPolylineUtil.createNetWork(dxfPolylineArray);
  }

}
