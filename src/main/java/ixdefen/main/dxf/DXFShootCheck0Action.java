/*
 * Finds polyline ends in the loaded DXF data that overshoot past, or stop short of, a polyline on
 * the chosen reference layers, within a distance range set in a dialog, and records each hit.
 * processDialog collects the layers that have polylines and shows the dialog. The dialog is kept
 * in a field and read again by the process methods, so processDialog must run before process00.
 * The reference polylines go into one segment tile that every target layer is tested against, and
 * each target layer gets its own network to decide which ends are terminal points. When end moving
 * is on, an end is moved to the crossing, vertices are inserted into the lines there, and earlier
 * states are stored in the edit history.
 */
package ixdefen.main.dxf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFPolylineUtil;
import ixdefen.geometry.Point4s;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/** ＤＸＦファイル用 ：
 * オーバーシュート・アンダーシュートチェック。
 * 指定された距離の範囲内のオーバーシュート・アンダーシュートを検出し、
 * 指定があれば端点を交差点へ移動する。 */
public class DXFShootCheck0Action extends WelraTroAction {
  private static final long serialVersionUID = 1L;

  /** メニュー名 */
  private static final String MENU_NAME = "オーバーシュート・アンダーシュート";
  /** サーチ２分の１の長さ。 */
  private static final double PICK_HALF = 0.5;
  /** 連番 */
  private int consecutiveTmp;

  /**
   * Created on the first processDialog call and reused after that. process01 and the methods it
   * calls read layers, distances and flags from it, so they depend on processDialog having set it.
   */
  private DXFShootCheck0Dialog dxfShootCheck0Dialog;

  /** 生成 */
  public DXFShootCheck0Action(final boolean hasLicense, final AppMediator appMediator) {
    super(MENU_NAME, hasLicense, appMediator);
  }

  /**
   * Builds a sorted list of the distinct names of layers that have polylines, across every DXF
   * data set, and shows the dialog with it. Returns false when there is no DXF data, no layer has
   * polylines, the dialog is not confirmed, or either layer selection is null. A true result means
   * process00 may run.
   */
  @Override
  public boolean processDialog() {
    //ライセンス検査。
    if (OptOpt.optionAerotech()) {
      hasLicense = true;
    }

    final DXFData[] dxfData =
        appMediator.getDxfDataArray();
    if (dxfData == null || dxfData.length == 0) {
      OkHelpDialog
          .showDialog(MENU_NAME, "DXFファイルがありません",
              "DXFShootCheck0Dialog", appMediator.getLandFrame());
      return false;
    }

    //リストアップ:
    final HashSet layerTable = new HashSet(1000);
    // A layer name found in several files goes into the set only once, so the dialog lists each
    // name a single time.
    for (int i = 0; i < dxfData.length; ++i) {
      final DXFLayer[] dxfLayer = dxfData[i].getDxfLayer();
      if (dxfLayer == null) {
        continue;
      }
      for (int j = 0; j < dxfLayer.length; ++j) {
        if (!dxfLayer[j].hasPolyline()) {
          continue;
        }
        final String layerName = dxfLayer[j].getLayerName();
        if (layerTable.contains(layerName)) {
          continue;
        }
        layerTable.add(layerName);
      }
    }
    if (layerTable.isEmpty()) {
      OkHelpDialog
          .showDialog(MENU_NAME,
              "DXFファイルにはポリラインが含まれていません",
              "DXFShootCheck0Dialog", appMediator.getLandFrame());
      return false;
    }
    // The set is copied into a String array so the names can be sorted before the dialog shows
    // them.
    final Object[] layerObject = layerTable.toArray();
    final String[] layerName = new String[layerObject.length];
    System.arraycopy(layerObject, 0, layerName, 0, layerObject.length);
    Arrays.sort(layerName);
    appMediator.isExtendDm();

    final LandFrame frame = appMediator.getLandFrame();
    // ボタンのコンフィギュレーション:
    if (dxfShootCheck0Dialog == null) {
      dxfShootCheck0Dialog =
          new DXFShootCheck0Dialog(MENU_NAME, appMediator);
      dxfShootCheck0Dialog.initialize(layerName);
      dxfShootCheck0Dialog.pack();
      dxfShootCheck0Dialog.setLocationToCenter(frame);
    } else {
      // initialize is called again when the dialog is reused, so its layer list matches the data
      // loaded at this moment.
      dxfShootCheck0Dialog.initialize(layerName);
    }
    dxfShootCheck0Dialog.setVisible(true);

    if (!dxfShootCheck0Dialog.isOK()) {
      return false;
    }
    final String[] layerNameTarget =
        dxfShootCheck0Dialog.getLayerNameTarget();
    if (layerNameTarget == null) {
      return false;
    }
    final String[] layerNameRefer =
        dxfShootCheck0Dialog.getLayerNameRefer();
    if (layerNameRefer == null) {
      return false;
    }

    return true;
  }

  /**
   * Resets the running number before each run, so the numbers given to recorded entries start
   * again from one. The return is true whatever process01 finds.
   */
  @Override
  public boolean process00(final CheckInfo checkInfo,
      final CheckInfo checkInfoMove, final GeoStateEdit geoStateEdit) {
    //連番をクリア。
    consecutiveTmp = 0;
    process01(checkInfo, checkInfoMove, geoStateEdit);

    return true;
  }

  /**
   * Reports the chosen settings, then passes the edit history on only when end moving is on.
   */
  public void process01(final CheckInfo checkInfo,
      final CheckInfo checkInfoMove, final GeoStateEdit geoStateEdit) {
    //目的と照合対象のレイヤーリスト
    final String[] layerNameTarget =
        dxfShootCheck0Dialog.getLayerNameTarget();
    if (layerNameTarget == null) {
      return;
    }
    final String[] layerNameRefer =
        dxfShootCheck0Dialog.getLayerNameRefer();
    if (layerNameRefer == null) {
      return;
    }
    //チェックする項目を表示。
    landReport.report(Reportable.REPORT, "オーバーシュート = "
        + dxfShootCheck0Dialog.isProcessOvershoot());
    landReport.report(Reportable.REPORT, "アンダーシュート = "
        + dxfShootCheck0Dialog.isProcessUndershoot());
    //距離の最小長を取得。[m]
    final double shootLengthMin = dxfShootCheck0Dialog.getShootLengthMin();
    //距離の最大長を取得。[m]
    final double shootLengthMax = dxfShootCheck0Dialog.getShootLengthMax();
    landReport.report(Reportable.REPORT, "ショートの最小長 = "
        + Fmt.fmt(shootLengthMin, 3));
    landReport.report(Reportable.REPORT, "ショートの最大長 = "
        + Fmt.fmt(shootLengthMax, 3));
    //端点を移動するか？
    GeoStateEdit geoStateEditLocal;
    if (dxfShootCheck0Dialog.isMoveTerminal()) {
      landReport.report(Reportable.REPORT, "端点を移動する = ON");
      geoStateEditLocal = geoStateEdit;
    } else {
      landReport.report(Reportable.REPORT, "端点を移動する = OFF");
      // With a null history, every later branch that tests geoStateEdit takes the record-only
      // path, and no geometry is changed.
      geoStateEditLocal = null;
    }

    process02(layerNameTarget, layerNameRefer,
        checkInfo, checkInfoMove, geoStateEditLocal);
  }

  /**
   * The reference polylines are gathered and indexed once here, and the same tile serves every
   * target layer in the loop below.
   */
  private void process02(
      final String[] layerNameTarget, final String[] layerNameRefer,
      final CheckInfo checkInfo, final CheckInfo checkInfoMove,
      final GeoStateEdit geoStateEdit) {
    final DXFData[] dxfData = appMediator.getDxfDataArray();
    if (dxfData == null) {
      //存在しない異常。
      ErrorLog.println("DXFShootCheck0Action::process02 " +
          "null dxfData");
      return;
    }

    //参照のレイヤーのポリラインの取得。
    final DXFPolyline[] dxfPolyline =
        DXFDataUtil.getDxfPolylineArray(dxfData, layerNameRefer);
    // Stops the whole run with a warning when no reference polyline exists, since no crossing
    // could then be found for any target layer.
    if (dxfPolyline == null) {
      landReport.report(Reportable.WARNING,
          "参照のレイヤに属するポリラインがありません");
      return;
    }
    landReport.report(Reportable.REPORT,
        "参照のレイヤに属するポリラインの数 = " + dxfPolyline.length);
    //抽出タイルの作成。
    final CheckSegmentTile checkSegmentTile =
        DXFPolylineUtil.createCheckSegmentTile(dxfPolyline);

    //チェック対象のレイヤーごとに：
    for (int i = 0; i < layerNameTarget.length; ++i) {
      process03(dxfData, layerNameTarget[i], checkSegmentTile,
          checkInfo, checkInfoMove, geoStateEdit);
    }
  }

  /**
   * Builds the network from only this layer's polylines and uses it to tell which ends are
   * terminal points. When both kinds are enabled, the overshoot pass runs over every polyline
   * before the undershoot pass begins.
   */
  private void process03(final DXFData[] dxfData, final String layer,
      final CheckSegmentTile checkSegmentTile, final CheckInfo checkInfo,
      final CheckInfo checkInfoMove, final GeoStateEdit geoStateEdit) {
    //対象のレイヤーのポリラインの取得。
    final DXFPolyline[] dxfPolyline =
        DXFDataUtil.getDxfPolylineArray(dxfData, layer);
    if (dxfPolyline == null) {
      landReport.report(Reportable.WARNING,
          "対象のレイヤ「" + layer + "」に属するポリラインがありません");
      return;
    }
    landReport.report(Reportable.REPORT,
        "対象のレイヤ「" + layer + "」に属するポリラインの数 = " + dxfPolyline.length);
    //ネットワークの作成。
    final NetWork netWork = DXFPolylineUtil.createNetWork(dxfPolyline);
    if (netWork == null) {
      ErrorLog.println("DXFShootCheck0Action::process02 " +
          "null netWorkTarget layer=[" + layer + "]");
      return;
    }

    //オーバーシュートの取得。
    if (dxfShootCheck0Dialog.isProcessOvershoot()) {
      processOvershoot0(dxfPolyline, netWork, checkSegmentTile,
          checkInfo, checkInfoMove, geoStateEdit);
    }
    //アンダーシュートの取得。
    if (dxfShootCheck0Dialog.isProcessUndershoot()) {
      processUnershoot0(dxfPolyline, netWork, checkSegmentTile,
          checkInfo, checkInfoMove, geoStateEdit);
    }
  }

  private void processOvershoot0(final DXFPolyline[] dxfPolyline,
      final NetWork netWork, final CheckSegmentTile checkSegmentTile,
      final CheckInfo checkInfo, final CheckInfo checkInfoMove,
      final GeoStateEdit geoStateEdit) {
    for (int i = 0; i < dxfPolyline.length; ++i) {
      processOvershoot1(dxfPolyline[i], netWork, checkSegmentTile,
          checkInfo, checkInfoMove, geoStateEdit);
    }
  }

  /**
   * Checks both ends of one polyline. For each end it asks the tile for a crossing along the end
   * segment, searching from the end toward its neighbouring vertex. Distances are compared
   * squared: with a minimum of 0.1 m and a maximum of 1 m the bounds are 0.01 and 1, so a crossing
   * 0.5 m inside the end (0.25) counts. Polylines with fewer than two points are skipped, because
   * the end segment needs two.
   */
  private void processOvershoot1(final DXFPolyline dxfPolyline,
      final NetWork netWork, final CheckSegmentTile checkSegmentTile,
      final CheckInfo checkInfo, final CheckInfo checkInfoMove,
      final GeoStateEdit geoStateEdit) {
    final int count = dxfPolyline.getCount();
    if (count <= 1) {
      return;
    }

    //各座標を取得。
    final double[] ptsX = dxfPolyline.getX();
    final double[] ptsY = dxfPolyline.getY();
    final double[] ptsZ = dxfPolyline.getZ();
    //距離の最小長を取得。[m]
    final double shootLengthMin = dxfShootCheck0Dialog.getShootLengthMin();
    //距離の最大長を取得。[m]
    final double shootLengthMax = dxfShootCheck0Dialog.getShootLengthMax();
    //距離の最小長の二乗。
    final double distMin = shootLengthMin * shootLengthMin;
    //距離の最大長の二乗。
    final double distMax = shootLengthMax * shootLengthMax;
    //交差点の受け取り用。
    final Point4s searchPoly = new Point4s();
    //最初の点について：端点で、参照線と交差するなら：
    if (netWork.isOnTerminalPoint(ptsX[0], ptsY[0]) &&
        checkSegmentTile.getIntersectionShoot(
            ptsX[0], ptsY[0], ptsX[1], ptsY[1], searchPoly)) {
      //距離が範囲内か判定。
      final double prvDx = ptsX[0] - searchPoly.x;
      final double prvDy = ptsY[0] - searchPoly.y;
      final double prvLen2 = prvDx * prvDx + prvDy * prvDy;
      // Both bounds are inclusive. The square root is taken only for the length that is reported
      // or recorded.
      if (distMin <= prvLen2 && prvLen2 <= distMax) {
        if (geoStateEdit != null) {
          if (!moveTerminalPoint(true, dxfPolyline, 0,
              ptsX[0], ptsY[0], ptsZ[0], ptsX[1], ptsY[1], ptsZ[1],
              searchPoly, Math.sqrt(prvLen2), checkSegmentTile, false,
              checkInfoMove, geoStateEdit)) {
            //「端点を移動する」はtrueなのに失敗したら取捨選択のみ。
            setCheckedInfo(true, dxfPolyline, 0, Math.sqrt(prvLen2),
                searchPoly, null, checkInfo, false);
          }
        } else {
          setCheckedInfo(true, dxfPolyline, 0, Math.sqrt(prvLen2),
              searchPoly, null, checkInfo, false);
        }
      }
    }

    //最後の点について：端点で、参照線と交差するなら：
    final int l = count - 1;
    // For the last point the search runs from index l toward l-1, so the same end-segment test
    // applies at the finish of the line.
    if (netWork.isOnTerminalPoint(ptsX[l], ptsY[l]) &&
        checkSegmentTile.getIntersectionShoot(
            ptsX[l], ptsY[l], ptsX[l - 1], ptsY[l - 1], searchPoly)) {
      //距離が範囲内か判定。
      final double nextDx = ptsX[l] - searchPoly.x;
      final double nextDy = ptsY[l] - searchPoly.y;
      final double nextLen2 = nextDx * nextDx + nextDy * nextDy;
      if (distMin <= nextLen2 && nextLen2 <= distMax) {
        if (geoStateEdit != null) {
          if (!moveTerminalPoint(true, dxfPolyline, l,
              ptsX[l], ptsY[l], ptsZ[l], ptsX[l - 1], ptsY[l - 1], ptsZ[l - 1],
              searchPoly, Math.sqrt(nextLen2), checkSegmentTile, false,
              checkInfoMove, geoStateEdit)) {
            //「端点を移動する」はtrueなのに失敗したら取捨選択のみ。
            setCheckedInfo(true, dxfPolyline, l, Math.sqrt(nextLen2),
                searchPoly, null, checkInfo, false);
          }
        } else {
          setCheckedInfo(true, dxfPolyline, l, Math.sqrt(nextLen2),
              searchPoly, null, checkInfo, false);
        }
      }
    }
  }

  private void processUnershoot0(final DXFPolyline[] dxfPolyline,
      final NetWork netWork, final CheckSegmentTile checkSegmentTile,
      final CheckInfo checkInfo, final CheckInfo checkInfoMove,
      final GeoStateEdit geoStateEdit) {
    for (int i = 0; i < dxfPolyline.length; ++i) {
      processUndershoot1(dxfPolyline[i], netWork, checkSegmentTile,
          checkInfo, checkInfoMove, geoStateEdit);
    }
  }

  /**
   * Checks both ends of one polyline for a gap before a reference line. Each terminal end is
   * extended straight outward, along the direction of its end segment, by shootLengthMax. A
   * crossing on that extension within the distance range is a hit. Polylines with fewer than two
   * points are skipped.
   */
  private void processUndershoot1(final DXFPolyline dxfPolyline,
      final NetWork netWork, final CheckSegmentTile checkSegmentTile,
      final CheckInfo checkInfo, final CheckInfo checkInfoMove,
      final GeoStateEdit geoStateEdit) {
    final int count = dxfPolyline.getCount();
    if (count <= 1) {
      return;
    }

    //各座標を取得。
    final double[] ptsX = dxfPolyline.getX();
    final double[] ptsY = dxfPolyline.getY();
    final double[] ptsZ = dxfPolyline.getZ();
    //距離の最小長を取得。[m]
    final double shootLengthMin = dxfShootCheck0Dialog.getShootLengthMin();
    //距離の最大長を取得。[m]
    final double shootLengthMax = dxfShootCheck0Dialog.getShootLengthMax();
    //距離の最小長の二乗。
    final double distMin = shootLengthMin * shootLengthMin;
    //距離の最大長の二乗。
    final double distMax = shootLengthMax * shootLengthMax;
    //交差点の受け取り用。
    final Point4s searchPoly = new Point4s();

    //第２点から第１点の方向へ最大長さ分だけ伸ばした線分について：
    //最初の点について：端点なら：
    if (netWork.isOnTerminalPoint(ptsX[0], ptsY[0])) {
      // dz is scaled with dx and dy, so the extension point gets a height in line with the end
      // segment, while the length uses only x and y.
      final double dx = ptsX[0] - ptsX[1];
      final double dy = ptsY[0] - ptsY[1];
      final double dz = ptsZ[0] - ptsZ[1];
      final double length = Math.sqrt(dx * dx + dy * dy);
      // A zero-length end segment has no direction, so that end is skipped rather than dividing by
      // zero.
      if (length > 0.0) {
        // unitLength scales the end segment so the extension is exactly shootLengthMax long in
        // plan. For example, an end at (0,0) with its previous vertex at (-2,0) and a maximum of 5
        // gives unitLength 2.5, and the probe runs to (5,0).
        final double unitLength = shootLengthMax / length;
        final double xx = ptsX[0] + unitLength * dx;
        final double yy = ptsY[0] + unitLength * dy;
        final double zz = ptsZ[0] + unitLength * dz;
        if (checkSegmentTile.getIntersectionShoot(
            ptsX[0], ptsY[0], xx, yy, searchPoly)) {
          //距離が範囲内か判定。
          final double xd = ptsX[0] - searchPoly.x;
          final double yd = ptsY[0] - searchPoly.y;
          final double len2 = xd * xd + yd * yd;
          if (distMin <= len2 && len2 <= distMax) {
            if (geoStateEdit != null) {
              if (!moveTerminalPoint(false, dxfPolyline, 0,
                  ptsX[0], ptsY[0], ptsZ[0], xx, yy, zz,
                  searchPoly, Math.sqrt(len2), checkSegmentTile, false,
                  checkInfoMove, geoStateEdit)) {
                //「端点を移動する」はtrueなのに失敗したら取捨選択のみ。
                setCheckedInfo(false, dxfPolyline, 0, Math.sqrt(len2),
                    searchPoly, null, checkInfo, false);
              }
            } else {
              setCheckedInfo(false, dxfPolyline, 0, Math.sqrt(len2),
                  searchPoly, null, checkInfo, false);
            }
          }
        }
      }
    }

    //最後の点について：端点なら：
    final int l = count - 1;
    // The last end uses the same extension, pointing away from vertex l-1.
    if (netWork.isOnTerminalPoint(ptsX[l], ptsY[l])) {
      final double dx = ptsX[l] - ptsX[l - 1];
      final double dy = ptsY[l] - ptsY[l - 1];
      final double dz = ptsZ[l] - ptsZ[l - 1];
      final double length = Math.sqrt(dx * dx + dy * dy);
      if (length > 0.0) {
        final double unitLength = shootLengthMax / length;
        final double xx = ptsX[l] + unitLength * dx;
        final double yy = ptsY[l] + unitLength * dy;
        final double zz = ptsZ[l] + unitLength * dz;
        if (checkSegmentTile.getIntersectionShoot(
            ptsX[l], ptsY[l], xx, yy, searchPoly)) {
          final double xd = ptsX[l] - searchPoly.x;
          final double yd = ptsY[l] - searchPoly.y;
          final double len2 = xd * xd + yd * yd;
          if (distMin <= len2 && len2 <= distMax) {
            if (geoStateEdit != null) {
              if (!moveTerminalPoint(false, dxfPolyline,
                  l, ptsX[l], ptsY[l], ptsZ[l], xx, yy, zz,
                  searchPoly, Math.sqrt(len2), checkSegmentTile, false,
                  checkInfoMove, geoStateEdit)) {
                //「端点を移動する」はtrueなのに失敗したら取捨選択のみ。
                setCheckedInfo(false, dxfPolyline, l, Math.sqrt(len2),
                    searchPoly, null, checkInfo, false);
              }
            } else {
              setCheckedInfo(false, dxfPolyline, l, Math.sqrt(len2),
                  searchPoly, null, checkInfo, false);
            }
          }
        }
      }
    }
  }

  /**
   * 端点を交差点へ移動し、相手方に頂点を挿入する。
   */
  private boolean moveTerminalPoint(
      final boolean isOverShoot,
      final DXFPolyline dxfPolyline,
      final int pointNo,
      final double pointX, final double pointY, final double pointZ,
      final double xx, final double yy, final double zz,
      final Point4s searchPoly, final double shootLength,
      final CheckSegmentTile checkSegmentTile,
      final boolean moveTerminalCross,
      final CheckInfo checkInfo, final GeoStateEdit geoStateEdit) {
    //◆交差点に移動する場合：
    final Object object = searchPoly.getSource();
    // The method returns false only at these two checks, before anything has changed, so the
    // caller falls back to a record-only entry. Once past them, the method always returns true.
    if (object == null) {
      ErrorLog.println("DXFShootCheck0Action::moveTerminalPoint " +
          "null object");
      return false;
    }
    if (!(object instanceof DXFPolyline)) {
      ErrorLog.println("DXFShootCheck0Action::moveTerminalPoint " +
          "not DXFPolyline");
      return false;
    }
    final DXFPolyline partner = (DXFPolyline) object;
    //交差点の座標。
    double terminalX = searchPoly.x;
    double terminalY = searchPoly.y;
    double terminalZ = searchPoly.z;

    //相手方に近い頂点があればそこへ移動させる。
    final Point3d nearPoin = new Point3d();
    // If the partner has a neighbouring vertex near the crossing, its coordinates replace the
    // crossing's, so the end lands on that existing vertex.
    final int searchIndex = partner.searchNeighborPoint(
        terminalX, terminalY, nearPoin);
    if (searchIndex >= 0) {
      Chk.wrt("DXFShootCheck0Action::moveTerminalPoint " +
          "move to near point");
      terminalX = nearPoin.x;
      terminalY = nearPoin.y;
      terminalZ = nearPoin.z;
    }

    //自分を移動。
    final boolean do2Dmove = false;
    // The line's state is stored before setXYZ, so the edit history keeps the position the end had
    // before the move.
    dxfPolyline.storeState(geoStateEdit.getPreState());
    dxfPolyline.setXYZ(pointNo, terminalX, terminalY, terminalZ);
    //相手方を分断：
    // A new vertex goes into the partner only when it has no vertex at this point yet. If the end
    // was snapped onto an existing partner vertex, nothing is inserted, but the move is still
    // recorded with the original end position.
    if (partner.hasSamePoint(terminalX, terminalY, terminalZ) == -1) {
      partner.storeState(geoStateEdit.getPreState());
      if (do2Dmove) {
        if (!partner.insertOn2D(
            terminalX, terminalY, terminalZ, true, true, false)) {
          Chk.wrt("DXFShootCheck0Action::moveTerminalPoint " +
              "partner insert 2D");
        }
      } else {
        if (!partner.insertOn3D(
            terminalX, terminalY, terminalZ, true, true)) {
          Chk.wrt("DXFShootCheck0Action::moveTerminalPoint " +
              "partner insert 3D");
        }
      }
    }
    //挿入点・存在点に同じ頂点がある場合は、そこをも必要な分だけ分割してやる必要あり。
    insertSamePoint(terminalX, terminalY, terminalZ, true,
        dxfPolyline, partner, checkSegmentTile, geoStateEdit);

    setCheckedInfo(isOverShoot, dxfPolyline, pointNo, shootLength,
        searchPoly, new Point3d(pointX, pointY, pointZ),
        checkInfo, moveTerminalCross);
    return true;
  }

  /**
   * 端点の座標を通る他のポリラインがあれば、そこに頂点を挿入して分断する。
   */
  private void insertSamePoint(final double terminalX,
      final double terminalY, final double terminalZ,
      final boolean dxfPolylineCore,
      final DXFPolyline actionDxfPolyline, final DXFPolyline partner,
      final CheckSegmentTile checkSegmentTile,
      final GeoStateEdit geoStateEdit) {
    // Picks the sources that lie within a 1 m by 1 m box centred on the new end point, which is
    // PICK_HALF on each side. When fewer than two are picked, the method ends without inserting
    // anything.
    final ArrayList pickList = new ArrayList(100);
    //範囲の作成。
    final double lowerX = terminalX - PICK_HALF;
    final double upperX = terminalX + PICK_HALF;
    final double lowerY = terminalY - PICK_HALF;
    final double upperY = terminalY + PICK_HALF;
    final int size = checkSegmentTile.pickSource(lowerX, lowerY, upperX, upperY, pickList);
    if (size < 2) {
      Chk.wrt("DXFShootCheck0Action::insertSamePoint " +
          "size=" + size);
      return;
    }
    final Object[] pickObject = pickList.toArray();
    for (int j = 0; j < pickObject.length; ++j) {
      // Every picked source is cast to DXFPolyline, which matches how the tile was filled from
      // polylines in process02.
      final DXFPolyline dxfPolyline = (DXFPolyline) pickObject[j];
      //自分同士は除外。
      if (dxfPolyline == actionDxfPolyline) {
        continue;
      }
      if (dxfPolyline == partner) {
        continue;
      }
      if (dxfPolylineCore) {
        //挿入可能なら履歴を保存してから挿入する。
        if (dxfPolyline.insertOn3D(terminalX, terminalY, terminalZ,
            true, false)) {
          dxfPolyline.storeState(geoStateEdit.getPreState());
          if (!dxfPolyline.insertOn3D(terminalX, terminalY, terminalZ,
              true, true)) {
            Chk.wrt("DXFShootCheck0Action::insertSamePoint " +
                "fail insert 3D");
          }
          Chk.wrt("DXFShootCheck0Action::insertSamePoint " +
              "insert 3D");
        }
      } else if (dxfPolyline.insertOn2D(terminalX, terminalY, terminalZ,
          true, false, false)) {
        dxfPolyline.storeState(geoStateEdit.getPreState());
        if (!dxfPolyline.insertOn2D(terminalX, terminalY, terminalZ,
            true, true, false)) {
          Chk.wrt("DXFShootCheck0Action::insertSamePoint " +
              "fail insert 2D");
        }
        Chk.wrt("DXFShootCheck0Action::insertSamePoint " +
            "insert 2D");
      }
    }
  }

  /**
   * 抽出としてのチェック情報
   */
  private void setCheckedInfo(
      final boolean isOverShoot,
      final DXFPolyline dxfPolyline,
      final int pointNo,
      final double shootLength,
      final Point4s searchPoly,
      Point3d target,
      final CheckInfo checkInfo,
      final boolean moveTerminalCross) {
    // The partner comes from the crossing's source. Its file name is added to the message only
    // when it differs from the checked line's file name.
    final DXFPolyline neighbor = (DXFPolyline) searchPoly.getSource();
    final String fileName = dxfPolyline.getFileName();
    final String fileNameNeighbor = neighbor.getFileName();
    final double[] ptsX = dxfPolyline.getX();
    final double[] ptsY = dxfPolyline.getY();
    final double[] ptsZ = dxfPolyline.getZ();
    // The running number is read before it is incremented for AppOpt.hide, and after it for
    // addInfo. For the first hit of a run, hide gets 0 and the entry number is 1.
    boolean hide = AppOpt.hide(consecutiveTmp++, hasLicense);
    // A null target means no move was made, so the end's current coordinates are reported.
    if (target == null) {
      target = new Point3d(ptsX[pointNo], ptsY[pointNo], ptsZ[pointNo]);
    }
    String str = fileName + " : ";
    str += dxfPolyline.getLayerName();
    
    str += " : ";
    if (isOverShoot) {
      str += "オーバーシュート";
    } else {
      str += "アンダーシュート";
    }
    //始点側／終点側
    if (pointNo == 0) {
      str += "　始点側";
    } else {
      str += "　終点側";
    }
    // The sign marks the kind of hit: overshoots get "+" and undershoots "-", and the length is
    // shown to four decimals.
    if (isOverShoot) {
      str += "　シュート長(m) +" + Fmt.fmt(shootLength, 4);
    } else {
      str += "　シュート長(m) -" + Fmt.fmt(shootLength, 4);
    }
    //座標
    str += "　" + Fmt.getCoord(target, hide);
    
    //相手方のファイル名
    if (fileName.compareTo(fileNameNeighbor) != 0) {
      str += " " + fileNameNeighbor;
    }
    // When hide is true, neither the polyline nor the coordinate is attached to the entry, and
    // only the message text is kept.
    checkInfo.addInfo(consecutiveTmp, str,
        (hide || !moveTerminalCross) ? null : dxfPolyline,
        hide ? null : target);
  }

}
