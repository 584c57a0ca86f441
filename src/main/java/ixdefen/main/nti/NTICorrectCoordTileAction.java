/*
 * Checks the line ends of polylines in selected standard shapefiles against a map tile worked out
 * from each file's extent and the chosen plane rectangular coordinate system. actionPerformed
 * keeps loaded polyline data whose file name contains "-std-polyline" and whose DBF has a 図式コード
 * field, and asks through a dialog which files to check. A worker thread then runs process00 →
 * process01 → process02 → process03 for each chosen file. For each file, process03 may snap end
 * points near the tile boundary onto it, list end points that lie outside the tile, and build a
 * link network to count terminal nodes. Findings go into two CheckInfo lists that are handed to
 * the mediator, and moved points are gathered into one undoable edit. The dialog field and the two
 * running counters are shared by all these steps, and the worker thread reads the dialog's options
 * while it runs.
 */
package ixdefen.main.nti;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

//#########################################################################
//  Public Class NTICorrectCoordTileAction
//========================================================================
/***
*
* <メモ> 
* 選択した標準SHPからデータの範囲と平面直角座標系を渡して、
* 各ポリラインの端点を分析する。
* 1.タイルの外周に近い 2.タイルの外側に出ている
* の２点を調べる。
*
*
*
***/
public class NTICorrectCoordTileAction extends MeasurableAction {

  /*** メニュー名称 ***/
  private static final String MENU_NAME =
    "座標のずれ対応(タイル別)";
    
  /*** タイル内の三角形の数 ***/
  private static final int TRIANGLE_PER_TILE = 30;
  
  /*** タイルの範囲をずらす量 ***/
  private static final double OFFSET_PARALLEL = 0.1;
  
  /*** コードの数 ***/
  private static final int CODE_COUNT = 10000;
  
  /*** ポリゴンの数のタイル当たり目安 ***/
  private static final int POLYGON_PER_TILE = 30;
  
  /*** タイル内のリンクの数の目安 ***/
  private static final int SEGMENT_PER_TILE = 30;
  
  /*** 近傍の点の半径 ***/
  private static final double PICK_RADIUS = 0.001;
  
  /*** dbfファイルの 図式コード ***/
  private static final String STRING図式コード = "図式コード";
          
  /*** dbfファイルの 属性01 ***/
  private static final String STRING属性01 = "属性01";
  
/** Creates a new instance of NTICorrectCoordTileAction */
public NTICorrectCoordTileAction(AppMediator appMediator) {
  
  // The menu text with "..." becomes the action name. The mediator is kept because every later
  // step uses it for data, dialogs, reporting and drawing.
  super(MENU_NAME + "...");
  this.appMediator = appMediator;
}
//-------------------------------------------------------------------------
//
//-------------------------------------------------------------------------
public void actionPerformed(ActionEvent e) {
  // This is called first because the worker thread later writes the inherited measure fields, and
  // process01 reads measureCanceled from them.
  this.measureInitialize();



  // The run goes on when a license is set, or when the user accepts the confirm dialog. If there
  // is no license and the dialog returns false, the action ends here.
  if(! AppOpt.isLicenseOK() &&
      ! appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、処理できません" )) return;



  SHPData[] shpDataArray = appMediator.getShpDataArray();
  // Null means no shapefile data is loaded at all. An empty array gets past this check and is
  // caught by the isEmpty check below, because nothing is added to the list.
  if (shpDataArray == null ) {
    appMediator.showWarningDialog(MENU_NAME, "シェープファイルデータがありません" );
    return;
  }
  ArrayList arrayList01 = new ArrayList(shpDataArray.length);

  for (int ii = 0; ii < shpDataArray.length; ii++) {


    

    // There are three conditions: the data is a poly type, "-std-polyline" is found after index 0,
    // and the DBF has 図式コード. For example, "a01-std-polyline.shp" gives index 3 and is accepted,
    // while a name that starts with "-std-polyline" gives index 0 and is skipped.
    if (shpDataArray[ii].isPoly() &&
      (shpDataArray[ii].getFileName().indexOf("-std-polyline") > 0) &&
      shpDataArray[ii].getDbfData().hasFieldName(STRING図式コード)) {
      arrayList01.add(shpDataArray[ii]);
    }

  }

  if (arrayList01.isEmpty()) {
    appMediator.showWarningDialog(MENU_NAME, "ファイル名に「-std-polyline」を持つポリライン" +
                                          "のシェープファイルデータがありません" );


    return;
  }



  // The raw ArrayList gives back Object[], so it is copied into a typed array. The dialog's
  // selected indexes point into this array, not into the full loaded array.
  Object[] objectArray01 = arrayList01.toArray();
  SHPData[] shpDataArray1 = new SHPData[objectArray01.length];
  System.arraycopy(objectArray01, 0, shpDataArray1, 0, objectArray01.length);

  // The body names are shown in the dialog in the same order as shpDataArray1, so index ii in the
  // dialog stands for shpDataArray1[ii].
  String[] fileBodyArray = new String[shpDataArray1.length];

  for (int ii = 0; ii < shpDataArray1.length; ii++) {
    fileBodyArray[ii] = StringUtil.getBodyName(shpDataArray1[ii].getFileName());
  }



  appMediator.popReportPanel();






  LandFrame landFrame = appMediator.getLandFrame();


  // The dialog is built, packed and centred only the first time and then reused. It is
  // re-initialized on every call so that it always lists the files found in this run.
  if (ntiCorrectCoordTileDialog == null) {

    ntiCorrectCoordTileDialog =
      new NTICorrectCoordTileDialog(MENU_NAME, appMediator);


    ntiCorrectCoordTileDialog.initialize(fileBodyArray);

    ntiCorrectCoordTileDialog.pack();
    ntiCorrectCoordTileDialog.setLocationToCenter(landFrame);

  } else {
    ntiCorrectCoordTileDialog.initialize(fileBodyArray);
  }
  ntiCorrectCoordTileDialog.show();
  // The choices are read right after show. A cancelled dialog or an empty selection ends the
  // action with nothing processed.
  if (! ntiCorrectCoordTileDialog.isOK()) return;
  int[] indexArray = ntiCorrectCoordTileDialog.getIndexTarget();
  if (indexArray == null || indexArray.length == 0) return;
  SHPData[] shpDataArray2 = new SHPData[indexArray.length];

  for (int ii = 0; ii < indexArray.length; ii++) {
    // Each selected index maps back through shpDataArray1, the filtered list.
    shpDataArray2[ii] = shpDataArray1[indexArray[ii]];
  }


  appMediator.popReportPanel();
  appMediator.messageToStatusbar(null);




  // The checks run on another thread so that this event handler returns at once. Only the selected
  // files are passed on.
  spawn(shpDataArray2);



}















//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void spawn(SHPData[] shpDataFeature) {
  // The runnable captures shpDataFeature. Each call to spawn starts its own new thread.
  Runnable runnable = new Runnable() {
    public void run() {
      process00(shpDataFeature);
    }
  };
  Thread thread = new Thread(runnable);
  thread.start();
}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void process00(SHPData[] shpDataFeature) {

  LandFrame landFrame = appMediator.getLandFrame();
  // The current cursor is saved so the finally block can put it back after the wait cursor,
  // whatever the outcome.
  Cursor cursorCurrent = landFrame.getCursor();
  Cursor cursorWait = new Cursor(Cursor.WAIT_CURSOR);
  landFrame.setCursor(cursorWait);

  try {
    // The monitor is given this action so it can follow the inherited measure fields while
    // process01 runs on this thread.
    MonitorMulti monitor = new MonitorMulti(this, MENU_NAME);
    monitor.spawn(appMediator.getLandFrame());

    process01(shpDataFeature);
    
  } catch (OutOfMemoryError err) {
    err.printStackTrace();
    System.gc();
    LandReport report = appMediator.getLandReport();
    report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
    report.report(Reportable.SEPARATOR, null);
    appMediator.showWarningDialog("メモリ不足で処理を中断しました");

  } finally {
    landFrame.setCursor(cursorCurrent);
    // This is set in finally so that completion is flagged even after an error.
    measureProcessDone = true;
    
  }
}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void process01(SHPData[] shpDataFeature) {

  // It is created at the start so that the time and memory reported at the end cover the whole
  // run.
  Performance performance = new Performance();

  LandReport report = appMediator.getLandReport();
  report.report(Reportable.REPORT, MENU_NAME + "開始...");
  appMediator.messageToStatusbar(MENU_NAME + "開始...");

  // checkInfoChecked1 gathers end points outside the tile, plus repeated or overlapping points
  // from the network pass. checkInfoConfirm gathers the end points that were moved onto the
  // boundary.
  CheckInfo checkInfoChecked1 =
    new CheckInfo(1000);

  CheckInfo checkInfoConfirm =
    new CheckInfo(1000);
    
  Vector3d vector3dOffset = appMediator.getOffsetVector();
  GeoStateInfo geoStateInfo = new GeoStateInfo(vector3dOffset);
  // Every changed polyline stores its earlier state into this single edit, so the whole run can be
  // undone in one step.
  GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);


  consecutiveConfirm = 0;


  




  consecutiveConfirm = 0;


  process02(shpDataFeature, checkInfoChecked1, checkInfoConfirm, geoStateEdit);


  // This only adds a report line. Whatever was gathered before the cancel is still published
  // below.
  if (measureCanceled) report.report(Reportable.REPORT,
    "処理を途中でキャンセルしました");




  
  // The second list is cleared, and the two lists from this run replace any earlier ones.
  appMediator.setCheckInfoChecked2(null);
  appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
  appMediator.setCheckInfoConfirm(checkInfoConfirm);





  // If any end point was moved, the confirm list is shown. The checked list is shown only when
  // nothing was moved.
  if (checkInfoConfirm.size() > 0) {
    appMediator.popCoordListPanelConfirm();
  } else if (checkInfoChecked1.size() > 0 ) {
    appMediator.popCoordListPanelChecked1();
  }



  



  // The drawing is refreshed because setXY may have changed coordinates.
  appMediator.updateDraw();
  appMediator.draw2D();
  performance.report(report);
  report.report(Reportable.REPORT, MENU_NAME + "終了");
  report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
  appMediator.messageToStatusbar(MENU_NAME + "終了");
  appMediator.showReportLastRow();
  // The edit is closed and registered for undo only if at least one polyline stored its state. A
  // run that moved nothing adds no undo step.
  if (! geoStateEdit.isEmpty()) {
    geoStateEdit.end();
    appMediator.addUndoableEdit(geoStateEdit, false);
  }
}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void process02(SHPData[] shpDataFeature,
              CheckInfo checkInfoChecked1,
              CheckInfo checkInfoConfirm,
              GeoStateEdit geoStateEdit) {




  LandReport report = appMediator.getLandReport();
  // These are progress fields for the monitor. For example, with 3 files, the second one shows "1
  // / 3 name".
  measureCountAll = shpDataFeature.length;

  for (int ii = 0; ii < shpDataFeature.length; ii++) {

    measureCountCurrent = ii;

    measureString0 = ii + " / " + shpDataFeature.length +
                 " " + shpDataFeature[ii].getFileName();

    process03(shpDataFeature[ii], checkInfoChecked1, checkInfoConfirm,
      geoStateEdit);

  }
}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void process03(SHPData shpDataFeature,
              CheckInfo checkInfoChecked1,
              CheckInfo checkInfoConfirm,
              GeoStateEdit geoStateEdit) {

  LandReport report = appMediator.getLandReport();



  // The counters restart for each file, so the numbering of findings starts again from 1 in every
  // file.
  consecutiveChecked = 0;
  consecutiveConfirm = 0;

  Rect2d rect2dFile = shpDataFeature.getFileRect();

  // The tile is located from the centre of the file's bounding box in plane coordinates. For
  // example, minX 100 and maxX 300 give 200.
  double mm00 = (rect2dFile.minX + rect2dFile.maxX) / 2.0;
  double mm01 = (rect2dFile.minY + rect2dFile.maxY) / 2.0;
  
  // The same coordinate system number is used for this lookup and for every point conversion later
  // on.
  int coodinateSystemNumber = ntiCorrectCoordTileDialog.getCoordNumber();



  NTIFromShp1Info nTIFromShp1Info = NTIFromShp1Info.createXY(mm00, mm01,
    coodinateSystemNumber);

  // If no tile can be found for this centre, the file is skipped with a warning and no checks run
  // on it.
  if (nTIFromShp1Info == null) {
    report.report(Reportable.WARNING,
      shpDataFeature.getFileName() +
      "のデータの範囲と平面直角座標系=" + coodinateSystemNumber +
      "から、30行×30秒の範囲が特定できません");


    return;
  }

  

  // The degree rectangle is turned into 10-digit strings and parsed back to doubles. This puts
  // rect2d10 in the same units as the point conversions in processOnTile2 and processConnection0,
  // so the comparisons line up.
  Rect2d rect2dDegree = nTIFromShp1Info.getRect2dDegree();


  String ss00 = NTIUtil.get10FromDegree(rect2dDegree.minX);
  String ss01 = NTIUtil.get10FromDegree(rect2dDegree.minY);
  String ss02 = NTIUtil.get10FromDegree(rect2dDegree.maxX);
  String ss03 = NTIUtil.get10FromDegree(rect2dDegree.maxY);

  Rect2d rect2d10 = new Rect2d(StringUtil.parseDouble(ss00),
                  StringUtil.parseDouble(ss01),
                  StringUtil.parseDouble(ss02),
                  StringUtil.parseDouble(ss03));

  SHPPolyline[] polylineArray = shpDataFeature.getPolylineArray();
  if (polylineArray == null) {
    report.report(Reportable.WARNING,
      shpDataFeature.getFileName() + "にはポリラインがありません");
    return;
  }

  // Up to three passes run independently, in this order. The move pass changes end points with
  // setXY, so the outside-tile pass after it sees the coordinates that were already moved.
  if (ntiCorrectCoordTileDialog.isMoveToBoundary()) {
    processOnTile0(true, polylineArray, rect2d10,
      checkInfoChecked1, checkInfoConfirm, geoStateEdit);
  }

  if (ntiCorrectCoordTileDialog.isCheckOutOfTile()) {
    processOnTile0(false, polylineArray, rect2d10,
      checkInfoChecked1, checkInfoConfirm, geoStateEdit);
  }

  if (ntiCorrectCoordTileDialog.isListupRoadTerminal()) {
    processConnection0(polylineArray, rect2d10,
      checkInfoChecked1, checkInfoConfirm, geoStateEdit);
  }


}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private PointChecker createPointCheckerMisc(
                      SHPPolyline[] polylineArray) {


  LandReport report = appMediator.getLandReport();
  // The bounds and pointAll cover every vertex of every polyline, including polylines the filter
  // below skips. Only two end points per polyline are then added.
  Rect2d rect2dInfo = new Rect2d();
  int pointAll = 0;

  for (int ii = 0; ii < polylineArray.length; ii++) {
    rect2dInfo.expand(polylineArray[ii].getCount(),
      polylineArray[ii].getX(), polylineArray[ii].getY());

    pointAll += polylineArray[ii].getCount();

  }

  PointChecker pointChecker = new PointChecker(
    rect2dInfo, pointAll, POLYGON_PER_TILE);

  for (int ii = 0; ii < polylineArray.length; ii++) {

    int graphicCode = polylineArray[ii].getAttributeInt(STRING図式コード);

    // Polylines with graphic code 1501 or 1601 are left out. Every other code goes on to the
    // end-point step.
    switch (graphicCode) {
      case 1501:
      case 1601:

        continue;

      default:
        break;
    }

    int coordNumber = polylineArray[ii].getCount();
    // A polyline with fewer than 2 points gives no end points, which also keeps index 0 and the
    // last index distinct.
    if (coordNumber < 2) {
      continue;
    }
    
    double[] xx = polylineArray[ii].getX();
    double[] yy = polylineArray[ii].getY();
    double[] zz = polylineArray[ii].getZ();


    // Only the first and last vertex are added. For a 2-point polyline these are indexes 0 and 1.
    pointChecker.addPoint(xx[0], yy[0], zz[0], polylineArray[ii], true);

    int index = coordNumber - 1;

    pointChecker.addPoint(xx[index], yy[index], zz[index],
      polylineArray[ii], true);

  }
  return pointChecker;
}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private PointChecker createPointCheckerVirtual(
                      SHPPolyline[] polylineArray) {


  LandReport report = appMediator.getLandReport();
  // The bounds and count are built over all polylines, just as in createPointCheckerMisc.
  Rect2d rect2dInfo = new Rect2d();
  int pointAll = 0;

  for (int ii = 0; ii < polylineArray.length; ii++) {
    rect2dInfo.expand(polylineArray[ii].getCount(),
      polylineArray[ii].getX(), polylineArray[ii].getY());

    pointAll += polylineArray[ii].getCount();

  }

  PointChecker pointChecker = new PointChecker(
    rect2dInfo, pointAll, POLYGON_PER_TILE);

  for (int ii = 0; ii < polylineArray.length; ii++) {

    int graphicCode = polylineArray[ii].getAttributeInt(STRING図式コード);

    // This filter is the reverse of the one in createPointCheckerMisc: only graphic code 1601 is
    // kept.
    switch (graphicCode) {
      case 1601:
        break;
      default:

        continue;
    }

    int coordNumber = polylineArray[ii].getCount();
    if (coordNumber < 2) {
      continue;
    }
    
    double[] xx = polylineArray[ii].getX();
    double[] yy = polylineArray[ii].getY();
    double[] zz = polylineArray[ii].getZ();


    pointChecker.addPoint(xx[0], yy[0], zz[0], polylineArray[ii], true);

    int index = coordNumber - 1;

    pointChecker.addPoint(xx[index], yy[index], zz[index],
      polylineArray[ii], true);

  }
  return pointChecker;
}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void processOnTile0(boolean isMove,
               SHPPolyline[] polylineArray,
               Rect2d rect2D10,
               CheckInfo checkInfoChecked1,
               CheckInfo checkInfoConfirm,
               GeoStateEdit geoStateEdit) {

  LandReport report = appMediator.getLandReport();


  

  // This is a closed ring of five points: the four corners, then the first corner again. For
  // example, the rectangle (0,0)-(10,10) gives (0,0),(10,0),(10,10),(0,10),(0,0). Z is 0
  // throughout.
  Polyline3d tilePolyline =
    new Polyline3d(5);

  tilePolyline.add(rect2D10.minX, rect2D10.minY, 0.0);

  tilePolyline.add(rect2D10.maxX, rect2D10.minY, 0.0);
  tilePolyline.add(rect2D10.maxX, rect2D10.maxY, 0.0);
  tilePolyline.add(rect2D10.minX, rect2D10.maxY, 0.0);
  tilePolyline.add(rect2D10.minX, rect2D10.minY, 0.0);


  

  // The counters restart for each pass, so the move pass and the outside-tile pass each number
  // their findings from 1.
  consecutiveChecked = 0;
  consecutiveConfirm = 0;

  for (int ii = 0; ii < polylineArray.length; ii++) {
    // Graphic code 1501 is left out of both tile passes.
    if (polylineArray[ii].getAttributeInt(STRING図式コード) == 1501) continue;



    processOnTile1(isMove, polylineArray[ii], tilePolyline,
      checkInfoChecked1, checkInfoConfirm, geoStateEdit);
  }

}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void processOnTile1(boolean isMove,
               SHPPolyline polyline,
               Polyline3d tilePolyline,
               CheckInfo checkInfoChecked1,
               CheckInfo checkInfoConfirm,
               GeoStateEdit geoStateEdit) {


  
  int cCount = polyline.getCount();
  // A polyline with fewer than 2 points is skipped. Otherwise its first and last points are
  // checked one at a time, and pointIndex is passed along so a move changes exactly that vertex.
  if (cCount < 2) return;
  double[] xx = polyline.getX();
  double[] yy = polyline.getY();
  double[] zz = polyline.getZ();



  processOnTile2(isMove, 0, xx[0], yy[0], zz[0], polyline, tilePolyline,
    checkInfoChecked1, checkInfoConfirm, geoStateEdit);

  int index = cCount - 1;

  processOnTile2(isMove, index, xx[index], yy[index], zz[index], polyline,
    tilePolyline,
    checkInfoChecked1, checkInfoConfirm, geoStateEdit);
}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void processOnTile2(boolean isMove,
            int pointIndex,
            double xCoord, double yCoord, double zCoord,
               SHPPolyline polyline,
               Polyline3d tilePolyline,
               CheckInfo checkInfoChecked1,
               CheckInfo checkInfoConfirm,
               GeoStateEdit geoStateEdit) {



  

  int coodinateSystemNumber = ntiCorrectCoordTileDialog.getCoordNumber();



  

  // The results come back through the static fields of BL2XY, so radianL and radianB are read
  // straight after this call. If it fails, only this end point is skipped.
  boolean isSuccess = BL2XY.calcBL(xCoord, yCoord, coodinateSystemNumber);
  if (! isSuccess) {
    Chk.wrt("NITCorrectCoordTileAction::processOnTile2 fail get BL");
    return;
  }

  // Longitude becomes x and latitude becomes y, which matches how rect2d10 was built from the
  // degree rectangle in process03.
  double ld = Math.toDegrees(BL2XY.radianL);



  double bd = Math.toDegrees(BL2XY.radianB);




  String string10Longitude = NTIUtil.get10FromDegree(ld);
  String string10Latitude = NTIUtil.get10FromDegree(bd);

  

  // Going through the 10-digit string puts the point in the same units and rounding as the tile
  // ring.
  ld = StringUtil.parseDouble(string10Longitude);
  bd = StringUtil.parseDouble(string10Latitude);

  // This finds the closest point on the tile ring. The result comes back through the static fields
  // of Geom2d, and distance2 is a squared distance in 10-digit units.
  boolean isNearest = Geom2d.getNearestPoint(ld, bd,
    tilePolyline.size(), tilePolyline.getX(), tilePolyline.getY());

  if (! isNearest) {
    Chk.wrt("NITCorrectCoordTileAction::processOnTile2 fail get near point");
    return;
  }


  double xCoordNear = Geom2d.intersectionX;

  double yCoordNear = Geom2d.intersectionY;

  double distance2 = Geom2d.distance2;

  // A point that lies exactly on the boundary needs no move and is not outside, so both passes
  // stop here.
  if (distance2 == 0.0) return;
  
  if (isMove) {






  
    // The limit is the tolerance plus 0.1, compared in squared form. For example, a tolerance of
    // 0.4 gives dtm 0.5 and a limit of 0.25: a distance of 0.3 gives 0.09 and is moved, while a
    // distance of 0.6 gives 0.36 and is skipped. Points just outside the tile can be moved as
    // well.
    double dtm = 0.1 + ntiCorrectCoordTileDialog.getTolerance();
    if (distance2 > dtm * dtm) return;

  }

  boolean isInside =
    Geom2d.isInsideAngle(ld, bd,
      tilePolyline.size(), tilePolyline.getX(), tilePolyline.getY(),

      false, true);
  
  // In the check pass, points inside the tile stop here. Points outside go on however far away
  // they are.
  if (! isMove) {


    if (isInside) return;
  }



  

  double distance = Math.sqrt(distance2);

  int graphicCode = polyline.getAttributeInt(STRING図式コード);
  String string属性01 = polyline.getAttributeString(STRING属性01);

  // The nearest boundary point is turned into 10-digit long values and then back into plane XY. A
  // null result ends this end point in both passes, with nothing recorded.
  long longX10 = NTIUtil.get10LongFrom10Double(xCoordNear);
  long longY10 = NTIUtil.get10LongFrom10Double(yCoordNear);

  String ss00 = Long.toString(longX10);
  String ss01 = Long.toString(longY10);


  double[] xyArray = NTIUtil.getCoorinateDouble(ss00, ss01,
    false, false, true, coodinateSystemNumber);


  if (xyArray == null) {
    Chk.wrt("NITCorrectCoordTileAction::processOnTile2 null coordXY");
    return;
  }

  
  if (isMove) {










    // The earlier state is stored before setXY so that undo brings back the geometry from before
    // the move. If both ends of a polyline move, its state is stored once for each end.
    polyline.storeState(geoStateEdit.getPreState());

    // Only X and Y of this vertex are replaced. Z stays as it was.
    polyline.setXY(pointIndex, xyArray[0], xyArray[1]);


    consecutiveConfirm++;

    // The entry records whether the start or end point moved, the graphic code, 属性01 when it is
    // not empty, and a note when the point came from outside the tile. The point stored is the
    // original coordinate from before the move.
    checkInfoConfirm.addInfo(consecutiveConfirm,
      polyline.getFileName() + " " +
      "アークの" +
      ( pointIndex == 0 ? "始点" : "終点") +
      "を区画境界線上に移動" +
        
      " 図式コード=" + graphicCode +
      ( (string属性01 != null && string属性01.length() > 0) ?
        " 属性01=" + string属性01 : "" ) +
      (isInside ? "" : " タイルの外側から移動"),
      polyline,
      new Point3d(xCoord, yCoord, zCoord));

    




  } else {
    // The ring's bounding box is the same as rect2D10, since the ring was built from its corners.
    Rect2d rect2d = new Rect2d();
    rect2d.expand(tilePolyline);

    String appendix = "";
    // Each side that is exceeded adds its offset, cut down to an int. For example, ld 5.7 against
    // minX 9.0 gives 3.3, shown as 3. A corner point can exceed two sides at once.
    if (ld < rect2d.minX) {

      appendix += " " + "タイルの西側からのずれ=" + ((int) (rect2d.minX - ld));
    }
    if (bd < rect2d.minY) {
      appendix += " " + "タイルの南側からのずれ=" + ((int) (rect2d.minY - bd));
    }
    if (ld > rect2d.maxX) {
      appendix += " " + "タイルの東側からのずれ=" + ((int) (ld - rect2d.maxX));
    }
    if (bd > rect2d.maxY) {
      appendix += " " + "タイルの北側からのずれ=" + ((int) (bd - rect2d.maxY));
    }

    

    // The entry is recorded only if at least one side was exceeded. Otherwise only a debug line is
    // written.
    if (appendix.length() > 0) {




      consecutiveChecked++;


      checkInfoChecked1.addInfo(consecutiveChecked,
        polyline.getFileName() + " " +
        "アークの" + ( pointIndex == 0 ? "始点" : "終点") +
        "を区画境界線の外側" + appendix +
        " 図式コード=" + graphicCode +
        ( (string属性01 != null && string属性01.length() > 0) ?
          " 属性01=" + string属性01 : "" ),
        polyline,
        new Point3d(xCoord, yCoord, zCoord));
    } else {
      Chk.wrt("NTICorrectCoordTileAction::processOnTile2 empty message");
    }
  }
}
//-------------------------------------------------------------------------
// 
//-------------------------------------------------------------------------
private void processConnection0(SHPPolyline[] polylineArray,
               Rect2d rect2D10,
               CheckInfo checkInfoChecked1,
               CheckInfo checkInfoConfirmAll,
               GeoStateEdit geoStateEdit) {


  LandReport report = appMediator.getLandReport();

  

  int coodinateSystemNumber = ntiCorrectCoordTileDialog.getCoordNumber();

  // This list is reused as the output buffer for every pickLink call.
  ArrayList arrayListLinkPick = new ArrayList();

  NetWork netWork =
    new NetWork(rect2D10, 1000,
      POLYGON_PER_TILE);

  for (int ii = 0; ii < polylineArray.length; ii++) {
  
    int graphicCode = polylineArray[ii].getAttributeInt(STRING図式コード);
    
    int dataType = 0;
    
    
    
    boolean isTarget = false;

    // A polyline is a target if its code is 4101, or if its code is 1601 and its 属性01 read as an
    // int is 41. All other polylines are ignored.
    switch (graphicCode) {
      case 1601:

        dataType = polylineArray[ii].getAttributeInt(STRING属性01);

        if (dataType == 41) {
          isTarget = true;

        }
        break;

      case 4101:

        isTarget = true;
        break;

      default:
        break;
    }


    if (! isTarget) continue;




    int coordNumber = polylineArray[ii].getCount();
    if (coordNumber < 2) continue;

    double[] xx = polylineArray[ii].getX();
    double[] yy = polylineArray[ii].getY();
    double[] zz = polylineArray[ii].getZ();
    
    

    boolean isSuccess = BL2XY.calcBL(xx[0], yy[0],
      coodinateSystemNumber);

    // A failed conversion returns from the whole method, so the rest of the polylines and the
    // terminal-node report are skipped.
    if (! isSuccess) {
      String strError = "NITCorrectCoordTileAction::processConnection0 fail get BL zero";
      ErrorLog.println(strError);
      return;
    }

    double ld = Math.toDegrees(BL2XY.radianL);



    double bd = Math.toDegrees(BL2XY.radianB);


    String string10Longitude = NTIUtil.get10FromDegree(ld);
    String string10Latitude = NTIUtil.get10FromDegree(bd);

    double lng = StringUtil.parseDouble(string10Longitude);
    double lat = StringUtil.parseDouble(string10Latitude);

    // Each vertex is turned into 10-digit lng/lat and compared with the previous vertex. lng and
    // lat always hold the previous vertex in these units.
    for (int jj = 1; jj < coordNumber; jj++) {

      isSuccess = BL2XY.calcBL(xx[jj], yy[jj],
        coodinateSystemNumber);

      if (! isSuccess) {
        String strError = "NITCorrectCoordTileAction::processConnection0 fail get BL jj=" + jj;
        ErrorLog.println(strError);
        return;
      }



      double ld2 = Math.toDegrees(BL2XY.radianL);



      double bd2 = Math.toDegrees(BL2XY.radianB);


      


      String string10Longitude2 = NTIUtil.get10FromDegree(ld2);
      String string10Latitude2 = NTIUtil.get10FromDegree(bd2);

      double lng2 = StringUtil.parseDouble(string10Longitude2);
      double lat2 = StringUtil.parseDouble(string10Latitude2);


      // If two vertices become equal after rounding to 10 digits, this is recorded and no link is
      // added. The previous point still moves forward, so the next segment starts from here.
      if (lng == lng2 && lat == lat2) {





        

        String string属性01 = polylineArray[ii].getAttributeString("属性01");


        consecutiveChecked++;
        checkInfoChecked1.addInfo(consecutiveChecked,
          polylineArray[ii].getFileName() + " " +
          "アークの" + jj +
          "点目と次の点が" +
          "NTIの10桁の座標では同じ座標" +
          " アークの全点数=" + coordNumber +
          " 図式コード=" + graphicCode +
          ((string属性01 != null && string属性01.length() > 0) ?
            " 属性01=" + string属性01 : "") ,
          polylineArray[ii],
          new Point3d(xx[jj], yy[jj], zz[jj]));

        lng = lng2;
        lat = lat2;
        continue;
      }

      // The midpoint of the segment is looked up with radius 0.5 among the links already added.
      // Overlaps are therefore found only against earlier segments, including earlier segments of
      // the same polyline.
      int size00 =
        netWork.pickLink((lng + lng2) / 2.0, (lat + lat2) / 2.0,
        0.5, null, arrayListLinkPick);

      // A possible overlap is recorded, and the link is still added below, so later segments are
      // checked against it too.
      if (size00 > 0) {
        Chk.wrt("NITCorrectCoordTileAction::processConnection0 pick size=" +
          size00 + " ii=" + ii + " jj=" + jj + 
          " coordN=" + coordNumber + " graphicCode=" + graphicCode );






        String string属性01 = polylineArray[ii].getAttributeString("属性01");


        consecutiveChecked++;
        checkInfoChecked1.addInfo(consecutiveChecked,
          polylineArray[ii].getFileName() + " " +
          "アークの" + jj +
          "点目と次の点が" +
          "NTIの10桁の座標では他の地物と重なっているかもしれません" +
          " アークの全点数=" + coordNumber +
          " 図式コード=" + graphicCode +
          ( (string属性01 != null && string属性01.length() > 0) ?
            " 属性01=" + string属性01 : "") ,
          polylineArray[ii],
          new Point3d(xx[jj], yy[jj], zz[jj]));
      
      }

      // The link ends use 10-digit lng/lat, but their Z values come from the original vertices
      // jj-1 and jj.
      netWork.addLink(lng, lat, zz[jj - 1],
        polylineArray[ii],
        lng2, lat2, zz[jj], polylineArray[ii], polylineArray[ii], true);

      lng = lng2;
      lat = lat2;

    }



  }

  // The terminal nodes are counted over the whole network built from all target polylines in this
  // file. Zero is reported as good news, and any other count as a warning.
  NetNode[] netNodeTerminal = netWork.getTerminalNode();

  if (netNodeTerminal == null || netNodeTerminal.length == 0) {

    report.report(Reportable.GOODNEWS,
      polylineArray[0].getFileName() +
      " " +
      "道路縁と仮想線のネットワークの端点の数=" + 0);




  } else {

    report.report(Reportable.WARNING,
      polylineArray[0].getFileName() +
      " " +
      "道路縁と仮想線のネットワークの端点の数=" + netNodeTerminal.length);



    // Branch nodes are only written to the debug output. They are not added to any list.
    NetNode[] netNodeBranch = netWork.getBranchNode();

    if (netNodeBranch != null) {
      Chk.wrt("NITCorrectCoordTileAction::processConnection0 netNodeBranch.length=" + netNodeBranch.length);
    }
  }
}
  /**
   * This is the running number for entries in the confirm list. It restarts for each file and for
   * each tile pass.
   */
  private int consecutiveConfirm;
  private AppMediator appMediator;






  /**
   * Created on first use and kept between runs. The worker thread reads its coordinate number,
   * tolerance and pass switches while processing.
   */
  private NTICorrectCoordTileDialog ntiCorrectCoordTileDialog;



  private ArrayList arrayListPolyline3d = new ArrayList(10);
  /**
   * This is the running number for entries in the checked list. Within one file, the connection
   * pass carries on from the numbering left by the outside-tile pass.
   */
  private int consecutiveChecked;
}
