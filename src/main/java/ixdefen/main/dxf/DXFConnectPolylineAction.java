/*
 * Merges the polylines of each layer in the loaded DXF data whose endpoints meet into longer
 * polylines, as an undoable edit. processDialog only checks that DXF data exists and asks for
 * confirmation. process00 then calls connect for every layer of every file and lists each
 * resulting polyline. connect builds a NetWork from all vertices of the layer and takes its
 * NetPath results. It marks every original polyline deleted and adds one new polyline per path,
 * registering each new one in the layer's 3D scene when that scene exists.
 */
package ixdefen.main.dxf;

import ixdefen.file.dxf.DXFColor;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.net.NetPath;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

/**
 * ポリラインを接続
 * <p>
 * 読み込んだDXFのレイヤごとに、端点が一致して線状につながるポリラインを１本のポリラインにします(Undo可能)。
 * 分岐点(３本以上が集まる点)ではつなぎません。ファイルを処理するのは「ライン・ポリラインを接続」。
 * @see DXFConnectPolyline2Action
 */
public class DXFConnectPolylineAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "ポリラインを接続";

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがあるか
	 * @param appMediator 本アプリのインスタンス
	 */
	public DXFConnectPolylineAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null || dxfDataArray.length == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DXFファイルがありません", "DXFConnectPolylineAction",
					appMediator.getLandFrame());
			return false;
		}
		return appMediator.showConfirmDialog(MENU_NAME,
				"読み込んだDXFのレイヤごとに、端点でつながるポリラインを接続します");
	}

	@Override
	public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		Vector3d offset = appMediator.getOffsetVector();
		for (int i = 0; dxfDataArray != null && i < dxfDataArray.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + dxfDataArray.length + " " + dxfDataArray[i].getFileName();
			DXFLayer[] layers = dxfDataArray[i].getDxfLayer();
			for (int j = 0; layers != null && j < layers.length; j++) {
				// Counted before connect runs, because connect adds the new polylines to the same
				// layer.
				int countBefore = layers[j].getPolylineArray() == null ? 0 : layers[j].getPolylineArray().length;
				DXFPolyline[] connected = connect(layers[j], geoStateEdit, offset);
				// A null result means the layer was left unchanged, so it is neither reported nor
				// listed.
				if (connected == null) {
					continue;
				}
				landReport.report(Reportable.REPORT, dxfDataArray[i].getFileName() + " レイヤ=「" + layers[j].getLayerName()
						+ "」 ポリラインの数=" + countBefore + " 接続後のポリラインの数=" + connected.length);
				for (int k = 0; k < connected.length; k++) {
					Polyline3d polyline3d = connected[k].createPolyline3d();
					confirmInfo.addInfo(++consecutiveConfirm, dxfDataArray[i].getFileName() + " レイヤ=「"
							+ layers[j].getLayerName() + "」 接続後のポリライン 頂点数=" + polyline3d.size(),
							connected[k], connected[k].getFirstPoint(), polyline3d);
				}
			}
		}
		return true;
	}

	/**
	 * レイヤの線状につながるポリラインを接続する
	 * @param geoStateEdit 元のポリラインと新しいポリラインの状態を保存する
	 * @param offset 3D表示のオフセット
	 * @return 接続後のポリライン、接続するものが無ければ null
	 */
	static DXFPolyline[] connect(DXFLayer dxfLayer, GeoStateEdit geoStateEdit, Vector3d offset) {
		DXFPolyline[] polylines = dxfLayer.getPolylineArray();
		// A null layer or a layer with fewer than two polylines has nothing to join.
		if (polylines == null || polylines.length < 2) {
			return null;
		}
		// The bounding rectangle and total vertex count over the whole layer are passed to the
		// NetWork constructor.
		Rect2d rect2d = new Rect2d();
		int countAll = 0;
		for (int i = 0; i < polylines.length; i++) {
			rect2d.expand(polylines[i].getPolyline3d());
			countAll += polylines[i].getCount();
		}
		NetWork netWork = new NetWork(rect2d, countAll);
		for (int i = 0; i < polylines.length; i++) {
			netWork.addLink(polylines[i].getCount(), polylines[i].getX(), polylines[i].getY(), polylines[i].getZ(),
					polylines[i]);
		}
		NetPath[] netPaths = netWork.getNetPath();
		// つながるものが無ければ変えない
		if (netPaths == null || netPaths.length >= polylines.length) {
			return null;
		}
		for (int i = 0; i < polylines.length; i++) {
			// Every original polyline is stored and deleted, including those that were not joined
			// to another. The layer's visible lines afterwards come only from the new path
			// polylines.
			polylines[i].storeState(geoStateEdit.getPreState());
			polylines[i].setDeleted(true);
		}
		DXFScene dxfScene = dxfLayer.getDxfData().getDxfScene();
		DXFPolyline[] connected = new DXFPolyline[netPaths.length];
		for (int i = 0; i < netPaths.length; i++) {
			DXFPolyline polyline = dxfLayer.addPolyline(netPaths[i].createPolyline3d());
			connected[i] = polyline;
			if (dxfScene != null) {
				Polyline3d p = polyline.getPolyline3d();
				// The scene entry gets 3 when the polyline is 3D and 2 otherwise, the layer colour
				// number as fallback, and the display offset.
				polyline.setLinesProxy(dxfScene.addPolyline(p.size(), p.getX(), p.getY(), p.getZ(),
						polyline.getUpShift(), polyline.is3D() ? 3 : 2,
						new Color3fCompensate(DXFColor.getColor(polyline.getColorNumber(dxfLayer.getColorNumber()))),
						1.0f, offset));
				polyline.setDxfScene(dxfScene);
			}
			// 削除状態で保存して、Undo で消えるようにする
			polyline.setDeleted(true);
			polyline.storeState(geoStateEdit.getPreState());
			// Cleared only after the deleted state has been stored, so the current view shows the
			// new polyline.
			polyline.setDeleted(false);
		}
		return connected;
	}
}
