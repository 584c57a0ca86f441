package ixdefen.main;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXF3DFace;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFHatch;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFSolid;
import ixdefen.file.dxf.DXFTuple;
import ixdefen.file.gik.GIKPoint;
import ixdefen.file.jpgis.JPGISAnnotation;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2LinRec;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.file.lf2.LF2UndRec;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFTuple;
import ixdefen.file.poi.POIPoint;
import ixdefen.file.s57.S57Record;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMRoute;
import ixdefen.file.sim.SIMVertical;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.common.CommonDefList;
import ixdefen.main.section.SectionMediator;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;

/**
 * 選択したオブジェクトに関する管理クラス。
 */
public class SelectManager implements KeyEventable {
	// Mapping処理用クラス
	private AppMediator appMediator;
	// 座標値パネル(ポインターした座標)
	private CoordTable coordTable;
	// 座標値パネル(ポインター以外&SNAP)
	private CoordTable2Table coordTable2Table;
	// 属性情報パネル
	private AttrTable attrTable;

	// 選択したオブジェクト(ポインター用=最後のオブジェクト)
	private Object[] selectedObject = new Object[1024];
	// ポインターで最後に選択したオブジェクトの選択線分
	private Polyline3d[] selectedPolyline = new Polyline3d[1024];
	// ポインターで選択したオブジェクトのインデックス(最後に選択したオブジェクト内のインデックス)
	private int selectedIndex = -1;

	// 現在選択しているオブジェクトのインデックス
	private int currentIndex;

	// ベクトルマッピングの有無
	private boolean vectorMapped = false;

	// 最後に選択しているオブジェクトがPolygonか否か
	private boolean isShapePolygon = false;

	/**
	 * 選択したオブジェクトの設定。
	 * @param object 選択されたオブジェクト
	 * @param worldCoord 指定されたワールド座標値
	 * @param isKeyCntlDown Ctrlキーが押されたかどうか
	 * @param vectorMapped ベクトルマッピングの有無
	 */
	public void setSelectedObject(Object object, Point3d worldCoord,
			boolean isKeyCntlDown, boolean vectorMapped){
		// Stores the clicked object in a selection slot, then highlights it and fills the
		// coordinate and attribute panels according to its type. For multi-vertex types, the
		// vertex nearest worldCoord is the one marked.
		Chk.wrt("SelectManager::setSelectedObject modifyCtrl=" + isKeyCntlDown);

		// Reset on every call, including calls that return early. Only a polygon SHPPolyline sets
		// it back to true.
		isShapePolygon = false;

		if(object!=null && worldCoord!=null){
			// 選択したオブジェクトの管理
			if(isKeyCntlDown){
				// Ctrlキー押下状態の場合
				int idx = -1;
				// When Ctrl is held and the clicked object is already selected, the click
				// deselects it and hands the pointer role to another selected object: the nearest
				// earlier occupied slot, otherwise the nearest later one. The rest of the method
				// then shows that other object, using the coordinates of this same click.
				for(int i = 0; i < 1024; i++){
					// 選択済みに存在する場合は、選択を外して別の選択済みをポインター用に
					if(object==selectedObject[i]){
						// The object and its highlight polyline are cleared together so both
						// arrays stay aligned by slot.
						selectedObject[i] = null;
						selectedPolyline[i] = null;

						// 前に格納されているデータ
						for(int j = i - 1; j >= 0; j--){
							if(selectedObject[j]!=null){
								idx = j;
								object = selectedObject[j];
								break;
							}
						}
						// 前に格納されているデータなし、後ろのデータ
						if(idx == -1){
							for(int j = i + 1; j < 1024; j++){
								if(selectedObject[j]!=null){
									idx = j;
									object = selectedObject[j];
									break;
								}
							}
						}
						// 後ろにもデータが無い場合は終了
						if(idx == -1){
							// Deselecting the only selected object empties the selection. Drawing
							// happens here because this return skips the draw at the end of the
							// method.
							clearSelectAll(false);
							appMediator.draw2D();
							return;
						}
						break;
					}
				}

				// 未選択の場合は最初に空いている場所に
				if(idx == -1){
					// A new object takes the lowest empty slot, so slots freed by deselection are
					// reused first. Example: with slots 0 to 2 filled and slot 1 deselected, the
					// next Ctrl click stores into slot 1.
					for(int i = 0; i < 1024; i++){
						if(selectedObject[i]==null){
							idx = i;
							break;
						}
					}
				}

				// All 1024 slots are taken. The warning is shown and the method returns before
				// anything is stored, so the existing selection, panels and highlights stay as
				// they were.
				if(idx==-1){
					appMediator.showWarningDialog("オブジェクト選択",
							"最大数の1024個のオブジェクトが選択され、追加できません");
					return;
				}
				// In Ctrl mode currentIndex becomes either the free slot or, after a toggle-off,
				// the slot of the object that took over the pointer role.
				currentIndex = idx;
			}else{
				// Without Ctrl the selection is replaced, so the new object always lands in slot
				// 0.
				for(int i = 0; i < 1024; i++){
					selectedObject[i] = null;
					selectedPolyline[i] = null;
				}
				currentIndex = 0;
			}

			// The object is stored before its type is checked. An unknown type is removed again in
			// the final else. The early returns for empty geometry leave it stored without
			// updating panels or redrawing.
			selectedObject[currentIndex] = object;

			// The mapping flag is stored before the type dispatch, so it is updated even when a
			// branch later returns early.
			this.vectorMapped = vectorMapped;
			appMediator.getOffsetVector();

			// 情報の格納
			int idx;
			// Clearing first means types that set no attributes leave an empty attribute panel
			// rather than the previous object's attributes. These types are POIPoint, S57Record,
			// LF2Field, LF2MapRec, LF2LinRec, LF2UndRec, Polyline3d and Point3d.
			if(attrTable != null){
				// 一端、クリアする
				attrTable.setAttrInfo(null);
			}

			if(object instanceof DMPolyline){
				// 座標値パネルへの値の設定
				DMPolyline polyline = (DMPolyline) object;
				// A deleted object drops the whole selection, including other objects picked with
				// Ctrl. The method then returns without the panel update and draw at the end.
				if(polyline.isDeleted()){
					// 削除している場合
					clearSelectAll(true);
					return;
				}
				int size = polyline.getCount();
				// The result of getNearestIndex is used directly as an array index, so at least
				// one vertex is needed. An empty polyline returns with the object still stored in
				// its slot.
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = polyline.is3D();
				// Contour lines are passed with the dash flag set. All other DM polylines are
				// passed with it cleared.
				boolean isDashLine = false;
				if(polyline.isContour()) isDashLine = true;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(polyline.getAttrInfo());
				}
			}else if(object instanceof DMPoint){
				// 座標値パネルへの値の設定
				DMPoint point = (DMPoint) object;
				if(point.isDeleted()){
					// 削除している場合
					clearSelectAll(true);
					return;
				}
				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();

				// A point has no segment to highlight, so the polyline highlight from an earlier
				// selection is cleared.
				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = point.is3D();
				if(coordTable != null){
					// Single-point types pass one-element arrays with index 0 and the last flag
					// true.
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
						true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(point.getAttrInfo());
				}
			}else if(object instanceof DMDirection){
				// 座標値パネルへの値の設定
				DMDirection direction = (DMDirection) object;
				if(direction.isDeleted()){
					// 削除している場合
					clearSelectAll(true);
					return;
				}
				// 線分の色を設定
				highlightPolyline(object, 0);

				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = direction.getCoordX();
				yCoord[0] = direction.getCoordY();
				zCoord[0] = direction.getCoordZ();
				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				// 座標値のパネルに情報を設定
				boolean is3d = direction.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
							true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(direction.getAttrInfo());
				}
			}else if(object instanceof DMArc){
				DMArc arc = (DMArc) object;
				if(arc.isDeleted()){
					// 削除している場合
					clearSelectAll(true);
					return;
				}

				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = arc.getCoordX();
				yCoord[0] = arc.getCoordY();
				zCoord[0] = arc.getCoordZ();
				// Directions, arcs and annotations highlight their own outline at index 0 as well
				// as their single reference point.
				highlightPolyline(object, 0);
				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				// 座標値のパネルに情報を設定
				boolean is3d = arc.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
							true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(arc.getAttrInfo());
				}
			}else if(object instanceof DMAnnotation){
				// 座標値パネルへの値の設定
				DMAnnotation annotation = (DMAnnotation) object;
				if(annotation.isDeleted()){
					// 削除している場合
					clearSelectAll(true);
					return;
				}

				// 線分の色を設定
				highlightPolyline(object, 0);
				highlightPoint(annotation.getCoordX(), annotation.getCoordY(),
						annotation.getCoordZ(), true);

				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = annotation.getCoordX();
				yCoord[0] = annotation.getCoordY();
				zCoord[0] = annotation.getCoordZ();

				// 座標値のパネルに情報を設定
				boolean is3d = annotation.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
							true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(annotation.getAttrInfo());
				}
			}else if(object instanceof SIMField){
				SIMField field = (SIMField) object;
				Polyline3d polyline = field.getPolyline3d();
				int size = polyline.size();
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = field.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord,
							idx, is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(field.getAttrInfo());
				}
			}else if(object instanceof SIMVertical){
				SIMVertical vertical = (SIMVertical) object;
				Polyline3d polyline = vertical.getPolyline3d();
				int size = polyline.size();
				// Vertical and cross sections need at least two points, unlike the other polyline
				// types, which accept a single point.
				if(size < 2) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = vertical.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord,
							idx, is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(vertical.getAttrInfo());
				}
			}else if(object instanceof SIMCross){
				SIMCross cross = (SIMCross) object;
				Polyline3d polyline = cross.getPolyline3d();
				int size = polyline.size();
				if(size < 2) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = cross.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord,
							idx, is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(cross.getAttrInfo());
				}
			}else if(object instanceof SIMRoute){
				SIMRoute route = (SIMRoute) object;
				Polyline3d polyline = route.getPolyline3d();
				int size = polyline.size();
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = route.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord,
							idx, is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(route.getAttrInfo());
				}
			}else if(object instanceof SIMPoint){
				SIMPoint point = (SIMPoint) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();
				clearSelectedPolyline();
				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = point.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
							true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(point.getAttrInfo());
				}
			}else if(object instanceof SHPPoint){
				SHPPoint point = (SHPPoint) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = point.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
						true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					// 属性項目の選択
					switch(AppOpt.getOptKeyType()){
						// For key types 53 and 54 the attributes are read through a new
						// CommonDefList. Other key types pass null.
						case 53:
						case 54:
							// 共通定義リストを指定して属性を取得
							CommonDefList commonDefList = new CommonDefList();
							attrTable.setAttrInfo(point.getAttrInfo(commonDefList));
							break;
						default:
							attrTable.setAttrInfo(point.getAttrInfo(null));
					}
				}
			}else if(object instanceof SHPPolyline){
				SHPPolyline polyline = (SHPPolyline) object;
				if(polyline.isDeleted()){
					// 削除している場合
					clearSelectAll(true);
					return;
				}
				int size = polyline.getCount();
				if(size <= 0) return;
				// Only polygon shapes set the flag. It stays false for all other types, since it
				// was reset at the top of the call.
				if(polyline.isPolygon()){
					isShapePolygon = true;
				}
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = polyline.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					// 属性項目の選択
					switch(AppOpt.getOptKeyType()){
						case 53:
						case 54:
							// 共通定義リストを指定して属性を取得
							CommonDefList commonDefList = new CommonDefList();
							attrTable.setAttrInfo(polyline.getAttrInfo(commonDefList));
							break;
						default:
							attrTable.setAttrInfo(polyline.getAttrInfo(null));
					}
				}
			}else if(object instanceof JPGISPoint){
				JPGISPoint point = (JPGISPoint) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = point.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
						true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(point.getAttrInfo());
				}
			}else if(object instanceof JPGISCurve){
				JPGISCurve curve = (JPGISCurve) object;
				if(curve.isDeleted()){
					// 削除している場合
					clearSelectAll(true);
					return;
				}
				// Only the part of the curve nearest the click is highlighted and listed, and its
				// attributes come from that part. As a result, the highlighted polyline is not the
				// object stored in the selection slot.
				Polyline3d polyline = curve
						.getNearestPolyline(worldCoord.x, worldCoord.y, worldCoord.z);
				// If no nearby part is found, the method returns with the curve stored but nothing
				// shown.
				if(polyline==null) return;
				int size = polyline.size();
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				if(size <= 0) return;
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(polyline, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = curve.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(curve.getAttrInfo(polyline));
				}
			}else if(object instanceof JPGISDem){
				JPGISDem dem = (JPGISDem) object;

				// 線分の色を設定
				Polyline3d polyline = dem.createPolyline3d();
				if(polyline != null){
					highlightPolyline(polyline, 0);
					if(coordTable != null){
						coordTable.setPolyline(polyline.size(), polyline.getX(),
								polyline.getY(), polyline.getZ(), 0, true, true);
					}
					if(coordTable2Table != null){
						coordTable2Table.setPolyline(polyline.size(), polyline.getX(),
								polyline.getY(), polyline.getZ(), 0, true, true);
					}
				}
				if(worldCoord != null){
					double[] xCoord = new double[1];
					double[] yCoord = new double[1];
					double[] zCoord = new double[1];
					xCoord[0] = worldCoord.x;
					yCoord[0] = worldCoord.y;
					zCoord[0] = worldCoord.z;
					highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(dem.getAttrInfo());
				}
			}else if(object instanceof JPGISAnnotation){
				JPGISAnnotation point = (JPGISAnnotation) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = point.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
						true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(point.getAttrInfo());
				}
			}else if(object instanceof DXFPolyline){
				DXFPolyline polyline = (DXFPolyline) object;
				int size = polyline.getCount();
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = polyline.is3DReal();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
					// Only the second coordinate panel also receives the polyline object itself
					// through setPolylineDike, after the plain coordinate list.
					coordTable2Table.setPolylineDike(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine, polyline);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(polyline.getAttrInfo());
				}
			}else if(object instanceof DXFLine){
				// 座標値パネルへの値の設定
				DXFLine line = (DXFLine) object;
				// ワールド座標値の取得
				double[] xCoord = new double[2];
				double[] yCoord = new double[2];
				double[] zCoord = new double[2];
				xCoord[0] = line.getInitX();
				yCoord[0] = line.getInitY();
				zCoord[0] = line.getInitZ();
				xCoord[1] = line.getTermX();
				yCoord[1] = line.getTermY();
				zCoord[1] = line.getTermZ();

				int size = xCoord.length;
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = line.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(line.getAttrInfo());
				}
			}else if(object instanceof DXFSolid){
				// 座標値パネルへの値の設定
				DXFSolid solid = (DXFSolid) object;
				// ワールド座標値の取得
				double[] xCoord = new double[4];
				double[] yCoord = new double[4];
				double[] zCoord = new double[4];

				for(int i = 0; i < 4; i++){
					xCoord[i] = solid.getX(i, true);
					yCoord[i] = solid.getY(i, true);
					zCoord[i] = solid.getZ(i, true);
				}

				int size = xCoord.length;
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = solid.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(solid.getAttrInfo());
				}
			}else if(object instanceof DXF3DFace){
				// 座標値パネルへの値の設定
				DXF3DFace face = (DXF3DFace) object;
				// ワールド座標値の取得
				double[] xCoord = new double[4];
				double[] yCoord = new double[4];
				double[] zCoord = new double[4];

				for(int i = 0; i < 4; i++){
					xCoord[i] = face.getX(i);
					yCoord[i] = face.getY(i);
					zCoord[i] = face.getZ(i);
				}

				int size = xCoord.length;
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = face.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(face.getAttrInfo());
				}
			}else if(object instanceof DXFHatch){
				DXFHatch hatch = (DXFHatch) object;
				int size = hatch.getCount();
				if(size <= 0) return;
				double[] xCoord = hatch.getX();
				double[] yCoord = hatch.getY();
				double[] zCoord = hatch.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = false;
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(hatch.getAttrInfo());
				}
			}else if(object instanceof DXFCircle){
				DXFCircle circle = (DXFCircle) object;
				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = circle.getCoordX();
				yCoord[0] = circle.getCoordY();
				zCoord[0] = circle.getCoordZ();

				// The earlier polyline highlight is cleared first. The circle itself is then
				// highlighted at index 0 along with its point.
				clearSelectedPolyline();
				// 線分の色を設定
				highlightPolyline(object, 0);

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = circle.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
							true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(circle.getAttrInfo());
				}
			}else if(object instanceof DXFTuple){
				// 座標値パネルへの値の設定
				DXFTuple tuple = (DXFTuple) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = tuple.getCoordX();
				yCoord[0] = tuple.getCoordY();
				zCoord[0] = tuple.getCoordZ();

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = tuple.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
							true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(tuple.getAttrInfo());
				}
			}else if(object instanceof POIPoint){
				POIPoint point = (POIPoint) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				// POI points are always shown as 3D and set no attributes.
				boolean is3d = true;
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
						true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}
			}else if(object instanceof S57Record){
				S57Record record = (S57Record) object;

				// A vector polyline takes precedence over the single vector point. When both are
				// null, neither the highlight nor the panels change, but updatePanel and draw2D
				// still run.
				Polyline3d polyline = record.getVectorPolyline();
				Point3d initVector = record.getVectorPoint();
				// The 3D flag comes from the record's vector and is shared by both the polyline
				// and the point case.
				boolean is3d = record.isVector3D();

				if(polyline != null){
					int size = polyline.size();
					if(size <= 0) return;
					double[] xCoord = polyline.getX();
					double[] yCoord = polyline.getY();
					double[] zCoord = polyline.getZ();
					idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
							worldCoord.x, worldCoord.y, worldCoord.z);

					// 線分の色を設定
					highlightPolyline(object, idx);

					// ポイントの座標値を設定
					double coordX = xCoord[idx];
					double coordY = yCoord[idx];
					double coordZ = zCoord[idx];
					highlightPoint(coordX, coordY, coordZ, false);

					// 座標値のパネルに情報を設定
					boolean isDashLine = false;
					if(coordTable != null){
						coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
								is3d, isDashLine);
					}
					if(coordTable2Table != null){
						coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord,
								idx, is3d, isDashLine);
					}
				}else if(initVector != null){
					// 座標値パネルへの値の設定
					// ワールド座標値の取得
					double[] xCoord = new double[1];
					double[] yCoord = new double[1];
					double[] zCoord = new double[1];
					xCoord[0] = initVector.x;
					yCoord[0] = initVector.y;
					zCoord[0] = initVector.z;

					clearSelectedPolyline();

					highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

					if(coordTable != null){
						coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
								true);
					}
					if(coordTable2Table != null){
						coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
								is3d, true);
					}
				}
			}else if(object instanceof GIKPoint){
				GIKPoint point = (GIKPoint) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0,
					 		point.is3D(), true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
												 point.is3D(), true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(point.getAttrInfo());
				}
			}else if(object instanceof LF2Field){
				LF2Field field = (LF2Field) object;
				Polyline3d polyline = field.getPolyline3d();
				int size = polyline.size();
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				// LF2 types pick the vertex with getNearestIndexPick and the flag true, instead of
				// the getNearestIndex used by the other types.
				idx = Geom3d.getNearestIndexPick(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z, true);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = field.is3D();
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, false);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, false);
				}
			}else if(object instanceof LF2MapRec){
				LF2MapRec rec = (LF2MapRec) object;
				Polyline3d polyline = rec.getPolyline3d();
				int size = polyline.size();
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndexPick(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z, true);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				if(coordTable != null){
					// Map and line records are always shown as 2D with the last flag true, and set
					// no attributes.
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						false, true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							false, true);
				}
			}else if(object instanceof LF2LinRec){
				LF2LinRec rec = (LF2LinRec) object;
				Polyline3d polyline = rec.getPolyline3d();
				int size = polyline.size();
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndexPick(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z, true);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						false, true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							false, true);
				}
			}else if(object instanceof LF2Point){
				LF2Point point = (LF2Point) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = point.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
						true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(point.getAttrInfo());
				}
			}else if(object instanceof LF2UndRec){
				// LF2UndRec はパネルへの設定を行わない
			}else if(object instanceof NIFPolyline){
				NIFPolyline polyline = (NIFPolyline) object;

				int size = polyline.getCount();
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				boolean is3d = polyline.is3D();
				boolean isDashLine = false;
				if(coordTable != null){
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						is3d, isDashLine);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							is3d, isDashLine);
				}
				// 特定のキータイプの場合はセクションに選択を通知
				switch(AppOpt.getOptKeyType()){
					// Only key types 51 and 52 also pass the polyline to SectionMediator. Other
					// key types only update the panels.
					case 51:
					case 52:
						SectionMediator.setSelectedObject(polyline);
						break;
					default:
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(polyline.getAttrInfo());
				}
			}else if(object instanceof NIFTuple){
				// 座標値パネルへの値の設定
				NIFTuple tuple = (NIFTuple) object;

				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = tuple.getCoordX();
				yCoord[0] = tuple.getCoordY();
				zCoord[0] = tuple.getCoordZ();

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				boolean is3d = tuple.is3D();
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
							true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0,
							is3d, true);
				}

				// 属性パネルへの値を設定
				if(attrTable != null){
					attrTable.setAttrInfo(tuple.getAttrInfo());
				}
			}else if(object instanceof Polyline3d){
				// カーソル位置の座標値を設定
				Polyline3d polyline = (Polyline3d) object;
				int size = polyline.size();
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				idx = Geom3d.getNearestIndex(size, xCoord, yCoord, zCoord,
						worldCoord.x, worldCoord.y, worldCoord.z);

				// 線分の色を設定
				highlightPolyline(object, idx);

				// ポイントの座標値を設定
				double coordX = xCoord[idx];
				double coordY = yCoord[idx];
				double coordZ = zCoord[idx];
				highlightPoint(coordX, coordY, coordZ, false);

				// 座標値のパネルに情報を設定
				if(coordTable != null){
					// Raw polylines are always shown as 3D with the last flag false.
					coordTable.setPolyline(size, xCoord, yCoord, zCoord, idx,
						true, false);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(size, xCoord, yCoord, zCoord, idx,
							true, false);
				}
			}else if(object instanceof Point3d){
				// カーソル位置の座標値を設定
				Point3d point = (Point3d) object;
				// ワールド座標値の取得
				double[] xCoord = new double[1];
				double[] yCoord = new double[1];
				double[] zCoord = new double[1];
				xCoord[0] = point.x;
				yCoord[0] = point.y;
				zCoord[0] = point.z;

				clearSelectedPolyline();

				highlightPoint(xCoord[0], yCoord[0], zCoord[0], true);

				// A Z of -999 or below is treated as 2D. Example: z = -999.0 gives false, and z =
				// 0.0 gives true.
				boolean is3d = point.z > -999.;
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d, true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
						true);
				}
			}else{
				Chk.wrt("SelectManager::setSelectedObject not yet object "
						+ object);
				// Only the slot is emptied. Coordinate panels and highlights from the previous
				// selection are not reset here, and updatePanel and draw2D still run.
				selectedObject[currentIndex] = null;
			}

			// updatePanel receives the selectedIndex field as it currently stands. Nothing in this
			// method assigns it.
			updatePanel(object, selectedIndex);
			appMediator.draw2D();
		}else if(!isKeyCntlDown){
			clearSelectAll(false);
		}
	}
}
