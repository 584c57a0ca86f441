/*
 * Runs the element group header record check from a menu: a dialog chooses the source, and the DM
 * data comes either from the files listed under a chosen path or from the DM data already open in
 * the application. For each data set, the elements of every second-level group are registered in
 * the CheckInfo, and counts are reported. The dialog field is set in processDialog and read
 * throughout the processing chain, so processDialog must run before process00. A second path,
 * process03_zzz, builds network polygons and a TIN from polylines of figure kind 0, flags
 * polylines on no polygon edge, and adds the TIN to the 3D scene.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dm.DMTuple;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPointUtil;
import ixdefen.j3d.loader.TINScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.TINMediator;
import ixdefen.net.NetPolygon;
import ixdefen.net.NetWork;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose check output goes to the CheckInfo and the inherited landReport.
 */
public class DMElementGroupHeaderRecord0Action extends WelraTroAction {

  private static final long serialVersionUID = 1L;

  private static final String MENU_NAME = "要素グループヘッダレコードチェック";

  /**
   * Null until the first processDialog call, then reused for every later run.
   */
  private DMElementGroupHeaderRecord0Dialog dmElementGroupHeaderRecord0Dialog;

  /**
   * Passes the fixed menu name, the enabled flag and the mediator to the superclass.
   */
  public DMElementGroupHeaderRecord0Action(
    boolean isEnabled,
    AppMediator appMediator) {
    super(MENU_NAME, isEnabled, appMediator);
  }

  /**
   * ダイアログの処理をする．
   * @return キャンセルならfalseを返す．
   */
  @Override
  public boolean processDialog() {
    LandFrame thisFrame = appMediator.getLandFrame();
    // The first call creates, packs and centers the dialog, and later calls only re-initialize it,
    // so it keeps its size and position between runs.
    if (dmElementGroupHeaderRecord0Dialog == null) {
      dmElementGroupHeaderRecord0Dialog = new DMElementGroupHeaderRecord0Dialog(menuName, appMediator);
      dmElementGroupHeaderRecord0Dialog.initialize();
      dmElementGroupHeaderRecord0Dialog.pack();
      dmElementGroupHeaderRecord0Dialog.setLocationToCenter(thisFrame);
    } else {
      dmElementGroupHeaderRecord0Dialog.initialize();
    }
    dmElementGroupHeaderRecord0Dialog.setVisible(true);
    // isOK is false when the dialog was not confirmed, which ends the action before processing.
    if (dmElementGroupHeaderRecord0Dialog.isOK() == false) {
      return false;
    }
    return true;
  }

  /**
   * The bounds argument is not consulted, and the result is true whenever this returns.
   */
  @Override
  public boolean process00(CheckInfo checkInfo, CheckInfo leastA, Rect3d bounds) {
    process01(checkInfo, leastA);
    return true;
  }

  private void process01(
    CheckInfo checkInfo,
    CheckInfo leastA) {
    process02(checkInfo, leastA);
  }

  private void process02(
    CheckInfo checkInfo,
    CheckInfo leastA) {
    boolean isDmDataStorage = dmElementGroupHeaderRecord0Dialog.isDmDataStorage();
    boolean isDmDataMemory  = dmElementGroupHeaderRecord0Dialog.isDmDataMemory();

    // Both source flags are echoed to the report before any data is read.
    landReport.report(Reportable.REPORT, "フォルダ指定 = " + isDmDataStorage);
    landReport.report(Reportable.REPORT, "開いているDM = " + isDmDataMemory);

    process03(checkInfo);
  }

  private void process03(
    CheckInfo checkInfo) {
    boolean isDmDataStorage = dmElementGroupHeaderRecord0Dialog.isDmDataStorage();
    boolean isDmDataMemory  = dmElementGroupHeaderRecord0Dialog.isDmDataMemory();
    // When the storage flag is set, the open-data branch below is never reached, even if the
    // memory flag is also true.
    if (isDmDataStorage) {
      String aPath = dmElementGroupHeaderRecord0Dialog.getOpenDm();
      // A null or empty path warns and stops without touching any DM data.
      if (aPath == null || aPath.length() == 0) {
        landReport.report(Reportable.WARNING,
          "DMの入力ファイルが指定されていません");
        return;
      }
      File aFolder = new File(aPath);
      if (!aFolder.exists()) {
        landReport.report(Reportable.WARNING,
          aPath
          + "　ファイルがありません");
        return;
      }
      // A null result is reported as the absence of .dm or .kih files under the path.
      File[] openDms = DMFileUtil.listupDmFiles(aFolder, landReport);
      if (openDms == null) {
        landReport.report(Reportable.WARNING,
          aFolder.getAbsolutePath()
          + "に.dmあるいは.kihがありません");
        return;
      }
      for (int i0 = 0; i0 < openDms.length; i0++) {
        // Files for which no DMData can be created are skipped without a report line.
        DMData dmData = DMReadAction.createDmData(openDms[i0], appMediator);
        if (dmData == null) {
          continue;
        }
        landReport.report(Reportable.REPORT,
          "リード " + openDms[i0].getAbsolutePath());
        process04(dmData, checkInfo);
      }
      return;
    }
    // Reached whenever the storage flag is false, whatever the memory flag says.
    DMData[] dmData = appMediator.getDmDataArray();
    if (dmData == null || dmData.length == 0) {
      landReport.report(Reportable.WARNING,
        "開いてあるDMデータがありません");
      return;
    }
    for (int i1 = 0; i1 < dmData.length; i1++) {
      landReport.report(Reportable.REPORT,
        "チェック " + dmData[i1].getFileName());
      process04(dmData[i1], checkInfo);
    }
  }

  private void process04(
    DMData dmData,
    CheckInfo checkInfo) {
    process10(dmData, checkInfo);
  }

  private void process10(
    DMData dmData,
    CheckInfo checkInfo) {
    // With no top-level groups, this returns before any report, so nothing is written for that
    // data set.
    DMGroup[] dmGroup1 = dmData.getDmGroupArrayShallow();
    if (dmGroup1 == null || dmGroup1.length == 0) {
      return;
    }
    Chk.wrt("DMElementGroupHeaderRecord0Action::process10 dmGroup1.length = " + dmGroup1.length);
    for (int i1 = 0; i1 < dmGroup1.length; i1++) {
      int classCode1 = dmGroup1[i1].getClassCode();
      Chk.wrt("DMElementGroupHeaderRecord0Action::process10 classCode1 = " + classCode1);
    }
    boolean isDmDataStorage = dmElementGroupHeaderRecord0Dialog.isDmDataStorage();
    boolean isDmDataMemory  = dmElementGroupHeaderRecord0Dialog.isDmDataMemory();

    // checkCount counts second-level groups with a non-null element array and is the number every
    // element of that group is registered under. elemCount counts every element seen. For groups
    // holding 3 and 2 elements, the first three get number 1, the last two get 2, and the totals
    // are H = 2 and E = 5. Both restart for each DMData.
    int checkCount = 0;
    int elemCount = 0;

    // 階層レベル=2のグループが持つ要素を列挙する
    for (int i0 = 0; i0 < dmGroup1.length; i0++) {
      DMGroup[] dmGroup2 = dmGroup1[i0].getDmGroupArrayShallow();
      if (dmGroup2 == null) {
        continue;
      }
      for (int i = 0; i < dmGroup2.length; i++) {
        int classCode2 = dmGroup2[i].getClassCode();
        Chk.wrt("DMElementGroupHeaderRecord0Action::process04 classCode2 = " + classCode2);
        DMElem[] dmElem = dmGroup2[i].getDmElemArrayShallow();
        if (dmElem == null) {
          continue;
        }
        checkCount++;
        for (int j = 0; j < dmElem.length; j++) {
          int classCode3 = dmElem[j].getClassCode();
          int figureKind = dmElem[j].getFigureKind();
          Chk.wrt("DMElementGroupHeaderRecord0Action::process04 dmElem classCode3 = "
            + classCode3
            + " figureKind = "
            + figureKind);
          String message = "要素グループヘッダレコード(階層レベル=2)の要素";
          message = message + " " + dmData.getFileName();
          // Position of the element within its group, for example "2/5" for the second of five
          // elements.
          message = message + " " + (j + 1) + "/" + dmElem.length;
          message = message + " 分類コード=" + classCode3;
          message = message + " 図形区分=" + figureKind;
          message = message + " " + DMInfo.getFigureName(figureKind);
          if (dmElem[j] instanceof DMPolyline) {
            DMPolyline dmPolyline = (DMPolyline) dmElem[j];
            Polyline3d p3d = dmPolyline.createPolyline3d();
            // With the memory flag set, the element itself is stored as the info object, otherwise
            // the polyline built from it.
            checkInfo.addInfo(
              checkCount,
              message,
              isDmDataMemory ? dmElem[j] : p3d,
              dmPolyline.getFirstPoint3d(),
              p3d);
          } else if (dmElem[j] instanceof DMTuple) {
            DMTuple dmTuple = (DMTuple) dmElem[j];
            Point3d point3d = dmTuple.createPoint3d();
            // Tuples carry a single point, which is used both as the location and as the geometry.
            checkInfo.addInfo(
              checkCount,
              message,
              isDmDataMemory ? dmElem[j] : point3d,
              point3d);
          } else {
            // Elements that are neither polylines nor tuples are only logged, yet still counted in
            // elemCount below.
            Chk.wrt("DMElementGroupHeaderRecord0Action::process10 not yet dmElem " + dmElem[j]);
          }
          elemCount++;
        }
      }
    }

    // Each total is reported only when it is positive.
    if (checkCount > 0) {
      landReport.report(Reportable.REPORT, "要素グループヘッダレコード(階層レベル=2)の要素数 H = "
        + Fmt.insertComma(checkCount));
    }

    if (elemCount > 0) {
      landReport.report(Reportable.REPORT, "要素グループヘッダレコード(階層レベル=2)の要素数 E = "
        + Fmt.insertComma(elemCount));
    }
  }

  /**
   * Polylines are taken from the application's open DM data, with the openDm flags handed to the
   * gathering utility.
   */
  private void process03_zzz(
    boolean[] openDm,
    CheckInfo checkInfo) {
    DMData[] allDmData = appMediator.getDmDataArray();
    // 面(E1)線(E2)
    DMPolyline[] dmPolyline = DMDataUtil.gatherDmPolyline(openDm, allDmData);
    if (dmPolyline == null) {
      landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)がありません");
      return;
    }
    Chk.wrt("DMElementGroupHeaderRecord0Action::process03 dmPolyline.length = " + Fmt.insertComma(dmPolyline.length));
    landReport.report(Reportable.REPORT, "要素数 = " + Fmt.insertComma(dmPolyline.length));
    // 図形区分
    ArrayList listElem = new ArrayList(dmPolyline.length);
    for (int i = 0; i < dmPolyline.length; i++) {
      // Only figure kind 0 is kept, and all other kinds are dropped.
      switch (dmPolyline[i].getFigureKind()) {
        case 0  : listElem.add(dmPolyline[i]);  break;
      }
    }
    if (listElem.isEmpty()) {
      landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)で、図形区分が非区分の要素がありません");
      return;
    }
    // 当該 DMPolyline[]
    DMPolyline[] dmPolyline2 = DMPolylineUtil.systemArraycopy(listElem);
    landReport.report(Reportable.REPORT, "要素数(図形区分=0) = " + Fmt.insertComma(dmPolyline2.length));
    // 面(E1)線(E2)に対するNetPolygon
    NetWork netWork = DMPolylineUtil.createNetWork(dmPolyline2);
    // Polygons are built on the network from the kept polylines, and their absence ends this path
    // with a warning.
    netWork.createPolygon(false, null ,"");
    NetPolygon[] netPolygon = netWork.getNetPolygon();
    if (netPolygon == null) {
      landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)からポリゴンができません");
      return;
    }
    Chk.wrt("DMElementGroupHeaderRecord0Action::process03 netPolygon.length = " + Fmt.insertComma(netPolygon.length));
    landReport.report(Reportable.REPORT, "ポリゴン数 = " + Fmt.insertComma(netPolygon.length));
    // checkInfo
    processCheckInfo(dmPolyline2, netPolygon, checkInfo);
    // 当該 TIN
    ArrayList triPoints = new ArrayList();
    for (int i = 0; i < netPolygon.length; i++) {
      // makeTIN must run before referTriPoint so that each polygon has triangles to add to the
      // shared list.
      netPolygon[i].makeTIN();
      netPolygon[i].referTriPoint(triPoints);
    }
    // The size of the collected list is what gets reported as the TIN triangle count.
    int triPoint = triPoints.size();
    Chk.wrt("DMElementGroupHeaderRecord0Action::process03 triPoint size = " + Fmt.insertComma(triPoint));
    if (triPoint == 0) {
      landReport.report(Reportable.WARNING, "指定された分類コードの面(E1)線(E2)からTINができません");
      return;
    }
    landReport.report(Reportable.REPORT, "TINの三角形の数 = " + Fmt.insertComma(triPoint));
    // 当該 TriPoint[]
    TriPointTile allTriPointTile = TriPointTileUtil.createTriPointTile(TriPointUtil.systemArraycopy(triPoints));
    // 3次元シーングラフに追加
    processSceneGraph(allTriPointTile);
  }

  /**
   * Polygon outlines are put into a segment tile. Each polyline whose coordinates isOnSegment does
   * not match is registered with numbers 1, 2, 3, and so on, in array order, together with its
   * first point and polyline.
   */
  private void processCheckInfo(
    DMPolyline[] dmPolyline2,
    NetPolygon[] netPolygon,
    CheckInfo checkInfo) {
    Polyline3d[] segments = new Polyline3d[netPolygon.length];
    for (int i = 0; i < netPolygon.length; i++) {
      segments[i] = netPolygon[i].createPolyline3d();
    }
    CheckSegmentTile checkSegmentTile = CheckSegmentTileUtil.createCheckSegmentTile(segments);
    int checkCount = 0;
    for (int i = 0; i < dmPolyline2.length; i++) {
      if (!checkSegmentTile.isOnSegment(
        dmPolyline2[i].getCount(), dmPolyline2[i].getX(), dmPolyline2[i].getY())) {
        Polyline3d p3d = dmPolyline2[i].createPolyline3d();
        Point3d firstPoint3d = p3d.getFirstPoint();
        String message = "TIN作成に関与していない要素";
        message = message + " " + DMInfo.getMessage(dmPolyline2[i]);
        checkCount++;
        checkInfo.addInfo(checkCount, message, dmPolyline2[i], firstPoint3d, p3d);
      }
    }
  }

  private void processSceneGraph(
    TriPointTile tile) {
    // Any existing TIN for index 0 and kind 8 is deleted first, so repeated runs replace the scene
    // rather than stack on it.
    appMediator.deleteTIN(0, null, 8);
    Vector3d offVector = appMediator.getOffsetVector();

    TINScene tinScene = new TINScene();
    // Tile lists 0 to 35 are added in order, and empty or null lists are skipped, so each
    // remaining index becomes the tile index in the scene.
    for (int i = 0; i < 36; i++) {
      ArrayList triPoints = tile.getTriPointList(i);
      if (triPoints == null || triPoints.size() == 0) {
        continue;
      }
      tinScene.addTriPoint(triPoints, i, 0, offVector);
    }
    // Visibility and pickability are set before the scene group is compiled and attached to the
    // trunk scene.
    tinScene.setVisible(true);
    tinScene.setPickable(true);
    tinScene.getSceneGroup().compile();

    appMediator.getTrunkScene().addTinGroup(tinScene.getSceneGroup());
    // The offset code comes from the scene's elevation offset and is passed to the operation tree
    // built below.
    int offCode = TINMediator.getOffsetCode(tinScene.getElevOffset());
    // The mediator and the data-manager tree node use the same index 0 and kind 8 as the deletion
    // above, labelled with the fixed building name.
    TINMediator tinMediator = new TINMediator(
      tile, tinScene, 8, "建物", null, appMediator);
    appMediator.addTinMediator(0, tinMediator);
    DataManager dataManager = appMediator.getDataManager();
    dataManager.addTinNode(0,
      tinMediator.createOperatoinTree(0, dataManager.getDefaultTreeModel(), offCode, false, true));
  }

}
