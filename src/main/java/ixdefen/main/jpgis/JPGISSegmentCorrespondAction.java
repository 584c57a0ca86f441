/*
 * Checks each segment between consecutive distinct vertices of target JPGIS-XML curves for a
 * reference curve segment lying near both of its end points. It reports segments with no such
 * match, and matched segments whose end points are offset. actionPerformed takes settings from a
 * dialog and starts a worker thread. process0 through process6 then narrow the work from loading
 * data down to judging one segment, and selectSegment picks the best reference segment. Results
 * collect in CheckInfo lists handed to the mediator, while the inherited measure fields carry
 * progress and cancellation between the worker thread and the progress monitor.
 */
package ixdefen.main.jpgis;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Segment3p;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * Checks whether the segments of target JPGIS-XML data coincide with segments of reference JPGIS-XML data.
 */
public class JPGISSegmentCorrespondAction extends MeasurableAction {
  /** Menu name */
  private static final String MENU_NAME = "JPGIS-XML \u7dda\u5206\u4e00\u81f4";
  /** Points per tile of the reference segment index */
  private static final int POINT_PER_TILE = 20;
  /** Mediator */
  private AppMediator appMediator;
  /** Settings dialog */
  private JPGISSegmentCorrespondDialog jpgisSegmentCorrespondDialog;
  //
  private int   consecutive;
  private int   consecutiveConfirm;
  private Point3d point3dWork = new Point3d();
  private ArrayList arrayListWork = new ArrayList(100);

  /**
   * Constructor
   */
  public JPGISSegmentCorrespondAction(AppMediator appMediator) {
    super(MENU_NAME + "...");
    // The mediator supplies the frame, report, loaded data and result panels used by every later
    // step.
    this.appMediator = appMediator;
  }

  /**
   * Shows the settings dialog and starts the check.
   */
  public void actionPerformed(ActionEvent e) {
    // Called first so the inherited measure state is set up fresh before each new run.
    super.measureInitialize();
    //
    LandFrame landFrame = appMediator.getLandFrame();
    //
    if (jpgisSegmentCorrespondDialog == null) {
      // The dialog is built once and kept; later runs only call initialize, so packing and
      // centering on the frame happen only the first time.
      jpgisSegmentCorrespondDialog = new JPGISSegmentCorrespondDialog(MENU_NAME, appMediator);
      jpgisSegmentCorrespondDialog.initialize();
      jpgisSegmentCorrespondDialog.pack();
      jpgisSegmentCorrespondDialog.setLocationToCenter(landFrame);
    } else {
      jpgisSegmentCorrespondDialog.initialize();
    }
    // isOK is read after show returns, so the check starts only when the user has confirmed the
    // settings.
    jpgisSegmentCorrespondDialog.show();
    //
    if (!(jpgisSegmentCorrespondDialog.isOK())) return;
    //
    appMediator.popReportPanel();
    // clear the status bar
    appMediator.messageToStatusbar(null);
    //
    this.spawn();
  }

  /**
   * Runs the check on a separate thread.
   */
  private void spawn() {
    // The check runs on its own thread, so actionPerformed returns at once and the frame can keep
    // showing the progress monitor.
    Runnable runnable = new Runnable() {
      public void run() { process0(); }
    };
    Thread thread = new Thread(runnable);
    thread.start();
  }

  /**
   * Runs the check with a wait cursor and a progress monitor.
   */
  private void process0() {
    LandFrame landFrame = appMediator.getLandFrame();
    // remember the cursor
    Cursor cursorPrevious = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    //
    try {
      // start the progress monitor
      MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
      // The monitor is built with this action, whose inherited measure fields the later steps
      // update with the current file name and curve counts.
      monitorMulti.spawn(appMediator.getLandFrame());
      //
      this.process1();
    } catch (OutOfMemoryError ex) {
      // A collection is requested before the warning and dialog are built, so they have memory to
      // work with.
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "\u30e1\u30e2\u30ea\u4e0d\u8db3\u306e\u305f\u3081" + MENU_NAME + "\u304c\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f");
      landReport.report(Reportable.SEPARATOR, null);
      //
      appMediator.showWarningDialog("\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f");
    } finally {
      // restore the cursor
      landFrame.setCursor(cursorPrevious);
      // Set in finally, so it becomes true after a normal run, after the memory error, and when
      // any other exception leaves process1.
      measureProcessDone = true;
    }
  }

  /**
   * Runs the check and reports the results.
   */
  private void process1() {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    //
    landReport.report(Reportable.REPORT, MENU_NAME + "\u958b\u59cb...");
    appMediator.messageToStatusbar(MENU_NAME + "\u958b\u59cb...");
    //
    final int CAPACITY = 1000;
    // Receives all target results from process2 down to process4; the capacity is only an initial
    // size.
    CheckInfo checkInfoTar = new CheckInfo(CAPACITY);
    //
    this.process2(checkInfoTar);
    //
    if (measureCanceled) {
      // A cancelled run still goes on to publish and draw whatever was collected before
      // cancelling.
      landReport.report(Reportable.WARNING, "\u51e6\u7406\u304c\u9014\u4e2d\u3067\u30ad\u30e3\u30f3\u30bb\u30eb\u3055\u308c\u307e\u3057\u305f");
    }
    // add the entries already confirmed as OK
    CheckInfo checkInfoRef = new CheckInfo(CAPACITY);
    // The OK-list CSV chosen in the dialog is applied against the target results, filling
    // checkInfoRef as a second result list.
    CheckedReadAction.appendStatusOK(checkInfoTar, jpgisSegmentCorrespondDialog.getOkListCsv(), checkInfoRef, appMediator);
    //
    appMediator.setCheckInfoChecked2(checkInfoRef);
    appMediator.setCheckInfoChecked1(checkInfoTar, MENU_NAME);
    // The coordinate list panel is brought forward only when at least one entry was recorded.
    if (checkInfoTar.size() > 0) appMediator.popCoordListPanelChecked1();
    //
    appMediator.updateDraw();
    appMediator.draw2D();
    //
    performance.report(landReport);
    landReport.report(Reportable.REPORT, MENU_NAME + "\u7d42\u4e86");
    // The closing separator carries the memory information from the Performance object.
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(MENU_NAME + "\u7d42\u4e86");
    appMediator.showReportLastRow();
  }

  /**
   * Collects the target and reference data, reading them from the folder if they are not opened.
   */
  private void process2(CheckInfo checkInfo) {
    appMediator.getLandReport();
    //
    String nameTar[] = jpgisSegmentCorrespondDialog.getTarget();
    String nameRef[] = jpgisSegmentCorrespondDialog.getRefer();
    // Both selections must be non-empty; otherwise the problem is only logged and nothing is
    // checked.
    if (nameTar == null || nameTar.length == 0) {
      ErrorLog.println("JPGISSegmentCorrespondAction::process2 null nameTar"); return;
    }
    if (nameRef == null || nameRef.length == 0) {
      ErrorLog.println("JPGISSegmentCorrespondAction::process2 null nameRef"); return;
    }
    ArrayList arrayListTar = new ArrayList(nameTar.length);
    ArrayList arrayListRef = new ArrayList(nameRef.length);
    //
    if (!(jpgisSegmentCorrespondDialog.isFileOpened())) { // read from the folder
      File folder = new File(jpgisSegmentCorrespondDialog.getFolderName());
      if (!(folder.exists())) {
        appMediator.showWarningDialog(MENU_NAME, "\u30d5\u30a9\u30eb\u30c0[" + folder.getAbsolutePath() + "]\u304c\u3042\u308a\u307e\u305b\u3093");
        return;
      }
      if (!(folder.isDirectory())) {
        appMediator.showWarningDialog(MENU_NAME, "[" + folder.getAbsolutePath() + "]\u306f\u30d5\u30a9\u30eb\u30c0\u3067\u306f\u3042\u308a\u307e\u305b\u3093");
        return;
      }
      // listFiles returns null when the folder cannot be listed, so null is treated like an empty
      // folder.
      File list[] = folder.listFiles();
      if (list == null || list.length == 0) {
        appMediator.showWarningDialog(MENU_NAME, "\u30d5\u30a9\u30eb\u30c0[" + folder.getAbsolutePath() + "]\u306b\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
        return;
      }
      ArrayList listTar = new ArrayList(list.length);
      ArrayList listRef = new ArrayList(list.length);
      // pick the selected files
      for (int i = 0; i < list.length; ++i) {
        // Names are matched exactly; a file named in both selections lands in both lists, and the
        // break adds each file at most once per list.
        for (int j = 0; j < nameTar.length; ++j) {
          if (list[i].getName().compareTo(nameTar[j]) == 0) {
            listTar.add(list[i]); break;
          }
        }
        for (int j = 0; j < nameRef.length; ++j) {
          if (list[i].getName().compareTo(nameRef[j]) == 0) {
            listRef.add(list[i]); break;
          }
        }
      }
      int sizeTar = listTar.size();
      int sizeRef = listRef.size();
      if (sizeTar == 0 || sizeRef == 0) {
        appMediator.showWarningDialog(MENU_NAME, "\u30d5\u30a9\u30eb\u30c0[" + folder.getAbsolutePath() + "]\u306bJPGIS-XML\u30d5\u30a1\u30a4\u30eb\u304c\u3042\u308a\u307e\u305b\u3093");
        return;
      }
      // Every file is read with the same transform flag and coordinate number from the dialog,
      // plus the geoSah names and abort flags fixed here.
      boolean transform    = jpgisSegmentCorrespondDialog.isTransform();
      int     coordinateNo = jpgisSegmentCorrespondDialog.getCoordNumber();
      String geoSah[] = {"\u6a19\u9ad8\u5024", "alti"};
      boolean fatalAbortBeforeUnuse = false;
      boolean fatalAbortAfterUnuse  = false;
      boolean noCheckUnuse = true;
      //
      for (int i = 0; i < sizeTar; ++i) {
        File file = (File)listTar.get(i);
        // Progress text gives the file position, such as 2/5 for the second of five target files,
        // followed by the full path.
        measureString0 = "\u5bfe\u8c61 " + (i + 1) + "/" + (sizeTar) + " " + file.getAbsolutePath();
        JPGISData jpgisData = JPGISReadAction.process4(file, null, null, transform, coordinateNo, geoSah,
                          noCheckUnuse, fatalAbortBeforeUnuse, fatalAbortAfterUnuse, appMediator);
        // A file that fails to read yields null and is dropped, so the lists can end up shorter
        // than the selection.
        if (jpgisData != null) arrayListTar.add(jpgisData);
      }
      //
      for (int i = 0; i < sizeRef; ++i) {
        File file = (File)listRef.get(i);
        measureString0 = "\u53c2\u7167 " + (i + 1) + "/" + (sizeRef) + " " + file.getAbsolutePath();
        JPGISData jpgisData = JPGISReadAction.process4(file, null, null, transform, coordinateNo, geoSah,
                          noCheckUnuse, fatalAbortBeforeUnuse, fatalAbortAfterUnuse, appMediator);
        if (jpgisData != null) arrayListRef.add(jpgisData);
      }
    } else { // use the opened data
      // Opened-data mode uses data already loaded in the mediator, matched by getFileName instead
      // of by files on disk.
      JPGISData jpgisData[] = appMediator.getJpgisDataArray();
      if (jpgisData == null) {
        appMediator.showWarningDialog(MENU_NAME, "JPGIS-XML\u30d5\u30a1\u30a4\u30eb\u304c\u30ea\u30fc\u30c9\u3055\u308c\u3066\u3044\u307e\u305b\u3093");
        return;
      }
      // pick the selected data
      for (int i = 0; i < jpgisData.length; ++i) {
        for (int j = 0; j < nameTar.length; ++j) {
          if (jpgisData[i].getFileName().compareTo(nameTar[j]) == 0) {
            arrayListTar.add(jpgisData[i]); break;
          }
        }
        for (int j = 0; j < nameRef.length; ++j) {
          if (jpgisData[i].getFileName().compareTo(nameRef[j]) == 0) {
            arrayListRef.add(jpgisData[i]); break;
          }
        }
      }
    }
    //
    int sizeTar = arrayListTar.size();
    int sizeRef = arrayListRef.size();
    if (sizeTar == 0 || sizeRef == 0) {
      ErrorLog.println("JPGISSegmentCorrespondAction::process2 zero sizeData"); return;
    }
    // keep only data that has curves
    ArrayList arrayListTarPon = new ArrayList(sizeTar);
    ArrayList arrayListRefPon = new ArrayList(sizeRef);
    //
    for (int i = 0; i < sizeTar; ++i) {
      JPGISData jpgisData = (JPGISData)arrayListTar.get(i);
      if (jpgisData.hasJpgisCurve()) arrayListTarPon.add(jpgisData);
    }
    for (int i = 0; i < sizeRef; ++i) {
      JPGISData jpgisData = (JPGISData)arrayListRef.get(i);
      if (jpgisData.hasJpgisCurve()) arrayListRefPon.add(jpgisData);
    }
    sizeTar = arrayListTarPon.size();
    sizeRef = arrayListRefPon.size();
    if (sizeTar == 0) {
      appMediator.showWarningDialog(MENU_NAME, "\u5bfe\u8c61\u306eJPGIS-XML\u30c7\u30fc\u30bf\u306b\u30dd\u30ea\u30b4\u30f3\u30fb\u30dd\u30ea\u30e9\u30a4\u30f3JPGIS-XML\u304c\u542b\u307e\u308c\u3066\u3044\u307e\u305b\u3093");
      return;
    }
    if (sizeRef == 0) {
      appMediator.showWarningDialog(MENU_NAME, "\u53c2\u7167\u306eJPGIS-XML\u30c7\u30fc\u30bf\u306b\u30dd\u30ea\u30b4\u30f3\u30fb\u30dd\u30ea\u30e9\u30a4\u30f3JPGIS-XML\u304c\u542b\u307e\u308c\u3066\u3044\u307e\u305b\u3093");
      return;
    }
    // Copied into arrays, which is the form process3 and process4 take.
    JPGISData jpgisDataTarPon[] = new JPGISData[sizeTar];
    JPGISData jpgisDataRefPon[] = new JPGISData[sizeRef];
    //
    for (int i = 0; i < sizeTar; ++i) jpgisDataTarPon[i] = (JPGISData)arrayListTarPon.get(i);
    for (int i = 0; i < sizeRef; ++i) jpgisDataRefPon[i] = (JPGISData)arrayListRefPon.get(i);
    //
    this.process3(jpgisDataTarPon, jpgisDataRefPon, checkInfo);
  }

  /**
   * Reads the dialog settings and runs the check.
   */
  private void process3(JPGISData jpgisDataTar[], JPGISData jpgisDataRef[], CheckInfo checkInfo) {
    // Dialog lengths are in millimetres; dividing by 1000 gives metres to match coordinate
    // distances, e.g. 500 mm becomes 0.5 m.
    double lengthMinMeter = jpgisSegmentCorrespondDialog.getLengthMinMiliMeter() / 1000d;
    double lengthMaxMeter = jpgisSegmentCorrespondDialog.getLengthMaxMiliMeter() / 1000d;
    boolean listupMismatch = jpgisSegmentCorrespondDialog.isListupMismatch();
    boolean listupMatch    = jpgisSegmentCorrespondDialog.isListupMatch();
    // attach is true only when opened data is used; then each result entry carries its curve
    // object, and in folder mode it carries null.
    boolean attach         = jpgisSegmentCorrespondDialog.isFileOpened();
    //
    this.process4(jpgisDataTar, jpgisDataRef, lengthMinMeter, lengthMaxMeter, listupMismatch, listupMatch, attach, checkInfo);
  }

  /**
   * Indexes the reference segments and checks every target data against them.
   */
  private void process4(JPGISData jpgisDataTar[], JPGISData jpgisDataRef[], double lengthMinMeter, double lengthMaxMeter,
                        boolean listupMismatch, boolean listupMatch, boolean attach, CheckInfo checkInfo) {
    LandReport landReport = appMediator.getLandReport();
    //
    Rect2d rect = new Rect2d();
    // The union of the reference bounding boxes and the total reference vertex count size the tile
    // index built below.
    int countPoint = 0;
    for (int i = 0; i < jpgisDataRef.length; ++i) {
      rect.expand(jpgisDataRef[i].getBoundingBox());
      countPoint += jpgisDataRef[i].getVertexCount();
    }
    // With no reference vertices there is nothing to index, so the check stops with a warning.
    if (countPoint < 1) {
      landReport.report(Reportable.WARNING, "\u53c2\u7167\u306e\u8981\u7d20\u306e\u70b9\u6570\u304c" + (countPoint) + "\u306a\u306e\u3067\u3001\u30c1\u30a7\u30c3\u30af\u3059\u308b\u3053\u3068\u304c\u3067\u304d\u307e\u305b\u3093");
      landReport.report(Reportable.SEPARATOR, null);
      return;
    }
    // register the reference segments in tiles
    CheckSegmentTile checkTile = new CheckSegmentTile(rect, countPoint, POINT_PER_TILE);
    for (int i = 0; i < jpgisDataRef.length; ++i) {
      JPGISCurve jpgisCurveRef[] = jpgisDataRef[i].getCurveArray();
      if (jpgisCurveRef != null) {
        for (int j = 0; j < jpgisCurveRef.length; ++j) {
          checkTile.addPolyline(jpgisCurveRef[j].size(), jpgisCurveRef[j].getX(), jpgisCurveRef[j].getY(), jpgisCurveRef[j].getZ(), jpgisCurveRef[j]);
        }
      }
    }
    //
    final int CAPACITY = 10000;
    // Unmatched segments go to their own list, so its size can be reported and it can be appended
    // after the offset listing.
    CheckInfo checkInfoCorrespond = new CheckInfo(CAPACITY);
    // Collects DataSet entries with nonzero end point offsets from all target data.
    ArrayList arrayListData = new ArrayList(1000);
    //
    for (int i = 0; i < jpgisDataTar.length; ++i) {
      // On cancel this returns before the listing and the merge, so checkInfo gets nothing from
      // this method.
      this.process5(jpgisDataTar[i], checkTile, lengthMinMeter, lengthMaxMeter, listupMismatch, attach, arrayListData, checkInfoCorrespond);
      //
      if (measureCanceled) return;
    }
    //
    if (listupMismatch) landReport.report(Reportable.REPORT, " \u4e00\u81f4\u3059\u308b\u7dda\u5206\u304c\u306a\u3044\u7dda\u5206\u306e\u6570=" + checkInfoCorrespond.size());
    //
    Object dataSet[] = (arrayListData.size() > 0) ? arrayListData.toArray() : null;
    // Arrays.sort uses DataSet.compareTo, so entries are listed from the smallest shorter offset
    // upward, with ties ordered by the longer offset.
    if (dataSet != null) Arrays.sort(dataSet);
    //
    if (listupMatch) {
      // list the segments that lie slightly apart
      consecutive = 0;
      if (dataSet != null) {
        for (int i = 0; i < dataSet.length; ++i) {
          DataSet data = (DataSet)dataSet[i];
          // A pair is listed only if its larger offset reaches lengthMinMeter; with 0.001 m,
          // offsets of 0.5 and 0.8 mm are skipped, while 0.5 and 1.2 mm are listed.
          if (data.distMax < lengthMinMeter) continue;
          double  lengthX  = data.tarTermX - data.tarInitX;
          double  lengthY  = data.tarTermY - data.tarInitY;
          // The marker sits at the midpoint of the target segment.
          Point3d point3d = new Point3d((data.tarInitX + data.tarTermX) / 2d, (data.tarInitY + data.tarTermY) / 2d, -999d);
          // consecutive is post-incremented, so hide sees the count before this entry and addInfo
          // gets a number starting at 1.
          boolean hide = AppOpt.hide(consecutive++);
          // The segment length is in metres, and the offsets are multiplied by 1000 to show
          // millimetres; when hide is true, no point is attached.
          checkInfo.addInfo(consecutive, (data.jpgisCurveTar.getFileName() + " \u308f\u305a\u304b\u306b\u96e2\u308c\u3066\u3044\u308b\u7dda\u5206 " + data.jpgisCurveTar.getRepresentName() + " \u7dda\u5206\u306e\u9577\u3055=" + Math.sqrt(lengthX * lengthX + lengthY * lengthY) +
                          " \u70b9\u9593\u306e\u6700\u77ed\u8ddd\u96e2=" + data.distMin * 1000d + "mm \u70b9\u9593\u306e\u6700\u9577\u8ddd\u96e2=" + data.distMax * 1000d + "mm \u53c2\u7167=" + data.jpgisCurveRef.getFileName() + " " + Fmt.getCoord(point3d, hide)),
                          attach ? data.jpgisCurveTar : null, hide ? null : point3d);
        }
      }
      // Since consecutive was reset before this loop, the count equals the number of entries just
      // listed.
      landReport.report(Reportable.REPORT, " \u308f\u305a\u304b\u306b\u96e2\u308c\u3066\u3044\u308b\u7dda\u5206\u306e\u6570=" + consecutive);
    }
    // add the segments without a match
    checkInfo.merge(checkInfoCorrespond);
  }

  /**
   * Checks every curve of one target data.
   */
  private void process5(JPGISData jpgisDataTar, CheckSegmentTile checkTile, double lengthMinMeter, double lengthMaxMeter,
                        boolean listupMismatch, boolean attach, ArrayList arrayListData, CheckInfo checkInfoCorrespond) {
    appMediator.getLandReport();
    //
    JPGISCurve jpgisCurve[] = jpgisDataTar.getCurveArray();
    // Data without a curve array contributes nothing.
    if (jpgisCurve == null) return;
    //
    ArrayList arrayListPrevious  = new ArrayList(100);
    ArrayList arrayListEnd       = new ArrayList(100);
    ArrayList arrayListPolyline  = new ArrayList(100);
    // The counter restarts for each target data, so mismatch numbering starts again for each file.
    consecutive = 0;
    //
    measureString0 = jpgisDataTar.getFileName();
    // The count of curves and the current index drive the progress display for this file.
    measureCountAll = jpgisCurve.length;
    //
    for (int i = 0; i < jpgisCurve.length; ++i) {
      measureCountCurrent = i;
      //
      this.process6(jpgisCurve[i], lengthMinMeter, lengthMaxMeter, listupMismatch, checkTile, attach, arrayListData, checkInfoCorrespond,
                    arrayListPrevious, arrayListEnd, arrayListPolyline);
      //
      if (measureCanceled) return;
    }
  }

  /**
   * Looks for a matching reference segment for each segment of the curve.
   */
  private void process6(JPGISCurve jpgisCurve, double lengthMinMeter, double lengthMaxMeter,
                        boolean listupMismatch, CheckSegmentTile checkTile, boolean attach, ArrayList arrayListData, CheckInfo checkInfoCorrespond,
                        ArrayList arrayListPrevious, ArrayList arrayListEnd, ArrayList arrayListPolyline) {
    final int sizeCurve = jpgisCurve.size();
    // A curve with fewer than two points has no segment.
    if (sizeCurve <= 1) return;
    //
    double coordX[] = jpgisCurve.getX();
    double coordY[] = jpgisCurve.getY();
    double coordZ[] = jpgisCurve.getZ();
    //
    int idPrevious = 0;
    // The start point is queried once before the loop; after that, each end point's candidates are
    // copied forward, so each vertex is queried once.
    int idEnd      = checkTile.pickPoint(coordX[idPrevious], coordY[idPrevious], lengthMaxMeter, arrayListPrevious);
    //
    for (int i = 1; i < sizeCurve; ++i) {
      // A zero-length step is skipped without a query; idEnd and the candidate list stay those of
      // the equal previous point.
      if (coordX[idPrevious] == coordX[i] && coordY[idPrevious] == coordY[i]) {
        ++idPrevious; continue;
      }
      //
      int idEndIni   = idEnd;
      idEnd = checkTile.pickPoint(coordX[i], coordY[i], lengthMaxMeter, arrayListEnd);
      //
      DataSet dataSet = null;
      // selectSegment is tried only when pickPoint returned a positive value for both end points;
      // otherwise the segment counts as unmatched.
      if (idEndIni > 0 && idEnd > 0) {
        dataSet = this.selectSegment(coordX[idPrevious], coordY[idPrevious], coordX[i], coordY[i], arrayListPrevious, arrayListEnd,
                                     jpgisCurve, arrayListPolyline);
      }
      //
      if (dataSet == null) { // no matching segment
        // Unmatched segments are recorded only when listupMismatch is set; otherwise they pass
        // silently.
        if (listupMismatch) {
          double  lengthX  = coordX[i] - coordX[idPrevious];
          double  lengthY  = coordY[i] - coordY[idPrevious];
          // The marker is the X/Y midpoint, with calcElevation called with 0.5 to match.
          Point3d point3d = new Point3d((coordX[idPrevious] + coordX[i]) / 2d, (coordY[idPrevious] + coordY[i]) / 2d,
                                        Geom3d.calcElevation(coordZ[idPrevious], coordZ[i], 0.5d));
          boolean hide = AppOpt.hide(consecutive++);
          // The segment number is i, the index of the end vertex, so the first segment is numbered
          // 1.
          checkInfoCorrespond.addInfo(consecutive, (jpgisCurve.getFileName() + " \u4e00\u81f4\u3059\u308b\u7dda\u5206\u304c\u306a\u3044 " + jpgisCurve.getRepresentName() +
                                      " \u7dda\u5206\u756a\u53f7=" + i + " \u7dda\u5206\u306e\u9577\u3055=" + Math.sqrt(lengthX * lengthX + lengthY * lengthY) + "m " + Fmt.getCoord(point3d, hide)),
                               attach ? jpgisCurve : null, hide ? null : point3d);
        }
      } else {
        // A match with both end point distances exactly zero is an exact coincidence and is not
        // kept; only offset matches reach the listing in process4.
        if (dataSet.distMin != 0d || dataSet.distMax != 0d) {
           arrayListData.add(dataSet);
        }
      }
      // the end point's candidates become the next start point's candidates
      arrayListPrevious.clear();
      // The next segment starts at this end point, so its candidates become the start candidates
      // without another query.
      arrayListPrevious.addAll(arrayListEnd);
      //
      ++idPrevious;
    }
  }

  /**
   * Selects the reference segment near both end points whose end points are closest.
   */
  private DataSet selectSegment(double previousX, double previousY, double endX, double endY,
                                ArrayList arrayListPrevious, ArrayList arrayListEnd, JPGISCurve jpgisCurveTar, ArrayList arrayListPolyline) {
    int sizePrevious = arrayListPrevious.size();
    int sizeEnd      = arrayListEnd.size();
    // Without candidates on both sides, no reference segment can be near both end points.
    if (sizePrevious == 0 || sizeEnd == 0) return null;
    //
    arrayListPolyline.clear();
    //
    for (int i = 0; i < sizePrevious; ++i) {
      Object previous = arrayListPrevious.get(i);
      // contains uses equals, so only candidates present in both lists survive as segments near
      // both target end points.
      if (arrayListEnd.contains(previous)) arrayListPolyline.add(previous);
    }
    //
    int size = arrayListPolyline.size();
    if (size == 0) return null;
    //
    double  distMin  = Double.POSITIVE_INFINITY;
    Segment3p poly     = null;
    DataSet   dataSet  = null;
    //
    for (int i = 0; i < size; ++i) {
      poly = (Segment3p)arrayListPolyline.get(i);
      boolean previousInit = poly.isNearToInit(previousX, previousY);
      boolean endInit      = poly.isNearToInit(endX, endY);
      // exactly one end point must be near the segment's start point
      if (!previousInit && !endInit) continue;
      // Exactly one target end point must be near the candidate's start point: neither or both
      // gives no orientation, so the candidate is skipped. Reversed reference direction is
      // accepted.
      if (previousInit &&  endInit) continue;
      //
      Point3d test1 = previousInit ? poly.getInit() : poly.getTerm();
      Point3d test2 = endInit      ? poly.getInit() : poly.getTerm();
      double  dx1  = test1.x - previousX;
      double  dy1  = test1.y - previousY;
      double  dx2  = test2.x - endX;
      double  dy2  = test2.y - endY;
      double  distSq1a = dx1 * dx1 + dy1 * dy1;
      double  distSq1b = dx2 * dx2 + dy2 * dy2;
      // Example: offsets of 3 mm and 4 mm give 9e-6 + 16e-6 = 2.5e-5 as the sum, distMin 0.003 and
      // distMax 0.004.
      double  dist = distSq1a + distSq1b;
      if (dist < distMin) {
        // The reference coordinates are stored in target order, so refInit pairs with the target
        // start even when the reference runs the other way.
        dataSet = new DataSet(previousX, previousY, endX, endY, test1.x, test1.y, test2.x, test2.y,
                              (distSq1a <= distSq1b) ? Math.sqrt(distSq1a) : Math.sqrt(distSq1b),
                              (distSq1a >= distSq1b) ? Math.sqrt(distSq1a) : Math.sqrt(distSq1b),
                              jpgisCurveTar, (JPGISCurve)poly.getSource());
        distMin = dist;
      }
    }
    //
    return dataSet;
  }

  /**
   * A target segment paired with its matching reference segment.
   */
  private class DataSet implements Comparable {
    /** Target start X */
    double tarInitX;
    /** Target start Y */
    double tarInitY;
    /** Target end X */
    double tarTermX;
    /** Target end Y */
    double tarTermY;
    /** Reference start X */
    double refInitX;
    /** Reference start Y */
    double refInitY;
    /** Reference end X */
    double refTermX;
    /** Reference end Y */
    double refTermY;
    /** Shorter distance between corresponding end points [m] */
    double distMin;
    /** Longer distance between corresponding end points [m] */
    double distMax;
    /** Target curve */
    JPGISCurve jpgisCurveTar;
    /** Reference curve */
    JPGISCurve jpgisCurveRef;

    /**
     * Constructor
     */
    DataSet(double tarInitX, double tarInitY, double tarTermX, double tarTermY,
            double refInitX, double refInitY, double refTermX, double refTermY,
            double distMin, double distMax, JPGISCurve jpgisCurveTar, JPGISCurve jpgisCurveRef) {
      this.tarInitX = tarInitX;
      this.tarInitY = tarInitY;
      this.tarTermX = tarTermX;
      this.tarTermY = tarTermY;
      this.refInitX = refInitX;
      this.refInitY = refInitY;
      this.refTermX = refTermX;
      this.refTermY = refTermY;
      //
      this.distMin  = distMin;
      this.distMax  = distMax;
      this.jpgisCurveTar = jpgisCurveTar;
      this.jpgisCurveRef = jpgisCurveRef;
    }

    /**
     * Orders by the shorter distance, then by the longer distance.
     */
    public int compareTo(Object o) {
      // Only DataSet entries are sorted. Arrays.sort on objects is stable, so entries that compare
      // equal on both distances keep the order they were collected in.
      DataSet dataSet = (DataSet)o;
      //
      if      (this.distMin < dataSet.distMin) return -1;
      else if (this.distMin > dataSet.distMin) return  1;
      //
      if      (this.distMax < dataSet.distMax) return -1;
      else if (this.distMax > dataSet.distMax) return  1;
      //
      return 0;
    }
  }
}
