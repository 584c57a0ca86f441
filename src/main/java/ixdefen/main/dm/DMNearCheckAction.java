/*
 * Runs a batch of vertex-sequence checks over the DM polylines that the mediator supplies for
 * checking, and collects each finding in check lists shown to the user. actionPerformed builds or
 * refreshes the options dialog from per-class-code counts, then process0 and process1 run each
 * check the dialog enables, in a fixed order. Each check walks every DM file and every polyline
 * whose class code is selected, and adds a line per finding to a shared CheckInfo. The removal
 * options edit polylines in place and record their prior state in one GeoStateEdit, which is
 * registered for undo only when something was removed. Later checks see the already-edited data.
 */
package ixdefen.main.dm;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.main.AppMediator;
import ixdefen.main.CheckedReadAction;
import ixdefen.main.DMMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class DMNearCheckAction extends AbstractAction {
  private static final long serialVersionUID = 1L;

  /**
   * Used as the dialog title, the report heading for the check-list entries and the title of the
   * message dialogs.
   */
  public static final String MENU_NAME = "点列チェック";

  private AppMediator appMediator;
  /**
   * Created on first use and then kept, so its settings carry over between runs; process1 reads
   * every option from it, so it must exist before process0 is called.
   */
  private DMNearCheckDialog dmNearCheckDialog;

  public DMNearCheckAction(AppMediator appMediator) {
    super("点列チェック...");
    this.appMediator = appMediator;
  }

  String getMenuName() {
    return MENU_NAME;
  }

  /**
   * Prepares the dialog without showing it; when no DM data is available it returns and the dialog
   * stays unset.
   */
  void initializeDialog(File initialDir, Reportable reportable) {
    DMData[] dmArray = appMediator.getDmDataArrayForCheck();
    if (dmArray == null) return;
    // Class codes are used directly as indexes, so each code must lie in 0..9999; the utility
    // fills per-code counts, and countPolyline is a second per-code tally filled by the same call.
    int[] count = new int[10000];
    int[] countPolyline = new int[10000];
    DMDataUtil.getClassCodeCountPolyline(dmArray, count, countPolyline);
    boolean standardMode = appMediator.isExtendDm();
    if (dmNearCheckDialog == null) {
      LandFrame frame = appMediator.getLandFrame();
      dmNearCheckDialog = new DMNearCheckDialog(MENU_NAME, initialDir, count, countPolyline,
          standardMode, appMediator);
      dmNearCheckDialog.initialize(count, countPolyline, standardMode);
      dmNearCheckDialog.pack();
      dmNearCheckDialog.setLocationToCenter(frame);
    } else {
      // A dialog that already exists only gets its settings reloaded from initialDir; the counts
      // gathered above are passed on only when the dialog is first created.
      dmNearCheckDialog.updateIni(true, initialDir);
    }
  }

  /**
   * Entry point from the menu: checks that there is data, shows the options dialog, and runs the
   * checks only if the user confirms it.
   */
  @Override
  public void actionPerformed(ActionEvent e) {

    // Both the mediator list and the DM data array are required; either one missing gives the same
    // "no DM data to check" message.
    ArrayList dmListForCheck = appMediator.getDmMediatorListForCheck();
    if (dmListForCheck == null || dmListForCheck.size() <= 0) {
      OkHelpDialog.showDialog(MENU_NAME, "チェック対象のDMデータがありません", "DMNearCheckDialog", appMediator
          .getLandFrame());
      return;
    }
    DMData[] dmArray = appMediator.getDmDataArrayForCheck();
    if (dmArray == null) {
      OkHelpDialog.showDialog(MENU_NAME, "チェック対象のDMデータがありません", "DMNearCheckDialog", appMediator
          .getLandFrame());
      return;
    }
    // Counts are rebuilt on every invocation, so the class-code choices in the dialog reflect the
    // data as it is now.
    int[] count = new int[10000];
    int[] countPolyline = new int[10000];
    DMDataUtil.getClassCodeCountPolyline(dmArray, count, countPolyline);
    boolean standardMode = appMediator.isExtendDm();
    appMediator.popReportPanel();
    LandFrame frame = appMediator.getLandFrame();
    if (dmNearCheckDialog == null) {
      dmNearCheckDialog = new DMNearCheckDialog(MENU_NAME, null, count, countPolyline,
          standardMode, appMediator);
      dmNearCheckDialog.initialize(count, countPolyline, standardMode);
      dmNearCheckDialog.pack();
      dmNearCheckDialog.setLocationToCenter(frame);
    } else {
      // Unlike initializeDialog, an existing dialog is reinitialized with the fresh counts here.
      dmNearCheckDialog.initialize(count, countPolyline, standardMode);
    }
    dmNearCheckDialog.setVisible(true);
    // isOK is read right after setVisible(true) returns; anything other than OK leaves the data
    // untouched.
    if (dmNearCheckDialog.isOK() == false) return;
    appMediator.messageToStatusbar(null);
    this.process0();
  }

  /**
   * Wraps process1 with a wait cursor; an OutOfMemoryError stops the run and is reported as a
   * warning in the report and in a dialog instead of propagating.
   */
  void process0() {
    LandFrame frame = appMediator.getLandFrame();
    Cursor originalCursor = frame.getCursor();
    frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
    try {
      process1();
    } catch (OutOfMemoryError ex) {
      // Asks the JVM to reclaim memory before building the report strings and the warning dialog.
      System.gc();
      LandReport report = appMediator.getLandReport();
      report.report(Reportable.WARNING,
          "メモリ不足のため点列チェックが実行できませんでした");
      report.report(Reportable.SEPARATOR, null);
      String msg = "メモリ不足で処理を中断しました";
      appMediator.showWarningDialog(msg);
    } finally {
      // The cursor is restored whether the checks finish, run out of memory or throw anything
      // else.
      frame.setCursor(originalCursor);
    }
  }

  /**
   * Runs the enabled checks in order, publishes the three result lists to the mediator, and shows
   * the confirm list if anything was removed, otherwise the check list if anything was found.
   */
  private void process1() {

    LandReport report = appMediator.getLandReport();
    report.report(Reportable.REPORT, "点列チェック開始...");
    appMediator.messageToStatusbar("点列チェック開始...");


    // confirm collects removed items, checked collects items that were only found, and okInfo is
    // filled from checked and the OK list.
    CheckInfo confirm = new CheckInfo(1000);
    CheckInfo checked = new CheckInfo(1000);
    CheckInfo okInfo = new CheckInfo(1000);
    Vector3d offset = appMediator.getOffsetVector();
    // The edit starts from the current offset; every removal stores a polyline's pre-state into it
    // before changing that polyline.
    GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
    GeoStateEdit geoEdit = new GeoStateEdit(geoStateInfo, "点列チェックによる修正");

    // Indexed by class code; with "all" selected every one of the 10000 slots is true, otherwise
    // the dialog marks the chosen codes.
    boolean[] targetCode = new boolean[10000];
    if (dmNearCheckDialog.isTargetAll()) {
      report.report(Reportable.REPORT, "対象分類コード：すべて");
      for (int i = 0; i < targetCode.length; i++) {
        targetCode[i] = true;
      }
    } else {
      report.report(Reportable.REPORT, "対象分類コード：ダイアログで指定");
      dmNearCheckDialog.getSelectedCode(targetCode);
    }

    // Zero-area and zero-length checks run before any removal, so they see the data as loaded.
    if (dmNearCheckDialog.isZeroArea()) checkZeroArea(targetCode, checked);    
    
    if (dmNearCheckDialog.isZeroLength()) checkZeroLength(targetCode, checked);  
      
    // Checks that can delete elements or vertices run before the near-vertex and self-intersection
    // checks, so those later checks see the edited vertex lists.
    if (dmNearCheckDialog.isAllSameCheck()) {
      boolean remove = dmNearCheckDialog.isAllSameRemove();
      checkAllSameVertexDm(targetCode, remove, checked, confirm, geoEdit, report);
    }

    // The true argument compares X, Y and Z; the call below passes false to compare only X and Y.
    // Both pass false for skip2D and skipUndefElevation, so no polyline is skipped for its
    // dimension or elevation state.
    if (dmNearCheckDialog.isSameVertex3Check()) {
      boolean remove = dmNearCheckDialog.isSameVertex3Remove();
      checkSameVertexDm(targetCode, true, remove, false, false, checked, confirm, geoEdit, report, appMediator);
    }

    if (dmNearCheckDialog.isSameVertex2Check()) {
      boolean remove = dmNearCheckDialog.isSameVertex2Remove();
      checkSameVertexDm(targetCode, false, remove, false, false, checked, confirm, geoEdit, report, appMediator);
    }

    // The near-vertex check and the later checks only report and never edit.
    if (dmNearCheckDialog.isNearVertexCheck()) {
      boolean ignore99 = dmNearCheckDialog.isNearIgnore99();
      checkNearVertexDm(targetCode, ignore99, checked);
    }

    if (dmNearCheckDialog.isSelfIntersection()) {
      boolean ignore99 = dmNearCheckDialog.isSelfIgnore99();
      boolean ignoreTerm = dmNearCheckDialog.isSelfIgnoreTerm();
      checkSelfIntersection(targetCode, ignore99, ignoreTerm, checked);
    }

    if (dmNearCheckDialog.isIrregularZ()) checkIrregularElevation(targetCode, checked);

    if (dmNearCheckDialog.isZeroElevation()) checkElevationZero(targetCode, checked);

    // The OK list comes from the dialog as CSV text; appendStatusOK gets it together with the
    // check results and fills okInfo.
    String okList = dmNearCheckDialog.getOkListCsv();
    CheckedReadAction.appendStatusOK(checked, okList, okInfo, appMediator);

    // Sorting happens before the lists are handed to the mediator, so the panels and the report
    // show the same order.
    if (dmNearCheckDialog.isSort()) {
      checked.sort();
      confirm.sort();
    }
    appMediator.setCheckInfoChecked2(okInfo);
    appMediator.setCheckInfoChecked1(checked, MENU_NAME);
    appMediator.setCheckInfoConfirm(confirm);
    
    // Confirmed items are reported before checked items.
    if (dmNearCheckDialog.isReport()) {
      confirm.report(report);
      checked.report(report);
    }
    
    report.report(Reportable.REPORT, "点列チェック終了");
    report.report(Reportable.SEPARATOR, null);
    appMediator.messageToStatusbar("点列チェック終了");
    
    // Only the removal paths add to confirm, and each of them stores pre-state first, so the
    // undoable edit is ended and registered only when data actually changed.
    if (confirm.size() > 0) {
      appMediator.popCoordListPanelConfirm();
      appMediator.updateDraw();
      geoEdit.end();
      appMediator.addUndoableEdit(geoEdit, false);
      appMediator.getSelectManager().updateInfo();
    } else if (checked.size() > 0) {
      appMediator.popCoordListPanelChecked1();
    }
    appMediator.showReportLastRow();
  }


  /**
   * Finds polylines whose vertices all share one exact X, Y, Z; with remove set it marks them
   * deleted and lists them in confirm, otherwise it lists them in checked.
   */
  private void checkAllSameVertexDm(boolean[] targetCode, boolean remove, CheckInfo checked,
      CheckInfo confirm, GeoStateEdit geoEdit, LandReport report) {
    ArrayList dmMediatorArray = appMediator.getDmMediatorListForCheck();
    if (dmMediatorArray == null) return;

    int dmListSize = dmMediatorArray.size();
    int sumErrorCount = 0;
    for (int j = 0; j < dmListSize; j++) {
      DMData dmData = ((DMMediator) dmMediatorArray.get(j)).getDmData();
      String dmFileName = dmData.getFileName();
      ArrayList plList = dmData.getPolylineList();
      int plCount = plList.size();
      // The list is copied to an array once per file, and the loop reads that copy.
      Object[] polylineArray = plList.toArray();

      int errorCount = 0;
      for (int p = 0; p < plCount; p++) {
        DMPolyline polyline = (DMPolyline) polylineArray[p];
        // A class code outside 0..9999 would throw here; only the codes marked in targetCode are
        // checked.
        if (targetCode[polyline.getClassCode()] == false) continue;

        int nVertex = polyline.getCount();
        // An empty polyline is skipped, but a single-vertex polyline passes the loop below with
        // allSame still true and is reported.
        if (nVertex <= 0) continue;

        double[] xArray = polyline.getX();
        double[] yArray = polyline.getY();
        double[] zArray = polyline.getZ();

        double x = xArray[0];
        double y = yArray[0];
        double z = zArray[0];
        boolean allSame = true;
        // Comparison uses exact equality, not a tolerance; a difference in any one coordinate of
        // any vertex clears the flag.
        if (nVertex > 1) {
          for (int i = 1; i < nVertex; i++) {
            if (xArray[i] != x || yArray[i] != y || zArray[i] != z) {
              allSame = false;
              break;
            }
          }
        }
        if (!allSame) continue;

        Point3d point = new Point3d(x, y, z);
        // The hide flag comes from the running count before it is incremented; when it is set, the
        // vertex count is replaced with ### and no polyline or point is attached to the entry.
        boolean hide = AppOpt.hide(errorCount++);
        String constant_dmcheck = dmFileName + " : ";
        if (remove) constant_dmcheck += "全点が同じ座標の要素を削除 : ";
        else constant_dmcheck += "全点が同じ座標の要素 : ";
        constant_dmcheck += " " + DMInfo.getCodeName(polyline);
        if (hide) constant_dmcheck += " 全点数=###";
        else constant_dmcheck += " 全点数=" + nVertex;
        constant_dmcheck += " " + Fmt.getCoord(point, hide);
        // storeState runs before setDeleted so the edit holds the element as it was, which undo
        // needs.
        if (remove) {
          confirm.addInfo(errorCount, constant_dmcheck, hide ? null : polyline, hide ? null : point,
              polyline.getFileName());
          polyline.storeState(geoEdit.getPreState());
          polyline.setDeleted(true);
        } else {
          checked.addInfo(errorCount, constant_dmcheck, hide ? null : polyline, hide ? null : point,
              polyline.getFileName());
        }
      }
      sumErrorCount += errorCount;
    }
    // One summary line covers all files; its wording depends on whether elements were removed or
    // only listed.
    if (sumErrorCount == 0) {
      report.report(Reportable.GOODNEWS,
          "全点が同一座標になっている面・線要素はありませんでした");
    } else if (remove) {
      report.report(Reportable.REPORT, "全点が同一座標になっている面・線要素を "
          + sumErrorCount + " 個、削除し、[確認リスト]にリストアップしました");
    } else {
      report.report(Reportable.WARNING, "全点が同一座標になっている面・線要素を "
          + sumErrorCount + " 個、[チェックリスト]にリストアップしました");
    }
  }

  /**
   * Finds consecutive vertex pairs that coincide, comparing XYZ or only XY, and either removes the
   * second vertex or reports the pair. It is static and gets the mediator as a parameter;
   * targetCode and checked may be null, with null targetCode meaning every class code and null
   * checked dropping report-only findings, but confirm and geoEdit are used whenever a vertex is
   * removed.
   */
  public static void checkSameVertexDm(boolean[] targetCode, boolean dim3, boolean remove,
      boolean skip2D, boolean skipUndefElevation, CheckInfo checked, CheckInfo confirm,
      GeoStateEdit geoEdit, LandReport report, AppMediator appMediator) {
    int sumErrorCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if (dmMediatorList == null) return;

    int dmListSize = dmMediatorList.size();
    for (int j = 0; j < dmListSize; j++) {
      DMData dmData = ((DMMediator) dmMediatorList.get(j)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList plList = dmData.getPolylineList();
      int plCount = plList.size();
      Object[] polylineArray = plList.toArray();

      int errorCount = 0;
      for (int p = 0; p < plCount; p++) {
        DMPolyline polyline = (DMPolyline) polylineArray[p];
        int classCode = polyline.getClassCode();
        if (targetCode != null && targetCode[classCode] == false) continue;

        // 3D polylines can be skipped when their elevation is undefined, 2D polylines when skip2D
        // is set; neither applies when both flags are false.
        if (polyline.is3D()) {
          if (skipUndefElevation && polyline.isUndefElevation()) continue;
        } else {
          if (skip2D) continue;
        }
        
        int vtxCount = polyline.getCount();
        double[] xs = polyline.getX();
        double[] ys = polyline.getY();
        double[] zs = polyline.getZ();
        boolean same;
        // Pairs are (0,1), (1,2) and so on up to (count-2, count-1); a polyline with fewer than
        // two vertices gives no pair.
        for (int m = 0, n = 1; n < vtxCount; m++, n++) {
          if (dim3) same = Geom3d.isSame(xs[m], ys[m], zs[m], xs[n], ys[n], zs[n]);
          else same = Geom2d.isSame(xs[m], ys[m], xs[n], ys[n]);
          if (same == false) continue;
          // Each coinciding pair counts once, even when it is only reported.
          boolean hide = AppOpt.hide(errorCount++);
          String constant_dmcheck = fileName + " : ";
          // Removal needs more than two vertices, so this step never leaves a polyline with fewer
          // than two; a two-vertex polyline whose points coincide is only reported, to checked.
          if (remove && vtxCount > 2) constant_dmcheck += "点を削除";
          constant_dmcheck += " " + DMInfo.getCodeName(polyline);
          constant_dmcheck += " " + (m + 1) + "点目 - " + (n + 1) + "点目が同一";
          if (dim3) constant_dmcheck += "XYZ";
          else constant_dmcheck += "XY";
          // The Y value is printed before X; Z is added only when comparing in 3D and the polyline
          // has elevations.
          constant_dmcheck += "座標(" + Fmt.fmtX(ys[m], hide) + ", " + Fmt.fmtX(xs[m], hide);
          if (dim3 && polyline.is3D()) constant_dmcheck += ", " + Fmt.fmtZ(zs[m], hide);
          if (hide) constant_dmcheck += ") 全点数=###";
          else constant_dmcheck += ") 全点数=" + vtxCount;
          // The vertex at n is removed and the message names the pair; the vertex count in the
          // message is the count before removal.
          if (remove && vtxCount > 2) {
            confirm.addInfo(errorCount, constant_dmcheck, hide ? null : polyline,
                hide ? null : new Point3d(xs[m], ys[m], zs[m]), polyline.getFileName());
            polyline.storeState(geoEdit.getPreState());
            polyline.removePoint(n);
            // stay on the same pair after the point is removed
            vtxCount--;
            m--;
            n--;
          } else {
            // A null checked list lets callers collect only the removals.
            if (checked != null) {
              checked.addInfo(errorCount, constant_dmcheck, hide ? null : polyline,
                  hide ? null : new Point3d(xs[m], ys[m], zs[m]), polyline.getFileName());
            }
          }
        }
      }
      sumErrorCount += errorCount;
    }
    LandReport report0 = report;
    if (sumErrorCount == 0) {
      report0.report(Reportable.GOODNEWS, "次の点が同一" + (dim3? "XYZ":"XY") + "座標になっている箇所はありませんでした");
    } else if (remove) {
      report0.report(Reportable.REPORT,
          "次の点が同一" + (dim3? "XYZ":"XY") + "座標になっている点を "+ sumErrorCount + " 箇所、削除し、[確認リスト]にリストアップしました");
    } else {
      report0.report(Reportable.WARNING,
          "次の点が同一" + (dim3? "XYZ":"XY") + "座標になっている点を "+ sumErrorCount +" 箇所、[チェックリスト]にリストアップしました");
    }
  }

  /**
   * Reports consecutive vertices that differ but lie within a small box of each other; it only
   * reports, into errorInfo.
   */
  private void checkNearVertexDm(boolean[] targetCode, boolean ignore99,
      CheckInfo errorInfo) {
    int sumErrorCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if(dmMediatorList == null) return;

    int dmListSize = dmMediatorList.size();
    for (int j = 0; j < dmListSize; j++) {

      DMData dmData = ((DMMediator) dmMediatorList.get(j)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList plList = dmData.getPolylineList();
      int plCount = plList.size();
      Object[] polylineArray = plList.toArray();

      // The tolerance is 1.1 times the file's coordinate unit in metres, so a unit of 0.01 gives
      // 0.011.
      double distanceError =
          dmData.getCoordUnitMeter() * 1.1;

      int errorCount = 0;
      for (int p = 0; p < plCount; p++) {
        DMPolyline polyline = (DMPolyline) polylineArray[p];
        // With ignore99 set, figure kind 99 is skipped before the class code is looked at.
        if (ignore99 && polyline.getFigureKind() == 99) continue;
        if (targetCode[polyline.getClassCode()] == false) continue;

        int nVertex = polyline.getCount();
        double x1, x2, y1, y2;

        double[] xArray = polyline.getX();
        double[] yArray = polyline.getY();
        double[] zArray = polyline.getZ();
        for (int m = 0, n = 1; n < nVertex; m++, n++) {
          // Coinciding points are left to the same-vertex checks and are not counted here.
          if (Geom2d.isSame(xArray[m], yArray[m], xArray[n], yArray[n]))
            continue;
          x1 = xArray[m];
          y1 = yArray[m];
          x2 = xArray[n];
          y2 = yArray[n];
          // The test is per axis, not a Euclidean distance: with a tolerance of 0.011, offsets of
          // 0.010 in X and 0.010 in Y are flagged even though the straight-line distance is about
          // 0.014.
          if (Math.abs(x1 - x2) < distanceError && Math.abs(y1 - y2) < distanceError) {
            boolean hide = AppOpt.hide(errorCount++);
            String tempMsg = fileName + " : " + DMInfo.getCodeName(polyline);
            tempMsg += " " + (m + 1) + "点目 - " + (n + 1) + "点目が近接(";
            tempMsg += Fmt.fmtX(yArray[m], hide) +", "+ Fmt.fmtX(xArray[m], hide);
            if(polyline.is3D()) tempMsg += ", "+Fmt.fmtZ(zArray[m], hide);
            if (hide)  tempMsg += ") 全点数=###";
            else tempMsg += ") 全点数=" + nVertex;

            errorInfo.addInfo(errorCount, tempMsg, hide ? null : polyline,
                hide ? null : new Point3d(xArray[m], yArray[m], zArray[m]), polyline.getFileName());
          }
        }
      }

      if (errorCount > 0) {
        sumErrorCount += errorCount;
      }
    }

    LandReport landReport = appMediator.getLandReport();
    if (sumErrorCount == 0) {
      landReport.report(Reportable.GOODNEWS, "次の点が近接している箇所はありませんでした");
    } else {
      landReport.report(Reportable.WARNING, "次の点が近接している箇所は" + sumErrorCount + "個です");
    }
  }

  /**
   * Reports where two non-adjacent segments of the same polyline cross, checked in 2D with an
   * interpolated Z; each distinct crossing point is reported once per polyline.
   */
  private void checkSelfIntersection(boolean[] targetCode, boolean ignore99,
      boolean ignoreTerm, CheckInfo errorInfo) {
    double interX, interY;
    // Holds the crossing points already reported for the current polyline; it is cleared for each
    // polyline.
    ArrayList checkList = new ArrayList(10);
    int sumErrorCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if(dmMediatorList == null) return;

    int dmListSize = dmMediatorList.size();
    for (int k = 0; k < dmListSize; k++) {

      DMData dmData = ((DMMediator) dmMediatorList.get(k)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList plList = dmData.getPolylineList();
      int plCount = plList.size();
      Object[] polylineArray = plList.toArray();

      int errorCount = 0;
      for (int p = 0; p < plCount; p++) {
        DMPolyline polyline = (DMPolyline)polylineArray[p];
        if(targetCode[polyline.getClassCode()] == false) continue;

        int nVertex = polyline.getCount();
        // Three segments, so four vertices, are needed before any two segments are non-adjacent.
        if (nVertex < 4) continue;
        if (ignore99 && polyline.getFigureKind() == 99) continue;
        checkList.clear();
        double[] xArray = polyline.getX();
        double[] yArray = polyline.getY();
        double[] zArray = polyline.getZ();
        // segment (i, i + 1) against each later, non-adjacent segment (j, j + 1)
        for (int i = 0, i1 = 1; i1 < nVertex; i++, i1++) {
          // Zero-length segments are skipped on both sides of the pair.
          if (Geom2d.isSame(xArray[i], yArray[i], xArray[i1], yArray[i1])) continue;
          // Starting j at i1 + 1 leaves out segment (i1, i1 + 1), which shares vertex i1 with
          // segment i.
          for (int j = i1 + 1, j1 = i1 + 2; j1 < nVertex; j++, j1++) {
            if (Geom2d.isSame(xArray[j], yArray[j], xArray[j1], yArray[j1])) continue;
            // If vertex j coincides with vertex i1, the segment between them has zero length, so
            // segment j in effect touches segment i and the shared point is not a crossing.
            if (j == i1 + 1 && Geom2d.isSame(xArray[j], yArray[j], xArray[i1], yArray[i1])) continue;
            // getIntersection leaves its results in static fields of Geom2d, which are read right
            // after the call and before any other Geom2d call that could change them.
            if (!Geom2d.getIntersection(xArray[i], yArray[i], xArray[i1], yArray[i1],
                xArray[j], yArray[j], xArray[j1], yArray[j1])) continue;
            // parameterS places the crossing along segment i (0 at vertex i, 1 at i1) and
            // parameterT along segment j, as the start and end tests below use them.
            double parameterS = Geom2d.parameterS;
            double parameterT = Geom2d.parameterT;
            boolean firstSegment = i == 0;
            boolean lastSegment = j1 == nVertex - 1;
            // start point meeting the end point closes the polyline
            if (parameterS == 0.0 && parameterT == 1.0 && firstSegment && lastSegment) continue;
            // With ignoreTerm set, crossings that involve the polyline's first vertex or last
            // vertex are not reported; the last two tests ask getParameterOnSegment about the
            // first vertex against segment j and about the last vertex against segment i.
            if (ignoreTerm) {
              if (firstSegment && parameterS == 0.0) continue;
              if (lastSegment && parameterT == 1.0) continue;
              if (firstSegment && Geom2d.getParameterOnSegment(xArray[j], yArray[j], xArray[j1], yArray[j1],
                  xArray[i], yArray[i], true, true)) continue;
              if (lastSegment && Geom2d.getParameterOnSegment(xArray[i1], yArray[i1], xArray[i], yArray[i],
                  xArray[j1], yArray[j1], true, true)) continue;
            }
            interX = Geom2d.intersectionX;
            interY = Geom2d.intersectionY;

            // A crossing within isSame of one already listed is dropped, so a point where several
            // segments meet is reported once.
            boolean doFlag = true;
            int size = checkList.size();
            Point2d ptTmp;
            for (int m = 0; m < size; m++) {
              ptTmp = (Point2d) checkList.get(m);
              if (Geom2d.isSame(interX, interY, ptTmp.x, ptTmp.y)) {
                doFlag = false;
                break;
              }
            }
            if (doFlag) {
              checkList.add(new Point2d(interX, interY));
              // Z is interpolated from the two ends of segment i using parameterS.
              double interZ = Geom3d.calcElevation(zArray[i], zArray[i1], parameterS);
              Point3d interPoint = new Point3d(interX, interY, interZ);

              boolean hide = AppOpt.hide(errorCount++);
              String constant_dmcheck = fileName + " : " + "自己交差 " + DMInfo.getCodeName(polyline);
              constant_dmcheck += " " + Fmt.getCoord(interPoint, hide);

              errorInfo.addInfo(errorCount, constant_dmcheck, hide ? null : polyline,
                  hide ? null : interPoint, polyline.getFileName());
            }
          }
        }
      }
      if (errorCount > 0) {
        sumErrorCount += errorCount;
      }
    }

    LandReport landReport = appMediator.getLandReport();
    if (sumErrorCount == 0) {
      landReport.report(Reportable.GOODNEWS, "自己交差はありませんでした");
    } else {
      landReport.report(Reportable.WARNING, "自己交差は" + sumErrorCount + "箇所です");
    }
  }

  /**
   * Finds polylines that mix elevations at or below -999.0 with higher ones, and reports the
   * vertices in the smaller group as abnormal.
   */
  private void checkIrregularElevation(boolean[] targetCode, CheckInfo errorInfo) {
    int sumErrorCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if(dmMediatorList == null) return;
    int dmListSize = dmMediatorList.size();
    for (int j = 0; j < dmListSize; j++) {
      DMData dmData = ((DMMediator) dmMediatorList.get(j)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList plList = dmData.getPolylineList();
      int plCount = plList.size();
      Object[] polylineArray = plList.toArray();

      int errorCount = 0;
      for (int p = 0; p < plCount; p++) {
        DMPolyline polyline = (DMPolyline)polylineArray[p];
        if(targetCode[polyline.getClassCode()] == false) continue;
        if (!polyline.is3D()) continue;
        int nVertex = polyline.getCount();
        if (nVertex < 2) continue;
        double[] zArray = polyline.getZ();
        int countNormal = 0;
        int countIrregular = 0;
        int ln;
        double z;
        for (ln = 0; ln < nVertex; ln++) {
          z = zArray[ln];
          // Z greater than -999.0 counts as normal; -999.0 itself and anything below count as
          // irregular.
          if (z > -999.0) countNormal++;
          else countIrregular++;
        }
        // A polyline with only one kind of value is consistent and not reported.
        if(countNormal == 0 || countIrregular == 0) continue;
        double[] xArray = polyline.getX();
        double[] yArray = polyline.getY();
        double x,y;
        // The minority is reported and a tie reports the irregular ones: Z = 10, 11, -999, 12, 13
        // gives 4 against 1 and reports the third vertex; -999, -999, -999, 50 gives 1 against 3
        // and reports the vertex at 50.
        if (countNormal >= countIrregular) {
          for (ln = 0; ln < nVertex; ln++) {
            z = zArray[ln];
            if (z > -999.0) continue;
            x = xArray[ln];
            y = yArray[ln];
            Point3d point = new Point3d(x, y, z);
            boolean hide = AppOpt.hide(errorCount++);
            String constant_dmcheck = fileName;
            constant_dmcheck += " : Z値異常";
            constant_dmcheck += " " + DMInfo.getCodeName(polyline);
            constant_dmcheck += " " + Fmt.getCoord(point, hide);
            errorInfo.addInfo(errorCount, constant_dmcheck, hide ? null : polyline,
                hide ? null : point, polyline.getFileName());
          }
        } else {
          // Here the normal-elevation vertices are the minority, so they are the ones listed.
          for (ln = 0; ln < nVertex; ln++) {
            z = zArray[ln];
            if (z <= -999.0) continue;
            x = xArray[ln];
            y = yArray[ln];
            Point3d point = new Point3d(x, y, z);
            boolean hide = AppOpt.hide(errorCount++);
            String constant_dmcheck = fileName;
            constant_dmcheck += " : Z値異常";
            constant_dmcheck += " " + DMInfo.getCodeName(polyline);
            constant_dmcheck += " " + Fmt.getCoord(point, hide);
            errorInfo.addInfo(errorCount, constant_dmcheck, hide ? null : polyline,
                hide ? null : point, polyline.getFileName());
          }
        }
      }
      sumErrorCount += errorCount;
    }
    LandReport report = appMediator.getLandReport();
    if (sumErrorCount == 0) {
      report.report(Reportable.GOODNEWS, "-999.0以下とそれ以外のZ値の混在はありませんでした");
    } else {
      report.report(Reportable.WARNING, "-999.0以下とそれ以外のZ値の混在は" + sumErrorCount
          + "箇所です");
    }
  }

  /**
   * Reports record-type-1 polylines whose 2D area is exactly zero, each at its first vertex.
   */
  private void checkZeroArea(boolean[] targetCode, CheckInfo errorInfo) {
    int sumErrorCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if (dmMediatorList == null) return;

    int dmListSize = dmMediatorList.size();
    for (int j = 0; j < dmListSize; j++) {
      DMData dmData = ((DMMediator) dmMediatorList.get(j)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList plList = dmData.getPolylineList();
      int plCount = plList.size();
      Object[] plArray = plList.toArray();

      int errorCount = 0;
      for (int p = 0; p < plCount; p++) {
        DMPolyline polyline = (DMPolyline)plArray[p];
        if (targetCode[polyline.getClassCode()] == false) continue;

        // Only record type 1 is checked here; record type 2 is handled by checkZeroLength.
        if (polyline.getRecordType() != 1) continue;
        double areaSurface = polyline.getArea2D();
        // Only an exact zero is flagged; a tiny nonzero area passes.
        if (areaSurface != 0) continue;


        Point3d first = new Point3d();
        polyline.getFirst(first);
        boolean hide = AppOpt.hide(errorCount++);
        int vtxCount = polyline.getCount();
        String constant_dmcheck = fileName + " : 面積ゼロの面(E1) 頂点数=" + vtxCount;
        constant_dmcheck += " " + DMInfo.getCodeName(polyline);
        constant_dmcheck += " " + Fmt.getCoord(first, hide);
        errorInfo.addInfo(errorCount, constant_dmcheck, hide ? null : polyline,
            hide ? null : first, polyline.getFileName());
      }
      sumErrorCount += errorCount;
    }
    LandReport report0 = appMediator.getLandReport();
    if (sumErrorCount == 0) {
      report0.report(Reportable.GOODNEWS,"面積ゼロの面(E1)はありませんでした");
    } else {
      report0.report(Reportable.WARNING,
              "面積ゼロの面(E1)は" + sumErrorCount + "個あります");
    }
  }

  /**
   * Reports record-type-2 polylines whose 2D length is exactly zero, each at its first vertex.
   */
  private void checkZeroLength(boolean[] targetCode, CheckInfo errorInfo) {
    int sumErrorCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if(dmMediatorList == null) return;
    int dmListSize = dmMediatorList.size();
    for (int j = 0; j < dmListSize; j++) {
      DMData dmData = ((DMMediator) dmMediatorList.get(j)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList plList = dmData.getPolylineList();
      int plCount = plList.size();
      Object[] polylineArray = plList.toArray();

      int errorCount = 0;
      for (int p = 0; p < plCount; p++) {
        DMPolyline polyline = (DMPolyline)polylineArray[p];
        if (targetCode[polyline.getClassCode()] == false) continue;

        // Only record type 2 is checked; a single vertex or all-coinciding vertices would give a
        // length of zero.
        if (polyline.getRecordType() != 2) continue;
        double lineLength = polyline.getLength2D();
        if (lineLength != 0.0) continue;

        Point3d first = new Point3d();
        polyline.getFirst(first);
        boolean hide = AppOpt.hide(errorCount++);
        int vtxCount = polyline.getCount();
        String constant_dmcheck = fileName + " : 長さゼロの線(E2) 頂点数=" + vtxCount;
        constant_dmcheck += " " + DMInfo.getCodeName(polyline);
        constant_dmcheck += " " + Fmt.getCoord(first, hide);
        errorInfo.addInfo(errorCount, constant_dmcheck, hide ? null : polyline,
            hide ? null : first, polyline.getFileName());
      }
      sumErrorCount += errorCount;
    }
    LandReport report0 = appMediator.getLandReport();
    if (sumErrorCount == 0) {
      report0.report(Reportable.GOODNEWS,"長さゼロの線(E2)はありませんでした");
    } else {
      report0.report(Reportable.WARNING,
              "長さゼロの線(E2)は" + sumErrorCount + "個あります");
    }
  }

  /**
   * Reports vertices with Z exactly 0.0 in 3D polylines that also have nonzero Z values.
   */
  private void checkElevationZero(boolean[] targetCode, CheckInfo errorInfo) {
    int sumErrorCount = 0;
    ArrayList dmMediatorList = appMediator.getDmMediatorListForCheck();
    if(dmMediatorList == null) return;
    int dmListSize = dmMediatorList.size();
    for (int j = 0; j < dmListSize; j++) {
      DMData dmData = ((DMMediator) dmMediatorList.get(j)).getDmData();
      String fileName = dmData.getFileName();
      ArrayList plList = dmData.getPolylineList();
      int plCount = plList.size();
      Object[] polylineArray = plList.toArray();

      int errorCount = 0;
      for (int p = 0; p < plCount; p++) {
        DMPolyline polyline = (DMPolyline)polylineArray[p];
        if(targetCode[polyline.getClassCode()] == false) continue;
        if (!polyline.is3D()) continue;
        int nVertex = polyline.getCount();
        if (nVertex < 2) continue;
        double[] zArray = polyline.getZ();
        int countZero = 0;
        int countNormal = 0;
        int ln;
        double z;
        for (ln = 0; ln < nVertex; ln++) {
          z = zArray[ln];
          // Exact comparison: 0.0 and -0.0 both count as zero, while 0.001 counts as normal.
          if (z == 0.0) countZero ++;
          else countNormal ++;
        }
        // A polyline that is all zero or has no zeros is skipped.
        if (countZero == 0 || countNormal == 0) continue;
        double x, y;
        double[] xArray = polyline.getX();
        double[] yArray = polyline.getY();
        // Unlike checkIrregularElevation, the zero vertices are always the ones reported,
        // whichever group is larger: Z = 0, 0, 0, 5 reports the first three vertices.
        for (ln = 0; ln < nVertex; ln++) {
          z = zArray[ln];
          if(z != 0.0) continue;
          x = xArray[ln];
          y = yArray[ln];
          Point3d point = new Point3d(x, y, z);
          boolean hide = AppOpt.hide(errorCount++);
          String constant_dmcheck = fileName;
          constant_dmcheck += " : Z値=0.0の点が混在";
          constant_dmcheck += " " + DMInfo.getCodeName(polyline);
          constant_dmcheck += " " + Fmt.getCoord(point, hide);
          errorInfo.addInfo(errorCount, constant_dmcheck, hide ? null : polyline,
              hide ? null : point, polyline.getFileName());
        }
      }
      sumErrorCount += errorCount;
    }
    LandReport report = appMediator.getLandReport();
    if (sumErrorCount == 0) {
      report.report(Reportable.GOODNEWS, "Z値=0.0とそれ以外のZ値の混在はありませんでした");
    } else {
      report.report(Reportable.WARNING, "Z値=0.0とそれ以外のZ値の混在は" + sumErrorCount + "箇所です");
    }
  }
}
