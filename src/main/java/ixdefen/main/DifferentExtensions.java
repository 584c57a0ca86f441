/*
 * Turns a range or line source into geometry for later processing. The source is either the
 * polygons currently selected in the application or a file whose extension (dxf, shp, kml, kmz)
 * picks the reader. The result is a TriPointTile, an array of Polyline3d, an array of
 * PolygonOutside, or a PolygonChecker. The file-based methods first check that the file exists,
 * then take its extension and compare it case-insensitively. On any failure they report a warning
 * through LandReport and return null, so every caller must check for null. selectOpenFile keeps
 * one lazily built JFileChooser in a static field, shared by every call.
 */
package ixdefen.main;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import ixdefen.check.PolygonChecker;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFFileFilter;
import ixdefen.file.dxf.DXFReaderUtil;
import ixdefen.file.kml.KMLData;
import ixdefen.file.kml.KMLDataUtil;
import ixdefen.file.kml.KMLFileFilter;
import ixdefen.file.kml.KMLLineString;
import ixdefen.file.kml.KMLOpenUtil;
import ixdefen.file.kml.KMLPlacemark;
import ixdefen.file.kml.KMLPlacemarkUtil;
import ixdefen.file.kml.KMLPolygon;
import ixdefen.file.kml.KMLPolygonUtil;
import ixdefen.file.kml.KMZFileFilter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPFileFilter;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.swing.MonitorMulti;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.LastFolder;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * 異なる拡張子を処理する際の汎用メソッド
 */
public class DifferentExtensions {

  // ********************
  // 定数
  // ********************
  /** No Polygon */
  public static final int SOURCE_TYPE_NONE = 0;
  /** Selected Polygon */
  public static final int SOURCE_TYPE_SELECTED_POLYGON = 1;
  /** FileOpen */
  public static final int SOURCE_TYPE_FILE_OPEN = 2;

  /** ゼロ */
  private static final double ELEVATION_ZERO = 0.0d;

  /** ファイルオープン */
  private static JFileChooser jFileChooserOpenFile = null;

  /**
   * TriPointTileを生成する.
   * @param sourceType ソースタイプ
   * @param fileName ファイル名
   * @param kmlLineStringIndex KmlLineStringIndex
   * @param checkInfo CheckInfo
   * @param appMediator AppMediator
   * @return TriPointTile
   */
  public static TriPointTile createTriPointTile(int sourceType, String fileName,
                                                int kmlLineStringIndex, CheckInfo checkInfo,
                                                AppMediator appMediator) {
    // Passes a null headLabel, so the success reports in the file branches get no prefix.
    return createTriPointTile(sourceType, fileName, kmlLineStringIndex,
                              null, checkInfo, appMediator);
  }

  /**
   * TriPointTileを生成する.
   * @param sourceType ソースタイプ
   * @param fileName ファイル名
   * @param kmlLineStringIndex KmlLineStringIndex
   * @param headLabel headLabel
   * @param checkInfo CheckInfo
   * @param appMediator AppMediator
   * @return TriPointTile
   */
  public static TriPointTile createTriPointTile(int sourceType, String fileName,
                                                int kmlLineStringIndex, String headLabel,
                                                CheckInfo checkInfo, AppMediator appMediator) {
    // The one LandReport taken here carries every warning and success report that the branches
    // below produce.
    LandReport landReport = appMediator.getLandReport();

    // Only NONE and SELECTED_POLYGON have their own cases. SOURCE_TYPE_FILE_OPEN and any unknown
    // value fall into default and are handled as a file name.
    switch (sourceType) {
      case SOURCE_TYPE_NONE:
        return null;

      case SOURCE_TYPE_SELECTED_POLYGON:
        // A null array means nothing is selected. The user is then asked to select a closed
        // polyline or polygon before starting the menu.
        Polyline3d[] polygonArray = appMediator.getSelectManager().getSelectedPolygonAll();
        if (polygonArray == null) {
          landReport.report(Reportable.WARNING, "範囲を指定する閉じたポリライン" +
                            "あるいはポリゴンが選択してから、このメニューを起動してください");
          return null;
        }

        // The TIN is built from every selected polygon at once, with null as the second argument.
        // A null result means those polygons could not be triangulated.
        TriPointTile triPointTile = TINUtil.createPolygonTIN(polygonArray, null);
        if (triPointTile == null) {
          landReport.report(Reportable.WARNING, "範囲を指定する閉じたポリライン" +
                            "あるいはポリゴンからTINが作成できません");
          return null;
        }

        // Entries are recorded only after the TIN has been built, so a failed TIN leaves checkInfo
        // unchanged. Each entry gets a clone of the selected polygon, and numbering starts at 1:
        // the first polygon gets number 1.
        if (checkInfo != null) {
          for (int index = 0; index < polygonArray.length; index++) {
            Polyline3d polyline3d = (Polyline3d)polygonArray[index].clone();
            checkInfo.addInfo((index + 1), "範囲指定で、選択されているポリゴン",
                              polyline3d, polyline3d.getFirstPoint(), polyline3d);
          }
          // Both branches return the same tile; checkInfo only controls whether entries are
          // recorded.
          return triPointTile;
        } else {
          return triPointTile;
        }

      default:
        // A null or empty name is rejected before any File is made, so new File below never sees
        // an empty path.
        if (fileName == null || fileName.length() == 0) {
          landReport.report(Reportable.WARNING, "範囲指定のファイルが指定されていません");
          return null;
        }
        File fileSelect = new File(fileName);
        if (!fileSelect.exists()) {
          landReport.report(Reportable.WARNING,
                            "範囲指定のファイル「" + fileSelect.getAbsolutePath() + "」があり" +
                            "ません");
          return null;
        }

        // The extension comes from the file name alone. The comparisons below ignore case, so
        // "DXF", "Dxf" and "dxf" all take the DXF branch.
        String fileExtension = StringUtil.getExtension(fileSelect.getName());
        if (fileExtension == null || fileExtension.length() == 0) {
          landReport.report(Reportable.WARNING, "範囲指定のファイル「" + fileSelect.getAbsolutePath() +
                            "」から拡張子が取得できません");
          return null;
        }

        // With headLabel "A" the prefix becomes "A "; with null it is "". The DXF and SHP success
        // reports and the KML TIN-failure warning use it.
        String labelStart = (headLabel != null) ? headLabel + " " : "";

        if (fileExtension.compareToIgnoreCase("dxf") == 0) {
          // The DXF is read through AppMediator without being displayed. A null result returns
          // null with no further warning here.
          DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay(fileSelect, appMediator);
          if (dxfData == null) {
            return null;
          }

          // checkInfo is handed to the DXF utility, so any recording for DXF sources happens
          // inside that call. A null tile is reported as the file having no closed polyline.
          triPointTile = DXFDataUtil.createTriPointTile(dxfData, "TIN作成", checkInfo);
          if (triPointTile == null) {
            landReport.report(Reportable.WARNING,
                              "範囲指定のDXFファイル「" + fileSelect.getAbsolutePath() + "」" +
                              "に閉じたポリラインがありません");
            return null;
          }

          landReport.report(Reportable.REPORT, labelStart + "範囲指定のポリゴンのDXF " +
                            fileSelect.getAbsolutePath());
          return triPointTile;

        } else if (fileExtension.compareToIgnoreCase("shp") == 0) {
          // Passes no frame to the reader. A null result returns at once with no warning added
          // here.
          SHPData shpData = SHPReadUtil.readShapeFile(fileSelect, landReport, null);
          if (shpData == null) {
            return null;
          }
          // Only polygon shapefiles can define a range. Line or point shapefiles stop here before
          // any TIN work.
          if (!shpData.isPolygon()) {
            landReport.report(Reportable.WARNING,
                              "範囲指定のシェープファイル「" + fileSelect.getAbsolutePath() + "」は" +
                              "ポリゴンのシェープファイルではありません");
            return null;
          }

          // The label given to the TIN builder joins "TIN作成" with the full path, so its messages
          // name the file.
          triPointTile = SHPTinUtil.createPolygonTin(shpData, "TIN作成 " + fileSelect.getAbsolutePath(),
                                                     checkInfo, landReport);
          if (triPointTile == null) {
            landReport.report(Reportable.WARNING,
                              "範囲指定のシェープファイル「" + fileSelect.getAbsolutePath() + "」のポリゴンからTINが作成できません");
            return null;
          }

          landReport.report(Reportable.REPORT,
                            labelStart + "範囲指定のポリゴンのシェープファイル " + fileSelect.getAbsolutePath());
          return triPointTile;

        } else if ((fileExtension.compareToIgnoreCase("kml") == 0) ||
                   (fileExtension.compareToIgnoreCase("kmz") == 0)) {
          // One loader serves both KML and KMZ. It receives the LineString index and an elevation
          // of 0.0, the ELEVATION_ZERO constant.
          KMLData[] kmlDataAll = KMLOpenUtil.createKmlDataFromKml(fileSelect, kmlLineStringIndex,
              ELEVATION_ZERO, landReport);
          if (kmlDataAll == null) {
            landReport.report(Reportable.WARNING, "範囲指定の「" + fileSelect.getAbsolutePath() + "」が" +
                              "リードできません");
            return null;
          }

          // The data is narrowed step by step: KMLData to placemarks to polygons. Each null step
          // reports which level is missing.
          KMLPlacemark[] kmlPlacemarkArray = KMLDataUtil.getPlacemark(kmlDataAll);
          if (kmlPlacemarkArray == null) {
            landReport.report(Reportable.WARNING,
                              "範囲指定の「" + fileSelect.getAbsolutePath() + "」にはPlaceMarkがあり" +
                              "ません");
            return null;
          }

          KMLPolygon[] kmlPolygonArray = KMLPlacemarkUtil.getPolygon(kmlPlacemarkArray);
          if (kmlPolygonArray == null) {
            landReport.report(Reportable.WARNING,
                              "範囲指定の「" + fileSelect.getAbsolutePath() + "」にはPolygonがあり" +
                              "ません");
            return null;
          }

          // Unlike the selected-polygon case, entries are recorded before the TIN is built, so
          // they remain even if the TIN step below fails. Numbering again starts at 1.
          if (checkInfo != null) {
            for (int index = 0; index < kmlPolygonArray.length; index++) {
              Polyline3d polyline3d = kmlPolygonArray[index].createPolyline3d();
              Point3d point3d = polyline3d.getFirstPoint();
              checkInfo.addInfo((index + 1), fileSelect.getName() + "のポリゴン",
                                polyline3d, point3d, polyline3d);
            }
          }

          // The TIN is built from every polygon in the file, not just the one at
          // kmlLineStringIndex.
          triPointTile = KMLPolygonUtil.createTriPointTile(kmlPolygonArray);
          if (triPointTile == null) {
            landReport.report(Reportable.WARNING,
                              labelStart + "範囲指定の「" + fileSelect.getAbsolutePath() +
                              "」のPolygonからTINが作れません");
            return null;
          }

          landReport.report(Reportable.REPORT,
                            "範囲指定のポリゴン " + fileSelect.getAbsolutePath());
          return triPointTile;

        } else {
          // Any other extension gets a warning for the user and a line in ErrorLog naming the
          // method and path.
          landReport.report(Reportable.WARNING, "範囲指定のファイル「" + fileSelect.getAbsolutePath() +
                            "」には未対応です");
          ErrorLog.println("DifferentExtensions::createTriPointTile not yet " +
                           fileSelect.getAbsolutePath());
          return null;
        }
    }
  }

  /**
   * Polyline3d[]を生成する.
   * @param fileSelect ファイル
   * @param kmlLineStringIndex LineStringのIndex
   * @param checkInfo ChecInfo
   * @param landReport LandReport
   * @return Polyline3d[]
   */
  public static Polyline3d[] createPolyline3d(File fileSelect, int kmlLineStringIndex,
                                              CheckInfo checkInfo, LandReport landReport) {
    // fileSelect must be non-null because exists() is called on it directly. A missing file is
    // reported and yields null.
    if (!fileSelect.exists()) {
      landReport.report(Reportable.WARNING, "ポリライン指定のファイル「" + fileSelect.getAbsolutePath() +
                        "」がありません");
      return null;
    }

    // As in createTriPointTile, an empty or null extension stops processing before any reader is
    // chosen.
    String extension = StringUtil.getExtension(fileSelect.getName());
    if (extension == null || extension.length() == 0) {
      landReport.report(Reportable.WARNING, "ポリライン指定のファイル「" + fileSelect.getAbsolutePath() +
                        "」から拡張子が取得できません");
      return null;
    }

    // KML and KMZ both yield LineStrings only; the path runs through placemarks to LineString
    // elements.
    if ((extension.compareToIgnoreCase("kml") == 0) ||
        (extension.compareToIgnoreCase("kmz") == 0)) {
      KMLData[] kmlDataAll = KMLOpenUtil.createKmlDataFromKml(fileSelect, kmlLineStringIndex,
          ELEVATION_ZERO, landReport);
      if (kmlDataAll == null) {
        landReport.report(Reportable.WARNING,
                          "ポリライン指定の「" + fileSelect.getAbsolutePath() + "」がリードできません");
        return null;
      }

      KMLPlacemark[] placemark = KMLDataUtil.getPlacemark(kmlDataAll);
      if (placemark == null) {
        landReport.report(Reportable.WARNING,
                          "ポリライン指定の「" + fileSelect.getAbsolutePath() + "」にはPlaceMarkがあり" +
                          "ません");
        return null;
      }

      KMLLineString[] kmlLineStringArray = KMLPlacemarkUtil.getLineString(placemark);
      if (kmlLineStringArray == null) {
        landReport.report(Reportable.WARNING,
                          "ポリライン指定の「" + fileSelect.getAbsolutePath() + "」にはLineStringが" +
                          "ありません");
        return null;
      }

      // Each LineString is recorded with a number starting at 1 and located at its first point.
      if (checkInfo != null) {
        for (int index = 0; index < kmlLineStringArray.length; index++) {
          Polyline3d polyline3d = kmlLineStringArray[index].createPolyline3d();
          Point3d point3d = polyline3d.getFirstPoint();
          checkInfo.addInfo((index + 1), fileSelect.getName() + "のLineString",
                            polyline3d, point3d, polyline3d);
        }
      }

      // createPolyline3d is called again for each LineString to fill the returned array. The array
      // entries therefore come from separate calls from those passed to checkInfo.
      Polyline3d[] polyline3dArray = new Polyline3d[kmlLineStringArray.length];
      for (int index = 0; index < kmlLineStringArray.length; index++) {
        Polyline3d polyline3d = kmlLineStringArray[index].createPolyline3d();
        polyline3dArray[index] = polyline3d;
      }

      // The open report includes the LineString count formatted by Fmt.insertComma.
      landReport.reportOpen(fileSelect, "LineStringの数=" + Fmt.insertComma(polyline3dArray.length));
      return polyline3dArray;

    } else if (extension.compareToIgnoreCase("dxf") == 0) {
      // This DXF branch uses DXFReaderUtil, not the AppMediator-based reader used in
      // createTriPointTile, and passes a null frame.
      DXFData dxfData = DXFReaderUtil.readDxfFile(fileSelect, landReport, null);
      if (dxfData == null) {
        landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + " リードできません");
        return null;
      }
      // Both polylines and plain lines are returned. A null array means the DXF has neither.
      Polyline3d[] polyline3dArray = DXFDataUtil.getPolylineAndLine(dxfData);
      if (polyline3dArray == null) {
        landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + " ポリライン・ラインがありません");
        return null;
      }
      landReport.reportOpen(fileSelect, "ポリライン・ラインの数=" + Fmt.insertComma(polyline3dArray.length));
      return polyline3dArray;

    } else if (extension.compareToIgnoreCase("shp") == 0) {
      SHPData shpData = SHPReadUtil.readShapeFile(fileSelect, landReport, null);
      if (shpData == null) {
        return null;
      }
      // isPoly is checked here, not isPolygon. Per its message, polyline shapefiles are accepted
      // as well as polygon ones.
      if (!shpData.isPoly()) {
        landReport.report(Reportable.WARNING,
                          fileSelect.getAbsolutePath() + " はポリライン・ポリゴンのシェープファイルではありません");
        return null;
      }
      // A null array is reported as the shapefile having no polylines or polygons.
      Polyline3d[] polyline3dArray = shpData.createPolyline3dAlive();
      if (polyline3dArray == null) {
        landReport.report(Reportable.WARNING,
                          fileSelect.getAbsolutePath() + " はポリライン・ポリゴンがありません");
        return null;
      }
      landReport.reportOpen(fileSelect, "ポリライン・ラインの数=" +
                            Fmt.insertComma(polyline3dArray.length));
      return polyline3dArray;

    } else {
      landReport.report(Reportable.WARNING, "ポリライン指定のファイル「" + fileSelect.getAbsolutePath() +
                        "」には未対応です");
      ErrorLog.println("DifferentExtensions::createPolyline3d not yet " +
                       fileSelect.getAbsolutePath());
      return null;
    }
  }

  /**
   * PolygonOutsideを生成する.
   * @param fileSelect ファイル
   * @param kmlLineStringIndex LineStringのIndex
   * @param checkInfo ChecInfo
   * @param landReport LandReport
   * @param frame JFrame
   * @return PolygonOutside[]
   */
  public static PolygonOutside[] createPolygonOutside(File fileSelect, int kmlLineStringIndex,
      CheckInfo checkInfo, LandReport landReport, JFrame frame) {
    // Only DXF and SHP are handled. KML and KMZ files fall through to the unsupported branch.
    String extension;

    if (!fileSelect.exists()) {
      landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + " ポリゴン指定のファイルがあり" +
                        "ません");
      return null;
    }

    extension = StringUtil.getExtension(fileSelect.getName());
    if (extension == null || extension.length() == 0) {
      landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + " ポリゴン指定のファイルから拡張子が取得できません");
      return null;
    }

    if (extension.compareToIgnoreCase("dxf") == 0) {
      // The frame is passed to the reader here, unlike createPolyline3d, which passes null.
      DXFData dxfData = DXFReaderUtil.readDxfFile(fileSelect, landReport, frame);
      if (dxfData == null) {
        landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + " ポリゴン指定のファイルがリー" +
                          "ドできません");
        return null;
      }
      // checkInfo goes to the DXF utility, which builds the outside polygons.
      PolygonOutside[] polygonOutside = DXFDataUtil.createPolygonOutside(dxfData, checkInfo);
      if (polygonOutside == null) {
        landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + " ポリゴンが取得できません");
        return null;
      }
      // Writes a trace line through Chk with the path and the number of polygons built.
      Chk.wrt("DifferentExtensions::createPolygonOutside " +
              fileSelect.getAbsolutePath() + "　polygonOutside.length = " +
              polygonOutside.length);
      return polygonOutside;

    } else if (extension.compareToIgnoreCase("shp") == 0) {
      // A null read returns null with no warning added, because the warning text comes only from
      // the reader, if it gives any.
      SHPData shpData = SHPReadUtil.readShapeFile(fileSelect, landReport, frame);
      if (shpData == null) {
        return null;
      }
      if (!shpData.isPolygon()) {
        landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + "はポリゴンのシェープではあり" +
                          "ません");
        return null;
      }
      // A null record array is reported as the shapefile having no records.
      SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
      if (shpRecordArray == null) {
        landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + "にはレコードがありません");
        return null;
      }
      // Each record can yield several outside polygons, and all are flattened into one list. For
      // example, records giving 2 and 1 polygons produce 3 entries. Each record must return a
      // non-null array, since its length is read directly.
      ArrayList list = new ArrayList(shpRecordArray.length);
      for (int index = 0; index < shpRecordArray.length; index++) {
        PolygonOutside[] polygonOutsideArray = shpRecordArray[index].createPolygonOutside();
        for (int iloop = 0; iloop < polygonOutsideArray.length; iloop++) {
          list.add(polygonOutsideArray[iloop]);
        }
      }
      // The list can be empty even when records exist, if no record produced a polygon. That case
      // is reported like a DXF with no polygons.
      if (list.isEmpty()) {
        landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + " ポリゴンが取得できません");
        return null;
      }

      // The list is turned into an array through PolygonOutsideUtil; its length is traced below.
      PolygonOutside[] polygonOutside1 = PolygonOutsideUtil.systemArraycopy(list);
      Chk.wrt("DifferentExtensions::createPolygonOutside " +
              fileSelect.getAbsolutePath() + "　polygonOutside1.length = " +
              polygonOutside1.length);
      return polygonOutside1;

    } else {
      landReport.report(Reportable.WARNING, fileSelect.getAbsolutePath() + " ポリゴン指定のファイルには未対応" +
                        "です");
      ErrorLog.println("DifferentExtensions::createPolygonOutside not yet " +
                       fileSelect.getAbsolutePath());
      return null;

    }
  }

  /**
   * PolygonCheckerを生成する.
   * @param fileSelect ファイル
   * @param kmlLineStringIndex LineStringのIndex
   * @param checkInfo ChecInfo
   * @param monitorMulti MonitorMulti
   * @param landReport LandReport
   * @param frame JFrame
   * @return PolygonChecker
   */
  public static PolygonChecker createPolygonChecker(File fileSelect, int kmlLineStringIndex,
      CheckInfo checkInfo, MonitorMulti monitorMulti, LandReport landReport, JFrame frame) {
    // Only DXF is supported; shp, kml and kmz files reach the else branch.
    String extension;

    if (!fileSelect.exists()) {
      landReport.report(Reportable.WARNING, "ポリゴン指定のファイル「" + fileSelect.getAbsolutePath() + "」が" +
                        "ありません");
      return null;
    }

    extension = StringUtil.getExtension(fileSelect.getName());
    if (extension == null || extension.length() == 0) {
      landReport.report(Reportable.WARNING, "ポリゴン指定のファイル「" + fileSelect.getAbsolutePath() + "」から" +
                        "拡張子が取得できません");
      return null;
    }

    if (extension.compareToIgnoreCase("dxf") == 0) {
      DXFData dxfData = DXFReaderUtil.readDxfFile(fileSelect, landReport, frame);
      if (dxfData == null) {
        landReport.report(Reportable.WARNING, "ポリゴン指定のファイル「" + fileSelect.getAbsolutePath() + "」が" +
                          "リードできません");
        return null;
      }
      // monitorMulti is passed straight to the DXF utility. A null checker is reported as no
      // polygon being obtainable.
      PolygonChecker polygonChecker = DXFDataUtil.createPolygonChecker(
                                        dxfData, monitorMulti);
      if (polygonChecker == null) {
        landReport.report(Reportable.WARNING, "ポリゴン指定のファイル「" + fileSelect.getAbsolutePath() + "」から" +
                          "ポリゴン取得できません");
        return null;
      }
      // The success report includes the number of polygons the checker holds.
      landReport.report(Reportable.REPORT, "ポリゴン指定ファイル " + fileSelect.getAbsolutePath() +
                        " ポリゴン数=" + polygonChecker.size());
      return polygonChecker;

    } else {
      // Unsupported types get a warning for the user and an ErrorLog line with the path.
      landReport.report(Reportable.WARNING, "ポリゴン指定のファイル「" + fileSelect.getAbsolutePath() + "」に" +
                        "は未対応です");
      ErrorLog.println("DifferentExtensions::createPolyline3d not yet " +
                       fileSelect.getAbsolutePath());
      return null;
    }
  }

  /**
   * ファイル選択.
   * @param component コンポーネント
   * @return File
   */
  public static File selectOpenFile(Component component) {
    // The chooser is built once and then reused. Its filters and the directory last browsed stay
    // in place between dialogs for the rest of the run.
    if (jFileChooserOpenFile == null) {
      jFileChooserOpenFile = new JFileChooser();

      // Each setFileFilter call replaces the current filter. SHPFileFilter, set last, is the one
      // in effect when the dialog first opens.
      jFileChooserOpenFile.setFileFilter(new KMLFileFilter());
      jFileChooserOpenFile.setFileFilter(new KMZFileFilter());
      jFileChooserOpenFile.setFileFilter(new DXFFileFilter());
      jFileChooserOpenFile.setFileFilter(new SHPFileFilter());

      // LastFolder sets the starting directory under key 850, the same key that setFolderName
      // writes below. This runs only when the chooser is first built.
      LastFolder.updateCurrentDirectory(jFileChooserOpenFile, 850);
    }

    // Cancel, close and error all return null, so callers treat any non-approval the same way.
    int returnVal = jFileChooserOpenFile.showOpenDialog(component);
    if (returnVal != JFileChooser.APPROVE_OPTION) {
      return null;
    }
    File selectedFile = jFileChooserOpenFile.getSelectedFile();
    // Guards against an approved dialog that still has no selected file.
    if (selectedFile == null) {
      return null;
    }

    // Saves the chosen file's folder under key 850. A later run's chooser can then start there
    // when it restores from the same key.
    LastFolder.setFolderName(selectedFile, 850, "dxf");
    return selectedFile;
  }

}
