/*
 * Finds dangling ends in the polylines of chosen layers across every loaded DXF file.
 * processDialog collects the distinct names of layers that hold polylines, sorts them, and shows a
 * reusable dialog for picking layers, a minimum distance, and whether to skip ends that lie near a
 * line. process01 reports those settings, and process02 runs process03 once per chosen layer.
 * process03 builds a network from that layer's polylines and adds each terminal node to info as a
 * dangle when no other terminal is closer than the minimum distance and, if the option is on, no
 * segment lies within it.
 */
package ixdefen.main.dxf;

import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFPolylineUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.net.NetWorkUtil;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * ダングルチェックアクション
 *
 */
public class DXFDangleCheck0Action extends WelraTroAction {
	
	/** SerialVersion */
  private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ダングルチェック";

	private DXFDangleCheck0Dialog dxfDangleCheck0Dialog = null;

	/**
	 * コンストラクタ
	 */
	public DXFDangleCheck0Action(boolean hasLicense, AppMediator appMediator) {
	  super(MENU_NAME, hasLicense, appMediator);
  }

	/**
	 * @see ixdefen.main.WelraTroAction#processDialog()
	 */
	@Override
	public boolean processDialog() {
		// When this option check passes, the license flag is forced on.
		if (OptOpt.optionAerotech()) hasLicense = true;

		// Without loaded DXF data there is nothing to offer, so a help dialog is shown and the
		// action stops.
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if ((dxfDataArray == null) || (dxfDataArray.length == 0)) {
			OkHelpDialog.showDialog(MENU_NAME, "DXFファイルがありません", "DXFDangleCheck0Dialog", appMediator.getLandFrame());
			return false;
		}

		// すべてのDXFファイルからレイヤ名を取り出す
		HashSet<String> layerSet = new HashSet<String>(1000);
		// Names are gathered from every layer of every file that has at least one polyline; the
		// set keeps each name once even when it appears in several files.
		for (int i = 0; i < dxfDataArray.length; i++) {
			DXFLayer[] dxfLayer = dxfDataArray[i].getDxfLayer();
			if (dxfLayer == null) continue;
			// 各ファイルのすべてのレイヤに対して
			for (int j = 0; j < dxfLayer.length; j++) {
				if (dxfLayer[j].hasPolyline()) {
					String layerName = dxfLayer[j].getLayerName();
					if (!layerSet.contains(layerName)) {
						layerSet.add(layerName);
					}
				}
			}
		}
		if (layerSet.isEmpty()) {
			OkHelpDialog.showDialog(MENU_NAME, "DXFファイルにはポリラインが含まれていません", "DXFDangleCheck0Dialog", appMediator.getLandFrame());
			return false;
		}
		Object[] objectArray = layerSet.toArray();
		String[] layerNameArray = new String[objectArray.length];
		System.arraycopy(objectArray, 0, layerNameArray, 0, objectArray.length);
		// Sorting gives the dialog an alphabetical list, since the set's iteration order is
		// unspecified.
		Arrays.sort(layerNameArray);

		appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// ダイアログを生成する
		if (dxfDangleCheck0Dialog == null) {
			// Created once; later runs re-initialize it with the freshly collected layer names.
			dxfDangleCheck0Dialog = new DXFDangleCheck0Dialog(MENU_NAME, appMediator);
			dxfDangleCheck0Dialog.initialize(layerNameArray);
			dxfDangleCheck0Dialog.pack();
			dxfDangleCheck0Dialog.setLocationToCenter(landFrame);
		}
		else {
			dxfDangleCheck0Dialog.initialize(layerNameArray);
		}
		dxfDangleCheck0Dialog.setVisible(true);
		if (!dxfDangleCheck0Dialog.isOK()) {
			return false;
		}
		// A confirmed dialog with no layer chosen also cancels the action.
		if (dxfDangleCheck0Dialog.getLayerName() == null) {
		  return false;
		}
		return true;
	}

	/**
	 * 常に同期する
	 */
	@Override
	public boolean process00(CheckInfo info, CheckInfo infoSub, GeoStateEdit edit) {
    process01(info, infoSub, edit);
    return true;
  }

  public void process01(CheckInfo info, CheckInfo infoSub, GeoStateEdit edit) {
    String[] layerNameArray = dxfDangleCheck0Dialog.getLayerName();
    if (layerNameArray == null) {
      return;
    }
    double distanceMin = dxfDangleCheck0Dialog.getDistanceMin();
    landReport.report(Reportable.REPORT, "端点間の最小距離長 = " + Fmt.fmt(distanceMin, 3));
    landReport.report(Reportable.REPORT, "端点がポリラインに近ければ対象外 = " + dxfDangleCheck0Dialog.isSkipOnPolyline());
    
    // No edit object is passed on; process03 receives null for it.
    process02(layerNameArray, info, infoSub, null);
  }
  
	/**
	 * 一度に複数のレイヤを処理する
	 * 
	 * @param layerNameArray 選択したレイヤ名
	 */
  private void process02(String[] layerNameArray, CheckInfo info, CheckInfo infoSub, GeoStateEdit edit) {
    // DXFファイルに対して検査する
    DXFData[] dxfData = appMediator.getDxfDataArray();
    if (dxfData == null) {
    	ErrorLog.println("DXFDangleCheck0Action::process02 null dxfData");
      return;
    }
    for (int i = 0; i < layerNameArray.length; i ++) {
      process03(dxfData, layerNameArray[i], info, infoSub, edit);
    }
  }
  
  private void process03(DXFData[] dxfData, String layerName, CheckInfo info, CheckInfo infoSub, GeoStateEdit edit) {
  	// レイヤ名が一致するポリラインをすべて得る
    DXFPolyline[] dxfPolyline0 = DXFDataUtil.getDxfPolylineArray(dxfData, layerName);
    // The lookup is given every loaded file at once, so the network below is built from this
    // layer's polylines across all of them.
    if (dxfPolyline0 == null) {
      landReport.report(Reportable.WARNING, "レイヤ「" + layerName + "」に属するポリラインがありません");
      return;
    }
    // 同じDMFファイル中に複数のポリラインが存在しうる
    landReport.report(Reportable.REPORT, "レイヤ「" + layerName + "」に属するポリラインの数 = " + dxfPolyline0.length);

    // ポリラインからネットワークを作成する
    NetWork netWork0 = DXFPolylineUtil.createNetWork(dxfPolyline0);
    if (netWork0 == null) {
      ErrorLog.println("DXFDangleCheck0Action::process02 null netWorkTarget layer=[" + layerName + "]");
      return;
    }

    // Only terminal nodes are tested; a null result means the network has no ends, so there is
    // nothing to check.
    NetNode[] nodeArray0 = netWork0.getTerminalNode();
    if (nodeArray0 == null) {
      landReport.report(Reportable.REPORT, "レイヤ「" + layerName + "」に属するポリラインのネットワークの端点はありません");
      return;
    }

    // 処理の高速化
    double minDistanceSet = dxfDangleCheck0Dialog.getDistanceMin();
	  // Comparing squared distances avoids a square root for each node.
	  double minDistanceSetSquared = minDistanceSet * minDistanceSet;
    boolean onPolyline = dxfDangleCheck0Dialog.isSkipOnPolyline();
    // Counters restart for each layer, so info numbering starts again at 1 for every chosen layer.
    consecutiveChecked = 0;
    consecutiveConfirm = 0;

    // すべてのノードに対して 走査する
    int countDangle = 0;
    for (int i = 0; i < nodeArray0.length; i ++) {
      boolean isDangle = true;
      double x0 = nodeArray0[i].getCoordX();
      double y0 = nodeArray0[i].getCoordY();
      double z0 = nodeArray0[i].getCoordZ();

      // 近辺ノードを 最小距離 と異なる端末ノードの両方の条件で検索する
      double minX = x0 - minDistanceSet;
      double minY = y0 - minDistanceSet;
      double maxX = x0 + minDistanceSet;
      double maxY = y0 + minDistanceSet;
      // The search box is a square of half-width minDistanceSet around the end and excludes the
      // node itself. The nearest terminal found is then tested by true XY distance, because the
      // box corners lie beyond the limit. With a limit of 1.0, a terminal offset by (0.9, 0.9) is
      // inside the box, but its squared distance is 1.62, which is not below 1.0, so the end still
      // counts as a dangle.
      NetNode nodeAlong = netWork0.pickNearestTerm(x0, y0, z0
        , minX, minY, maxX, maxY, false, nodeArray0[i]);
      // 見つかったかどうか
      if (nodeAlong != null) {
        double xa = nodeAlong.getCoordX();
        double ya = nodeAlong.getCoordY();
        double distanceSquared = (x0 - xa) * (x0 - xa) + (y0 - ya) * (y0 - ya);
        if (distanceSquared < minDistanceSetSquared) {
          isDangle = false;
        }
      }
      // 頂点がポリラインに近いから省略
      if (isDangle && onPolyline) {
        NetWork netWork1 = netWork0;
        // With the option on, an end that lies within the minimum distance of any segment of the
        // same network is not treated as a dangle.
        if (NetWorkUtil.isNearSegment(nodeArray0[i], minDistanceSet, netWork1)) {
          isDangle = false;
        }
      }
      // ダングルであるとき
      if (isDangle) {
      	// 実DXFから得た頂点の場合の座標
      	DXFPolyline dxfPolyline = (DXFPolyline)nodeArray0[i].getSource();
      	Point3d point3dPr = new Point3d(x0, y0, z0);

      	// 数が多いときは入れ物だけ入れる
      	boolean isEnough = AppOpt.hide(consecutiveChecked++, hasLicense);
        info.addInfo(consecutiveChecked, layerName + " ダングル  " + Fmt.getCoord(point3dPr, isEnough), 
        	(isEnough) ? null : dxfPolyline, (isEnough) ? null : point3dPr);
        countDangle ++;
      }
    }
    // The summary wording follows the skip option, mentioning distance to segments as well as to
    // other ends when the option was on.
    if (onPolyline) {
      landReport.report(Reportable.WARNING, layerName + " 他の端点と線分からの距離が" + minDistanceSet + "m以上のダングルは" + countDangle + "個です");
    }
    else {
      landReport.report(Reportable.WARNING, layerName + " 他の端点からの距離が" + minDistanceSet + "m以上のダングルは" + countDangle + "個です");
    }
  }
}
