/*
 * Runs a shapefile inspection in the background after a dialog is confirmed. The input is either
 * the named files read from a chosen folder or matching data already loaded in the mediator. The
 * run can compare each file's shape type with a fixed table keyed by file body name. It can also
 * report polyline terminal nodes that lie on segments of the border-line file. Control passes from
 * actionPerformed through spawn and process0 into process1 and process2, which calls the two
 * checks. Progress text, counts and cancellation pass through fields inherited from
 * MeasurableAction.
 */
package ixdefen.main.shp;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Checks the shape files of the Kyoto prefectural road ledger attached maps.
 * */
public class SHPKyotoRoadCheckAction extends MeasurableAction
{
  /**
   * Supplies the frame, the report, the loaded shape data and the panels that receive the results.
   */
  private AppMediator appMediator;

  /**
   * Created on the first invocation and kept afterwards; initialize runs on every invocation so
   * each showing starts from a reset dialog.
   */
  private SHPKyotoRoadCheckDialog shpKyotoRoadCheckDialog;

  public SHPKyotoRoadCheckAction(AppMediator appMediator)
  {
    // The menu label is the fixed check name plus an ellipsis, signalling that a dialog follows.
    super(MENU_NAME + "...");
    this.appMediator = appMediator;
  }

  public void actionPerformed(ActionEvent event)
  {
    // Runs before the dialog, so a canceled dialog still leaves the inherited progress state
    // freshly initialized.
    super.measureInitialize();

    LandFrame landFrame = appMediator.getLandFrame();

    if (shpKyotoRoadCheckDialog == null)
    {
      // On first use the dialog is built, packed and centred on the main frame; later uses only
      // re-initialize it and keep its position.
      shpKyotoRoadCheckDialog = new SHPKyotoRoadCheckDialog(MENU_NAME, appMediator);
      shpKyotoRoadCheckDialog.initialize();
      shpKyotoRoadCheckDialog.pack();
      shpKyotoRoadCheckDialog.setLocationToCenter(landFrame);
    }
    else
    {
      shpKyotoRoadCheckDialog.initialize();
    }

    shpKyotoRoadCheckDialog.show();
    // A dialog that is not confirmed ends here, with no report output and no worker thread.
    if (!shpKyotoRoadCheckDialog.isOK()) { return; }

    appMediator.popReportPanel();
    appMediator.messageToStatusbar(null);

    // The report panel is raised and the status bar cleared before the work starts.
    spawn();
  }

  private void spawn()
  {
    // The check runs on its own thread so the caller's event thread returns at once; the dialog's
    // values are read later from that thread.
    Runnable runnable = new Runnable()
    {
      public void run() {process0();}
    };
    new Thread(runnable).start();
  }

  private void process0()
  {
    LandFrame landFrame = appMediator.getLandFrame();

    /**keep the cursor to restore it afterwards**/
    Cursor cursor = landFrame.getCursor();

    // The wait cursor stays in place until the finally block puts back the cursor saved above.
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try
    {
      /**progress monitor**/
      MonitorMulti monitorMulti
        = new MonitorMulti(this, MENU_NAME);
      // The monitor is started before process1, so progress text set during the run has a display.
      monitorMulti.spawn(appMediator.getLandFrame());

      process1();
    }
    catch (OutOfMemoryError outOfMemoryError)
    {
      // Only OutOfMemoryError is handled: it is logged, garbage collection is requested, and a
      // warning goes to the report and a dialog. Other throwables leave the thread, but the
      // finally block still runs.
      outOfMemoryError.printStackTrace();
      System.gc();

      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING,
        "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    }
    finally
    {
    landFrame.setCursor(cursor);

    // Set on every exit path, including after an error, so the run is always marked finished.
    this.measureProcessDone = true;
    }
  }

  private void process1()
  {
    Performance performance = new Performance();

    LandReport landReport = appMediator.getLandReport();

    landReport.report(Reportable.REPORT,
      MENU_NAME + "開始...");
    appMediator.messageToStatusbar(MENU_NAME + "開始...");

    // Collects the unjoined-terminal findings that process2 adds through processConnect1.
    CheckInfo checkInfo = new CheckInfo(1000);

    process2(checkInfo);

    // A canceled run still continues below, so partial findings are published and the closing
    // report lines are written.
    if (measureCanceled)
    {
      landReport.report(Reportable.REPORT,
        "処理を途中でキャンセルしました");
    }

    /**entries already marked as OK**/
    CheckInfo checkInfo_ok = new CheckInfo(1000);
    // Uses the dialog's OK list CSV to gather matching entries into checkInfo_ok; both lists are
    // then handed to the mediator.
    CheckedReadAction.appendStatusOK(checkInfo,
        shpKyotoRoadCheckDialog.getOkListCsv(),
        checkInfo_ok,
        appMediator);

    appMediator.setCheckInfoChecked2(checkInfo_ok);

    appMediator.setCheckInfoChecked1(checkInfo, MENU_NAME);
    // The coordinate list panel is raised only when at least one finding exists.
    if (checkInfo.size() > 0)
    {
      appMediator.popCoordListPanelChecked1();
    }

    appMediator.updateDraw();
    appMediator.draw2D();

    performance.report(landReport);

    landReport.report(Reportable.REPORT,
      MENU_NAME + "終了");

    landReport.report(Reportable.SEPARATOR,
      performance.getMemoryInformation(true));

    appMediator.messageToStatusbar(MENU_NAME + "終了");
    appMediator.showReportLastRow();
  }

  private void process2(CheckInfo checkInfo)
  {
    appMediator.getLandReport();

    /**names of the files to check**/
    String[] fileName = shpKyotoRoadCheckDialog.getFileName();
    // A null or empty name list is only logged; process1 still writes its closing report with an
    // empty result.
    if (fileName == null || fileName.length == 0)
    {
    	ErrorLog.println("SHPKyotoRoadCheckAction::process2 null fileName");
    	return;
    }

    ArrayList arrayList = new ArrayList(fileName.length);

    // Files are read from disk unless the dialog says the target data is already open.
    if (!shpKyotoRoadCheckDialog.isTargetOpened())
    {
      /**read the files from the input folder**/
      File folderFile =
        new File(shpKyotoRoadCheckDialog.getInputFolderName());

      if (!folderFile.exists())
      {
        appMediator.showWarningDialog(MENU_NAME,
          "フォルダ[" +  folderFile.getAbsolutePath()
          + "]がありません");
      return;
      }

      if (!folderFile.isDirectory())
      {
        appMediator.showWarningDialog(MENU_NAME,
          "[" +  folderFile.getAbsolutePath()
          + "]はフォルダではありません");
      return;
      }

      // listFiles returns null when the folder cannot be listed, which is treated the same as an
      // empty folder.
      File shpFiles[] = folderFile.listFiles();
      if (shpFiles == null || shpFiles.length == 0)
      {
        appMediator.showWarningDialog(MENU_NAME,
         "フォルダ[" +  folderFile.getAbsolutePath()
         + "]にファイルがありません");
        return;
      }

      ArrayList outFileArray = new ArrayList(shpFiles.length);
      // Each folder entry is kept if its name exactly equals one of the chosen names; the break
      // keeps each file at most once. The order follows the folder listing, so chosen names
      // {"A.shp","B.shp"} against a listing B.shp, A.shp, C.dbf give [B.shp, A.shp].
      for(int index0 = 0; index0 < shpFiles.length; index0++)
      {
        for (int index1 = 0; index1 < fileName.length; index1++)
        {
          if (shpFiles[index0].getName().compareTo(fileName[index1]) == 0)
          {
            outFileArray.add(shpFiles[index0]);
            break;
          }
        }
      }

      int outFileSize = outFileArray.size();
      if (outFileSize == 0)
      {
        appMediator.showWarningDialog(MENU_NAME,
         "フォルダ[" +  folderFile.getAbsolutePath()
         + "]にシェープファイルがありません");
        return;
      }

      File outFile;
      SHPData shpData;

      for (int index2 = 0; index2 < outFileSize; index2++)
      {
        outFile = (File)outFileArray.get(index2);

        // Progress text such as "2/5 <absolute path>" for the file being read.
        measureString0
          = (index2 + 1) + "/" + outFileSize
          + " " + outFile.getAbsolutePath();

        // A file that fails to read gives null and is skipped; if every read fails, the zero-size
        // check below ends the run.
        shpData = SHPReadAction.readShpFile(outFile, appMediator);
        if (shpData != null) { arrayList.add(shpData); }
      }
    }
    else
    {
      /**use the shape data already loaded**/
      SHPData[] dataFile =
        appMediator.getShpDataArray();

      // Only null is rejected here; an empty array matches nothing and ends at the zero-size
      // check.
      if (dataFile == null)
      {
        appMediator.showWarningDialog(MENU_NAME,
          "シェープファイルがリードされていません");
        return;
      }

      for (int index0 = 0; index0 < dataFile.length; index0++)
      {
        for (int index1 = 0; index1 < fileName.length; index1++)
        {
          if (dataFile[index0].getFileName().compareTo(fileName[index1]) == 0)
          {
            arrayList.add(dataFile[index0]);
            break;
          }
        }
      }
    }

    int size = arrayList.size();
    if (size == 0)
    {
    	ErrorLog.println("SHPKyotoRoadCheckAction::process2 zero sizeData");
    	return;
    }

    SHPData[] sourceData = new SHPData[size];
    for (int index = 0 ; index < size; index++)
    {
      sourceData[index] = (SHPData)arrayList.get(index);
    }

    // The two checks are independent: the shape-type check only writes to the report, while the
    // connection check adds findings to checkInfo.
    if (shpKyotoRoadCheckDialog.isCheckShapeType())
    {
      processShapeType(sourceData);
    }

    if (shpKyotoRoadCheckDialog.isCheckConnect())
    {
      processConnect0(sourceData, checkInfo);
    }
  }

  /**
   * Compares the shape type of each file with the type given for its name.
   * **/
  private void processShapeType(SHPData[] sourceData)
  {
    LandReport landReport = appMediator.getLandReport();

    String fileName0;
    String bodyName0;
    for (int index0 = 0; index0 < sourceData.length; index0++)
    {
      fileName0 = sourceData[index0].getFileName();

      // FILE_NAME and SHAPE_TYPE are parallel arrays, so the matched index selects the expected
      // type. For example, body name "ZUKAKU" matches index 21, and SHAPE_TYPE[21] is 5.
      bodyName0 = StringUtil.getBodyName(fileName0);

      int index_table = -1;

      for (int index1 = 0; index1 < FILE_NAME.length; index1++)
      {
        if (bodyName0.compareTo(FILE_NAME[index1]) == 0)
        {
          index_table = index1;
          break;
        }
      }

      if (index_table >= 0)
      {
        // An equal type gives a GOODNEWS line and a different type gives a warning; a name missing
        // from the table gives a warning in the else branch.
        if (sourceData[index0].getShapeType() == SHAPE_TYPE[index_table])
        {
          landReport.report(Reportable.GOODNEWS,
            fileName0 + "のシェープタイプ["
            + SHPInfo.getShapeTypeName(sourceData[index0].getShapeType())
            + "]は仕様と一致しています");
        }
        else
        {
          landReport.report(Reportable.WARNING,
            fileName0 + "のシェープタイプ["
            + SHPInfo.getShapeTypeName(sourceData[index0].getShapeType())
            + "]と仕様のタイプ["
            + SHPInfo.getShapeTypeName(SHAPE_TYPE[index_table]) + "]と異なります");
        }
      }
      else
      {
        landReport.report(Reportable.WARNING,
          fileName0 + "は仕様にない名称なので、シェープファイルのタイプが判定できません");
      }
    }
  }

  /**
   * Checks the connections of the polylines on the sheet border lines.
   * **/
  private void processConnect0(SHPData[] sourceData, CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();

    // The first file whose body name equals NAME_CONNECT is used; any later file with the same
    // name is treated as an ordinary file.
    int index_connect = -1;
    /**find the file holding the border lines**/
    for (int index_source = 0; index_source < sourceData.length; index_source++)
    {
      if (StringUtil.getBodyName(
        sourceData[index_source].getFileName()).compareTo(NAME_CONNECT) == 0)
      {
        index_connect = index_source;
        break;
      }
    }

    if (index_connect < 0)
    {
      landReport.report(Reportable.WARNING,
        "接合線の[" + NAME_CONNECT
        + ".shpがないので、接図線上の接合が検査できません");
      return;
    }

    // The border file must pass isPoly, while the files checked against it must pass isPolyline at
    // the loop below.
    if (!sourceData[index_connect].isPoly())
    {
      landReport.report(Reportable.WARNING,
        "接合線の[" + NAME_CONNECT
        + ".shpはポリラインではありません");
      return;
    }

    CheckSegmentTile checkSegmentTile
      = this.createCheckSegmentTile(sourceData[index_connect]);

    if (checkSegmentTile == null)
    {
      landReport.report(Reportable.WARNING,
        "接合線の[" + NAME_CONNECT
        + ".shpにラインがありません");
      return;
    }

    /**check every other polyline file against the border lines**/
    for (int index_source = 0; index_source < sourceData.length; index_source++)
    {
      // The border file is never checked against itself, and files that are not polylines are
      // skipped without a report line.
      if (index_source == index_connect) { continue; }

      if (!sourceData[index_source].isPolyline()) { continue; }

      measureString0 = "接図線上の接合 " + sourceData[index_source].getFileName();
      processConnect1(sourceData[index_source], checkSegmentTile, checkInfo);
      // Cancellation is tested only between files, so a file already started is finished first.
      if (measureCanceled) { return; }
    }
  }

  /**
   * Reports terminal nodes of the file that lie on a border line.
   * */
  private void processConnect1(
    SHPData shpData,
    CheckSegmentTile checkSegmentTile,
    CheckInfo checkInfo)
  {
    LandReport landReport = appMediator.getLandReport();

    String fileName = shpData.getFileName();

    NetWork netWork = createNetWork(shpData);
    if (netWork == null)
    {
      landReport.report(Reportable.REPORT,
        "接図線上の接合 " + fileName + " ポリラインがありません");
      return;
    }

    // A null result means no terminal nodes, which is reported as no problems.
    NetNode netNode[] = netWork.getTerminalNode();

    if (netNode == null)
    {
      landReport.report(Reportable.REPORT,
        "接図線上の接合 " + fileName + " 問題点なし");
      return;
    }

    int countInfo = 0;

    // Clears the network-building label and sets the progress total to the number of terminal
    // nodes.
    measureString1 = null;
    measureCountAll = netNode.length;
    for (int index = 0; index < netNode.length; index++)
    {
      measureCountCurrent = index;

      double x = netNode[index].getCoordX();
      double y = netNode[index].getCoordY();

      // A terminal node on a border segment is reported as not joined; terminals away from the
      // border are ignored.
      if(!checkSegmentTile.isOnSegment(x, y)) { continue; }

      // countInfo is incremented before addInfo, so findings are numbered from 1. When AppOpt.hide
      // is true for a count, the source element and point are withheld and the coordinate text is
      // formatted with hide set.
      boolean hide = AppOpt.hide(countInfo++);
      Point3d point3d = new Point3d(x, y, netNode[index].getCoordZ());
      checkInfo.addInfo(countInfo,
        "接図線上の接合 " + fileName + " 接合していません "
        + Fmt.getCoord(point3d, hide),
        hide ? null : netNode[index].getSource(),
        hide ? null : point3d);
    }

    // Each file ends with exactly one summary line: no problems, or a warning with the count.
    if (countInfo == 0)
    {
      landReport.report(Reportable.REPORT,
        "接図線上の接合 " + fileName + " 問題点なし");
    }
    else
    {
      landReport.report(Reportable.WARNING,
        "接図線上の接合 " + fileName
        + " 問題点の数=" + countInfo);
    }
  }

  /**
   * Builds a network from the polylines of the file, or null if it has none.
   * */
  private NetWork createNetWork(SHPData shpData)
  {
    appMediator.getLandReport();

    Rect2d rect = new Rect2d();

    // The network extent comes from the file's bounding box, and its size hint from the file's
    // vertex count.
    rect.expand(shpData.getBoundingBox());

    int count_point = shpData.getVertexCount();

    NetWork netWork
      = new NetWork(rect, count_point, SEGMENT_PER_TILE);

    SHPRecord record[] = shpData.getRecordArrayAlive();
    // The network is already built at this point, but a file with no live records still returns
    // null, which processConnect1 reports as having no polylines.
    if (record == null)
    {
      return null;
    }

    SHPElem elem[];
    Polyline3d line3d;
    SHPPolyline polyline;

    int nPolylineCount = 0;

    measureString1 = "ネットワーク作成";
    measureCountAll = record.length;

    for (int index0 = 0; index0 < record.length; index0++)
    {
      measureCountCurrent = index0;

      elem = record[index0].getShpElemsAlive();

      for (int index1 = 0; index1 < elem.length; index1++)
      {
        // Deleted elements and elements that are not SHPPolyline are skipped; each remaining
        // polyline becomes one link that keeps the polyline as its source.
        if (elem[index1].isDeleted()) { continue; }

        if (elem[index1] instanceof SHPPolyline)
        {
          polyline = (SHPPolyline)elem[index1];

          line3d = polyline.getPolyline3d();

          netWork.addLink(
            line3d.size(),
            line3d.getX(), line3d.getY(), line3d.getZ(),
            polyline);

          nPolylineCount++;
        }
      }
    }

    // Null when no polyline was added, for the same report path as a missing record array.
    if (nPolylineCount == 0) { return null; }

    return netWork;
  }

  /**
   * Builds a segment tile from the border line polylines, or null if there are no segments.
   * */
  private CheckSegmentTile createCheckSegmentTile(SHPData shpData)
  {
    appMediator.getLandReport();

    SHPPolyline[] polyline = shpData.getPolylineArray();
    if (polyline == null) { return null; }

    int count_point = shpData.getVertexCount();

    // A clone of the file rectangle is passed to the tile structure, not the file's own rectangle
    // object.
    Rect2d rect = (Rect2d)shpData.getFileRect().clone();

    CheckSegmentTile checkSegmentTile
      = new CheckSegmentTile(rect, count_point, SEGMENT_PER_TILE);

    int countSegment = 0;

    int index0;
    int index_next;
    int index_last;
    int count;

    double x[];
    double y[];
    double z[];

    for (index0 = 0; index0 < polyline.length; index0++)
    {
      count = polyline[index0].getCount();
      // A polyline with fewer than two points has no segment and is skipped.
      if (count < 2) { continue; }

      x = polyline[index0].getX();
      y = polyline[index0].getY();
      z = polyline[index0].getZ();

      index_last = 0;
      // Consecutive points are paired, so a polyline of 4 points adds 3 segments: 0-1, 1-2 and
      // 2-3.
      for (index_next = 1; index_next < count; index_next++)
      {
        checkSegmentTile.addSegment(
          x[index_last], y[index_last], z[index_last],
          x[index_next], y[index_next], z[index_next],
          polyline[index0]);

        index_last = index_next;
        countSegment++;
      }
    }

    // Null here makes processConnect0 warn that the border file has no lines.
    if (countSegment == 0) { return null; }

    return checkSegmentTile;
  }

  /**
   * File names given by the specification.
   */
  private static String[] FILE_NAME =
  {
    "M-BGD-EXST",
    "M-BGD-EXST_chuki",
    "M-BGD",
    "M-BGD_chuki",
    "M-BMK-ROW",
    "M-BMK-SRVR",
    "M-BMK-SRVR_chuki",
    "M-STR-STRD",
    "M-STR-STRE",
    "M-STR-STRE_chuki",
    "M-STR-STRF",
    "M-STR-STRF_chuki",
    "M-STR-STRG",
    "M-STR-STRG_chuki",
    "M-STR-STRH",
    "M-STR-STRH_chuki",
    "M-STR-STRI",
    "M-STR-STRI_chuki",
    "M-TTL-LINE",
    "M-TTL-TXT_chuki",
    "M-TTL",
    "ZUKAKU"
  };

  /**shape type expected for each entry of FILE_NAME**/
  private static int[] SHAPE_TYPE =
  {
    3,
    1,
    3,
    1,
    3,
    3,
    1,
    3,
    3,
    1,
    3,
    1,
    3,
    1,
    3,
    1,
    3,
    1,
    3,
    1,
    3,
    5
  };

  /**file holding the sheet border lines**/
  private static final String NAME_CONNECT = "M-TTL-LINE";

  /**
   * Used as the dialog title, the monitor title, the menu label and the prefix of the start and
   * end messages.
   */
  private static final String MENU_NAME = "京都府道路台帳附図シェープ検査";

  private static final int POINT_PER_TILE = 30;

  /**
   * The same per-tile value sizes both the node network and the border segment tiles.
   */
  private static final int SEGMENT_PER_TILE = 30;

}
