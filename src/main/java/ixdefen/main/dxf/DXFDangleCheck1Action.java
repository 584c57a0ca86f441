/*
 * Finds polylines whose start and end points lie close together but not on exactly the same XY
 * spot, on layers the user picks, and either lists them or closes them. processDialog gathers the
 * sorted names of every layer holding polylines across the loaded DXF data, shows the reusable
 * dialog, and returns true only when the user confirms. process00 then runs process01 to process04
 * in turn: log the dialog settings, walk each chosen layer, then test each polyline. Processing
 * reads its settings from the dialog field, so processDialog must have run first.
 */
package ixdefen.main.dxf;

import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFDataUtil;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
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

/**
<pre>

ポリライン単位のダングルチェック
</pre>
*/
public class DXFDangleCheck1Action extends WelraTroAction {

	//======================================================================
	//field
	//======================================================================
	private static final long serialVersionUID = 1L;

	/** コマンド名 */
	private static final String MENU_NAME = "ダングルチェック(ポリライン別)";

	/** ダイアログ */
	private DXFDangleCheck1Dialog dxfDangleCheck1Dialog;

	//======================================================================
	//メソッド
	//======================================================================
	/** 
	<pre>
	コンストラクタ
	@param hasLicense true:aerotechライセンス有り
	@param appMediator AppMediator
	</pre>
	*/
	public DXFDangleCheck1Action(boolean hasLicense, AppMediator appMediator) {
		super(MENU_NAME,hasLicense,appMediator);
	}
	
	
	/**
	<pre>
	ダイアログを表示する
	@return 実行する場合はtrue
	</pre>
	*/
	@Override
	public boolean processDialog() {

		//オプションに登録されている場合、aerotechライセンス付き
		if (OptOpt.optionAerotech()) hasLicense = true;

		String menuName = MENU_NAME;
		// A null or empty data array stops here with a message, so the loop below can assume at
		// least one file.
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if (dxfDataArray == null || dxfDataArray.length == 0){
			//「DXFファイルがありません」
			OkHelpDialog.showDialog(menuName,"DXFファイルがありません","DXFDangleCheck1Dialog"
			,appMediator.getLandFrame());
			return false;
		}

		//DXFファイル群に含まれるポリライン含有レイヤ名を取得
		HashSet<String> layerHash = new HashSet<String>(1000);
		for (int i=0;i<dxfDataArray.length;i++){
			DXFLayer[] dxfLayerArray = dxfDataArray[i].getDxfLayer();
			// A file without layers is skipped rather than failing the whole scan.
			if (dxfLayerArray == null) continue;
			for (int j=0;j<dxfLayerArray.length;j++){
				DXFLayer dxfLayer = dxfLayerArray[j];
				if (dxfLayer.hasPolyline()){
					String layerName = dxfLayerArray[j].getLayerName();
					// A layer name found in several files is kept once.
					if (!layerHash.contains(layerName)) layerHash.add(layerName);
				}
			}
		}
		if (layerHash.isEmpty()){
			//"DXFファイルにはポリラインが含まれていません"
			OkHelpDialog.showDialog(menuName,"DXFファイルにはポリラインが含まれていません","DXFDangleCheck1Dialog"
			,appMediator.getLandFrame());
			return false;
		}
		// Copying into a String array and sorting makes the dialog show names in alphabetical
		// order whatever the hash order is.
		Object[] layerObject = layerHash.toArray();
		String[] layerName = new String[layerObject.length];
		System.arraycopy(layerObject,0,layerName,0,layerObject.length);
		Arrays.sort(layerName);

		boolean dialogFlag = appMediator.isExtendDm();
		LandFrame landFrame = appMediator.getLandFrame();
		// The dialog is built, packed and centred only on the first call; later calls just refill
		// it with the current layer list.
		if (dxfDangleCheck1Dialog == null) {
			dxfDangleCheck1Dialog = new DXFDangleCheck1Dialog(menuName,appMediator);		
			dxfDangleCheck1Dialog.initialize(layerName);
			dxfDangleCheck1Dialog.pack();
			dxfDangleCheck1Dialog.setLocationToCenter(landFrame);
		}else{
			dxfDangleCheck1Dialog.initialize(layerName);
		}

		dxfDangleCheck1Dialog.setVisible(true);
		// Cancelling returns false, so no processing follows.
		if (!dxfDangleCheck1Dialog.isOK()) return false;

		//レイヤ名取得
		String[] layerNames = dxfDangleCheck1Dialog.getLayerName();
		if (layerNames == null) return false;

		return true;
	}


	/**
	<pre>
	処理実行
	@param listInfo リスト表示情報
	@param confirmInfo 検査確定情報
	@param edit GeoStateEdit
	@return 更新した場合true
	</pre>
	*/
	@Override
	public boolean process00(CheckInfo listInfo, CheckInfo confirmInfo, GeoStateEdit edit) {
		// Returns true even when no polyline was found or changed.
		process01(listInfo,confirmInfo,edit);
		return true;
	}


	public void process01(CheckInfo listInfo, CheckInfo confirmInfo, GeoStateEdit edit) {

		//レイヤ名取得
		String[] layerNames = dxfDangleCheck1Dialog.getLayerName();
		if (layerNames == null) return;

		//ログ
		double distanceMin = dxfDangleCheck1Dialog.getDistanceMin();
		landReport.report(Reportable.REPORT,"端点間の最小距離長 = " + Fmt.fmt(distanceMin,3));
		landReport.report(Reportable.REPORT,"リストアップ = " + dxfDangleCheck1Dialog.isProcessListup());
		landReport.report(Reportable.REPORT,"終点と始点を結ぶ = " + dxfDangleCheck1Dialog.isProcessAddPoint());
		landReport.report(Reportable.REPORT,"終点を始点位置へ移動 = " + dxfDangleCheck1Dialog.isProcessMoveLast());

		process02(layerNames,listInfo,confirmInfo,edit);
	
	}


	/**
	<pre>
	DXFファイル群を対象に処理実行
	@param layerNames 対象とするレイヤ名リスト
	@param listInfo リスト表示情報
	@param confirmInfo 検査確定情報
	@param edit GeoStateEdit
	</pre>
	*/
	private void process02(String[] layerNames, CheckInfo listInfo, CheckInfo confirmInfo, GeoStateEdit edit){

		//検査対象のDXFデータ群取得 nullの場合は処理しない
		DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		// The data is fetched again here, so it is checked for null again before any layer is
		// walked.
		if (dxfDataArray == null) {
			ErrorLog.println("DXFDangleCheck1Action::process02 null dxfData");
			return;
		}

		//レイヤ単位で処理する
		for (int i=0;i<layerNames.length;i++){
			process03(dxfDataArray,layerNames[i],listInfo,confirmInfo,edit);
		}

	}


	/**
	<pre>
	DXFファイル群を対象に指定レイヤのポリライン取得
	@param dxfDatas 対象とするDXFData配列
	@param layerName 対象とするレイヤ名
	@param listInfo リスト表示情報
	@param confirmInfo 検査確定情報
	@param edit GeoStateEdit
	</pre>
	*/
	private void process03(DXFData[] dxfDatas, String layerName, CheckInfo listInfo, CheckInfo confirmInfo, GeoStateEdit edit){

		//Polyline[]取得
		DXFPolyline[] dxfPolylineArray = DXFDataUtil.getDxfPolylineArray(dxfDatas,layerName);
		if (dxfPolylineArray == null) {
			landReport.report(Reportable.WARNING,"レイヤ「" + layerName + "」に属するポリラインがありません");
			return;
		}
		landReport.report(Reportable.REPORT,"レイヤ「" + layerName + "」に属するポリラインの数 = " + dxfPolylineArray.length);

		//件数初期化
		consecutiveChecked = 0;
		consecutiveConfirm = 0;

		//ポリライン単位の処理
		for (int i=0;i<dxfPolylineArray.length;i++){
			process04(dxfPolylineArray[i],listInfo,confirmInfo,edit);
		}
	}


	/**
	<pre>
	ポリラインのダングルを調べる
	@param polyline ポリライン
	@param listInfo リスト表示情報
	@param confirmInfo 検査確定情報
	@param edit GeoStateEdit
	</pre>
	*/
	private void process04(DXFPolyline polyline, CheckInfo listInfo, CheckInfo confirmInfo, GeoStateEdit edit){

		//4頂点未満は処理しない
		int coordN = polyline.getCount();
		// Polylines with fewer than four vertices are skipped and only noted in the check log.
		if (coordN < 4) {
			Chk.wrt("DXFDangleCheck1Action::process04 coordN=" + coordN);
			return;
		}

		double[] x = polyline.getX();
		double[] y = polyline.getY();
		double[] z = polyline.getZ();

		double distanceMin = dxfDangleCheck1Dialog.getDistanceMin();
		double dx = x[coordN-1] - x[0];
		double dy = y[coordN-1] - y[0];
		// The squared distance is compared with the squared threshold, so no square root is needed
		// for the test. With a threshold of 0.5 and end points (0,0) and (0.3,0.4), distance2 is
		// 0.25, which is not greater than 0.25, so a distance equal to the threshold still counts
		// as a dangle.
		double distance2 = dx * dx + dy * dy;
		// Only X and Y are compared, so end points that match in plan but differ in Z count as
		// closed.
		if (distance2 == 0d) return;//ダングルなし

		//端点間長が閾値を越える場合処理しない
		if (distance2 > distanceMin * distanceMin) return;//非ダングル

		//ダングルの実際の距離
		double distance = Math.sqrt(distance2);
		
		// Listing takes precedence over both edit options; in this branch the polyline is left
		// unchanged.
		if (dxfDangleCheck1Dialog.isProcessListup()){
			//リストアップ
			consecutiveChecked++;

			//始終点
			Point3d firstPoint = polyline.getFirstPoint();
			Point3d lastPoint = polyline.getLastPoint();

			//非表示の場合には情報を設定しない
			boolean hide = AppOpt.hide(consecutiveChecked,hasLicense);
			//始点
			listInfo.addInfo(consecutiveChecked,polyline.getLayerName() + " ダングル 距離=" + Fmt.fmt(distance,3)
			 + " 始点" + Fmt.getCoord(firstPoint,hide)
			,hide ? null : polyline,hide ? null : firstPoint);
			//終点
			listInfo.addInfo(consecutiveChecked,polyline.getLayerName() + " ダングル 距離=" + Fmt.fmt(distance,3)
			 + " 終点" + Fmt.getCoord(lastPoint,hide)
			,hide ? null : polyline,hide ? null : lastPoint);

		}else{
			//処理実行
			Point3d firstPoint = polyline.getFirstPoint();
			Point3d lastPoint = polyline.getLastPoint();

			String message = "";

			//編集前ポリライン保存
			polyline.storeState(edit.getPreState());

			//「終点と始点を結ぶ」が指定されの場合
			if (dxfDangleCheck1Dialog.isProcessAddPoint()){
				// Appends a copy of the start point, so the vertex count grows by one and the line
				// becomes closed.
				polyline.addLast(firstPoint.x,firstPoint.y,firstPoint.z);
				message = "終点と始点を結ぶ";

			//「終点を始点位置へ移動」が指定の場合
			}else if (dxfDangleCheck1Dialog.isProcessMoveLast()){
				//0オリジン末尾を移動させる
				polyline.setXYZ(coordN-1,firstPoint.x,firstPoint.y,firstPoint.z);
				message = "終点を始点の位置に移動";

			//想定外処理
			}else{
				// If neither option is set, nothing is counted or reported for this polyline.
				ErrorLog.println("DXFDangleCheck1Action::process04 unknown process");
				return;
			}

			consecutiveConfirm++;
			boolean hide = AppOpt.hide(consecutiveConfirm,hasLicense);
			// The entry points at lastPoint, which was read before the edit.
			confirmInfo.addInfo(consecutiveConfirm,polyline.getLayerName() + " ダングル 距離=" + Fmt.fmt(distance,3) + " " + message
			,hide ? null : polyline
			,hide ? null : lastPoint);
		}
	}

}
