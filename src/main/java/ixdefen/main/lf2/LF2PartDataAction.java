/*
 * Lets the user draw a closed polygon on the 2D map, then copies the part of the first loaded
 * Chiseki Format 2000 data set that lies inside it into a new data set and registers that set as a
 * new scene and data-panel node. actionPerformed asks for confirmation, and OperationPoly installs
 * a polyline rubberband whose end callback starts a chain of process methods. process00 shows the
 * options dialog, process01 and process02 wrap the work in cursor, memory and report handling, and
 * process03 turns the polygon into a TIN used as the inside test. process04 names the output and
 * registers it, while process05 and process06 copy records in a fixed dependency order. The dialog
 * instance and the static run counter persist across runs.
 */
package ixdefen.main.lf2;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import javax.swing.AbstractAction;

import ixdefen.file.lf2.LF2AtrRec;
import ixdefen.file.lf2.LF2CosRec;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2HedElem;
import ixdefen.file.lf2.LF2LinRec;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2PntRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.file.lf2.LF2TcpRec;
import ixdefen.file.lf2.LF2TxtRec;
import ixdefen.file.lf2.LF2UndRec;
import ixdefen.geometry.Polyline2d;
import ixdefen.j3d.loader.LF2Loader;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataManager;
import ixdefen.main.LF2Mediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandPolyline;
import ixdefen.swing.Rubberbandable;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Lang;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose work runs in two stages: actionPerformed only starts polygon input, and the
 * cut-out itself runs later, inside the rubberband end callback.
 */
public class LF2PartDataAction extends AbstractAction {

  //メニュー上の表示文字列
  public static final String MENU_NAME_J = "公図切り出し";
  public static final String MENU_NAME_E = "Part CF2";

  /**
   * Label without the trailing "...", used as dialog title and report prefix.
   */
  private String menuName;
  private AppMediator appMediator;
  /**
   * Created lazily on the first cut-out and then reused; process05 and process06 read the user's
   * choices from it, so it must have been shown and confirmed before they run.
   */
  private LF2PartDataDialog lf2PartDataDialog;
  /**
   * Shared by every instance and incremented once per run that reaches process04, even when that
   * run later yields nothing, so output suffixes can skip numbers.
   */
  private static int processCount = 0;

  public LF2PartDataAction(String str, AppMediator appMediator) {
    // The displayed label gets "..." because choosing the item opens further dialogs.
    super(str + "...");
    menuName = str;
    this.appMediator = appMediator;
  }

  /**
   * Only element 0 of the data array is ever cut; a null array stops with a warning, and the
   * confirmation wording depends only on whether more than one set is open.
   */
  public void actionPerformed(ActionEvent e) {
    LF2Data[] lf2DataArray = appMediator.getLf2DataArray();
    if ( lf2DataArray == null ) {
      appMediator.showWarningDialog(menuName,
          Lang.select("地籍フォーマット2000データがありません",
                      "No Chiseki format 2000 data"));
      return;
    }

    if ( lf2DataArray.length == 1 ) {
      if ( ! appMediator.showConfirmDialog(menuName,
          Lang.select("地籍フォーマット2000についてポリゴン内を切り出します\nマウスクリックでポリゴンを指定してください",
                      "Part Chiseki Format 2000 data\nInput polygon by click")) )
      return;
    } else {
      if ( ! appMediator.showConfirmDialog(menuName,
          Lang.select("最初に開かれた地籍フォーマット2000についてポリゴン内を切り出します\nマウスクリックでポリゴンを指定してください",
                      "Part data on first opened Chiseki Format 2000 data\nInput polygon by click")) )
      return;
    }

    // The new object needs no variable: the map panel holds it as the rubberband listener until
    // rubberbandEnded detaches it.
    new OperationPoly();
  }

  private class OperationPoly implements Rubberbandable {
    public OperationPoly() {
      // The panel is found with the same lookup that rubberbandEnded uses to detach the listener.
      int index = appMediator.getPanelIndex(-1);
      Map2DPanel map2DPanel = appMediator.getMap2DPanel(index);
      RubberbandPolyline rubberband = new RubberbandPolyline(2, true, map2DPanel);
      // The crosshair cursor and the disabled zoom rectangle let clicks feed the polygon;
      // rubberbandEnded undoes both.
      map2DPanel.cursorPushCrosshair();
      map2DPanel.setRubberband(rubberband, this); //RubberbandableはListener
      appMediator.setZoomRectEnabled(false);
    }

    public void rubberbandEnded(Rubberband rband) {
      Chk.wrt("LF2PartDataAction::OperationPoly::rubberbandEnded invoked");

      Polyline2d polyline2d = ((RubberbandPolyline)rband).getPolyline2d();
      int index = appMediator.getPanelIndex(-1);
      Map2DPanel map2DPanel = appMediator.getMap2DPanel(index);

      // Cursor, zoom and listener are restored before processing starts, so the map is back to
      // normal even if the cut-out is cancelled, warns or fails.
      map2DPanel.cursorPopAll();
      appMediator.setZoomRectEnabled(true);
      map2DPanel.setRubberband(null, null);   //RubberbandableはListener

      process00(polyline2d);
    }
  }


  /**
   * The dialog is pre-filled from the header of data set 0; cancelling ends the run before the
   * counter or any data is touched.
   */
  private void process00(Polyline2d polyline2d) {
    LF2HedElem lf2HedElemCenter = appMediator.getLf2DataArray()[0].getHedElem();
    LandFrame landFrame = appMediator.getLandFrame();

    // Only the first creation packs and centres the dialog; later runs re-initialise its fields
    // with the current header values and keep its position.
    if ( lf2PartDataDialog == null ) {
      lf2PartDataDialog = new LF2PartDataDialog(menuName);
      lf2PartDataDialog.initialize(lf2HedElemCenter.getCityCode(),
                                   lf2HedElemCenter.getCityName(),
                                   lf2HedElemCenter.getRegionName());
      lf2PartDataDialog.pack();
      lf2PartDataDialog.setLocationToCenter(landFrame);
    } else {
      lf2PartDataDialog.initialize(lf2HedElemCenter.getCityCode(),
                                   lf2HedElemCenter.getCityName(),
                                   lf2HedElemCenter.getRegionName());
    }
    lf2PartDataDialog.show();

    // isOK is read as soon as show returns, so the user's choice must be settled by then.
    if ( ! lf2PartDataDialog.isOK() ) return;

    process01(polyline2d);
  }

  /**
   * Swaps in a wait cursor for the whole cut-out; finally restores the previous cursor even when
   * process02 throws something other than OutOfMemoryError.
   */
  private void process01(Polyline2d polyline2d) {
    LandFrame landFrame = appMediator.getLandFrame();
    Cursor defaultCursor = landFrame.getCursor();
    landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

    try{
      process02(polyline2d);
    } catch (OutOfMemoryError e) {
      // Requests collection before building report text and showing the dialog, which both need
      // memory.
      System.gc();
      LandReport landReport = appMediator.getLandReport();
      landReport.report(Reportable.WARNING, "メモリ不足のため" + menuName + "が実行できませんでした");
      landReport.report(Reportable.SEPARATOR, null);
      appMediator.showWarningDialog("メモリ不足で処理を中断しました");
    } finally {
      landFrame.setCursor(defaultCursor);
    }
  }

  private void process02(Polyline2d polyline2d) {
    Performance performance = new Performance();
    LandReport landReport = appMediator.getLandReport();
    landReport.report(Reportable.REPORT, menuName + Lang.select(" 開始...", " start..."));
    appMediator.messageToStatusbar(menuName + Lang.select(" 開始...", " start..."));

    // A cut-out that stops early with a warning still falls through to the redraw and the finished
    // report below.
    process03(polyline2d);

    appMediator.updateDraw();
    appMediator.draw2D();

    performance.report(landReport);

    landReport.report(Reportable.REPORT, menuName + Lang.select(" 終了", " finished"));
    landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
    appMediator.messageToStatusbar(menuName + Lang.select(" 終了", " finished"));
    appMediator.showReportLastRow();
    appMediator.popReportPanel();
  }

  /**
   * A null or empty polyline returns silently, for example when input ends without clicks; one or
   * two points give a warning because they enclose no area.
   */
  private void process03(Polyline2d polyline2d) {
    if ( polyline2d == null ) return;
    if ( polyline2d.size() == 0 ) return;

    if ( polyline2d.size() < 3 ) {
      appMediator.showWarningDialog(menuName, Lang.select("入力された点数が"+polyline2d.size()+"で、閉領域になりません", "Too fwer int point"));
      return;
    }	

    // Closing the loop first lets getArea and the TIN see a polygon rather than an open line.
    if (! polyline2d.isClosed() ) polyline2d.setClosed();

    // A signed area of zero stops the run; a negative one is reversed, so for example an area of
    // -0.5 becomes 0.5, and createLoopTIN always receives the positive orientation.
    double area = polyline2d.getArea();
    if ( area == 0.0 ) {
      appMediator.showWarningDialog(menuName, Lang.select("入力された領域の面積がゼロです", "Inputed polygon area is zero"));
      return;
    } else if (area < 0.0) {
      polyline2d.reverse();
    }

    // The triangulated interior of the polygon serves as the inside test: processPnt and
    // processTcp keep a point only when isInTriangle finds it in one of these triangles.
    TriPointTile triPointTile = TINUtil.createLoopTIN(polyline2d.size(),
                                                      polyline2d.getX(),
                                                      polyline2d.getY(),
                                                      null,
                                                      null,
                                                      0.0);
    if ( triPointTile == null ) {
      appMediator.showWarningDialog(menuName, Lang.select("閉領域から検索用のTINが作成できませんでした", "Cannot create TIN from input polygon"));
      return;
    }

    process04(triPointTile);
  }

  private void process04(TriPointTile triPointTile) {
    LandReport landReport = appMediator.getLandReport();

    LF2Data lf2DataOrg = appMediator.getLf2DataArray()[0];
    // Counted before the copy can fail, so a run that finds nothing inside still uses up its
    // number.
    processCount++;

    // The suffix is "_" plus the run number after getFullString conversion; the same string names
    // the .hed file here and is appended to map numbers in updateMapNumber.
    String appendName = StringUtil.getFullString("_" + processCount);
    String bodyName = StringUtil.getBodyName(lf2DataOrg.getFullName());
    File partFile = new File(bodyName + appendName + ".hed");
    LF2Data lf2DataPart = process05(lf2DataOrg, triPointTile, partFile, appendName);
    // A null result means process06 already warned; nothing is registered and no scene is built.
    if ( lf2DataPart == null ) return;

    // Stays null when no trunk scene exists, and the mediator is then created without a scene.
    LF2Scene lf2SceneNew = null;
    TrunkScene trunkScene = appMediator.getTrunkScene();
    if ( trunkScene != null ) {
      // The offset vector of the existing scene is passed to the loader so the new geometry sits
      // in the same coordinate frame as the loaded maps.
      trunkScene.addMapRectangle(lf2DataPart.getBoundingBox(), false);
      Vector3d globalVector3d = trunkScene.getOffsetVector();

      //OutOfMemoryErrorはcatchされないのでここで明示的にcatch
      try {
        LF2Loader lf2Loader = new LF2Loader();
        lf2SceneNew = lf2Loader.load(lf2DataPart, globalVector3d);
        trunkScene.addMapGroup(lf2SceneNew.getSceneGroup());
      } catch (OutOfMemoryError e) {
        // Returning here drops the cut-out data entirely: no mediator or node is added.
        System.gc();
        landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        return;
      }
      // Applied only after the scene group has been added to the trunk scene.
      lf2SceneNew.setBigSmallLoop(lf2DataPart,
                                  false,
                                  globalVector3d);
    }

    LF2Mediator lf2MediatorNew = new LF2Mediator(lf2DataPart, lf2SceneNew, partFile);
    appMediator.addLf2Mediator(lf2MediatorNew);

    DataManager dataManager = appMediator.getDataManager();
    String fullName = lf2DataPart.getFileName();
    // Drops the last four characters of the file name, so a name such as "x_1.hed" becomes the
    // node name "x_1".
    String nodeName = fullName.substring(0, fullName.length() - 4);
    dataManager.addLf2Node(nodeName, lf2MediatorNew);  //lf2Dataから名前を取って追加

    landReport.report(Reportable.REPORT,
                      Lang.select("[データ]パネルにノード[" + nodeName + "]を追加しました",
                                  "Add node [" + nodeName + "] to data panel"));
  }

  /**
   * Builds the part data, then overwrites header fields with the dialog values; the land area is
   * the part area divided by 1000000, so 2500000.0 becomes 2.5 before two-decimal formatting,
   * matching the square-km unit in the report.
   */
  private LF2Data process05(LF2Data lf2DataOrg, TriPointTile triPointTile, File partFile, String appendName) {
    LandReport landReport = appMediator.getLandReport();

    LF2Data lf2DataPart = process06(lf2DataOrg, triPointTile, partFile, appendName);
    if ( lf2DataPart == null ) {
      return null;
    }

    // Runs only after process06 has produced a non-empty result.
    lf2DataPart.copyExist(lf2DataOrg);

    LF2HedElem lf2HedElem = lf2DataPart.getHedElem();
    lf2HedElem.setCityCode(lf2PartDataDialog.getCityCode());      //要求された値で置き換え
    lf2HedElem.setCityName(lf2PartDataDialog.getCityName());
    lf2HedElem.setRegionName(lf2PartDataDialog.getRegionName());
    lf2HedElem.setLandArea(Fmt.fmt(lf2DataPart.getArea() / 1000000.0, 2));

    // The summary is written only in Japanese mode; each line shows the part count followed by the
    // original count.
    if (Lang.isJapanese()) {
      landReport.report(Reportable.REPORT, "1.地区別情報の市区町村コード " + lf2HedElem.getCityCode());
      landReport.report(Reportable.REPORT, "1.地区別情報の市区町村名 " + lf2HedElem.getCityName());
      landReport.report(Reportable.REPORT, "1.地区別情報の調査地区名 " + lf2HedElem.getRegionName());
      landReport.report(Reportable.REPORT, "1.地区別情報の作成面積 " + lf2HedElem.getLandArea() + "平方km");
      landReport.report(Reportable.REPORT, "2.地図番号情報の数 " + lf2DataPart.getMapList().size()   + " / " + lf2DataOrg.getMapList().size());
      landReport.report(Reportable.REPORT, "3.筆界点の数 "        + lf2DataPart.getPntCount()       + " / " + lf2DataOrg.getPntCount());
      landReport.report(Reportable.REPORT, "4.筆・長狭物図形の数 " + lf2DataPart.getFieldList().size() + " / " + lf2DataOrg.getFieldList().size());
      landReport.report(Reportable.REPORT, "5.筆属性の数 "        + lf2DataPart.getAtrList().size()  + " / " + lf2DataOrg.getAtrList().size());
      landReport.report(Reportable.REPORT, "6.共有者属性の数 "     + lf2DataPart.getCosCount()       + " / " + lf2DataOrg.getCosCount());
      landReport.report(Reportable.REPORT, "7.筆界未定構成筆属性の数 "       + lf2DataPart.getUndCount()       + " / " + lf2DataOrg.getUndCount());
      landReport.report(Reportable.REPORT, "8.仮行政界線の数 "     + lf2DataPart.getLinCount()       + " / " + lf2DataOrg.getLinCount());
      landReport.report(Reportable.REPORT, "9.図根点等の数 "       + lf2DataPart.getTcpCount()       + " / " + lf2DataOrg.getTcpCount());
      landReport.report(Reportable.REPORT, "10.国土調査登記の数 " + lf2DataPart.getTcpCount()       + " / " + lf2DataOrg.getTcpCount());
    }

    return lf2DataPart;
  }

  /**
   * Copy order matters: points first because fields look them up by name, and fields before map,
   * undetermined-boundary and text records because those are matched against the part's fields and
   * attributes. Control points come before boundary lines, which may end on them, and renaming
   * runs last so map records and attributes get the same new numbers.
   */
  private LF2Data process06(LF2Data lf2DataOrg,
                            TriPointTile triPointTile,
                            File partFile,
                            String appendName) {
    appMediator.getLandReport();

    //領域の内側の点と一致する筆座標点、筆、地図、筆界未定構成筆が対象
    LF2Data lf2DataPart = new LF2Data(partFile.getName(), partFile.getAbsolutePath());
    // Works on a clone of the original header, which process05 then edits with the dialog values.
    lf2DataPart.setHedElem((LF2HedElem)lf2DataOrg.getHedElem().clone());

    processPnt(lf2DataOrg, lf2DataPart, triPointTile);
    // Each empty-result check warns and returns null, which makes process04 stop without
    // registering anything.
    if ( lf2DataPart.getPntCount() == 0 ) {
      appMediator.showWarningDialog(menuName, "閉領域の内側に筆界点がありません");
      return null;
    }

    processPol0(lf2DataOrg, lf2DataPart);
    if ( lf2DataPart.getFieldList().size() == 0 ) {
      appMediator.showWarningDialog(menuName, "閉領域の内側に筆・長狭物図形がありません");
      return null;
    }

    //地図番号数一
    if ( lf2PartDataDialog.isMapNumberOne() ) {
      // Runs before processMap, so only the map record for the single surviving number is copied.
      processMapNumberOne(lf2DataPart);
    }

    processMap(lf2DataOrg, lf2DataPart);
    processUnd(lf2DataOrg, lf2DataPart);
    processTcp(lf2DataOrg, lf2DataPart, triPointTile);
    processLin0(lf2DataOrg, lf2DataPart);
    processTxt(lf2DataOrg, lf2DataPart);

    //地図番号一
    if ( lf2PartDataDialog.isMapNumberOne() && lf2PartDataDialog.isMapNumberName() ) {
      // The dialog's fixed name is used only when single-map mode and naming are both selected;
      // otherwise every non-empty map number keeps its value plus the run suffix.
      changeMapNumber(lf2DataPart, lf2PartDataDialog.getMapNumberName());
    } else {
      updateMapNumber(lf2DataPart, appendName);
    }

    return lf2DataPart;
  }

  //部分切り出し
  private void processPnt(LF2Data lf2DataOrg,
                          LF2Data lf2DataPart,
                          TriPointTile triPointTile) {
    // Each point inside the polygon is cloned into the part with its referenced flag cleared, so
    // processPol0 can tell which points no kept field uses.
    LF2PntRec[] pntArrayOrg = lf2DataOrg.getPntArray();
    if ( pntArrayOrg == null ) return;

    for ( int i = 0; i < pntArrayOrg.length; i++ ) {
      if ( triPointTile.isInTriangle(pntArrayOrg[i].getCoordX(), pntArrayOrg[i].getCoordY()) ) {
        LF2PntRec lf2PntRec = (LF2PntRec)pntArrayOrg[i].clone();
        lf2DataPart.addPntRec(lf2PntRec);
        lf2PntRec.setRefered(false);
      }
    }
    Chk.wrt("LF2PartDataAction::processPnt count=" + lf2DataPart.getPntCount());
  }

  private void processTcp(LF2Data lf2DataOrg,
                          LF2Data lf2DataPart,
                          TriPointTile triPointTile) {
    // Control points use the same inside test but are never marked referenced or pruned, so every
    // inside control point is kept.
    LF2TcpRec[] tcpArrayOrg = lf2DataOrg.getTcpArray();
    if ( tcpArrayOrg == null ) {
      Chk.wrt("LF2PartDataAction::processTcp no original");
      return;
    }

    for ( int i = 0; i < tcpArrayOrg.length; i++ ) { 
      if ( triPointTile.isInTriangle(tcpArrayOrg[i].getCoordX(), tcpArrayOrg[i].getCoordY()) ) {
        LF2TcpRec lf2TcpRec = (LF2TcpRec)tcpArrayOrg[i].clone();
        lf2DataPart.addTcpRec(lf2TcpRec);
      }
    }
    Chk.wrt("LF2PartDataAction::processTcp count=" + lf2DataPart.getTcpCount());
  }

  //筆界点がすべて切り出し側に存在する筆・長狭物図形だけを対象とする
  private void processPol0(LF2Data lf2DataOrg, LF2Data lf2DataPart) {
    // A field is kept only if every one of its boundary point names exists in the part; for
    // example, a field on points A, B and C with C outside is dropped, and A and B are then
    // flagged deleted unless another kept field uses them.
    LF2Field[] fieldArrayOrg = lf2DataOrg.getFieldArray();
    if ( fieldArrayOrg == null ) return;

    for ( int i = 0; i < fieldArrayOrg.length; i++ ) {
      LF2PntRec[] pntRecArray = fieldArrayOrg[i].getBoundaryPoints();
      if ( pntRecArray == null ) continue;

      boolean isIn = true;
      for ( int j = 0; j < pntRecArray.length; j++ ) {
				LF2PntRec lf2PntRec = lf2DataPart.searchPntRec(pntRecArray[j].getPointName());
			  if ( lf2PntRec == null ) {
				  isIn = false;
					break;
				}
			}
      if ( isIn ) processPol1(fieldArrayOrg[i], lf2DataOrg, lf2DataPart);
    }

    LF2PntRec[] pntArray = lf2DataPart.getPntArray();
    // Runs after all fields are processed, so a point counts as used if any kept field set its
    // flag in processPol1.
    for ( int i = 0; i < pntArray.length; i++ ) {
			if ( ! pntArray[i].isRefered() ) {
        pntArray[i].setDeleted(true);
			}
    }

    Chk.wrt("LF2PartDataAction::processPol0 pol count=" + lf2DataPart.getFieldList().size());
    Chk.wrt("LF2PartDataAction::processPol0 atr count=" + lf2DataPart.getAtrList().size());
    Chk.wrt("LF2PartDataAction::processPol0 cos " + lf2DataPart.hasCosRec());
  }

  /**
   * Clones the field and replaces each boundary point with the part's instance of the same name,
   * so the part never refers to the original's points; its attribute and owner records are cloned
   * and linked both ways to the new field.
   */
  private void processPol1(LF2Field lf2FieldOrg,
                           LF2Data lf2DataOrg,
                           LF2Data lf2DataPart) {
    LF2Field lf2FieldPart = (LF2Field)lf2FieldOrg.clone();

    for ( int i = 0, end = lf2FieldPart.getPointCount(); i < end; i++ ) {
      LF2PntRec lf2PntRecOrg = lf2FieldPart.getBoundaryPoint(i);
      LF2PntRec lf2PntRecPart = lf2DataPart.searchPntRec(lf2PntRecOrg.getPointName());
      // processPol0 has already checked every name, so this branch logs and leaves the field out
      // rather than adding it with a mix of points.
      if ( lf2PntRecPart == null ) {
        ErrorLog.println("LF2PartDataAction::processPol1 null lf2PntRecPart");
        return;
      }
      lf2FieldPart.setBoundaryPoint(i, lf2PntRecPart);
      lf2PntRecPart.setRefered(true);
    }

    LF2AtrRec lf2AtrRecPart = (LF2AtrRec)lf2FieldOrg.getAtrRec().clone();
    lf2FieldPart.setAttRec(lf2AtrRecPart);
    lf2AtrRecPart.setField(lf2FieldPart);
    lf2DataPart.addAtrRec(lf2AtrRecPart);

    LF2CosRec[] lf2CosRecArray = lf2FieldOrg.getCosRec();
    if ( lf2CosRecArray != null ) {
      for ( int i = 0; i < lf2CosRecArray.length; i++ ) {
        LF2CosRec lf2CosRec = (LF2CosRec)lf2CosRecArray[i].clone();
        lf2FieldPart.addCosRec(lf2CosRec);
        lf2CosRec.setField(lf2FieldPart);
      }
    }

    // The field is attached to the part data only after its points and records are all
    // substituted.
    lf2FieldPart.setLf2Data(lf2DataPart);
    lf2DataPart.addField(lf2FieldPart);
  }

  /**
   * Collects the distinct map numbers used by the part's attributes and copies only the original
   * map records whose number is in that set; an empty set leaves the part with no map records.
   */
  private void processMap(LF2Data lf2DataOrg, LF2Data lf2DataPart) {
    LF2AtrRec[] lf2AtrRecArray = lf2DataPart.getAtrArray();
    if ( lf2AtrRecArray == null ) {
      Chk.wrt("LF2PartDataAction::processMap null lf2AtrRecPart");
      return;
    }

    HashSet hashSet = new HashSet(); 
    for ( int i = 0; i < lf2AtrRecArray.length; i++ ) {
      int size = lf2AtrRecArray[i].getMapNumberSize();
      for ( int j = 0; j < size; j++ ) {
        String mapNumString = lf2AtrRecArray[i].getMapNumber(j);
        if ( ! hashSet.contains(mapNumString) ) {
          hashSet.add(mapNumString);
        }
      }
    }
    if ( hashSet.isEmpty() ) {
      Chk.wrt("LF2PartDataAction::processMap empty hashSet");
      return;
    }

    LF2MapRec[] lf2MapRecArray = lf2DataOrg.getMapArray();
    if ( lf2MapRecArray == null ) {
      ErrorLog.println("LF2PartDataAction::processMap null lf2MapRecRefer");
      return;
    }

    for ( int i = 0; i < lf2MapRecArray.length; i++ ) {
      if ( hashSet.contains(lf2MapRecArray[i].getMapNumber()) ) {
        LF2MapRec lf2MapRec = (LF2MapRec)lf2MapRecArray[i].clone();
        // Each copied map record points to the part data instead of the original.
        lf2MapRec.setLf2Data(lf2DataPart);    //参照先を切り出し側のデータにする
        lf2DataPart.addMapRec(lf2MapRec);
      }
    }
    Chk.wrt("LF2PartDataAction::processMap count=" + lf2DataPart.getMapList().size());
  }

  /**
   * An undetermined-boundary record is kept when its own big code, small code and place name match
   * a part field, or when any field of its attributes does.
   */
  private void processUnd(LF2Data lf2DataOrg, LF2Data lf2DataPart) {
    LF2UndRec[] undArrayOrg = lf2DataOrg.getUndArray();
    if ( undArrayOrg == null ) {
      Chk.wrt("LF2PartDataAction::processUnd no original");
      return;
    }

    for ( int i = 0; i < undArrayOrg.length; i++ ) {
      boolean found = false;

      LF2Field pol = lf2DataPart.searchPolForMiscMatch(undArrayOrg[i].getBigCode(),
                                                       undArrayOrg[i].getSmallCode(),
                                                       undArrayOrg[i].getPlaceName());
      if ( pol != null ) found = true;

      if ( ! found ) {
        LF2AtrRec[] atrArray = undArrayOrg[i].getAtrArray();
        if ( atrArray != null ) {
          for ( int j = 0; j < atrArray.length; j++ ) {
            LF2Field field = atrArray[j].getField();
            if ( field != null ) {
              pol = lf2DataPart.searchPolForMiscMatch(field.getBigCode(),
                                                      field.getSmallCode(),
                                                      field.getPlaceName());
              if ( pol != null ) {
                found = true;
                break;
              }
            }
          }
        }
      }
      if ( found ) {
        LF2UndRec lf2UndRecPart = (LF2UndRec)undArrayOrg[i].clone();
        lf2DataPart.addUndRec(lf2UndRecPart);
        // Each attribute of the kept record is re-pointed to the matching part field, which is
        // null when that field was not cut out.
        LF2AtrRec[] atrArray = lf2UndRecPart.getAtrArray();
        if ( atrArray != null ) {
          for ( int j = 0; j < atrArray.length; j++ ) {
            LF2Field field = atrArray[j].getField();
            if ( field != null ) {
              LF2Field pol1 = lf2DataPart.searchPolForMiscMatch(field.getBigCode(),
                                                                field.getSmallCode(),
                                                                field.getPlaceName());
              atrArray[j].setField(pol1);
            }
          }
        }
      }
    }			
    Chk.wrt("LF2PartDataAction::processUnd count=" + lf2DataPart.getUndCount());
  }

  /**
   * A boundary line is kept only if every point name resolves to a part boundary point or, failing
   * that, to a part control point.
   */
  private void processLin0(LF2Data lf2DataOrg, LF2Data lf2DataPart) {
    LF2LinRec[] linArrayOrg = lf2DataOrg.getLinArray();
    if ( linArrayOrg == null ) {
      Chk.wrt("LF2PartDataAction::processLin0 no original");
      return;
    }

    for ( int i = 0; i < linArrayOrg.length; i++ ) {
      LF2Point[] pointArrayOrg = linArrayOrg[i].getPointArray();
      if ( pointArrayOrg == null ) continue;

      boolean found = true;
      for ( int j = 0; j < pointArrayOrg.length; j++ ) {
				LF2Point lf2PntRec = lf2DataPart.searchPntRec(pointArrayOrg[j].getPointName());
        if ( lf2PntRec == null ) lf2PntRec = lf2DataPart.searchTcpRec(pointArrayOrg[j].getPointName());
			  if ( lf2PntRec == null ) {
				  found = false;
					break;
				}
			}
      if ( found ) processLin1(linArrayOrg[i], lf2DataOrg, lf2DataPart);
    }

    Chk.wrt("LF2PartDataAction::processLin0 lin count=" + lf2DataPart.getLinCount());
  }

  private void processLin1(LF2LinRec lf2LinRecOrg,
                           LF2Data lf2DataOrg,
                           LF2Data lf2DataPart) {
    // Point instances are replaced by the part's own points of the same name, looked up in the
    // same order as in processLin0.
    LF2LinRec lf2LinRecPart = (LF2LinRec)lf2LinRecOrg.clone();

    for ( int i = 0, end = lf2LinRecPart.getPointCount(); i < end; i++ ) {
      LF2Point lf2PointOrg = lf2LinRecOrg.getPoint(i);
      LF2Point lf2PointPart = lf2DataPart.searchPntRec(lf2PointOrg.getPointName());
			if ( lf2PointPart == null ) lf2PointPart = lf2DataPart.searchTcpRec(lf2PointOrg.getPointName());
      if ( lf2PointPart == null ) {
        ErrorLog.println("LF2PartDataAction::processLin1 null lf2PointPart");
        return;
      }
      lf2LinRecPart.setPoint(i, lf2PointPart);
    }

    lf2LinRecPart.setLf2Data(lf2DataPart);
    lf2DataPart.addLinRec(lf2LinRecPart);
  }

  /**
   * A text record is kept only when a part field matches its place name and region, and its clone
   * is linked to that part field.
   */
  private void processTxt(LF2Data lf2DataOrg, LF2Data lf2DataPart) {
    LF2TxtRec[] txtArrayOrg = lf2DataOrg.getTxtArray();
    if ( txtArrayOrg == null ) {
      Chk.wrt("LF2PartDataAction::processTxt no original");
      return;
    }

    for ( int i = 0; i < txtArrayOrg.length; i++ ) {
      LF2Field pol = lf2DataPart.searchPolForTxtMatch(txtArrayOrg[i].getPlaceNameValid(),
                                                      txtArrayOrg[i].getPlaceRegionValid());
      if ( pol != null ) {
        LF2TxtRec lf2TxtRecPart = (LF2TxtRec)txtArrayOrg[i].clone();
        lf2TxtRecPart.setField(pol);
        lf2DataPart.addTxtRec(lf2TxtRecPart);
      }
    }
    Chk.wrt("LF2PartDataAction::processTxt count=" + lf2DataPart.getTxtCount());
  }


  /**
   * Appends the suffix to every non-empty map number in both map records and attributes, so for
   * example "12" becomes "12" plus the converted "_1" in both places and the two still match.
   */
  private void updateMapNumber(LF2Data lf2Data, String str) {
    LF2MapRec[] lf2MapRecArray = lf2Data.getMapArray();
    if ( lf2MapRecArray != null ) {
      for ( int i = 0; i < lf2MapRecArray.length; i++ ) {
        String mapString = lf2MapRecArray[i].getMapNumber();
        if ( mapString != null && mapString.length() > 0 ) lf2MapRecArray[i].setMapNumber(mapString + str);
      }
    }
    LF2AtrRec[] lf2AtrRecArray = lf2Data.getAtrArray();
    if ( lf2AtrRecArray != null ) {
      for ( int i = 0; i < lf2AtrRecArray.length; i++ ) {
        for ( int j = 0, mapNumSize2 = lf2AtrRecArray[i].getMapNumberSize(); j < mapNumSize2; j++ ) {
          String mapString = lf2AtrRecArray[i].getMapNumber(j);
          if ( mapString != null && mapString.length() > 0 ) lf2AtrRecArray[i].changeMapNumber(j, mapString + str);
        }
      }
    }
  }

  /**
   * Sets every map record and every attribute map number to the converted dialog name; a map count
   * other than one is logged, but all records are still renamed.
   */
  private void changeMapNumber(LF2Data lf2Data, String mapNumberName) {
    String str = StringUtil.getFullString(mapNumberName);
    LF2MapRec[] lf2MapRecArray = lf2Data.getMapArray();
    if ( lf2MapRecArray != null ) {
      if ( lf2MapRecArray.length != 1 ) {
        ErrorLog.println("LF2PartDataAction::changeMapNumber not length one");
      }
      for ( int i = 0; i < lf2MapRecArray.length; i++ ) {
        lf2MapRecArray[i].setMapNumber(str);
      }
    }
    LF2AtrRec[] lf2AtrRecArray = lf2Data.getAtrArray();
    if ( lf2AtrRecArray != null ) {
      for ( int i = 0; i < lf2AtrRecArray.length; i++ ) {
        for ( int j = 0, mapNumSize2 = lf2AtrRecArray[i].getMapNumberSize(); j < mapNumSize2; j++ ) {
          lf2AtrRecArray[i].changeMapNumber(j, str);
        }
      }
    }
  }

  //筆数最大の地図番号ひとつ
  private void processMapNumberOne(LF2Data lf2DataPart) {
    // Counts, per map number, the attributes that carry exactly one non-empty number, picks the
    // number with the highest count, and gives it to every attribute. For example, counts A=5 and
    // B=3 select A: a B attribute is changed to A, and one with two numbers is cleared and given
    // A.
    LandReport landReport = appMediator.getLandReport();

    LF2AtrRec[] lf2AtrRecArray = lf2DataPart.getAtrArray();

    HashMap hashMap = new HashMap();
    for ( int i = 0; i < lf2AtrRecArray.length; i++ ) {
      if ( lf2AtrRecArray[i].getMapNumberSize() != 1 ) continue;

      String mapNumString = lf2AtrRecArray[i].getMapNumber(0);
      if ( mapNumString == null || mapNumString.length() == 0 ) continue;

      DataSet dataSet = (DataSet)hashMap.get(mapNumString);
      if ( dataSet != null ) {
        dataSet.count++;
      } else {
        hashMap.put(mapNumString, new DataSet(mapNumString));
      }
    }
    // With no candidate the numbers stay as they are, and process06 still continues with
    // processMap and the renaming step.
    if ( hashMap.isEmpty() ) {
      landReport.report(Reportable.WARNING, "地図番号の数をひとつに変更するための地図番号が特定できません");
      appMediator.showWarningDialog(menuName, "地図番号の数をひとつに変更するための地図番号が特定できません");
      return;
    }

    Object[] dataSetArray = hashMap.values().toArray();
    // Sorting by DataSet order puts the highest count first; when counts tie, the winner depends
    // on the HashMap's iteration order.
    Arrays.sort(dataSetArray);
    String newMapNumString = ((DataSet)dataSetArray[0]).name;

    int count = 0;
    for ( int i = 0; i < lf2AtrRecArray.length; i++ ) {
      if ( lf2AtrRecArray[i].getMapNumberSize() == 1 ) {
        String mapNumString = lf2AtrRecArray[i].getMapNumber(0);
        // Attributes that already carry the chosen number are skipped and not counted.
        if ( mapNumString != null && mapNumString.compareTo(newMapNumString) == 0 ) continue;
        lf2AtrRecArray[i].changeMapNumber(0, newMapNumString);
        count++;
      } else {
        lf2AtrRecArray[i].clearMapNumber();
        lf2AtrRecArray[i].addMapNumber(newMapNumString);
        count++;
      }
    }

    Chk.wrt("LF2PartDataAction::processMapNumberOne count=" + count);
  }


  //筆数の多い順に並べる
  private class DataSet implements Comparable {
    String name;
    int count;
    DataSet(String name) {
      this.name = name;
      // Starts at 1 because a DataSet is created on the first occurrence of its map number.
      count = 1;
    }
    public int compareTo(Object o) {
      return ((DataSet)o).count - count;
    }
  }


  /**
   * Restarts the suffix numbering, so the next cut-out gets "_1" again.
   */
  static void resetProcessCount() {
    processCount = 0;
  }
}
