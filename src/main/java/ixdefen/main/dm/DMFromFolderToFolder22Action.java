/*
 * Adds vertical building lines to every DM file in an input folder and writes changed files to a
 * separate output folder. processDialog shows the dialog, then process00 runs processFolders,
 * which checks both folders, and processFiles, which feeds each file to processDmFile. For each
 * building class code, addVerticalLinesForClass pairs 3D main-line polylines that share the same
 * plan outline, and addVertavalLine drops a two-point line between the paired vertices' heights. A
 * PointChecker built from vertical lines already in the file stops lines from being added where
 * one exists. Polylines with no partner go to unmatchInfo, and new lines optionally go to addInfo.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class DMFromFolderToFolder22Action extends WelraTroAction {
  private static final long serialVersionUID = 1;
  private static final String MENU_NAME = "DMに建物の鉛直な線を追加";
  //-----------------------------------------------------------
  private static final int[] classCodeBuilding = {3001, 3002, 3003, 3004}; //建物
  /**
   * Built on first use and kept for the life of the action, so the typed folders survive between
   * runs; processFolders and addVertavalLine read their settings from it.
   */
  private DMFromFolderToFolder22Dialog dmFromFolderToFolder22Dialog;

  public DMFromFolderToFolder22Action(boolean hasLicense, AppMediator appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }

  //ダイアログで指定する------------------------------------------------------------------------------
  @Override
  public boolean processDialog() {
    // A valid license found now overrides the flag given to the constructor, but an absent one
    // does not clear it.
    boolean b = AppOpt.isLicenseOK();
    if (b) {
      hasLicense = true;
    }
    // Without a license the user must agree to continue, and refusing ends the command before the
    // dialog opens.
    if (!hasLicense && !appMediator.showConfirmDialog(MENU_NAME,
        "ライセンスが設定されていないので、一部のデータしか保存しません")) {
      return false;
    }
    //------------------------------------------------------------------------------
    LandFrame landFrame = appMediator.getLandFrame();
    if (dmFromFolderToFolder22Dialog == null) {
      dmFromFolderToFolder22Dialog = new DMFromFolderToFolder22Dialog(MENU_NAME, appMediator);
      dmFromFolderToFolder22Dialog.initialize();
      dmFromFolderToFolder22Dialog.pack();
      dmFromFolderToFolder22Dialog.setLocationToCenter(landFrame);
    }
    else {
      // Resets isOK so a result from an earlier run is not reused.
      dmFromFolderToFolder22Dialog.initialize();
    }
    // The dialog is modal, so this call returns only after OK, Cancel or closing, and the getters
    // below read what was entered then.
    dmFromFolderToFolder22Dialog.setVisible(true);
    if (!dmFromFolderToFolder22Dialog.isOK()) {
      return false;
    }
    return true;
  }

  //------------------------------------------------------------------------------
  @Override
  public boolean process00(CheckInfo unmatchInfo, CheckInfo addInfo, Rect3d addRect3d) {
    process01(unmatchInfo, addInfo, addRect3d);
    // Always true; problems are reported through landReport rather than through the return value.
    return true;
  }

  //------------------------------------------------------------------------------
  public void process01(CheckInfo unmatchInfo, CheckInfo addInfo, Rect3d addRect3d) {
    if (!hasLicense) {
      landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
    }
    try {
      processFolders(unmatchInfo, addInfo, addRect3d);
    }
    finally {
      // Runs even if processing throws, so the map tolerance is back to its default for later
      // commands.
      Geom2d.setMapToleranceDefault();
    }
  }

  private void processFolders(CheckInfo unmatchInfo, CheckInfo addInfo, Rect3d addRect3d) {
    String openDm = dmFromFolderToFolder22Dialog.getOpenDm();
    if (openDm == null || openDm.length() == 0) {
      landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
      return;
    }
    File dirOpen = new File(openDm);
    if (!dirOpen.exists()) {
      landReport.report(Reportable.WARNING, openDm + " 入力ファイルがありません");
      return;
    }
    File dirSave = null;
    String saveDm = dmFromFolderToFolder22Dialog.getSaveDm();
    if (saveDm == null || saveDm.length() == 0) {
      landReport.report(Reportable.WARNING, "出力ファイルが指定されていません");
      return;
    }
    dirSave = new File(saveDm);
    if (!dirSave.exists()) {
      landReport.report(Reportable.WARNING, dirSave + " 出力フォルダがありません");
      return;
    }
    //------------------------------------------------------------------------------
    landReport.report(Reportable.REPORT, "入力フォルダ " + dirOpen.getAbsolutePath());
    landReport.report(Reportable.REPORT,
        "追加する鉛直線(E2)の分類コード = " + dmFromFolderToFolder22Dialog.getClassCodeAdd());
    landReport.report(Reportable.REPORT, "出力フォルダ " + dirSave.getAbsolutePath());
    appMediator.showReportLastRow();
    //------------------------------------------------------------------------------
    processFiles(dirOpen, dirSave, unmatchInfo, addInfo);
  }

  private void processFiles(File dirOpen, File dirSave, CheckInfo unmatchInfo, CheckInfo addInfo) {
    File[] files = DMFileUtil.listupDmFiles(dirOpen, landReport);
    if (files == null) {
      landReport.report(Reportable.WARNING, dirOpen.getAbsolutePath() + " に.dmあるいは.kihがありません");
      return;
    }
    // measureCountAll, measureCountCurrent and measureString0 drive the progress display, and
    // measureCanceled is checked only after each file finishes.
    measureCountAll = files.length;
    //------------------------------------------------------------------------------
    for (int ii = 0; ii < files.length; ii++) {
      measureCountCurrent = ii;
      measureString0 = (ii + 1) + " / " + files.length + "  " + files[ii].getName();
      landReport.report(Reportable.SEPARATOR, null);
      //------------------------------------------------------------------------------
      processDmFile(files[ii], dirSave, unmatchInfo, addInfo);
      //------------------------------------------------------------------------------
      if (measureCanceled) {
        break;
      }
    }
  }

  private void processDmFile(File fileDm, File dirSave, CheckInfo unmatchInfo, CheckInfo addInfo) {
    DMData dmData = DMReadAction.createDmData(fileDm, appMediator);
    if (dmData == null) {
      landReport.report(Reportable.WARNING, fileDm.getAbsolutePath() + " リードできません");
      return;
    }
    landReport.reportOpen(fileDm);
    // May be null when the file has no existing vertical lines; addVertavalLine then adds at every
    // eligible vertex.
    PointChecker pointChecker = processCreatePointChecker(dmData, unmatchInfo);
    //------------------------------------------------------------------------------
    int countAll = 0;
    for (int ii = 0; ii < classCodeBuilding.length; ii++) {
      int count = addVerticalLinesForClass(fileDm, dmData, classCodeBuilding[ii], dirSave, pointChecker, unmatchInfo, addInfo);
      countAll += count;
    }
    //------------------------------------------------------------------------------
    if (countAll > 0) {
      // Only files that gained at least one line are written, under their own name in the output
      // folder, so output holds a subset of the input files.
      DMWriteUtil.saveDmfile(dmData, new File(dirSave, fileDm.getName()), hasLicense, landReport);
    }
    appMediator.showReportLastRow();
  }

  private int addVerticalLinesForClass(File fileDm, DMData dmData, int classCodeOne, File dirSave, PointChecker pointChecker, CheckInfo unmatchInfo, CheckInfo addInfo) {
    //------------------------------------------------------------------------------
    DMElem[] dmElems = dmData.getDmElemArray(classCodeOne);
    if (dmElems == null) {
      return 0;
    }
    //------------------------------------------------------------------------------
    ArrayList arrayList = new ArrayList<>(dmElems.length);
    // Only 3D polylines with figure kind 0 are kept; other element types and 2D lines are ignored.
    for (int jj = 0; jj < dmElems.length; jj++) {
      if (dmElems[jj] instanceof DMPolyline                      //ポリライン
          && dmElems[jj].getFigureKind() == 0    //主線
          && dmElems[jj].is3D()) {  //3次元
        arrayList.add(dmElems[jj]);
      }
    }
    Chk.wrt("DMFromFolderToFolder22Action::process05 classCode=" + classCodeOne + " arrayList=" + arrayList.size());
    if (arrayList.isEmpty()) {
      return 0;
    }
    DMPolyline[] dmPolylines = DMPolylineUtil.systemArraycopy(arrayList);
    //------------------------------------------------------------------------------
    boolean[] checks = new boolean[dmPolylines.length];
    for (int jj = 0; jj < checks.length; jj++) {
      checks[jj] = false;
    }
    //------------------------------------------------------------------------------
    int countAll = 0;
    // Greedy pairing: each polyline is matched with the first later unmatched one of the same
    // outline, and both are then marked. Example: if A matches C and B matches nothing, ii=0 pairs
    // A with C, and at ii=1 B finds only C, already marked, so B is reported as unmatched.
    for (int ii = 0; ii < dmPolylines.length; ii++) {
      if (!checks[ii]) {
        boolean find = false;
        for (int jj = ii + 1; jj < dmPolylines.length; jj++) {
          if (!checks[jj]) {
            if (DMPolylineUtil.isSameXy(dmPolylines[ii], dmPolylines[jj])) {
              int count = addVertavalLine(fileDm, dmData, classCodeOne, dmPolylines[ii], dmPolylines[jj], pointChecker, unmatchInfo, addInfo);
              checks[ii] = true;
              checks[jj] = true;
              find = true;
              countAll += count;
              // Stops at the first partner, so a third polyline with the same outline is left for
              // a later ii or reported as unmatched.
              break;
            }
          }
        }
        //------------------------------------------------------------------------------
        if (!find) {
          Chk.wrt("DMFromFolderToFolder22Action::process05 not match classCode=" + classCodeOne + " ii=" + ii);
          // The counter is shared with other checks on this action and numbers each entry in
          // unmatchInfo.
          consecutiveChecked++;
          String message = "対応する要素なし";
          message += " 分類コード=" + classCodeOne;
          message += " 頂点数=" + dmPolylines[ii].getCount();
          Point3d point3d = dmPolylines[ii].createPoint3dFirst();
          Polyline3d poly3d = dmPolylines[ii].createPolyline3d();
          unmatchInfo.addInfo(consecutiveChecked, message, dmPolylines[ii], point3d, poly3d);
        }
      }
    }
    //------------------------------------------------------------------------------
    landReport.report(Reportable.REPORT,
        "分類コード=" + classCodeOne + " 追加した鉛直線(E2)の数=" + Fmt.insertComma(countAll));
    return countAll;
  }

  private int addVertavalLine(File fileDm, DMData dmData, int classCodeBase, DMPolyline poly0, DMPolyline poly1, PointChecker pointChecker, CheckInfo unmatchInfo, CheckInfo addInfo) {
    int count0 = poly0.getCount();
    double[] xx0 = poly0.getX();
    double[] yy0 = poly0.getY();
    double[] zz0 = poly0.getZ();
    //------------------------------------------------------------------------------
    int count1 = poly1.getCount();
    double[] xx1 = poly1.getX();
    double[] yy1 = poly1.getY();
    double[] zz1 = poly1.getZ();
    //------------------------------------------------------------------------------
    if (poly0.isClosed2D()) {
      // Closed outlines repeat their first vertex at the end, so the last vertex is dropped to
      // avoid handling the same corner twice.
      count0--;
    }
    if (poly1.isClosed2D()) {
      count1--;
    }
    //------------------------------------------------------------------------------
    int classCodeAdd = dmFromFolderToFolder22Dialog.getClassCodeAdd();
    Rect2d sheetRect = dmData.getSheetRect();
    //------------------------------------------------------------------------------
    int count = 0;
    // Every vertex of poly0 is compared with every vertex of poly1, so the cost grows with the
    // product of their vertex counts.
    for (int ii = 0; ii < count0; ii++) {
      for (int jj = 0; jj < count1; jj++) {
        if (Geom2d.isSame(xx0[ii], yy0[ii], xx1[jj], yy1[jj])) {
          // Vertices at the same plan position but different heights mark a wall edge, such as
          // eaves and ground, and only those get a line.
          if (!Geom3d.isSameZ(zz0[ii], zz1[jj])) {
            if (!sheetRect.isOn(xx0[ii], yy0[ii])) { //図郭上の点には追加しない
              Object pc = null;
              if (pointChecker != null) {
                // Looks for an end point of an existing vertical line at this plan position, taken
                // from the lines present when the file was read.
                pc = pointChecker.searchPoint(xx0[ii], yy0[ii], null, false);
              }
              if (pc == null) { //既に鉛直線がある点には追加しない
                //------------------------------------------------------------------------------
                //上端から下端への鉛直線を作る
                double zzMin = (zz0[ii] < zz1[jj]) ? zz0[ii] : zz1[jj];
                double zzMax = (zz0[ii] > zz1[jj]) ? zz0[ii] : zz1[jj];
                Polyline3d poly3d = new Polyline3d(2);
                poly3d.add(xx0[ii], yy0[ii], zzMax);
                poly3d.add(xx0[ii], yy0[ii], zzMin);
                //------------------------------------------------------------------------------
                DMPolyline dmPolyline1 = (DMPolyline)poly0.clone();
                dmPolyline1.setClassCode(classCodeAdd);
                dmPolyline1.setPolyline(poly3d);
                dmPolyline1.setFigureKind(0);
                dmPolyline1.setHiddenKind(0);
                //------------------------------------------------------------------------------
                int lastDigKind = dmData.getFirstDigitalKind();
                dmData.addElement(dmPolyline1, poly0.getDateGet(), lastDigKind);
                count++;
                //------------------------------------------------------------------------------
                if (dmFromFolderToFolder22Dialog.isListupNewElement()) {
                  consecutiveConfirm++;
                  String message = "垂直な線(E2)を追加";
                  message += "　対象の分類コード=" + classCodeBase;
                  message += " 追加の分類コード=" + classCodeAdd;
                  Polyline3d poly3d0 = (Polyline3d)poly3d.clone();
                  Point3d point3d0 = poly3d0.getFirstPoint();
                  addInfo.addInfo(consecutiveConfirm, message, dmPolyline1, point3d0, poly3d0);
                }
                // At most one line is added per vertex of poly0; the search moves on to poly0's
                // next vertex.
                break;
              }
              // Reached only when a vertical line already stands here; the inner loop goes on to
              // the next vertex of poly1.
              Chk.wrt("DMFromFolderToFolder22Action::process06 already vertical line ii=" + ii + " jj=" + jj);
            }
          }
        }
      }
    }
    //------------------------------------------------------------------------------ 
    return count;
  }

//============================================================================
//============================================================================
  private PointChecker processCreatePointChecker(DMData dmData, CheckInfo unmatchInfo) {
    // Collects existing vertical lines: two-point polylines whose ends share exact X and Y but
    // differ in Z.
    DMPolyline[] dmPolylines = dmData.getDmPolylineArray();
    if (dmPolylines == null) {
      return null;
    }
    ArrayList arrayList = new ArrayList<>();
    for (int ii = 0; ii < dmPolylines.length; ii++) {
      if (dmPolylines[ii].getCount() == 2) {
        double[] xx = dmPolylines[ii].getX();
        double[] yy = dmPolylines[ii].getY();
        double[] zz = dmPolylines[ii].getZ();
        if (xx[0] == xx[1] && yy[0] == yy[1] && zz[0] != zz[1]) {
          Chk.wrt("DMFromFolderToFolder22Action::processCreatePointChecker find vertical line ii=" + ii);
          arrayList.add(dmPolylines[ii]);
        }
      }
    }
    //------------------------------------------------------------------------------
    Chk.wrt("DMFromFolderToFolder22Action::processCreatePointChecker arrayList.size = " + arrayList.size());
    // Returning null, not an empty checker, is what addVertavalLine tests for.
    if (arrayList.isEmpty()) {
      return null;
    }
    //------------------------------------------------------------------------------
    dmPolylines = DMPolylineUtil.systemArraycopy(arrayList);
    // The checker is built from the end points of these lines, so a search hits at either end of
    // an existing line.
    return DMPolylineUtil.createPointCheckerTerminal(dmPolylines, true);
  }

}
