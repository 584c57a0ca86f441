/*
 * Flattens the Z values of polylines on user-chosen layers in every loaded DXF. Depending on the
 * dialog's mode, each polyline is set either to its first vertex's Z or to its most frequent Z.
 * processDialog must run first, because process01 through process21 read the chosen layer names
 * and mode flags from the dialog it builds. process00 walks the data, then the layers whose names
 * were chosen, then each polyline. Before each changed polyline is rewritten, its prior state is
 * stored into the undo edit. One confirmation entry is added per changed polyline, numbered by the
 * consecutiveConfirm counter that process01 resets.
 */
package ixdefen.main.dxf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Counter;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/** DXFを編集する：ポリライン編集（オプション選択付き）
 */
public class DXFEditLayerPolylineAction extends WelraTroAction
{

	private static final long serialVersionUID = 1L;

	public static final String MENU_NAME          = "ポリライン編集(レイヤ指定)";
	
	private DXFEditLayerPolylineDialog dxfEditLayerPolylineDialog;

	
	/** DXFを編集する：ポリライン編集（オプション選択付き） */
	public DXFEditLayerPolylineAction(AppMediator appMediator)
	{
		super(MENU_NAME, appMediator);
	}



	/** ダイアログを表示し処理を開始する */
	public boolean processDialog()
	{
		// メモリ内の全てのDXFデータ
		ArrayList dxfMediatorList = appMediator.getDxfMediatorList();
		// With no DXF loaded, a help dialog is shown and false is returned, so processing never
		// starts.
		if (dxfMediatorList == null || dxfMediatorList.size() == 0) {
			OkHelpDialog.showDialog(MENU_NAME, "DXFファイルがありません", "DXFEditLayerPolylineDialog",
				appMediator.getLandFrame());
			return false;
		}

		// The dialog is created, packed and centred only once; later runs just reinitialize it, so
		// it keeps its position and object identity.
		if (dxfEditLayerPolylineDialog == null) {
			LandFrame landFrame = appMediator.getLandFrame();
			dxfEditLayerPolylineDialog =
				new DXFEditLayerPolylineDialog(MENU_NAME, appMediator);
			dxfEditLayerPolylineDialog.initialize();
			dxfEditLayerPolylineDialog.pack();
			dxfEditLayerPolylineDialog.setLocationToCenter(landFrame);
		} else {
			dxfEditLayerPolylineDialog.initialize();
		}
		dxfEditLayerPolylineDialog.setVisible(true);
		// False means the user did not confirm, and the caller should not go on to process00.
		if (!dxfEditLayerPolylineDialog.isOK()) {
			return false;
		}

		return true;
	}


	
	/** チェックを実行する */
	public boolean process00(CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		process01(info, confirmInfo, geoStateEdit);

		return true;
	}

	



	/**
	 *  線を編集 その1
	 * 
	 * @param info        該当箇所のみを保存する場合に使用
	 * @param confirmInfo 確認用セーブファイルを作成する場合に使用
	 * @param geoStateEdit アンドゥーの対象
	 */
	private void process01(CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null) {
			return;
		}

		// 処理対象のレイヤ名を格納したハッシュ
		String[] layerName = dxfEditLayerPolylineDialog.getLayerName();
		// Storing the names in a set makes each layer test in process02 a hash lookup; duplicate
		// names collapse into one entry.
		HashSet hashSet = new HashSet(layerName.length);
		for (int i = 0; i < layerName.length; i++) {
			hashSet.add(layerName[i]);
		}

		// Resetting here makes confirmation numbering restart for each run; the first entry gets
		// 1, because the counter is post-incremented before addInfo reads it.
		consecutiveConfirm = 0;
		// DXFを処理する
		for (int i = 0; i < dxfDataArray.length; i++) {
			process02(dxfDataArray[i], hashSet, info, confirmInfo, geoStateEdit);
		}
	}

	
	
	/**
	 * DXFを処理する（２）
	 */
	private void process02(DXFData dxfData, HashSet hashSet, CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		DXFLayer[] dxfLayer = dxfData.getDxfLayer();
		if (dxfLayer == null) {
			return;
		}

		// レイヤ毎に処理する
		for (int i = 0; i < dxfLayer.length; i++) {
			// Layers are matched by exact name equality against the chosen set.
			if (hashSet.contains(dxfLayer[i].getLayerName())) {
				process03(dxfLayer[i], info, confirmInfo, geoStateEdit);
			}
		}
	}

	

	
	/**
	 * DXFを処理する（３） 1レイヤ毎の操作
	 */
	private void process03(DXFLayer dxfLayer, CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		// First-vertex mode wins if both flags are set; if neither is set, the layer is left
		// unchanged.
		if (dxfEditLayerPolylineDialog.isProcessSameElevFirst()) {
			process10(dxfLayer, info, confirmInfo, geoStateEdit);
		}
		else if (dxfEditLayerPolylineDialog.isProcessSameElevMajor()) {
			process20(dxfLayer, info, confirmInfo, geoStateEdit);
		}
	}

	

	/**
	 * 全ての点の高さを、先頭の点の高さと合わせる
	 * 1レイヤ毎の操作
	 */
	private void process10(DXFLayer dxfLayer, CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
		if (dxfPolyline == null) {
			return;
		}
		
		for (int i = 0; i < dxfPolyline.length; i++) {
			process11(dxfPolyline[i], info, confirmInfo, geoStateEdit);
		}
	}

	

	/**
	 * 全ての点の高さを、先頭の点の高さと合わせる
	 * 1ポリライン毎の操作
	 */
	private void process11(DXFPolyline dxfPolyline, CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		Polyline3d polyline3d = dxfPolyline.createPolyline3d();
		int n = polyline3d.size();
		double[] x = polyline3d.getX();
		double[] y = polyline3d.getY();
		double[] z = polyline3d.getZ();
		
		Point3d point3dFirst = null;
		int numChanged = 0;
		
		// Vertex 0 is the reference and is never written. For example, z = {5, 5, 7, 8} sets
		// vertices 2 and 3 to 5, giving numChanged = 2. A polyline with 0 or 1 vertices skips the
		// loop and records nothing.
		for (int i = 1; i < n; i++) {  // 始点以外、繰り返す
			// The comparison is an exact double comparison, so values differing only in the last
			// bit still count as different.
			if (z[i] != z[0]) { //  始点のZ値と等しくない
				// The state is stored once, before the first setZ, so undo restores the whole
				// polyline. point3dFirst keeps the first differing vertex at its original height,
				// as the confirmation marker.
				if (point3dFirst == null) {  // 最初のデータ　アンドゥー用に保存する
					dxfPolyline.storeState(geoStateEdit.getPreState());  // アンドゥー用に保存する
					point3dFirst = new Point3d(x[i], y[i], z[i]);
				}
				dxfPolyline.setZ(i, z[0]);
				numChanged++;
			}
		}
		
		if (point3dFirst != null) {
			// hide gets the count before the increment; when it returns true, the entry keeps only
			// the message and drops the polyline and marker.
			boolean isMaxEntry = AppOpt.hide(consecutiveConfirm++);  // 登録数が多い場合は図形を省く
			confirmInfo.addInfo(
				consecutiveConfirm,
				"Z値を始点に合わせる "
					+ dxfPolyline.getDxfLayer().getDxfData().getFullName()
					+ " レイヤ名=[" + dxfPolyline.getLayerName()
					+ "]"
					+ " 始点のZ値=" + z[0]
					+ " 変更した頂点数=" + numChanged, 
				isMaxEntry ? null :  dxfPolyline,
				isMaxEntry ? null : point3dFirst);
		}
	}

	

	/**
	 * 各点の最も多いZ値に合わせる
	 */
	private void process20(DXFLayer dxfLayer, CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
		if (dxfPolyline == null) {
			return;
		}

		for (int i = 0; i < dxfPolyline.length; i++) {
			process21(dxfPolyline[i], info, confirmInfo, geoStateEdit);
		}
	}

	
	
	
	
	/**
	 * 各点の最も多いZ値に合わせる
	 * 1ポリライン毎の操作
	 */
	private void process21(DXFPolyline dxfPolyline, CheckInfo info, CheckInfo confirmInfo, GeoStateEdit geoStateEdit)
	{
		Polyline3d polyline3d = dxfPolyline.createPolyline3d();
		int n = polyline3d.size();
		// Polylines with fewer than two vertices have no Z values to reconcile.
		if (n < 2)
			return;
		double[] z = polyline3d.getZ();
		
		// Z値と出現数を保存するハッシュマップ
		HashMap hashMap = new HashMap();
		
		// Counts are keyed by Double.toString, so equal doubles share a counter. For example, z =
		// {3.0, 3.0, 4.5} gives "3.0"→2 and "4.5"→1.
		for (int i = 0; i < n; i++) {
			String s = Double.toString(z[i]);
			Counter counter = (Counter)hashMap.get(s);
			if (counter == null) {
				counter = new Counter();
				hashMap.put(s, counter);
			}
			counter.increment();
		}
		
		// Z値リスト
		Object[] stringArray = hashMap.keySet().toArray();
		// With a single distinct Z the polyline is already flat and nothing is stored or reported.
		if (stringArray.length <= 1)
			return;  // Z値が1種類しかない
		
		// 最も多いZ値を探す
		int countMax = 0; // 最も多く出現する回数
		String stringMajor = null;  // 最も多いZ値の文字表現
		for (int i = 0; i < stringArray.length; i++) {
			String s = (String)stringArray[i];
			Counter counter = (Counter)hashMap.get(s);
			// The comparison is strict, so on a tie the key met first in HashMap iteration order
			// wins, and that order is unspecified. With {3.0, 3.0, 4.5} the result is countMax 2
			// and stringMajor "3.0".
			if (counter.getCount() > countMax) {
				countMax = counter.getCount();
				stringMajor = s;
			}
		}

		Chk.wrt("DXFEditLayerPolylineAction::process21 stringMajor = [" + stringMajor + "]");

		// double Z値に変換
		double zMajor = StringUtil.parseDouble(stringMajor);
		
		// ポリラインのZ値を書き換える
		dxfPolyline.storeState(geoStateEdit.getPreState());  // アンドゥー用に保存する
		// Every vertex is written, including those already at zMajor. The message therefore
		// reports n - countMax as the changed count, for example 3 - 2 = 1.
		dxfPolyline.setZ(zMajor);
		
		String message =
				"最も多数の点のZ値に他の点のZ値を合わせる "
					+ dxfPolyline.getDxfLayer().getDxfData().getFileName()
					+ " レイヤ名=[" + dxfPolyline.getLayerName()
					+ "]"
					+ " Z値=" + zMajor
					+ " 変更した頂点数=" + (n - countMax)
					;
		
		// The polyline is rebuilt after the edit, so the confirmation shows the corrected geometry
		// with its marker at the new first point.
		Polyline3d polyline3dCorrected = dxfPolyline.createPolyline3d();
		Point3d point3d = polyline3dCorrected.getFirstPoint();
		boolean isMaxEntry = AppOpt.hide(consecutiveConfirm++);  // 登録数が多い場合は図形を省く
		confirmInfo.addInfo(consecutiveConfirm,
			message,
			isMaxEntry ? null : dxfPolyline,
			isMaxEntry ? null : point3d,
			isMaxEntry ? null : polyline3dCorrected);
		
		// Unlike first-vertex mode, this mode also sends each change to the land report.
		landReport.report(Reportable.REPORT, message);
	}
	
}
