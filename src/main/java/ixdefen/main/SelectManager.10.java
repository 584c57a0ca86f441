package ixdefen.main;
import java.util.ArrayList;

import javax.swing.JOptionPane;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.DMScene;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.Chk;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
* 要素の選択を管理するクラス。
* <p>selectedObjectが選択対象オブジェクトで、currentIndexはその配列添え。
*/
public class SelectManager implements KeyEventable {
	private AppMediator appMediator;
	private Object[] selectedObject = new Object[1024];
	/**
	 * -1 means no polyline vertex is selected.
	 */
	private int selectedIndex = -1; //ポリライン選択時、その点index

	private int currentIndex; //selectedObject配列で示す値

	/**insert point dialog
	*/
	private EditInsertPointDialog editInsertPointDialog = null; 

	/**
	 * Static, so the last layer name entered is offered as the default across calls and instances.
	 * It starts as "0".
	 */
	private static String dxfEntityLayerNamePrevious = "0";

///////////////////////////////////////////////////////////////////////////////////////////////
	/**隣接図郭へ、要素オブジェクトをコピーして削除する。
	*/
	private boolean moveToNeighbor1(Object object
			, Vector3d offsetVector, GeoStateInfo geoStateInfo
			, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();
		if (object instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline)object;
			Rect2d r = new Rect2d();
			dmPolyline.getRectangle(r);
			DMData dataBefore = dmPolyline.getDmData();
			DMData dmData = moveToNeighbor2(r, dataBefore);
			if (dmData == null) return false;
			// The group number is looked up in the source data before cloning and reused so the
			// copy lands in the same group in the target.
			int dmGroupNo = dataBefore.searchDmGroupByElem(dmPolyline
				).getDigitalKindInt();
			DMPolyline tiPolyline = (DMPolyline)dmPolyline.clone();
			tiPolyline.setDmData(dmData);
			dmData.addElement(tiPolyline, tiPolyline.getDateGet(), dmGroupNo);
			DMScene dmScene = dmData.getDmScene();
			boolean isHidden = (tiPolyline.getHiddenKind()!=0);
			if (dmScene != null) {
				DMColorTable dmColorTable = dmData.getDmColorTable();
				tiPolyline.setLinesProxy(
					dmScene.addPolyline(tiPolyline.getCount()
					, tiPolyline.getX(), tiPolyline.getY(), tiPolyline.getZ()
					, 0.
					, tiPolyline.getClassCode()
					, tiPolyline.is3D() ? 3 : 2 //int dimension
					, isHidden
					, dmColorTable 
					, offsetVector));
				tiPolyline.setDmScene(dmScene);
			}

			// Both extents are recomputed, because one data set gained an element and the other is
			// about to lose one.
			dataBefore.setDataRect3d();
			dmData.setDataRect3d();

			//delete move源要素
			dmPolyline.storeState(geoStateEdit.getPreState());
			// Order matters: the source is saved while still live, and the clone is saved while
			// flagged deleted. Undo therefore restores the source and hides the copy. Reordering
			// these four lines changes what undo brings back.
			dmPolyline.setDeleted(true);
			tiPolyline.setDeleted(true);
			tiPolyline.storeState(geoStateEdit.getPreState());
			tiPolyline.setDeleted(false); 

			dmData.incrementEditCount();
			appMediator.getSelectManager().setSelectedObject(tiPolyline
				, tiPolyline.getReferPoint(true), false);
			appMediator.updateDraw();
			///////////////////////////////////////
			landReport.report(3, dataBefore
					.getFileName() + "の要素(分類コード="
					+ tiPolyline.getClassCode()
					+ "の" + (tiPolyline.getRecordType()==1
						? "面(E1)" : "線(E2)")
					+ "を" + dmData.getFileName() + "にコピーし、削除しました"
					);
			appMediator.showReportLastRow(); 
		} else if (object instanceof DMArc) {
			DMArc dmArc = (DMArc)object;
			if (dmArc.isCircle()) {
				landReport.report(6, "DMの円(E3)の「隣接図郭へ移動」は未サポートです");
			} else {
				landReport.report(6, "DMの円弧(E4)の「隣接図郭へ移動」は未サポートです");
			}
		} else if (object instanceof DMPoint) { //点要素の場合
			DMPoint dmPoint = (DMPoint)object;
			Rect2d r = new Rect2d();
			r.minX = dmPoint.getCoordX();
			r.minY = dmPoint.getCoordY();
			r.maxX = dmPoint.getCoordX();
			r.maxY = dmPoint.getCoordY();
			DMData dataBefore = dmPoint.getDmData();
			DMData dmData = moveToNeighbor2(r, dataBefore);
			if (dmData == null) return false;
			int dmGroupNo = dataBefore.searchDmGroupByElem(dmPoint
				).getDigitalKindInt();
			DMPoint tiPoint = (DMPoint)dmPoint.clone();
			tiPoint.setDmData(dmData);
			dmData.addElement(tiPoint, tiPoint.getDateGet(), dmGroupNo);
			DMScene dmScene = dmData.getDmScene();
			if (dmScene != null) {
				int dimension = (tiPoint.is3D() ? 3 : 2);
				DMColorTable dmColorTable = dmData.getDmColorTable();
				tiPoint.setLinesProxy(dmScene.addPoint(
					tiPoint.getCoordX(), tiPoint.getCoordY(), tiPoint.getCoordZ()
					, 0., tiPoint.getClassCode(), dimension, dmColorTable
					, offsetVector));
				tiPoint.setDmScene(dmScene);
				Polyline3d[] symbolPolyline3D = tiPoint.getSymbolPolyline3D();
				if (symbolPolyline3D != null) {
					tiPoint.setSymbolProxy(dmScene.addSymbol(symbolPolyline3D
						, tiPoint.getClassCode(), dimension, dmColorTable));
				}
			}

			dataBefore.setDataRect3d();
			dmData.setDataRect3d();
			dmPoint.storeState(geoStateEdit.getPreState());
			// Same ordering as the polyline case, so undo restores the source point and hides the
			// copy.
			dmPoint.setDeleted(true);
			tiPoint.setDeleted(true);
			tiPoint.storeState(geoStateEdit.getPreState());
			tiPoint.setDeleted(false);
			dmData.incrementEditCount();
			appMediator.getSelectManager().setSelectedObject(tiPoint
				, tiPoint.getReferPoint(), false);
			appMediator.updateDraw();
			///////////////////////////////////////
			landReport.report(3, dataBefore
					.getFileName() + "の要素(分類コード="
					+ tiPoint.getClassCode()
					+ "の" + (tiPoint.getRecordType()==1
						? "面(E1)" : "線(E2)")
					+ "を" + dmData.getFileName() + "にコピーし、削除しました"
					);
			appMediator.showReportLastRow();
		} else if (object instanceof DMDirection) { //方向要素の場合
			DMDirection dmDirection = (DMDirection)object;
			Rect2d r = new Rect2d();
			r.minX = dmDirection.getCoordX();
			r.minY = dmDirection.getCoordY();
			r.maxX = dmDirection.getCoordX();
			r.maxY = dmDirection.getCoordY();
			DMData dataBefore = dmDirection.getDmData();
			DMData dmData = moveToNeighbor2(r, dataBefore);
			if (dmData == null) return false;
			int dmGroupNo = dataBefore.searchDmGroupByElem(dmDirection
				).getDigitalKindInt();
			DMDirection tiPoint = (DMDirection)dmDirection.clone();
			tiPoint.setDmData(dmData);
			dmData.addElement(tiPoint, tiPoint.getDateGet(), dmGroupNo);
			DMScene dmScene = dmData.getDmScene();
			if (dmScene != null) {
				int dimension = (tiPoint.is3D() ? 3 : 2);
				DMColorTable dmColorTable = dmData.getDmColorTable();
				tiPoint.setLinesProxy(dmScene.addPoint(
					tiPoint.getCoordX(), tiPoint.getCoordY(), tiPoint.getCoordZ()
					, 0., tiPoint.getClassCode(), dimension, dmColorTable
					, offsetVector));
				tiPoint.setDmScene(dmScene);
				Polyline3d[] symbolPolyline3D = tiPoint.getSymbolPolylines(true);
				if (symbolPolyline3D != null) {
					tiPoint.setSymbolProxy(dmScene.addSymbol(symbolPolyline3D
						, tiPoint.getClassCode(), dimension, dmColorTable));
				}
			}

			dataBefore.setDataRect3d();
			dmData.setDataRect3d();
			dmDirection.storeState(geoStateEdit.getPreState());
			// Same ordering as the polyline case, so undo restores the source direction and hides
			// the copy.
			dmDirection.setDeleted(true);
			tiPoint.setDeleted(true);
			tiPoint.storeState(geoStateEdit.getPreState());
			tiPoint.setDeleted(false);
			dmData.incrementEditCount();
			appMediator.getSelectManager().setSelectedObject(tiPoint
				, tiPoint.getReferPoint(), false);
			appMediator.updateDraw();
			///////////////////////////////////////
			landReport.report(3, dataBefore
					.getFileName() + "の要素(分類コード="
					+ tiPoint.getClassCode()
					+ "の" + (tiPoint.getRecordType()==1
						? "面(E1)" : "線(E2)")
					+ "を" + dmData.getFileName() + "にコピーし、削除しました"
					);
			appMediator.showReportLastRow();
		} else if (object instanceof DMAnnotation) { //アノテーション要素の場合
			DMAnnotation dmAnnotation = (DMAnnotation)object;
			Rect2d r = new Rect2d();
			r.minX = dmAnnotation.getCoordX();
			r.minY = dmAnnotation.getCoordY();
			r.maxX = dmAnnotation.getCoordX();
			r.maxY = dmAnnotation.getCoordY();
			DMData dataBefore = dmAnnotation.getDmData();
			DMData dmData = moveToNeighbor2(r, dataBefore);
			if (dmData == null) return false;
			int dmGroupNo = dataBefore.searchDmGroupByElem(dmAnnotation
				).getDigitalKindInt();
			DMAnnotation tiPoint = (DMAnnotation)dmAnnotation.clone();
			tiPoint.setDmData(dmData);
			dmData.addElement(tiPoint, tiPoint.getDateGet(), dmGroupNo);
			DMScene dmScene = dmData.getDmScene();
			if (dmScene != null) {
				ArrayList list = new ArrayList(1);
				list.add(tiPoint);
				dmScene.addAnnotation(list, 18, null, offsetVector);
			}

			dataBefore.setDataRect3d();
			dmData.setDataRect3d();
			dmAnnotation.storeState(geoStateEdit.getPreState());
			// Same ordering as the polyline case, so undo restores the source annotation and hides
			// the copy.
			dmAnnotation.setDeleted(true);
			tiPoint.setDeleted(true);
			tiPoint.storeState(geoStateEdit.getPreState());
			tiPoint.setDeleted(false);
			dmData.incrementEditCount();
			appMediator.getSelectManager().setSelectedObject(tiPoint
				, tiPoint.getReferPoint(), false);
			appMediator.updateDraw();
			///////////////////////////////////////
			landReport.report(3, dataBefore
					.getFileName() + "の要素(分類コード="
					+ tiPoint.getClassCode()
					+ "の" + (tiPoint.getRecordType()==1
						? "面(E1)" : "線(E2)")
					+ "を" + dmData.getFileName() + "にコピーし、削除しました"
					);
			appMediator.showReportLastRow();
		} else {
			Chk.wrt("SelectManger::moveToNeighbor1 not yet " + object);
			return false;
		}
		return true;
	}
	/**
	 * Returns null if there is no data array or no other sheet touches r. In that case the caller
	 * changes nothing and returns false.
	 */
	private DMData moveToNeighbor2(Rect2d r, DMData dataBefore) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) return null;
		// Starting at negative infinity lets a zero-area intersection still be chosen. A point
		// element or a line lying on a sheet edge produces one.
		double areaMax = Double.NEGATIVE_INFINITY;
		double lengthMax = Double.NEGATIVE_INFINITY;
		DMData dmData = null;
		for (int i=0; i<dmDataArray.length; i++) {
			// The source data is skipped, so an element is never "moved" onto its own sheet.
			if (dmDataArray[i] != dataBefore) {
				Rect2d rectIntersect = (dmDataArray[i].getSheetRect()
					).getIntersectionTouch(r);
				if (rectIntersect == null) continue;
				double area = rectIntersect.getArea();
				double length = rectIntersect.getLength();
				// The target is the sheet whose intersection with r has the largest area, with
				// ties broken by getLength(). On a full tie, the earlier array entry is kept.
				if (area > areaMax) {
					areaMax = area;
					lengthMax = rectIntersect.getLength();
					dmData = dmDataArray[i]; //Note assign to return value
				} else if (area == areaMax) {
					if (length > lengthMax) {
						areaMax = area;
						lengthMax = rectIntersect.getLength();
						dmData = dmDataArray[i]; //Note assign to return value
					}
				}
			}
		} //for
		if (dmData == null) Chk.wrt("SectionManager::moveToNeighbor2 fail"); 
		return dmData;
	}

///////////////////////////////////////////////////////////////////////////////////////
	/**所属するdxf layer(table)名を変更する。
	*/
	boolean changeBelonLayerTxt(String menuName) {
		Chk.wrt("SelectManager::changeBelonLayerTxt menuName=[" + menuName + "]"); 
		// currentIndex selects the active entry of selectedObject. A null entry means nothing is
		// selected.
		if (selectedObject[currentIndex] == null) return false;
		if (!(selectedObject[currentIndex] instanceof DXFEntity)) return false;
		DXFEntity dxfEntity = (DXFEntity)selectedObject[currentIndex];
		String dxfLayerNameBefore = dxfEntity.getLayerName();
		String dxfLayerNameInput = JOptionPane.showInputDialog(
			  "所属するレイヤを「" + dxfLayerNameBefore + "」から変更します"
			, dxfEntityLayerNamePrevious);
		// A cancelled dialog (null) or empty input aborts without changes.
		if (dxfLayerNameInput == null || dxfLayerNameInput.length() == 0) return false;
		// Names that differ only in case count as unchanged, and nothing is done.
		if (dxfLayerNameInput.compareToIgnoreCase(dxfLayerNameBefore) == 0) {
			return false;
		}
		DXFData dxfData = dxfEntity.getDxfLayer().getDxfData();
		DXFLayer dxfLayer;
		if (dxfData.hasDxfLayer(dxfLayerNameInput)) { //既存設定に変更
			dxfLayer = dxfData.getDxfLayer(dxfLayerNameInput);
		} else { //layer名変更、元の所属layerは残る
			dxfLayer = dxfData.addLayer(dxfLayerNameInput, 7, 0);
		}
		// The entity is cloned into the target layer instead of reassigned, so the original stays
		// in its old layer for undo.
		DXFEntity dxfEntityNew = (DXFEntity)dxfEntity.clone();
		dxfLayer.addEntity(dxfEntityNew); //所属layer変更を反映させて追加
		dxfEntityNew.setDxfLayer(dxfLayer);
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit stateEdit = new GeoStateEdit(stateInfo, menuName);
		dxfEntity.storeState(stateEdit.getPreState()); //現行の所属layerと属性を記録
		// Same ordering as in moveToNeighbor1. The old entity is saved live, then hidden; the new
		// one is saved hidden, then shown. Undo then returns the entity to its old layer.
		dxfEntity.setDeleted(true); //現行の所属layerから退避
		dxfEntityNew.setDeleted(true);
		dxfEntityNew.storeState(stateEdit.getPreState()); 
		dxfEntityNew.setDeleted(false); //新所属layerに適用 
		appMediator.updateDraw();
		///////////////////////////////////////
		stateEdit.end(); 
		appMediator.addUndoableEdit(stateEdit, false);

		LandReport landReport = appMediator.getLandReport();
		landReport.report(3, menuName + " 所属するレイヤを「"
			+ dxfLayerNameBefore + "」から「" + dxfLayerNameInput + "」に変更しました");
		appMediator.showReportLastRow();

		// Updated only after a successful change, so a cancelled or rejected input keeps the
		// previous default.
		dxfEntityLayerNamePrevious = dxfLayerNameInput;
		return true;
	}

///////////////////////////////////////////////////////////////////////////////////////
	void processInsertPoint(String menuName) {
		if (selectedObject[currentIndex] == null) return;
		if (!(selectedObject[currentIndex] instanceof DMPolyline)) {
			appMediator.showWarningDialog(menuName, menuName + "の対象外です");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		
		// The dialog is built and centred once, then re-initialized on each later call so it
		// reflects the current state.
		if (editInsertPointDialog == null) {
			editInsertPointDialog = new EditInsertPointDialog(menuName);
			editInsertPointDialog.initialize(appMediator);
			editInsertPointDialog.pack();
			editInsertPointDialog.setLocationToCenter(landFrame); //画面中央
		} else {
			editInsertPointDialog.initialize(appMediator);
		}
		editInsertPointDialog.setVisible(true);
		// A cancelled dialog leaves the polyline untouched and records no undo step.
		if (!editInsertPointDialog.isOK()) return;

		boolean isFromInit; //初期点からの距離で設定
		isFromInit = editInsertPointDialog.isFromInit();

		double distanceFromPoint = editInsertPointDialog.getDistanceFromPoint();
		GeoStateEdit geoStateEdit = null;
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline)selectedObject[currentIndex];
			int count = dmPolyline.getCount();
			// At least two points are needed, because insertion is done along a segment.
			if (count < 2) {
				appMediator.showWarningDialog(menuName, "点が１点しかありません");
				return;
			}
			dmPolyline.getX();
			dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			Polyline3d polyline3d = dmPolyline.createPolyline3d();
			boolean changedOk;
			Point3d point3dInsert = null;
			if (isFromInit) { //初期からの距離指定
				point3dInsert = polyline3d.getPointDistance2D(distanceFromPoint);
			} else { //選択点から次の点に挿入
				// A value of -1 means no vertex of the polyline is selected.
				if (selectedIndex < 0) {
					appMediator.showWarningDialog(menuName, "基準となる点が特定できません");
					return;
				}
				// The last vertex has no following segment to insert into.
				if (selectedIndex >= count-1) {
					appMediator.showWarningDialog(menuName, "最後の点です、挿入できません");
					return;
				}
				point3dInsert = polyline3d.getPointDistance2D(selectedIndex, distanceFromPoint);
			}
			if (point3dInsert == null) {
				appMediator.showWarningDialog(menuName, "ポリライン上に挿入位置が特定できません");
				return;
			}
			if (editInsertPointDialog.isElevationProportion()) {
				changedOk = polyline3d.insertOn2D(point3dInsert.x, point3dInsert.y
					, true, true);
			} else {
				double elevationInsert;
				if (editInsertPointDialog.isElevationInputAbsolute()) { //絶対指定か
					elevationInsert = editInsertPointDialog.getElevationInsert();
				} else {
					if (editInsertPointDialog.isFromInit()) { //初期からの距離
						// The relative elevation is added to the first vertex, e.g. z[0]=12.5 and
						// input 1.0 give 13.5.
						elevationInsert = z[0] + editInsertPointDialog.getElevationInsert();
					} else { //途中点からの距離
						// Relative to the selected vertex, e.g. z[selectedIndex]=8.0 and input
						// -0.5 give 7.5.
						elevationInsert = z[selectedIndex] + editInsertPointDialog.getElevationInsert();
					}
				}
				changedOk = polyline3d.insertOn2D(point3dInsert.x, point3dInsert.y
					, elevationInsert, true, true, true);
			}
			if (changedOk) {
				// Rounding runs first because it can make neighbouring points equal, and
				// removeSamePoint then drops those duplicates.
				polyline3d.roundMapPlace();
				polyline3d.removeSamePoint();
				// This must be created before setPolyline so that it captures the geometry before
				// the insert.
				geoStateEdit = new GeoStateEdit(dmPolyline, menuName); //変更前の状態を記録
				dmPolyline.setPolyline(polyline3d);
			}
		}

		appMediator.updateDraw();
		///////////////////////////////////////
		if (geoStateEdit != null) {
			Vector3d offsetVector = appMediator.getOffsetVector();
			geoStateEdit.end(); 
			// The scene offset is stored in both the before and after states so undo and redo use
			// the same offset.
			if (offsetVector != null) { //sceneOffsetがある場合
				geoStateEdit.addBothState("TrunkSceneOffsetVector", offsetVector);
			}
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		updateInfo(); 
	}
}
