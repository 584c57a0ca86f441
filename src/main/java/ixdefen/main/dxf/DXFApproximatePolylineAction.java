/*
 * Thins the vertices of every polyline in the loaded DXF data, layer by layer, so that each shape
 * stays within a user tolerance, and records the changes so they can be undone. processDialog runs
 * first and shows a dialog that is built once and reused. process00 then reads the tolerance and
 * the visible-only flag from that same dialog and walks every file and layer. approximateLayer
 * leaves polylines whose vertices differ in Z unchanged and lists them. For the other polylines it
 * calls approximate, which replaces a polyline only when its vertex count drops.
 */
package ixdefen.main.dxf;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.WelraTroAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

/**
 * DXFのポリラインを粗くする
 * <p>
 * 読み込んだDXFのポリラインの頂点を、許容値の範囲で形が変わらないように間引きます(Undo可能)。
 * 頂点の標高が揃っていない(等高線でない)ポリラインは変えずにチェックリストに挙げます。
 * ファイルを処理するのは「DXFの等高線を粗くする」。
 * @see DXFApproximatePolyline2Action
 */
public class DXFApproximatePolylineAction extends WelraTroAction {
	private static final long serialVersionUID = 1L;

	private static final String MENU_NAME = "DXFのポリラインを粗くする";

	/**
	 * Created on first use in processDialog and kept, so entered values and position carry over
	 * between runs. process00 reads from it, so processDialog must have run before process00.
	 */
	private DXFApproximatePolylineDialog dxfApproximatePolylineDialog;

	/**
	 * コンストラクタ
	 * @param hasLicense ライセンスがあるか
	 * @param appMediator 本アプリのインスタンス
	 */
	public DXFApproximatePolylineAction(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME, hasLicense, appMediator);
	}

	@Override
	public boolean processDialog() {
		if (AppOpt.isLicenseOK()) {
			hasLicense = true;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null || dxfDataArray.length == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DXFファイルがありません", "DXFApproximatePolylineDialog", landFrame);
			return false;
		}
		// The dialog is built, packed and centred only once. Later runs only reset its OK flag, so
		// the previous input stays in the fields.
		if (dxfApproximatePolylineDialog == null) {
			dxfApproximatePolylineDialog = new DXFApproximatePolylineDialog(MENU_NAME, Util.getClassName(), null,
					appMediator);
			dxfApproximatePolylineDialog.initialize();
			dxfApproximatePolylineDialog.pack();
			dxfApproximatePolylineDialog.setLocationToCenter(landFrame);
		} else {
			dxfApproximatePolylineDialog.initialize();
		}
		dxfApproximatePolylineDialog.setVisible(true);
		// True only when OK was pressed with a valid tolerance; Cancel returns false here.
		return dxfApproximatePolylineDialog.isOK();
	}

	@Override
	public boolean process00(CheckInfo beforeInfo, CheckInfo afterInfo, GeoStateEdit geoStateEdit) {
		double distance = dxfApproximatePolylineDialog.getApproximateDistance();
		boolean visibleOnly = dxfApproximatePolylineDialog.isVisibleLayerOnly();
		landReport.report(Reportable.REPORT, "近似の許容値 = " + distance);
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		// Cancellation is checked only between files, so the current file's layers are always
		// finished.
		for (int i = 0; dxfDataArray != null && i < dxfDataArray.length && !measureCanceled; i++) {
			measureString0 = (i + 1) + " / " + dxfDataArray.length + " " + dxfDataArray[i].getFileName();
			DXFLayer[] layers = visibleOnly ? dxfDataArray[i].getDxfLayerVisible() : dxfDataArray[i].getDxfLayer();
			for (int j = 0; layers != null && j < layers.length; j++) {
				approximateLayer(layers[j], distance, beforeInfo, afterInfo, geoStateEdit);
			}
		}
		return true;
	}

	/** レイヤのポリラインを近似する */
	private void approximateLayer(DXFLayer dxfLayer, double distance, CheckInfo beforeInfo, CheckInfo afterInfo,
			GeoStateEdit geoStateEdit) {
		DXFPolyline[] polylines = dxfLayer.getPolylineArray();
		if (polylines == null) {
			return;
		}
		String name = dxfLayer.getDxfData().getFileName() + " レイヤ=「" + dxfLayer.getLayerName() + "」";
		int count = 0;
		for (int i = 0; i < polylines.length; i++) {
			Polyline3d before = polylines[i].createPolyline3d();
			// Only polylines whose vertices all share one Z are thinned. Others are added to the
			// check list under the consecutiveChecked counter and left as they are.
			if (!before.isSameZ()) {
				consecutiveChecked++;
				beforeInfo.addInfo(consecutiveChecked, name + " Z値が異なるポリライン", polylines[i],
						polylines[i].getFirstPoint(), before);
				continue;
			}
			Polyline3d after = approximate(polylines[i], distance, geoStateEdit);
			if (after == null) {
				continue;
			}
			count++;
			// The before and after entries share one consecutiveConfirm number and start point, so
			// the two lists pair up.
			consecutiveConfirm++;
			String message = name + " 頂点数 " + before.size() + " -> " + after.size();
			beforeInfo.addInfo(consecutiveConfirm, message + " 近似前", polylines[i], before.getFirstPoint(), before);
			afterInfo.addInfo(consecutiveConfirm, message + " 近似後", polylines[i], before.getFirstPoint(), after);
		}
		landReport.report(Reportable.REPORT, name + " 近似したポリライン数 = " + count + " / " + polylines.length);
	}

	/**
	 * ポリラインを近似して、頂点が減れば置き換える
	 * @return 近似後の頂点列、頂点が減らなければ null
	 */
	static Polyline3d approximate(DXFPolyline dxfPolyline, double distance, GeoStateEdit geoStateEdit) {
		// Works on a fresh Polyline3d, so the DXF polyline is untouched unless the count drops.
		// For example, 50 vertices reduced to 12 replace the polyline, while 50 staying 50 returns
		// null and no state is stored.
		Polyline3d polyline3d = dxfPolyline.createPolyline3d();
		int size = polyline3d.size();
		polyline3d.approximate2D(distance);
		if (polyline3d.size() >= size) {
			return null;
		}
		// The old state must be stored before setPolyline so that the undo edit can restore it.
		dxfPolyline.storeState(geoStateEdit.getPreState());
		dxfPolyline.setPolyline(polyline3d);
		// Returns a clone, not the instance now held by the DXF polyline.
		return (Polyline3d) polyline3d.clone();
	}
}
