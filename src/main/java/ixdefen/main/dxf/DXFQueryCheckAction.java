/*
 * Lets the user pick layers and entity kinds from the loaded DXF data, then either lists each
 * matching entity or moves it to another layer. processDialog gathers the names of layers that
 * hold entities in any file, sorts them, shows the reused dialog and reports whether it was
 * confirmed with a layer chosen. process00 then reads the dialog's choices, collects matching
 * entities from every file and hands each one to the listing step or the layer-move step. Those
 * steps number their entries through the counters consecutiveChecked and consecutiveConfirm.
 * process00 must only run after processDialog has created the dialog, since it reads the dialog
 * field without a null check.
 */
package ixdefen.main.dxf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * DXF のエンティティに対してチェックを行う。
 * 
 * 主要な属性:
 * - DXFQueryCheckDialog&nbsp;&nbsp;&nbsp;&nbsp;dxfQueryCheckDialog; // リストアップダイアログ
 * 
 * 主要な処理:
 * + public boolean processDialog(); // ダイアログを表示して設定をもとめる
 * + public boolean process00(); // メイン処理
 * 
 */
public class DXFQueryCheckAction
	extends WelraTroAction
{
	private static final long serialVersionUID = 1L;
	public static final String MENU_NAME_0 = 
		"DXF" + " " + "エンティティをリストアップ";
	public static final String MENU_NAME_1 = 
		"エンティティをリストアップ";
	
	/**
	 * Menu name given at construction, reused as the title of every dialog this action opens.
	 */
	private String menuName;
	/** リストアップダイアログ。 */
	private DXFQueryCheckDialog dxfQueryCheckDialog; 
	
	/**
	 * コンストラクタ。 
	 * @param menuName メニュー名
	 * @param appMediator AppMediator クラス
	 */
	public DXFQueryCheckAction(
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
		
		// A null or empty array both mean no DXF file is loaded, so the action stops before
		// building any dialog.
		final DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		if(dxfDataArray == null || dxfDataArray.length == 0) {			
			OkHelpDialog.showDialog(menuName,
				"DXFファイルがありません",
				DXFQueryCheckDialog.class.getSimpleName(),
				landFrame);
			return false;
		}
		
		// Collects each layer name once, even when the same layer appears in several files; only
		// layers whose hasEntity is true are added, so empty layers never appear in the dialog.
		final HashSet hashSet = new HashSet(1000);
		
		for(int i=0; i<dxfDataArray.length; ++i) {
			final DXFLayer[] dxfLayer = dxfDataArray[i].getDxfLayer();
			if(dxfLayer == null) {
				continue;
			}
			for(int j=0; j<dxfLayer.length; ++j) {
				if(dxfLayer[j].hasEntity()) {
					final String layerName = dxfLayer[j].getLayerName();
					if(!hashSet.contains(layerName)) {
						hashSet.add(layerName);
					}
				}
			}
		}
		// Files are loaded but no layer holds an entity, so there is nothing to choose.
		if(hashSet.isEmpty()) {
			OkHelpDialog.showDialog(menuName,
				"DXFファイルにはエンティティが含まれていません",
				DXFQueryCheckDialog.class.getSimpleName(),
				landFrame);
			return false;
		}
			
		// HashSet iteration order is unspecified, so the names are copied into a String array and
		// sorted; for example {"ROAD","A1","B"} is offered as A1, B, ROAD.
		final Object[] sets = hashSet.toArray();
		final String[] layerName = new String[sets.length];
		System.arraycopy(sets, 0, layerName, 0, sets.length);
		Arrays.sort(layerName);
		
		// The dialog is built, packed and centred only on first use; later calls just refill it
		// with the current layer list, so its size and position carry over.
		if(dxfQueryCheckDialog == null) {
			dxfQueryCheckDialog = 
				new DXFQueryCheckDialog(menuName, appMediator);
			dxfQueryCheckDialog.initialize(layerName);
			dxfQueryCheckDialog.pack();
			dxfQueryCheckDialog.setLocationToCenter(landFrame);
		}
		else {
			dxfQueryCheckDialog.initialize(layerName);
		}
		
		// Choices are read after setVisible returns; a cancel ends the action with false.
		dxfQueryCheckDialog.setVisible(true);
		
		if(!dxfQueryCheckDialog.isOK()) {
			return false;
		}
		
		// Confirming without any layer selected is warned about and treated as a failure.
		if(dxfQueryCheckDialog.getLayerName() == null) {
			appMediator.showWarningDialog("レイヤが選択されていません");
			return false;
		}
		
		return true;
	}
	
	/**
	 * Always returns true, whether or not anything was listed or moved; listings go to checkInfo,
	 * layer moves to changeInfo, and undo state to geoStateEdit.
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
		// The selection is read from the dialog at call time; a null selection ends quietly
		// without any report.
		final String[] layerName = dxfQueryCheckDialog.getLayerName();
		if(layerName == null) {
			return;
		}
		
		processLayerEntities(layerName, checkInfo, changeInfo, geoStateEdit);
		return;
	}
	
	/**
	 * 指定されたレイヤのエンティティを処理する。
	 * @param layerName 対象とするレイヤ
	 * @param checkInfo 情報記録
	 */
	private void processLayerEntities(
		String layerName[],
		CheckInfo checkInfo,
		CheckInfo changeInfo,
		GeoStateEdit geoStateEdit)
	{
		final DXFData[] dxfDataArray = appMediator.getDxfDataArray();
		
		// collectEntities signals "nothing matches" with null rather than an empty array, and that
		// case is reported as no matching entities.
		final DXFEntity[] dxfEntity = collectEntities(dxfDataArray, layerName);
		if(dxfEntity == null) {
			landReport.report(Reportable.REPORT,
				"該当するエンティティはありません");
			return;
		}
			
		// Both entry counters restart at zero for each run, so the first listed entity and the
		// first moved entity are each numbered 1.
		consecutiveChecked = 0;
		consecutiveConfirm = 0;
		
		int processCount = 0;
		// processCount counts only entities for which processEntity returns true; for example, 5
		// entities with neither mode selected report a count of 0.
		for(int i=0; i<dxfEntity.length; ++i) {
			if(processEntity(dxfEntity[i], checkInfo, changeInfo, geoStateEdit)) {
				++processCount;
			}
		}
		
		landReport.report(Reportable.REPORT, "処理したエンティティ数 = " + processCount);
		return;
	}
	
	private DXFEntity[] collectEntities(
		DXFData[] dxfData,
		String[] layerName)
	{
		// Entities are gathered file by file, then in the order of the selected layer names, then
		// by kind, and the listing follows that nesting.
		final ArrayList entityArray = new ArrayList(10000);
		for(int k=0; k<dxfData.length; ++k) {
			collectLayerEntities(dxfData[k], layerName, entityArray);
		} 
	
		if(entityArray.isEmpty()) {
			return null;
		}
		
		// toArray yields Object[]; the arraycopy into DXFEntity[] succeeds because only DXFEntity
		// subtypes are ever added to the list.
		final Object[] sets = entityArray.toArray();
		final DXFEntity[] dxfEntity = new DXFEntity[sets.length];
		System.arraycopy(sets, 0, dxfEntity, 0, sets.length);
		
		return dxfEntity;
	}
	
	private void collectLayerEntities(
		DXFData dxfData,
		String[] layerName,
		ArrayList entityArray)
	{
		// Selected names absent from this file are skipped through hasDxfLayer, so a layer present
		// in only some files is collected only where it exists.
		for(int j=0; j<layerName.length; ++j) {
			if(dxfData.hasDxfLayer(layerName[j])) {
				final DXFLayer dxfLayer = dxfData.getDxfLayer(layerName[j]);
				addLayerEntities(dxfLayer, entityArray);
			}
		}
	}
	
	private void addLayerEntities(
		DXFLayer dxfLayer,
		ArrayList entityArray)
	{
		// Each kind is added only when its flag is set in the dialog, in the fixed order lines,
		// polylines, points, circles, texts; a null array for a kind adds nothing.
		if(dxfQueryCheckDialog.isEntityLine()) {
			final DXFLine[] lineArray = dxfLayer.getLineArray();
			if(lineArray != null) {
				for(int i=0; i<lineArray.length; ++i) {
					entityArray.add(lineArray[i]);
				}
			}
		}
		if(dxfQueryCheckDialog.isEntityPolyline()) {
			final DXFPolyline[] polylineArray = dxfLayer.getPolylineArray();
			if(polylineArray != null) {
				for(int i=0; i<polylineArray.length; ++i) {
					entityArray.add(polylineArray[i]);
				}
			}
		}
		if(dxfQueryCheckDialog.isEntityPoint()) {
			final DXFPoint[] pointArray = dxfLayer.getPointArray();
			if(pointArray != null) {
				for(int i=0; i<pointArray.length; ++i) {
					entityArray.add(pointArray[i]);
				}
			}
		}
		if(dxfQueryCheckDialog.isEntityCircle()) {
			final DXFCircle[] circleArray = dxfLayer.getCircleArray();
			if(circleArray != null) {
				for(int i=0; i<circleArray.length; ++i) {
					entityArray.add(circleArray[i]);
				}
			}
		}
		if(dxfQueryCheckDialog.isEntityText()) {
			final DXFText[] textArray = dxfLayer.getTextArray();
			if(textArray != null) {
				for(int i=0; i<textArray.length; ++i) {
					entityArray.add(textArray[i]);
				}
			}
		}
	}
	
	/**
	 * 指定したエンティティを処理する。
	 * @param dxfEntity
	 * @param checkInfo
	 * @return
	 */
	private boolean processEntity(
		DXFEntity dxfEntity,
		CheckInfo checkInfo,
		CheckInfo changeInfo,
		GeoStateEdit geoStateEdit)
	{
		// Listing takes precedence, so if both listing and layer change are selected only listing
		// runs; with neither selected the method returns false and the entity is not counted.
		if(dxfQueryCheckDialog.isProcessListupInOrder()) { // リストアップ
			return processListupEntity(dxfEntity, checkInfo);
		}
		
		if(dxfQueryCheckDialog.isProcessChangeLayerString()) { // レイヤ移動
			return processChangeLayerString(dxfEntity, changeInfo, geoStateEdit);
		}
		
		return false;
	}
	
	/**
	 * エンティティの情報をリストアップする。
	 * @param checkInfo
	 */
	private boolean processListupEntity(
		DXFEntity dxfEntity, CheckInfo checkInfo)
	{
		final DXFLayer dxfLayer = dxfEntity.getDxfLayer();
		
		// An entity matching none of the five kinds adds no entry but still returns true, so it is
		// counted as processed.
		if(dxfEntity instanceof DXFPolyline) {
			final DXFPolyline dxfPolyline = (DXFPolyline)dxfEntity;
			
			// Lines and polylines carry their 3D length formatted with Fmt.fmt(length, 3), their
			// first point, and a Polyline3d, all passed to addInfo together with the entity.
			final double length = dxfPolyline.getLength3D(); 
			final Point3d point3d = dxfPolyline.getFirstPoint();
			final Polyline3d polyline3d = dxfPolyline.createPolyline3d();
			
			addListupInfo(dxfLayer.getDxfData().getFileName(),
				dxfLayer.getLayerName(), 
				"ポリライン",
				"長さ=" + Fmt.fmt(length, 3),
				dxfPolyline, 
				point3d,
				polyline3d,
				checkInfo);
			
		}
		else if(dxfEntity instanceof DXFLine) {
			final DXFLine dxfLine = (DXFLine)dxfEntity;
			
			final double length = dxfLine.getLength3D(); 
			final Point3d point3d = dxfLine.getFirstPoint();
			final Polyline3d polyline3d = dxfLine.createPolyline3d();
			
			addListupInfo(dxfLayer.getDxfData().getFileName(),
				dxfLayer.getLayerName(), 
				"ライン",
				"長さ=" + Fmt.fmt(length, 3),
				dxfLine, 
				point3d,
				polyline3d,
				checkInfo);
		}
		else if(dxfEntity instanceof DXFPoint) {
			final DXFPoint dxfPoint = (DXFPoint)dxfEntity;
			
			// Points and texts pass null for the polyline; points use an empty detail string and
			// texts use their own string.
			final Point3d point3d = dxfPoint.createPoint3d();
			
			addListupInfo(dxfLayer.getDxfData().getFileName(),
				dxfLayer.getLayerName(), 
				"ポイント",
				"",
				dxfPoint, 
				point3d,
				null,
				checkInfo);
		}
		else if(dxfEntity instanceof DXFCircle) {
			final DXFCircle dxfCircle = (DXFCircle)dxfEntity;
			
			final double radius = dxfCircle.getRadius();
			final Point3d point3d = dxfCircle.createPoint3d();
			// Circles use the radius as the detail, the point from createPoint3d, and the polyline
			// from getApproxPolyline.
			final Polyline3d polyline3d = dxfCircle.getApproxPolyline();
			
			addListupInfo(dxfLayer.getDxfData().getFileName(),
				dxfLayer.getLayerName(), 
				"円",
				"半径=" + Fmt.fmt(radius, 3),
				dxfCircle,
				point3d,
				polyline3d,
				checkInfo);
		}
		else if(dxfEntity instanceof DXFText) {
			final DXFText dxfText = (DXFText)dxfEntity;
			
			final Point3d point3d = dxfText.createPoint3d();
			
			addListupInfo(dxfLayer.getDxfData().getFileName(),
				dxfLayer.getLayerName(), 
				"テキスト",
				dxfText.getString(),
				dxfText, 
				point3d,
				null,
				checkInfo);
		}
		return true;
	}
	
	private void addListupInfo(
		String dataFileName,
		String layerName,
		String entityTagName,
		String text,
		DXFEntity dxfInfoObject,
		Point3d point3d,
		Polyline3d polyline3d,
		CheckInfo checkInfo
		)
	{
		// The counter is pre-incremented, so entries are numbered 1, 2, 3 within a run. The text
		// joins file, layer, kind tag and detail with single spaces; for example, file "a.dxf",
		// layer "L1" and a line give "a.dxf L1 ライン 長さ=" followed by the formatted length.
		++consecutiveChecked;
		final String string = 
			dataFileName + " " + layerName + " " + entityTagName + " " + text;
		checkInfo.addInfo(consecutiveChecked,
			string,
			dxfInfoObject,
			point3d,
			polyline3d);
	}
	
	private boolean processChangeLayerString(
			DXFEntity dxfEntity,
			CheckInfo changeInfo,
			GeoStateEdit geoStateEdit)
	{
		// A null or empty target name means no move, so the entity is left alone and not counted.
		final String newLayerName = dxfQueryCheckDialog.getProcessChangeLayerString();
		if(newLayerName == null || newLayerName.length() == 0) {
			return false;
		}
		
		final DXFLayer dxfLayer = dxfEntity.getDxfLayer();
		final String prevLayerName = dxfLayer.getLayerName();
		// compareTo returning 0 means an exact, case-sensitive match, so an entity already on the
		// target layer is not copied.
		if(newLayerName.compareTo(prevLayerName) == 0) {
			return false; // 移動しない
		}
		
		final DXFData dxfData = dxfLayer.getDxfData();
		// The target layer must exist in the entity's own file before the copy is added there, so
		// a missing layer is created first with addLayer.
		if(dxfData.hasDxfLayer(newLayerName)) {
			dxfData.getDxfLayer(newLayerName);
		}
		else {
			// レイヤを新規に追加する
			dxfData.addLayer(newLayerName, 7, 0);
		}
		
		final int colorNumber = dxfEntity.getColorNumber();
		
		DXFEntity newDxfEntity = null;
		Point3d point3d = null;
		Polyline3d polyline3d = null;
		
		// Each kind is handled by its own if; the matching branch builds a copy on the new layer
		// from the original's geometry and colour number.
		if(dxfEntity instanceof DXFPolyline) {
			final DXFPolyline dxfPolyline = (DXFPolyline)dxfEntity;
			final Polyline3d polyline3d0 = dxfPolyline.createPolyline3d();
			final DXFPolyline newDxfPolyline = 
				dxfData.addPolyline(polyline3d0, newLayerName, colorNumber);
			// The order of these steps matters for undo. The original's state is stored while it
			// is still live, and only then is it marked deleted. The copy is marked deleted before
			// its state is stored, so the pre-state records it as deleted, and only afterwards is
			// it made live. Reordering these steps would store the wrong before-state.
			dxfPolyline.storeState(geoStateEdit.getPreState());
			dxfPolyline.setDeleted(true);
			newDxfPolyline.setDeleted(true);
			newDxfPolyline.storeState(geoStateEdit.getPreState());
			newDxfPolyline.setDeleted(false);
			newDxfEntity = newDxfPolyline;
			
			point3d = newDxfPolyline.getFirstPoint();
			polyline3d = newDxfPolyline.createPolyline3d();
		}
		if(dxfEntity instanceof DXFLine) {
			final DXFLine dxfLine = (DXFLine)dxfEntity;
			final DXFLine newDxfLine = 
				dxfData.addLine(dxfLine.getInitX(), dxfLine.getInitY(), dxfLine.getInitZ(),
					dxfLine.getTermX(), dxfLine.getTermY(), dxfLine.getTermZ(),
					newLayerName, colorNumber);
			dxfLine.storeState(geoStateEdit.getPreState());
			dxfLine.setDeleted(true);
			newDxfLine.setDeleted(true);
			newDxfLine.storeState(geoStateEdit.getPreState());
			newDxfLine.setDeleted(false);
			newDxfEntity = newDxfLine;
			
			point3d = newDxfLine.getFirstPoint();
			polyline3d = newDxfLine.createPolyline3d();
		}
		if(dxfEntity instanceof DXFPoint) {
			final DXFPoint dxfPoint = (DXFPoint)dxfEntity;
			final DXFPoint newDxfPoint = 
				dxfData.addPoint(dxfPoint.getCoordX(), 
					dxfPoint.getCoordY(), dxfPoint.getCoordZ(),
					newLayerName, colorNumber);
			dxfPoint.storeState(geoStateEdit.getPreState());
			dxfPoint.setDeleted(true);
			newDxfPoint.setDeleted(true);
			newDxfPoint.storeState(geoStateEdit.getPreState());
			newDxfPoint.setDeleted(false);
			newDxfEntity = newDxfPoint;
			
			point3d = newDxfPoint.createPoint3d();
		}
		if(dxfEntity instanceof DXFCircle) {
			final DXFCircle dxfCircle = (DXFCircle)dxfEntity;
			final DXFCircle newDxfCircle = 
				dxfData.addCircle(dxfCircle.getCoordX(), dxfCircle.getCoordY(), dxfCircle.getCoordZ(),
					dxfCircle.getRadius(),
					newLayerName, colorNumber, null);
			dxfCircle.storeState(geoStateEdit.getPreState());
			dxfCircle.setDeleted(true);
			newDxfCircle.setDeleted(true);
			newDxfCircle.storeState(geoStateEdit.getPreState());
			newDxfCircle.setDeleted(false);
			newDxfEntity = newDxfCircle;
			
			point3d = newDxfCircle.createPoint3d();
			polyline3d = newDxfCircle.getApproxPolyline();
		}
		
		if(dxfEntity instanceof DXFText) {
			final DXFText dxfText = (DXFText)dxfEntity;
			// Text copies keep the string, style name, position, width, height, angle and vertical
			// flag.
			final DXFText newDxfText = 
				dxfData.addText(dxfText.getString(), dxfText.getStyleName(),
					dxfText.getCoordX(), dxfText.getCoordY(), dxfText.getCoordZ(),
					dxfText.getWidth(), dxfText.getHeight(), dxfText.getAngleDegree(),
					dxfText.isVertical(), newLayerName, colorNumber);
			dxfText.storeState(geoStateEdit.getPreState());
			dxfText.setDeleted(true);
			newDxfText.setDeleted(true);
			newDxfText.storeState(geoStateEdit.getPreState());
			newDxfText.setDeleted(false);
			newDxfEntity = newDxfText;
			
			point3d = newDxfText.createPoint3d();
			polyline3d = null;
		}
		
		// Move entries are numbered through consecutiveConfirm, separately from listing numbers,
		// and refer to the new entity; a kind not handled above leaves newDxfEntity null and
		// returns false.
		if(newDxfEntity != null) {
			++consecutiveConfirm;
			final String s = dxfData.getFileName() + 
				" レイヤを移動しました [" + 
				prevLayerName + "] -> [" + newLayerName + "]";
			changeInfo.addInfo(consecutiveConfirm, s, 
				newDxfEntity, point3d, polyline3d);
		}
		else {
			// 未対応
			return false;
		}
		
		return true;
	}
}
