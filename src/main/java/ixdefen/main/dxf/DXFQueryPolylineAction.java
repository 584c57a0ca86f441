/*
 * Lists polylines on user-chosen DXF layers, or removes overlapping segments from them.
 * processDialog gathers the names of layers holding polylines in any file, sorts them and shows
 * the reused dialog. process00 then walks every file, each selected layer present in that file,
 * and each polyline on that layer. When the duplicate condition is set, only polylines passing
 * isOverlapComplete are taken. Listing writes to checkInfo and removal to changeInfo; process00
 * needs processDialog to have created the dialog first.
 */
package ixdefen.main.dxf;

import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;

import org.jogamp.vecmath.Point3d;

/**
 * DXF のポリラインに対してチェックを行う。
 * 
 * 主要な属性:
 * - DXFQueryPolylineDialog&nbsp;&nbsp;&nbsp;&nbsp;dxfQueryPolylineDialog; // リストアップダイアログ
 * 
 * 主要な処理:
 * + public boolean processDialog(); // ダイアログを表示して設定をもとめる
 * + public boolean process00(); // メイン処理
 * 
 */
public class DXFQueryPolylineAction
	extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_0 = 
		"DXF" + " " + "ポリラインをリストアップ";
	public static final String MENU_NAME_1 = 
		"ポリラインをリストアップ";
	
	private String menuName;
	/** リストアップダイアログ。 */
	private DXFQueryPolylineDialog dxfQueryPolylineDialog; 
	
	/**
	 * コンストラクタ。 
	 * @param menuName メニュー名
	 * @param appMediator AppMediator クラス
	 */
	public DXFQueryPolylineAction(
		String menuName,
		AppMediator appMediator)
	{
		super(menuName, appMediator);
		this.menuName = menuName;
	}
	
	/**
	 * ダイアログを表示して設定をもとめる。
	 * @return
	 */
	public boolean processDialog()
	{
		final LandFrame landFrame = appMediator.getLandFrame();
		
		final DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if(dxfDataArray == null || dxfDataArray.length == 0) {			
			OkHelpDialog.showDialog(menuName,
				"DXFファイルがありません",
				DXFQueryPolylineDialog.class.getSimpleName(),
				landFrame);
			return false;
		}
		
		// Only layers whose hasPolyline is true are offered, and each name appears once across all
		// files.
		final HashSet hashSet = new HashSet(1000);
		
		for(int i=0; i<dxfDataArray.length; ++i) {
			final DXFLayer[] dxfLayer = dxfDataArray[i].getDxfLayer();
			if(dxfLayer == null) {
				continue;
			}
			for(int j=0; j<dxfLayer.length; ++j) {
				if(dxfLayer[j].hasPolyline()) {
					final String layerName = dxfLayer[j].getLayerName();
					if(!hashSet.contains(layerName)) {
						hashSet.add(layerName);
					}
				}
			}
		}
		if(hashSet.isEmpty()) {
			OkHelpDialog.showDialog(menuName,
				"DXFファイルにはポリラインが含まれていません",
				DXFQueryPolylineDialog.class.getSimpleName(),
				landFrame);
			return false;
		}
			
		final Object[] sets = hashSet.toArray();
		final String[] layerName = new String[sets.length];
		System.arraycopy(sets, 0, layerName, 0, sets.length);
		Arrays.sort(layerName);
		
		// The dialog is built, packed and centred once; later runs refill the same dialog with the
		// current sorted layer names.
		if(dxfQueryPolylineDialog == null) {
			dxfQueryPolylineDialog = 
				new DXFQueryPolylineDialog(menuName, appMediator);
			dxfQueryPolylineDialog.initialize(layerName);
			dxfQueryPolylineDialog.pack();
			dxfQueryPolylineDialog.setLocationToCenter(landFrame);
		}
		else {
			dxfQueryPolylineDialog.initialize(layerName);
		}
		
		dxfQueryPolylineDialog.setVisible(true);
		
		if(!dxfQueryPolylineDialog.isOK()) {
			return false;
		}
		
		if(dxfQueryPolylineDialog.getLayerName() == null) {
			appMediator.showWarningDialog("レイヤが選択されていません");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Always returns true; it relies on processDialog having found loaded data, because
	 * processLayers reads the data array without a null check.
	 */
	public boolean process00(
		CheckInfo checkInfo,
		CheckInfo changeInfo,
		GeoStateEdit geoStateEdit)
	{
		processSelectedLayers(checkInfo, changeInfo, geoStateEdit);
		return true;
	}
	
	private void processSelectedLayers(
		CheckInfo checkInfo,
		CheckInfo changeInfo,
		GeoStateEdit geoStateEdit)
	{
		final String[] layerName = dxfQueryPolylineDialog.getLayerName();
		if(layerName == null) {
			return;
		}
		
		processLayers(layerName, checkInfo, changeInfo, geoStateEdit);
		return;
	}
		
	private void processLayers(
		String[] layerName,
		CheckInfo checkInfo,
		CheckInfo changeInfo,
		GeoStateEdit geoStateEdit)
	{
		// consecutiveConfirm runs across all files, while consecutiveChecked is reset again for
		// each file, so listing numbers restart at 1 per file but removal numbers keep counting.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		final DXFData[] dxfDataArray = appMediator.getDxfDataArray();	
		for(int k=0; k<dxfDataArray.length; ++k) {
			consecutiveChecked = 0;
			processDataLayers(dxfDataArray[k], layerName, checkInfo, changeInfo, geoStateEdit);
		} 
	}
	
	private void processDataLayers(
		DXFData dxfData,
		String[] layerName,
		CheckInfo checkInfo,
		CheckInfo changeInfo,
		GeoStateEdit geoStateEdit
        )
	{
		for(int j=0; j<layerName.length; ++j) {
			if(dxfData.hasDxfLayer(layerName[j])) {
				final DXFLayer dxfLayer = dxfData.getDxfLayer(layerName[j]);
				processLayerPolylines(dxfLayer, layerName[j], checkInfo, changeInfo, geoStateEdit);
			}
		}
	}
	
	private void processLayerPolylines(
		DXFLayer dxfLayer, 
		String layerName,
		CheckInfo checkInfo,
		CheckInfo changeInfo,
		GeoStateEdit geoStateEdit)
	{
		final DXFPolyline[] dxfPolyline = dxfLayer.getPolylineArray();
		if(dxfPolyline == null) {
			return;
		}
		
		// Read once per layer. With the condition on, polylines failing isOverlapComplete are
		// skipped and the rest get a fixed label; with it off, every polyline passes and the flag
		// text is just " 「」".
		final boolean conditionDuplicate = 
			dxfQueryPolylineDialog.isConditionDuplicate();
		
		for(int i=0; i<dxfPolyline.length; ++i) {
			String text = "";
			if(conditionDuplicate) {
				if(!dxfPolyline[i].isOverlapComplete()) {
					continue;
				}
				text += "始点と終点が一致して重複している";
			}
			processPolyline(dxfLayer.getDxfData().getFileName(), layerName, 
				" 「" + text + "」",
				dxfPolyline[i], checkInfo, changeInfo, geoStateEdit);
		}
	}
	
	/**
	 * ポリラインをリストアップ、または重複を削除する。
	 * @param checkInfo
	 */
	private void processPolyline(
		String fileName, String layerName, 
		String flagText,
		DXFPolyline dxfPolyline, 
		CheckInfo checkInfo,
		CheckInfo changeInfo,
		GeoStateEdit geoStateEdit)
	{
		final Point3d  point3d = dxfPolyline.getFirstPoint();
		
		// Both counters advance for every polyline in either mode, so removal entries can skip
		// numbers; if only the first and third polylines pass isOverlapComplete, their entries are
		// numbered 1 and 3.
		++consecutiveChecked;
		++consecutiveConfirm;
		
		// Listing wins if both modes are set; removal checks isOverlapComplete itself, so it acts
		// only on such polylines even when the duplicate condition is off.
		if(dxfQueryPolylineDialog.isProcessListup()) { // リストアップ
			final String s = fileName + " " + layerName + " " + flagText +
				" 頂点数=" + dxfPolyline.getCount();
			checkInfo.addInfo(consecutiveChecked, s,
				dxfPolyline, point3d);
		}
		else if(dxfQueryPolylineDialog.isProcessRemoveDuplicate()) { // 削除
			if(dxfPolyline.isOverlapComplete()) {
				// State is stored before removeOverlapSegment alters the vertices, so the
				// pre-state holds the polyline as it was; the entry reports the returned number of
				// removed segments and the vertices left.
				dxfPolyline.storeState(geoStateEdit.getPreState());
				final int segmentCount0 = dxfPolyline.removeOverlapSegment();
				final String s = 
					fileName + " " + layerName + " " + flagText +
					" 削除した線分の数=" + segmentCount0 +
					" 残った頂点数=" + dxfPolyline.getCount();
				changeInfo.addInfo(consecutiveConfirm, s,
					dxfPolyline, point3d);
			}
		}
		
		return;
	}
}
