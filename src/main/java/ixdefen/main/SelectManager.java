/*
 * Keeps the set of picked map objects (DM, SHP, JPGIS, DXF, SIM, LF2, NIF, S57, POI and bare
 * geometry) in parallel slot arrays, and turns each pick into three things: highlight geometry in
 * the 3D scene, rows in the coordinate and attribute tables, and a 2D overlay. setSelectedObject
 * is the hub: it chooses the slot, finds the vertex nearest the picked world point, and calls
 * highlightPolyline and highlightPoint. Those two write the shared selectedPolyline,
 * selectedUpShift, selectedIndex and indexPoint state that draw2D and the edit commands read
 * later. Edit commands act on the object in the current slot and wrap each change in a
 * GeoStateEdit registered with the mediator. They then call updateInfo, which re-selects that
 * object alone so every view is rebuilt. Of the edits, only deleteElement and moveToNeighbor0 walk
 * every slot.
 */
package ixdefen.main;

import java.awt.Color;
import ixdefen.file.dm.OffsetCopyDialog;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.AppOpt;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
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
import ixdefen.main.common.CommonDefList;
import ixdefen.main.section.SectionMediator;
import ixdefen.util.Chk;
import ixdefen.file.dm.DMElem;
import ixdefen.file.shp.SHPElem;
import ixdefen.main.dm.To3DUtil;
import ixdefen.main.shp.SHPEditOperation;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.ErrorLog;
import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.main.shp.SHPMovePartAction;
import ixdefen.net.NetPath;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import jp.co.welratro.application.highway.HWKeyEvent;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.nif.NIFInfo;
import ixdefen.file.shp.SHPInfo;
import ixdefen.geometry.Geom2d;
import ixdefen.j3d.node.InfoBehavior;
import ixdefen.main.dm.DMElemPanel;
import ixdefen.main.dxf.DXFEditOperation;
import ixdefen.file.dm.DMColorTable;
import ixdefen.file.dm.DMData;
import ixdefen.j3d.loader.DMScene;
import ixdefen.main.common.CommonEditOperation;
import ixdefen.main.dm.DMMiscCheckAction;
import org.jogamp.vecmath.Vector2d;
import java.awt.Graphics2D;
import ixdefen.file.dm.DMGroup;
import ixdefen.file.dxf.DXFText;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.shp.SHPData;
import javax.swing.JOptionPane;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayer;
import ixdefen.util.Reportable;

/**
 * 選択したオブジェクトに関する管理クラス。
 * <p>
 * 選択用のマネージャークラス -------------- このクラスでは表データと図形データとの選択同期を取る。 ----------------
 * <p>
 * 選択されたオブジェクト(lf2,dmデータ,shpデータ等)の管理
 * 　　TrunkSceneに選択点(球)・選択ポリラインを表示する
 * 　　選択点の座標変更等の編集はundo可能とする
 * <p>
 * Holds the current selection and runs the edit commands on it. Each edit captures the object's
 * state before changing it and records an undo entry afterwards.
 * <p>
 * 選択されたオブジェクトを管理するクラス
 * <p>
 * マウスクリックでの選択、グラフィック選択表示処理クラス。
 * <p>
 * 選択オブジェクトの設定と選択中のオブジェクト関連の処理を行う
 * <p>
 * 要素の選択を管理するクラス。
 * <p>selectedObjectが選択対象オブジェクトで、currentIndexはその配列添え。
 */
//////////////////////////////////////////////////////////////////////////////
//
//	対象選択・表示管理部分の処理実装クラス
//			class ： SelectManager
//			implements	KeyEventable
//
//////////////////////////////////////////////////////////////////////////////
public class SelectManager implements KeyEventable {

    /**
     * Capacity of the selection and the size of the three slot arrays; several loops below spell
     * out 1024 directly instead of using this constant, so a different capacity has to be written
     * in those loops as well.
     */
    private final static int SIZE = 1024;
    private static final int POINT_RADIUS = 2;
    
    /* =========================================================
     *変数
     * =========================================================
     */

    /**
     * アプリケーションマディエータ。
     */
    // Mapping処理用クラス
    private AppMediator appMediator;
    /**
     * 座標表。
     * 選択されたオブジェクトの座標表示用
     */
    // 座標値パネル(ポインターした座標)
    // 参照時は、こっちのtableわたして AppMediator 経由
    private CoordTable coordTable;
    // 座標値パネル(ポインター以外&SNAP)
    private CoordTable2Table coordTable2Table;
    // 属性情報パネル
    private AttrTable attrTable;
    
    /**
     * 選択オブジェクト（複数）
     * 選択したポリゴンなどオブジェクトの配列。
     * 選択されたオブジェクトを格納する配列
     * Parallel arrays indexed by the same slot, fixed at SIZE entries.
     * selectedObject, selectedPolyline and selectedUpShift are parallel arrays addressed by the
     * same currentIndex.
     * These three arrays are parallel and indexed by the same slot. A null entry in selectedObject
     * marks a free slot, and all three hold 1024 entries, matching maxFig.
     */
    // 選択したオブジェクト(ポインター用=最後のオブジェクト)
    //	選択済み対象
    //最大1024個
    private Object[] selectedObject = new Object[SIZE];
    /** 選択ポリライン（もともと３．１テスター用）*/
    // ポインターで最後に選択したオブジェクトの選択線分
    private Polyline3d[] selectedPolyline = new Polyline3d[SIZE];
    /** 表示時のZ方向かさ上げ値 */
    // 選択ポリラインの上方シフト量
    //マップ表示上のポリラインデータ
    private double[]     selectedUpShift = new double[SIZE];
    /**
     * 選択された行のインデックス。
     * -1 means nothing is selected; clearSelectAll restores it unless no_sync is set.
     * -1 means no polyline vertex is selected.
     */
    // ポインターで選択したオブジェクトのインデックス(最後に選択したオブジェクト内のインデックス)
    //	選択済み対象の頂点添字
    private int selectedIndex = -1; //ポリライン選択時、その点index
    
    /**
     * 現在編集中のインデックス
     * 現在使用している選択したポリゴンなどオブジェクトの配列インデックス。
     * 現在選択されているオブジェクトの順番
     */
    // 現在選択しているオブジェクトのインデックス
    // 選択対象の配列インデックス
    //選択オブジェクト
    private int currentIndex; //selectedObject配列で示す値。このクラスでの選択オブジェクトの添え字
    // 選択点の座標
    //	対象線、面以外の選択点
    private Point3d indexPoint = new Point3d();
    // ベクトルマッピングの有無
    private boolean vectorMapped = false;// ベクトルマップとして選択点表示

    //ダイアログ
    private To3DElevationDialog to3DElevationDialog = null;
    /**
     * Dialogs are created on first use and then kept; later calls only re-initialise them, and
     * their position on screen is set only when they are created.
     */
    private SetElevationNextDialog setElevationNextDialog = null;
    private OffsetMoveDialog offsetMoveDialog = null;
    private ExtendLengthDialog extendLengthDialog = null;
    private OffsetCopyDialog offsetCopyDialog = null;
    /**insert point dialog
    */
    private EditInsertPointDialog editInsertPointDialog = null;

    /**
     * Whether draw2D adds direction arrows along the current polyline; the constructor turns it
     * off for option key types 8, 61 and 63, and setArrowSetting can change it at any time.
     */
    private boolean isShowArrow = true;
    /**
     * Arrow size handed to Geom3d.getArrow by draw2DArrow; for option key types 61 and 63 it is
     * divided by 108000 before use.
     */
    private double arrowLength = 1.0;
    /**
     * Only stored here and forwarded to the 3D scene by setArrowSetting; the 2D arrows drawn in
     * this class never read it.
     */
    private boolean isFillArrow = false;
    // 最後に選択しているオブジェクトがPolygonか否か
    private boolean isShapePolygon;
    /**
     * Colour used in draw2D for the polylines of selected objects other than the current one; the
     * current one is drawn red and related parts of the same element orange.
     */
    private Color colorOther = new Color(0.8f, 0.0f, 0.0f);
    /**
     * Default layer name offered by changeBelonLayerTxt; it is static, so the last name
     * successfully applied is shared by every SelectManager and kept between calls.
     */
    private static String dxfEntityLayerNamePrevious = "0";

    /**
     * Running numbers for the entries added to the checked and confirm lists during one
     * setElevationNext0 run; that method resets both to zero before it starts.
     */
    private int consecutiveChecked = 0;
    private int consecutiveConfirm = 0;

    /**
     * Only the mediator is taken here; the coordinate and attribute tables arrive later through
     * the setters, and every use of them checks for null, so the manager works before they are
     * wired or without them.
     */
    SelectManager(AppMediator appMediator) {
        this.appMediator = appMediator;
        switch(AppOpt.getOptKeyType()) {
            case 8 :
            case 61 :
            case 63 :
            isShowArrow = false;
            break;
        }
    }

    /**
     * Setup hooks; any of the three tables may stay null, and the code then simply skips that
     * view.
     */
    void setCoordTable(CoordTable coordTable) {
        this.coordTable = coordTable;
    }
    void setCoordTable2(CoordTable2Table coordTable2Table) {
        this.coordTable2Table = coordTable2Table;
    }
    void setAttrTable(AttrTable attrTable) {
        this.attrTable = attrTable;
    }

    /**
     * Clears every visible trace of the selection: the scene's selected polyline and point, the
     * altitude-difference flag, the pick mark point, both coordinate tables, the attribute table,
     * and every stored slot polyline and up-shift. With no_sync true the selected objects,
     * selectedIndex and currentIndex survive. Callers such as the deleted-object branches of
     * setSelectedObject, deleteElement and moveToNeighbor0 use that to reset the visuals without
     * forgetting which objects were chosen. With false the selection itself is emptied too.
     */
    public void clearSelectAll(boolean no_sync) {
        Vector3d offsetVector = appMediator.getOffsetVector();
        TrunkScene trunkScene = appMediator.getTrunkScene();
        // The scene may be null; then only the tables and arrays are reset.
        if(trunkScene != null) {
            trunkScene.clearSelectedPolyline(offsetVector);
            trunkScene.clearSelectedPoint(offsetVector);
            trunkScene.clearAltiDiffFlag();
        }
        appMediator.getPickProcess().clearMarkPoint();
        // A count of 0 with null arrays and row -1 empties the table.
        if(coordTable != null)
            coordTable.setPolyline(0, null, null, null, -1, false, false);
        if(coordTable2Table != null)
            coordTable2Table.setPolyline(0, null, null, null, -1, false, false);
        for(int i = 0; i < SIZE; i++) {
            selectedPolyline[i] = null;
            selectedUpShift[i] = 0.0;
        }
        if(attrTable != null)
            attrTable.setAttrInfo(null);
        if(!no_sync) {
            for(int i = 0; i < SIZE; i++)
                selectedObject[i] = null;
            selectedIndex = -1;
            // Slot 0 becomes current again, so the next plain pick starts from the first slot.
            currentIndex = 0;
        }
        // The side panels are always told that nothing is selected, even when no_sync keeps the
        // objects in their slots.
        updatePanel(null, -1);
    }

    /**
     * Drops every slot except the current one from the object and polyline arrays; the up-shift
     * values, the 3D highlight, the tables and the panels are not touched here.
     */
    public void clearSelectOther() {
        for(int i = 0; i < SIZE; i++) {
            if(i != currentIndex) {
                selectedObject[i] = null;
                selectedPolyline[i] = null;
            }
        }
    }
        
    /**
     * Overload for a plain, non-Ctrl pick; moveToNeighbor1 uses it to select each copy it creates.
     */
    public void setSelectedObject(Object appObject, Point3d extent, boolean vectorMapped) {
        setSelectedObject(appObject, extent, false, vectorMapped);
    }


	/**
	 * 選択したオブジェクトの設定。
	 * @param object 選択されたオブジェクト
	 * @param worldCoord 指定されたワールド座標値
	 * @param isKeyCntlDown Ctrlキーが押されたかどうか
	 * @param vectorMapped ベクトルマッピングの有無
	 */
	public void setSelectedObject(Object object, Point3d worldCoord,
			boolean isKeyCntlDown, boolean vectorMapped){
		Chk.wrt("SelectManager::setSelectedObject modifyCtrl=" + isKeyCntlDown);

		// Reset on every call; only the SHP polyline branch sets it again, so draw2DArrow draws
		// the polygon form of the arrows only while a polygon is the latest pick.
		isShapePolygon = false;

		// A null object or null pick point counts as an empty click: a plain empty click clears
		// the whole selection (see the final else), while an empty Ctrl click changes nothing.
		if(object!=null && worldCoord!=null){
			// 選択したオブジェクトの管理
			if(isKeyCntlDown){
				// Ctrlキー押下状態の場合
				int idx = -1;
				// Ctrl pick of an object that is already selected toggles it off. The nearest
				// still-selected object before it, or failing that after it, becomes current and
				// is highlighted in its place using the same pick point. Example: slots 0, 3 and 5
				// hold objects and the object in slot 3 is Ctrl-picked again; slot 3 is emptied
				// and slot 0 becomes current, so the rest of the method highlights the object in
				// slot 0.
				for(int i = 0; i < 1024; i++){
					// 選択済みに存在する場合は、選択を外して別の選択済みをポインター用に
					if(object==selectedObject[i]){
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
							// Toggling off the last selected object empties everything and
							// returns, skipping the panel update at the end of the method.
							clearSelectAll(false);
							appMediator.draw2D();
							return;
						}
						break;
					}
				}

				// 未選択の場合は最初に空いている場所に
				if(idx == -1){
					// An object not yet selected goes into the lowest free slot, so slot order
					// follows pick order only while there are no gaps left by earlier toggles.
					for(int i = 0; i < 1024; i++){
						if(selectedObject[i]==null){
							idx = i;
							break;
						}
					}
				}

				// All 1024 slots are occupied: the pick is refused with a warning and the
				// selection is left exactly as it was.
				if(idx==-1){
					appMediator.showWarningDialog("オブジェクト選択",
							"最大数の1024個のオブジェクトが選択され、追加できません");
					return;
				}
				currentIndex = idx;
			}else{
				// Plain pick: the whole selection is replaced by this object in slot 0. Only the
				// object and polyline arrays are emptied here; selectedUpShift keeps its old
				// values until a highlight call overwrites slot 0.
				for(int i = 0; i < 1024; i++){
					selectedObject[i] = null;
					selectedPolyline[i] = null;
				}
				currentIndex = 0;
			}

			// The slot must hold the object before the type branches run, because highlightPoint
			// reads selectedObject[currentIndex] to choose the display height and returns at once
			// when it is null.
			selectedObject[currentIndex] = object;

			// Kept so that updateInfo can repeat the pick with the same flag.
			this.vectorMapped = vectorMapped;
			appMediator.getOffsetVector();

			// 情報の格納
			int idx;
			// The attribute table is emptied first, so branches that set no attributes (POI, S57,
			// the LF2 records, Polyline3d, Point3d) show a blank table instead of the previous
			// object's attributes.
			if(attrTable != null){
				// 一端、クリアする
				attrTable.setAttrInfo(null);
			}

			// Polyline-like branches share one pattern: return on empty geometry, find the vertex
			// nearest the pick, highlight the line with that vertex as selectedIndex, put the
			// highlight sphere on the vertex, fill both coordinate tables with all vertices and
			// that row selected, then fill the attribute table.
			if(object instanceof DMPolyline){
				// 座標値パネルへの値の設定
				DMPolyline polyline = (DMPolyline) object;
				// A deleted element cannot be selected: only the visuals are cleared (no_sync true
				// leaves the slot holding it), and the method returns before the panel update and
				// the 2D redraw.
				if(polyline.isDeleted()){
					// 削除している場合
					clearSelectAll(true);
					return;
				}
				int size = polyline.getCount();
				// An element without vertices returns here, after its slot was filled but before
				// any highlight, table or panel update.
				if(size <= 0) return;
				double[] xCoord = polyline.getX();
				double[] yCoord = polyline.getY();
				double[] zCoord = polyline.getZ();
				// Index of the vertex closest to the picked world point. Example: vertices
				// (0,0,0), (10,0,0) and (20,0,0) with a pick at (12,1,0) give index 1, the closest
				// of the three.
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
				// Contours are flagged as dashed in the coordinate tables; other DM lines are not.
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
				// Point-like objects are passed to the tables as one-element arrays with row 0
				// selected and the last flag true.
				xCoord[0] = point.getCoordX();
				yCoord[0] = point.getCoordY();
				zCoord[0] = point.getCoordZ();

				// A point has no line to highlight, so any line highlight left from the previous
				// pick is removed before the sphere is drawn.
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

				// The direction element's line pairs are drawn by highlightPolyline with
				// selectedIndex 0; the sphere goes at the element's own coordinate and the tables
				// list only that coordinate.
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
				// The arc is drawn through its approximating polyline, while the sphere and the
				// single table row use the arc's own coordinate, not a vertex of that polyline.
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
				// The annotation's region outline is drawn, and the sphere marks the annotation's
				// coordinate.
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
				// SIM objects are read through getPolyline3d and have no deleted check; only empty
				// geometry stops the pick.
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
				// Vertical and cross sections need at least two vertices, while SIM fields and
				// routes accept a single vertex here.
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
						// For option key types 53 and 54 the attributes are read through a fresh
						// CommonDefList; for all other types getAttrInfo gets null.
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
				if(polyline.isPolygon()){
					// Recorded so that draw2DArrow uses the polygon form of the arrows for this
					// pick.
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
				// A curve may consist of several polylines; only the one nearest the pick is
				// highlighted, listed and used for the attributes. That Polyline3d itself is
				// passed to highlightPolyline, so it takes the bare-polyline path there and gets
				// no up-shift.
				Polyline3d polyline = curve
						.getNearestPolyline(worldCoord.x, worldCoord.y, worldCoord.z);
				// When no polyline is near the pick, the method returns silently with the curve
				// already stored in its slot.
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
					// The second table additionally receives the DXF polyline object itself
					// through setPolylineDike.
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
				// A DXF line is handled as a two-vertex polyline built from its start and end, so
				// the nearer endpoint becomes the selected vertex.
				xCoord[0] = line.getInitX();
				yCoord[0] = line.getInitY();
				zCoord[0] = line.getInitZ();
				xCoord[1] = line.getTermX();
				yCoord[1] = line.getTermY();
				zCoord[1] = line.getTermZ();

				// Fixed at two vertices, so no empty-geometry check is needed for lines.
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

				// All four corners are read with the second argument true; highlightPolyline reads
				// the same corners with false when it builds the outline.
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

				// All four corners are listed in the tables even when the last two coincide, while
				// the drawn outline closes differently (see highlightPolyline).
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

				// The previous line highlight is removed and the circle's approximating polyline
				// is drawn with vertex 0; the sphere and the single table row use the circle's own
				// coordinate.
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

				// POI points are always listed as 3D and set no attributes.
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

				// An S57 record is shown as a polyline when it has vector polyline geometry,
				// otherwise as a single point when it has a vector point; with neither, nothing is
				// highlighted, but the panel update at the end still runs.
				Polyline3d polyline = record.getVectorPolyline();
				Point3d initVector = record.getVectorPoint();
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
				// LF2 fields, map records and line records use getNearestIndexPick with a true
				// flag instead of getNearestIndex.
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
					// For option key types 51 and 52 the section view is also told about the
					// picked NIF polyline.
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
				// Bare geometry is always listed as 3D and solid and has no attributes.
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

				// A z above -999 is listed as a real height; anything at or below it is listed as
				// 2D.
				boolean is3d = point.z > -999.;
				if(coordTable != null){
					coordTable.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d, true);
				}
				if(coordTable2Table != null){
					coordTable2Table.setPolyline(1, xCoord, yCoord, zCoord, 0, is3d,
						true);
				}
			}else{
				// Unsupported types are logged and their slot is emptied again, but the panel
				// update and 2D redraw below still run with the object.
				Chk.wrt("SelectManager::setSelectedObject not yet object "
						+ object);
				selectedObject[currentIndex] = null;
			}

			// The panels receive selectedIndex as last set by highlightPolyline; branches that
			// highlight only a point leave it at its previous value.
			updatePanel(object, selectedIndex);
			appMediator.draw2D();
		}else if(!isKeyCntlDown){
			clearSelectAll(false);
		}
	}

    /* ---------------------------------------------------------
     * ゲッター
     * ---------------------------------------------------------
     */
    public Object getSelectedObject() {
        // The current slot may be null even while other slots hold objects, for example after a
        // Ctrl pick of an unsupported type emptied it.
        return selectedObject[currentIndex];
    }

    /**
     * 選択されたオブジェクト（複数）を取得する。
     */
    public Object[] getSelectedObjectAll() {
        // Two passes: the first counts the occupied slots, the second copies them in slot order
        // into an array of exactly that size; null instead of an empty array when nothing is
        // selected.
        int count = 0;
        for (int i = 0; i < 1024; i++) {
            if (selectedObject[i] != null) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        Object[] objArray = new Object[count];
        int index = 0;
        for (int i = 0; i < 1024; i++) {
            if (selectedObject[i] != null) {

                objArray[index++] = selectedObject[i];
            }
        }
        return objArray;
    }

    public Point3d getIndexPoint() {
        // A clone is returned, so callers cannot move the stored pick point.
        return (Point3d) indexPoint.clone();
    }

    /**
     * 選択中のインデックスを取得する。
     */
    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Read back from the coordinate table, so it reflects whatever that table last received rather
     * than the slot arrays; null when no table is wired.
     */
    public Polyline3d getPolyline3d() {
        if (coordTable != null) {
            return coordTable.getPolyline3d();
        } else {
            return null;
        }
    }

    /**
     * 線をハイライトする。
     */
    private void highlightPolyline(Object polyObj, int index) {
        // A null object clears the whole selection. Otherwise selectedIndex takes the requested
        // vertex before any early return, so it holds that vertex even when the geometry turns out
        // too short to draw.
        if (polyObj == null) {
            clearSelectAll(false);
            return;
        } else {
            selectedIndex = index;
        }
        // The offset vector is used only for the text placement of SIM and LF2 fields below.
        Vector3d shiftVec = appMediator.getOffsetVector();
        /* ---------------------------------------------------------
         * DM
         * ---------------------------------------------------------
         */
        if (polyObj instanceof DMPolyline dmPoly) {
            // Lines with fewer than two vertices are not drawn and store no slot polyline;
            // highlightPoint then stores a one-point polyline for the slot instead.
            int count = dmPoly.getCount();
            if (count < 2) {
                return;
            }
            double[] px = dmPoly.getX();
            double[] py = dmPoly.getY();
            double[] pz = dmPoly.getZ();
            double upShift = dmPoly.getUpShift();
            // A 2D element is drawn at the common 2D display elevation instead of its stored z,
            // the same height highlightPoint and updateRefCoord give 2D elements. Example: a 2D
            // line stored with z 0 and a 2D elevation of 50 is highlighted at 50 throughout.
            if (!dmPoly.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                // In every call from this method the sixth argument, although the receiving
                // parameter is named lineWidth, carries a vertex index (the selected vertex, a
                // pair start or 0), and the eighth, named pointWidth, is 0 except for text lines
                // and direction pairs.
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DMArc dmArc) {
            // Arcs are drawn through their approximating polyline; the same two-vertex minimum
            // applies.
            Polyline3d polyline3d = dmArc.getApproxPolyline();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double upShift = dmArc.getUpShift();
            if (!dmArc.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DMDirection dmDirection) {
            // Direction data holds vertex pairs: (0,1), (2,3) and so on are each sent as a
            // separate two-point line, with the pair's first index as the sixth argument and the
            // pair number as the eighth. Example: six values give three lines with pair numbers 0,
            // 1 and 2. Each call overwrites the slot polyline, so only the last pair stays stored
            // for draw2D.
            double[] dx = dmDirection.getDataX();
            double[] dy = dmDirection.getDataY();
            double[] dz = dmDirection.getDataZ();
            double upShift = dmDirection.getUpShift();
            double[] px = new double[2];
            double[] py = new double[2];
            double[] pz = new double[2];
            int index2 = 0;
            for (int i = 1; i < dx.length; i = i + 2) {
                px[0] = dx[index2];
                py[0] = dy[index2];
                px[1] = dx[i];
                py[1] = dy[i];
                if (dmDirection.is3D()) {
                    pz[0] = dz[index2];
                    pz[1] = dz[i];
                } else {
                    pz[0] = appMediator.getElevation2D();
                    pz[1] = appMediator.getElevation2D();
                }
                highlightPolyline(2, px, py, pz, upShift, index2, false, index2 / 2, true);
                index2 = index2 + 2;
            }
            // Data with three or more values is also traced to the debug log.
            if (dx.length >= 3) {
                Chk.wrt("SelectManager::highlightPolyline dataX.length=" + dx.length);
            }
        } else if (polyObj instanceof DMAnnotation dmAnno) {
            // The annotation region is drawn without a vertex-count check, with index 0 and the
            // last flag false, unlike every other branch.
            Polyline3d polyline3d = dmAnno.getRegionPolyline();
            double upShift = dmAnno.getUpShift();
            highlightPolyline(
                    polyline3d.size(),
                    polyline3d.getX(),
                        polyline3d.getY(),
                        polyline3d.getZ(),
                    upShift, 0, false, 0, false);
        } else if (polyObj instanceof SIMField simField) {
            /* ---------------------------------------------------------
             * SIM
             * ---------------------------------------------------------
             */
            Polyline3d polyline3d = simField.getPolyline3d();
            // SIM objects carry no up-shift, so their lines are drawn with no lift.
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!simField.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
            }
            /* ------------
             * 文字列表示
             * ------------
             */
            Polyline3d textline = simField.getTextline();
            // When the field has a text line, it is drawn as a second line with the eighth
            // argument 1, replacing the stored slot polyline. The text is then placed at a size
            // scaled from the mediator's text settings. Example: width 2, height 3 and map scale
            // 500 give 2*500/1000 = 1.0 and 3*500/1000 = 1.5.
            if (textline != null) {
                int size = textline.size();
                double[] textX = textline.getX();
                double[] textY = textline.getY();
                double[] textZ = textline.getZ();
                if (!simField.is3D()) {
                    double elevation = appMediator.getElevation2D();
                    double[] pz2d = new double[size];
                    for (int i = 0; i < size; i++) {
                        pz2d[i] = elevation;
                    }
                    highlightPolyline(size, textX, textY, pz2d, 0.0, 0, false, 1, true);
                } else {
                    highlightPolyline(size, textX, textY, textZ, 0.0, 0, false, 1, true);
                }
                int scale = appMediator.textPlacingMapScale;
                simField.showPlaceText(
                        appMediator.textPlacingTextWidth * scale / 1000.0,
                            appMediator.textPlacingTextHeight * scale / 1000.0, shiftVec);
            }
        } else if (polyObj instanceof SIMVertical) {
            SIMVertical simVertical = (SIMVertical) polyObj;
            Polyline3d polyline3d = simVertical.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!simVertical.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
            }
        } else if (polyObj instanceof SIMCross) {
            SIMCross simCross = (SIMCross) polyObj;
            Polyline3d polyline3d = simCross.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!simCross.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
            }
        } else if (polyObj instanceof SIMRoute) {
            SIMRoute simRoute = (SIMRoute) polyObj;
            Polyline3d polyline3d = simRoute.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!simRoute.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
            }
        } else if (polyObj instanceof SHPPolyline) {
            /* ---------------------------------------------------------
             * SHP
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            // The SHP, JPGIS and DXF line branches remove the previous line highlight from the
            // scene before adding the new one; the other branches add without removing first.
            SHPPolyline shpPolyline = (SHPPolyline) polyObj;
            Polyline3d polyline3d = shpPolyline.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            // The lift is the element's up-shift plus its display shift, the same sum
            // highlightPoint uses for SHP elements, so the sphere sits on the highlighted line.
            double upShift = shpPolyline.getUpShift();
            double shiftDisplay = shpPolyline.getShiftDisplay();
            if (!shpPolyline.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift + shiftDisplay, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift + shiftDisplay, index, false, 0, true);
            }

        } else if (polyObj instanceof JPGISCurve) {
            /* ---------------------------------------------------------
             * JPGIS
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            JPGISCurve jpgisCurve = (JPGISCurve) polyObj;
            Polyline3d polyline3d = jpgisCurve.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double upShift = jpgisCurve.getUpShift();
            double shiftDisplay = jpgisCurve.getShiftDisplay();
            if (!jpgisCurve.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift + shiftDisplay, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift + shiftDisplay, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFPolyline) {
            /* ---------------------------------------------------------
             * DXF
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXFPolyline dxfPolyline = (DXFPolyline) polyObj;
            int count = dxfPolyline.getCount();
            if (count < 2) {
                return;
            }
            double[] px = dxfPolyline.getX();
            double[] py = dxfPolyline.getY();
            double[] pz = dxfPolyline.getZ();
            double upShift = dxfPolyline.getUpShift();
            if (!dxfPolyline.is3DReal()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFLine) {
            /* ---------------------------------------------------------
             * DXF Line
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXFLine dxfLine = (DXFLine) polyObj;
            double[] px = new double[2];
            double[] py = new double[2];
            double[] pz = new double[2];
            px[0] = dxfLine.getInitX();
            py[0] = dxfLine.getInitY();
            pz[0] = dxfLine.getInitZ();
            px[1] = dxfLine.getTermX();
            py[1] = dxfLine.getTermY();
            pz[1] = dxfLine.getTermZ();
            double upShift = dxfLine.getUpShift();
            if (!dxfLine.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[2];
                for (int i = 0; i < 2; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(2, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(2, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFSolid) {
            /* ---------------------------------------------------------
             * SOLID
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXFSolid dxfSolid = (DXFSolid) polyObj;
            // Arrays have room for five vertices so the outline can be closed. When the third and
            // fourth corners coincide, the solid has three distinct corners: the fourth entry is
            // overwritten with the first corner and four vertices are drawn. Otherwise the first
            // corner is appended as a fifth. Example: corners A, B, C, C become A, B, C, A;
            // corners A, B, C, D become A, B, C, D, A.
            double[] px = new double[5];
            double[] py = new double[5];
            double[] pz = new double[5];
            for (int i = 0; i < 4; i++) {
                px[i] = dxfSolid.getX(i, false);
                py[i] = dxfSolid.getY(i, false);
                pz[i] = dxfSolid.getZ(i, false);
            }
            int count;
            if (px[2] == px[3] && py[2] == py[3] && pz[2] == pz[3]) {
                count = 4;
                px[3] = px[0];
                py[3] = py[0];
                pz[3] = pz[0];
            } else {
                count = 5;
                px[4] = px[0];
                py[4] = py[0];
                pz[4] = pz[0];
            }
            double upShift = dxfSolid.getUpShift();
            if (dxfSolid.is3D()) {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            } else {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXF3DFace) {
            /* ---------------------------------------------------------
             * 3DFace
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXF3DFace dxf3DFace = (DXF3DFace) polyObj;
            // Same closing rule as for solids: a repeated last corner becomes a closed triangle,
            // otherwise a closed quadrilateral.
            double[] px = new double[5];
            double[] py = new double[5];
            double[] pz = new double[5];
            for (int i = 0; i < 4; i++) {
                px[i] = dxf3DFace.getX(i);
                py[i] = dxf3DFace.getY(i);
                pz[i] = dxf3DFace.getZ(i);
            }
            int count;
            if (px[2] == px[3] && py[2] == py[3] && pz[2] == pz[3]) {
                count = 4;
                px[3] = px[0];
                py[3] = py[0];
                pz[3] = pz[0];
            } else {
                count = 5;
                px[4] = px[0];
                py[4] = py[0];
                pz[4] = pz[0];
            }
            double upShift = dxf3DFace.getUpShift();
            if (dxf3DFace.is3D()) {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            } else {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFHatch) {
            /* ---------------------------------------------------------
             * DXFHatch
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXFHatch dxfHatch = (DXFHatch) polyObj;
            int count = dxfHatch.getCount();
            if (count < 2) {
                return;
            }
            double[] px = dxfHatch.getX();
            double[] py = dxfHatch.getY();
            double[] pz = dxfHatch.getZ();
            double upShift = dxfHatch.getUpShift();
            if (!dxfHatch.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFCircle) {
            /* ---------------------------------------------------------
             * DXFCircle
             * ---------------------------------------------------------
             */
            DXFCircle dxfCircle = (DXFCircle) polyObj;
            // The circle is drawn through its approximating polyline, with no vertex-count check.
            Polyline3d polyline3d = dxfCircle.getApproxPolyline();
            int count = polyline3d.size();
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double upShift = dxfCircle.getUpShift();
            if (!dxfCircle.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof S57Record) {
            /* ---------------------------------------------------------
             * S57
             * ---------------------------------------------------------
             */
            S57Record s57Record = (S57Record) polyObj;
            // Records without vector polyline geometry draw nothing here; setSelectedObject then
            // shows them as a point or not at all.
            Polyline3d polyline3d = s57Record.getVectorPolyline();
            if (polyline3d != null) {
                int count = polyline3d.size();
                if (count < 2) {
                    return;
                }
                double[] px = polyline3d.getX();
                double[] py = polyline3d.getY();
                double[] pz = polyline3d.getZ();
                if (!s57Record.isVector3D()) {
                    double elevation = appMediator.getElevation2D();
                    double[] pz2d = new double[count];
                    for (int i = 0; i < count; i++) {
                        pz2d[i] = elevation;
                    }
                    highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
                } else {
                    highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
                }
            }
        } else if (polyObj instanceof LF2Field) {
            /* ---------------------------------------------------------
             * LF2
             * ---------------------------------------------------------
             */
            LF2Field lf2Field = (LF2Field) polyObj;
            Polyline3d polyline3d = lf2Field.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!lf2Field.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                // LF2 fields are the only objects drawn with the seventh argument, worldMap, set
                // to true.
                highlightPolyline(count, px, py, pz2d, 0.0, index, true, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, true, 0, true);
            }
            /* ------------
             * 文字列表示
             * ------------
             */
            Polyline3d textline = lf2Field.getTextline();
            if (textline != null) {
                int size = textline.size();
                double[] textX = textline.getX();
                double[] textY = textline.getY();
                double[] textZ = textline.getZ();

                if (!lf2Field.is3D()) {
                    double elevation = appMediator.getElevation2D();
                    double[] pz2d = new double[size];
                    for (int i = 0; i < size; i++) {
                        pz2d[i] = elevation;
                    }
                    highlightPolyline(size, textX, textY, pz2d, 0.0, 0, false, 1, true);
                } else {
                    highlightPolyline(size, textX, textY, textZ, 0.0, 0, false, 1, true);
                }
                int scale = appMediator.textPlacingMapScale;
                lf2Field.showPlaceText(
                        appMediator.textPlacingTextWidth * scale / 1000.0,
                            appMediator.textPlacingTextHeight * scale / 1000.0, shiftVec);
            }
        } else if (polyObj instanceof LF2MapRec) {
            /* ---------------------------------------------------------
             * LF2 Map
             * ---------------------------------------------------------
             */
            LF2MapRec lf2MapRec = (LF2MapRec) polyObj;
            Polyline3d polyline3d = lf2MapRec.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            // LF2 map and line records are always drawn at the 2D elevation, whatever their stored
            // z values.
            double elevation = appMediator.getElevation2D();
            double[] pz2d = new double[count];
            for (int i = 0; i < count; i++) {
                pz2d[i] = elevation;
            }
            highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
        } else if (polyObj instanceof LF2LinRec) {
            /* ---------------------------------------------------------
             * LF2 Line
             * ---------------------------------------------------------
             */
            LF2LinRec lf2LinRec = (LF2LinRec) polyObj;
            Polyline3d polyline3d = lf2LinRec.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double elevation = appMediator.getElevation2D();
            double[] pz2d = new double[count];
            for (int i = 0; i < count; i++) {
                pz2d[i] = elevation;
            }
            highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
        } else if (polyObj instanceof NIFPolyline) {
            /* ---------------------------------------------------------
             * NIFPolyline
             * ---------------------------------------------------------
             */
            NIFPolyline nifPolyline = (NIFPolyline) polyObj;
            int count = nifPolyline.getCount();
            if (count < 2) {
                return;
            }
            double[] px = nifPolyline.getX();
            double[] py = nifPolyline.getY();
            double[] pz = nifPolyline.getZ();
            double upShift = nifPolyline.getUpShift();
            if (!nifPolyline.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof Polyline3d) {
            /* ---------------------------------------------------------
             * Polyline3d
             * ---------------------------------------------------------
             */
            Polyline3d polyline3d = (Polyline3d) polyObj;
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            // Bare polylines are drawn with their own z and no lift.
            highlightPolyline(polyline3d.size(),  polyline3d.getX(), polyline3d.getY(),  polyline3d.getZ(), 0.0, index, false, 0, true);
        } else {
            // Unsupported types are only logged; no slot polyline is stored, so draw2D later draws
            // nothing for them.
            Chk.wrt("SelectManager::highlightPolyline not yet object　" + polyObj);
        }
    }
	
	/**
	 * 選択ポリラインをTrunkSceneに表示し、選択ポリラインとして保持する
	 */
	private void highlightPolyline(int count,double[] coordX,double[] coordY,double[] coordZ,double upShift,
			int lineWidth,boolean worldMap,int pointWidth,boolean vectorMap){
		// Draws in the scene when one exists, but the slot polyline and lift are stored in any
		// case, because draw2D, getSelectedPolygonAll and getSelectedPolylineAll read them from
		// the arrays.
		TrunkScene trunkScene=appMediator.getTrunkScene();
		if(trunkScene!=null){
			trunkScene.addSelectedPolyline(count,coordX,coordY,coordZ,upShift,
					lineWidth,worldMap,pointWidth,vectorMap);
		}
		// Built from the z values passed in, so for 2D elements the stored polyline carries the 2D
		// display elevation rather than the element's own z.
		selectedPolyline[currentIndex]=new Polyline3d(count,coordX,coordY,coordZ);
		selectedUpShift[currentIndex]=upShift;
	}
	
	/** 選択点の表示
	 * 
	 * @param x 選択点のX座標
	 * @param y 選択点のY座標
	 * @param z 選択点の標高値
	 */
	
	void highlightPoint(double x,double y,double z,boolean vectorMapped){ 
		// Needs the current slot filled, which is why setSelectedObject stores the object before
		// its branches run.
		if(selectedObject[currentIndex]==null) return;
		
		// 2次元要素の場合は2次元表示用の標高で表示する
		double elevation=z;
		double shift2D=0.0,shift=0.0;
		// The sphere's height and lift follow the object type: 2D DM, SHP, SIM point, LF2 point
		// and NIF tuple objects use the 2D elevation; DM elements and NIF tuples add their
		// up-shift, and SHP elements add both up-shift and display shift. POI points and all other
		// types keep z as given with no lift.
		if(selectedObject[currentIndex] instanceof DMElem){
			DMElem dmElem=(DMElem)selectedObject[currentIndex];
			if(!dmElem.is3D()){
				elevation=appMediator.getElevation2D();
			}
			shift=dmElem.getUpShift();			
		}else if(selectedObject[currentIndex] instanceof SHPElem){
			SHPElem shpElem=(SHPElem)selectedObject[currentIndex];
			shift=shpElem.getUpShift();
			shift2D=shpElem.getShiftDisplay();
			if(!shpElem.is3D()){
				elevation=appMediator.getElevation2D();
			}
		}else if(selectedObject[currentIndex] instanceof SIMPoint){
			SIMPoint simPoint=(SIMPoint)selectedObject[currentIndex];
			if(!simPoint.is3D()){
				elevation=appMediator.getElevation2D();
			}
		}else if(selectedObject[currentIndex] instanceof POIPoint){
			// POIPointは標高値をそのまま使う
		}else if(selectedObject[currentIndex] instanceof LF2Point){
			LF2Point lf2Point=(LF2Point)selectedObject[currentIndex];
			if(!lf2Point.is3D()){
				elevation=appMediator.getElevation2D();
			}
		}else if(selectedObject[currentIndex] instanceof NIFTuple){
			NIFTuple nifTuple=(NIFTuple)selectedObject[currentIndex];
			if(!nifTuple.is3D()){
				elevation=appMediator.getElevation2D();
			}
			shift=nifTuple.getUpShift();
		}
		TrunkScene trunkScene=appMediator.getTrunkScene();
		if(trunkScene!=null){
			// 球の表示
			trunkScene.addSelectedPoint(x,y,elevation,shift+shift2D,vectorMapped);
		}
		
		// When no line is stored for the slot, as after a point pick, a one-point polyline at the
		// given position is stored so that draw2D has something to draw.
		if(selectedPolyline[currentIndex]==null){
			selectedPolyline[currentIndex]=new Polyline3d(1);
			selectedPolyline[currentIndex].add(x, y, z);
		}
		
		// indexPoint keeps the given z rather than the display elevation; updateInfo feeds it back
		// into setSelectedObject as the pick point, and createPointElement places new point
		// elements at it.
		indexPoint.x=x;
		indexPoint.y=y;
		indexPoint.z=z;
	}
	
		
	
	/** 選択点の座標を変更する(undo可能)
	 * @param coordCount 選択点のインデックス
	 * @param coord 変更後の座標	 
	 * @param coordKind 座標軸の種類(0:Y,1:X,2:Z)
	 * 
	 */
	void updateCoord(int coordCount,Point3d coord,int coordKind){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		
		// The axis code only chooses the undo title: 0 is Y, 1 is X and 2 is Z. Any other code is
		// logged and nothing changes, not even the highlight.
		String editName;
		switch(coordKind){
			case 0:
				editName="Y座標変更";
				break;
			case 1:
				editName="X座標変更";
				break;
			case 2:
				editName="Z座標変更";
				break;
			default:
			    ErrorLog.println("SelectManager::updateCoord xyzIndex="+coordKind);
			    return;
		}
		// DM and SHP polylines accept any vertex index; the DM point, direction, arc and
		// annotation branches and the SHP point branch accept only index 0. Other combinations
		// change no data but still redo the highlight and tables below.
		Vector3d transVector=appMediator.getOffsetVector();
	
		// 等高線の始点のZ座標変更は等高線全体の標高値変更とする
		if(selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
		
			// Changing Z of vertex 0 of a contour changes the height of the whole contour, and the
			// undo title says so. Example: entering 120 for vertex 0 sets every vertex to 120;
			// entering 120 for vertex 3 goes through setXYZ like any other line.
			if(coordCount==0&&(coordKind==2)&&dmPolyline.isContour()){	
				editName="等高線の標高値変更";	
			}	
			// The edit is created before the change, so it holds the old geometry; end() after
			// updateDraw closes it with the new geometry, and the scene offset vector is then
			// recorded in both states.
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
			if(coordCount==0&&(coordKind==2)&&dmPolyline.isContour()){	
			    dmPolyline.setZ(coord.z);
			}else{
				dmPolyline.setXYZ(coordCount,coord);
			}
			appMediator.updateDraw();		
			edit.end();
		
			if(transVector!=null){
			    edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}	
			// Registered with the mediator's undo list only after end(), so undo always sees a
			// completed edit.
			appMediator.addUndoableEdit(edit,false);
			// 選択点の座標・標高値も変更する
			highlightPoint(coord.x,coord.y,coord.z,false);
			
		}else
			// 点状オブジェクトdmElemの形状点
			if(coordCount==0&&(selectedObject[currentIndex] instanceof DMPoint)){				
				DMPoint dmPoint=(DMPoint)selectedObject[currentIndex];
				// Point-like DM objects are moved as a whole: all three coordinates are written
				// together, whichever axis was edited.
				GeoStateEdit edit=new GeoStateEdit(dmPoint,editName);			
				dmPoint.setXYZ(coord.x,coord.y,coord.z,true);
				appMediator.updateDraw();
			
				edit.end();		
				if(transVector!=null){
					edit.addBothState("TrunkSceneOffsetVector",transVector);	
				}	
				appMediator.addUndoableEdit(edit,false);
				// The sphere is redrawn with the last flag true, as for the other point-like
				// objects, while the polyline branches pass false.
				highlightPoint(coord.x, coord.y, coord.z,true);
				
		}else
			// 方向ベクトルオブジェクトdmElemの形状点
			if(coordCount==0&&(selectedObject[currentIndex] instanceof DMDirection)){				
					DMDirection dmVector=(DMDirection)selectedObject[currentIndex];
					GeoStateEdit edit=new GeoStateEdit(dmVector,editName);
					dmVector.setXYZ(coord.x,coord.y,coord.z,true);
					appMediator.updateDraw();
				
					edit.end();		
					if(transVector!=null){
						edit.addBothState("TrunkSceneOffsetVector",transVector);	
					}	
					appMediator.addUndoableEdit(edit,false);
					highlightPoint(coord.x,coord.y,coord.z,true);	
			}else
				// 円弧形状オブジェクトの形状点
				if(coordCount==0&&(selectedObject[currentIndex] instanceof DMArc)){				
					DMArc dmArc=(DMArc)selectedObject[currentIndex];
					GeoStateEdit edit=new GeoStateEdit(dmArc,editName);
					
					dmArc.setXYZ(coord.x,coord.y,coord.z,true);
					appMediator.updateDraw();
				
					edit.end();		
					if(transVector!=null){
						edit.addBothState("TrunkSceneOffsetVector",transVector);	
					}
					appMediator.addUndoableEdit(edit,false);
					highlightPoint(coord.x,coord.y,coord.z,true);
			}else
				// 注記
				if(coordCount==0&&(selectedObject[currentIndex] instanceof DMAnnotation)){				
					DMAnnotation dmAnno=(DMAnnotation)selectedObject[currentIndex];
					GeoStateEdit edit=new GeoStateEdit(dmAnno,editName);
					
					// Annotations also receive the offset vector when their position is set.
					dmAnno.setXYZ(coord.x,coord.y,coord.z,true,transVector);
					appMediator.updateDraw();
				
					edit.end();		
					if(transVector!=null){
						edit.addBothState("TrunkSceneOffsetVector",transVector);	
					}	
					appMediator.addUndoableEdit(edit,false);
					highlightPoint(coord.x,coord.y,coord.z,true);				
				}else

					// shpポリライン,ポリゴン
				if(selectedObject[currentIndex] instanceof SHPPolyline){
						
						SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];

					// Non-editable SHP geometry is refused with a warning before any edit is
					// created, and the method returns without redoing the highlight.
					if(!shpPolyline.isEditable()){
						appMediator.showWarningDialog(editName,
                                "このポリライン・ポリゴンは編集できません");
						return;	
					}	
					GeoStateEdit edit=new GeoStateEdit(shpPolyline,editName);
					// The vertex at coordCount receives the whole new coordinate.
					shpPolyline.setXYZ(coordCount,coord);
					appMediator.updateDraw(); 
					edit.end();
					if(transVector!=null){
						edit.addBothState("TrunkSceneOffsetVector",transVector);	
					}
					appMediator.addUndoableEdit(edit,false);
					highlightPoint(coord.x,coord.y,coord.z,false);
				}else
					// shp点状オブジェクトshpElemの形状点
					if(coordCount==0&&(selectedObject[currentIndex] instanceof SHPPoint)){			
						SHPPoint shpPoint=(SHPPoint)selectedObject[currentIndex];
						if(!shpPoint.isEditable()){
							appMediator.showWarningDialog(editName,
			                                 "このポイントは編集できません");
							return;	
						}	
						GeoStateEdit edit=new GeoStateEdit(shpPoint,editName);
						shpPoint.setXYZ(coord.x,coord.y,coord.z,
								true);
						appMediator.updateDraw();
					
						edit.end();	
						if(transVector!=null){
							edit.addBothState("TrunkSceneOffsetVector",transVector);	
						}
						appMediator.addUndoableEdit(edit,false);
						highlightPoint(coord.x, coord.y, coord.z,true);
				}
	    
		// The line highlight is rebuilt with the edited vertex as selectedIndex; updateInfo then
		// re-selects the object, which also rebuilds the tables.
		highlightPolyline(selectedObject[currentIndex],coordCount);
		
		// 座標表示(InfoPanel)の更新
		updateInfo();			
	}
	
	/**
	 * 選択点の座標情報の更新
	 */
	public void updateInfo(){
		// Repeats a plain pick of the current object at indexPoint, rebuilding the highlight,
		// tables and panels from the current geometry. Because a plain pick empties every slot and
		// puts the object into slot 0, any multi-selection collapses to the current object. The
		// selected vertex is found again as the one nearest indexPoint.
		if(selectedObject[currentIndex]!=null){
			setSelectedObject(selectedObject[currentIndex],indexPoint,false,vectorMapped);
		
		}
	}

	/** 選択ポリラインの全点を同じ標高値にする(undo可能)
	 * @param coordValue 同じ値とする標高値
	 */
	void toSameElevation(double coordValue,String editName){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		
		// Only DM polylines are changed; for any other object the call just refreshes the views.
		Vector3d transVector=appMediator.getOffsetVector();
		
		if(selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
						
			// Every vertex receives the same height. Example: a line at 10.0, 11.5 and 12.0 with
			// 11.0 given becomes 11.0 throughout.
			dmPolyline.setZ(coordValue);
			appMediator.updateDraw();
			
			edit.end();	
			
			if(transVector!=null){
			    edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}	
			appMediator.addUndoableEdit(edit,false);
		}	
		
		updateInfo();	
	}
	
	/** ポリライン点の削除(undo可能)
	 * 
	 * @param u　削除する点のインデックス 
	 */
	boolean removePoint(int u,String editName){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return false;
		// Returns true only when a DM, NIF or SHP polyline actually lost a vertex;
		// keyProcessDelete reports the deletion only then.
		Vector3d transVector=appMediator.getOffsetVector();
		
		if(selectedObject[currentIndex] instanceof DMPolyline){
			// Lines must keep at least two vertices: a two-vertex line is refused, while a
			// three-vertex line may drop to two.
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			// 点が2以下の場合は削除できない
			if(dmPolyline.getCount()<=2){
				appMediator.showWarningDialog(
						"２点以下の要素の点は削除できません");
				return false;
			}
			
			// The edit is opened before the vertex is removed, so undo restores it at its old
			// index.
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
			dmPolyline.removePoint(u);
			
			appMediator.updateDraw();
			
			edit.end();	
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}
			appMediator.addUndoableEdit(edit,false);
					
		}else if(selectedObject[currentIndex] instanceof NIFPolyline){
			NIFPolyline nifPolyline=(NIFPolyline)selectedObject[currentIndex];
			// NIF and SHP lines must also be editable before the vertex-count check.
			if(!nifPolyline.isEditable()){
				appMediator.showWarningDialog("編集対象外です");
				return false;		
			}
			// 点が2以下の場合は削除できない
			if(nifPolyline.getCount()<=2){
				appMediator.showWarningDialog(
						"２点以下の要素の点は削除できません");
				return false;
			}
			
			GeoStateEdit edit=new GeoStateEdit(nifPolyline,editName);
			
			nifPolyline.removePoint(u);
			
			appMediator.updateDraw();
			
			edit.end();			
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}
			appMediator.addUndoableEdit(edit,false);	

		}else
			if(selectedObject[currentIndex] instanceof SHPPolyline){
				SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];
				if(!shpPolyline.isEditable()){
					appMediator.showWarningDialog("編集対象外です");
					return false;		
				}
				// 点が2以下の場合は削除できない
				if(shpPolyline.getCount()<=2){
					appMediator.showWarningDialog(
							"２点以下の要素の点は削除できません");
					return false;
				}		
			
				GeoStateEdit edit=new GeoStateEdit(shpPolyline,editName);
				
				shpPolyline.removePoint(u);
				
				appMediator.updateDraw();
				
				edit.end();	
				if(transVector!=null){
					edit.addBothState("TrunkSceneOffsetVector",transVector);	
				}
				appMediator.addUndoableEdit(edit,false);
			}else{
				// Other types return false without refreshing anything.
				return false;
			}
		// 座標表示(InfoPanel)の更新
		updateInfo();	
		return true;
	}

	/** 選択したポリライン・ポリゴンの点列を逆順とする(undo可能)
	 */
	void reversePolyline(String editName){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		// DM lines are reversed here with their own undo entry; SHP lines are passed to
		// SHPEditOperation with the title and mediator; other types are only refreshed.
		Vector3d transVector=appMediator.getOffsetVector();
		if(selectedObject[currentIndex] instanceof DMPolyline){
			
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
						
			dmPolyline.reversePolyline();
				
			appMediator.updateDraw();
		
			edit.end();	
		    if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);	
			}
			appMediator.addUndoableEdit(edit,false);
					
		}else if(selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];
			
			SHPEditOperation.reversePolyline(shpPolyline,editName,appMediator);
		}
		// 座標表示(InfoPanel)の更新
		updateInfo();		
	}

	/**
	 * ポリラインを指定点で分割可能か判定する
	 * @param u 分割インデックス
	 * @return 分割可能ならtrue
	 */
	boolean canDividePolyline(int u){
		// 選択オブジェクトが無い場合は分割しない
		if(selectedObject[currentIndex]==null) return false;
		// 始点と終点では無効とする
		if(selectedObject[currentIndex] instanceof DMPolyline){
			
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			// Splitting at the first or last vertex would leave a one-vertex piece, so only
			// interior vertices qualify.
			if(u==0||u==dmPolyline.getCount()-1) return false;
			else
				return true;	
					
		}else if(selectedObject[currentIndex] instanceof SHPPolyline){
			
			SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];
			// SHP lines must also be editable and must not belong to polygon data.
			if(!shpPolyline.isEditable()) return false;
			if(u==0||u==shpPolyline.getCount()-1) return false;
			else{
				// ポリゴンの場合は分割不可能とする
				if(shpPolyline.getShpData().isPolygon()) return false;
				else 
					return true;
			}
		}else 
			return false;
	}

	/**
	 * 前後の点による比例標高値への変更が可能か判定する
	 * @param u 変更点インデックス
	 */
	boolean canMoveProportionalZ(int u){
		// Needs an interior vertex of a 3D, non-contour DM line: the first and last vertices lack
		// a neighbour on one side.
		if(u==0) return false;
		// 選択オブジェクトが無い場合は変更しない
		if(selectedObject[currentIndex]==null) return false;
		
		if(!(selectedObject[currentIndex] instanceof DMPolyline)) return false;
		
		DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
		if(!dmPolyline.is3D()) return false;
		// 等高線は非対応
		if(dmPolyline.isContour()) return false;
		
		if(u>=dmPolyline.getCount()-1) return false;
		
		return true;
	}

	/** 前後の点との平面距離の比で点の標高値を補間する(undo可能)
	 * @param u 変更点インデックス
	 * @param editName　Undoの呼び出し名称
	 */
	void moveProportionalZ(int u,String editName){		
		if(!canMoveProportionalZ(u)) return;
		
		if(selectedObject[currentIndex] instanceof DMPolyline){
			
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			double coordX[]=dmPolyline.getX();
			double coordY[]=dmPolyline.getY();
			double coordZ[]=dmPolyline.getZ();
			
			// Planar distances to the previous and next vertex give the ratio passed to
			// calcElevation along with their heights. Example: the previous vertex 3 away and the
			// next 1 away give 3/(3+1) = 0.75.
			double l1=coordX[u-1]-coordX[u];
			double m1=coordY[u-1]-coordY[u];
			double length1=Math.sqrt(l1*l1+m1*m1);
			double l2=coordX[u+1]-coordX[u];
			double m2=coordY[u+1]-coordY[u];
			double length2=Math.sqrt(l2*l2+m2*m2);
			double z;
			// A neighbour at zero distance gives its own height instead; checking the previous one
			// first also covers the case where both coincide, so the ratio is never 0/0.
			if(length1==0){
				z=coordZ[u-1];
			}else{
				if(length2==0){
					z=coordZ[u+1];
				}else{
					z=Geom3d.calcElevation(coordZ[u-1],coordZ[u+1],length1/(length1+length2));
				}	
			}	
			// The height is rounded to map precision before it is stored.
			z=Geom3d.roundMapPlace(z);
		
			Vector3d transVector=appMediator.getOffsetVector();
			
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
			dmPolyline.setZ(u,z);
			appMediator.updateDraw();
			edit.end();
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);
			}
			appMediator.addUndoableEdit(edit,false);
			
			// 座標表示(InfoPanel)の更新
			updateInfo();	
		
		}
	}

	/**
	 * Only 3D, non-contour DM lines qualify; setSameSlope checks the vertex count itself.
	 */
	boolean canSetSameSlope(){
		// 選択オブジェクトが無い場合は変更しない
				if(selectedObject[currentIndex]==null) return false;
				// この機能はポリライン点列のみ
				if(!(selectedObject[currentIndex] instanceof DMPolyline)) return false;
				
				DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
                if(!dmPolyline.is3D()) return false;
				// 等高線不可
				if(dmPolyline.isContour()) return false;
				
		return true;
	
	}

	/**
	 * 中間点の標高値を始点と終点を結ぶ一定勾配の値とする(undo可能)
	 * @param editName　Undoの呼び出し名称
	 */
	void setSameSlope(String editName){		
		if(!canSetSameSlope()) return;
		if(selectedObject[currentIndex] instanceof DMPolyline){
						
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			
			// Fewer than three vertices means there is no interior vertex to change.
			int u=dmPolyline.getCount();
			// 中間点が無い場合は行わない
			if(u<3) return;
			
			Vector3d transVector=appMediator.getOffsetVector();
			// The edit is opened before any height changes, so one undo restores all interior
			// heights.
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
						
			double coordX[]=dmPolyline.getX();
			double coordY[]=dmPolyline.getY();
			double coordZ[]=dmPolyline.getZ();
			
			// Total planar length of the line: s trails i by one, so each step adds the length of
			// one segment.
			int i=0;
			int s=0; 
			double length=0;
			// 点列の平面長さの合計
			for(i=1;i<u;i++){
				double l1=coordX[i]-coordX[s];
				double m1=coordY[i]-coordY[s];
				length+=Math.sqrt(l1*l1+m1*m1);
				s++;
			}
			double slopeBaseHeight=coordZ[0];
			double slopeHeight=coordZ[u-1]-coordZ[0];
			
			double partLength=0;
			
			i=0;
			s=0;
			// Each interior vertex gets the start height plus the end-to-end height difference
			// times its share of the planar length measured from the start; both end vertices keep
			// their heights. Example: segments of 10, 10 and 20 with heights 100 at the start and
			// 140 at the end give 110 and 120 for the two interior vertices.
			while(i<u-2){				
				double l1=coordX[i+1]-coordX[s];
				double m1=coordY[i+1]-coordY[s];
				partLength+=Math.sqrt(l1*l1+m1*m1);
				
				double z=Geom3d.roundMapPlace(slopeBaseHeight+slopeHeight*partLength/length);
				dmPolyline.setZ(i+1,z);	
				s++;
				i++;
			}			
		
			appMediator.updateDraw();	
		
			edit.end();
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);
			}
		
			appMediator.addUndoableEdit(edit,false);
		
			// 座標表示(InfoPanel)の更新
			updateInfo();	
		
			}
	}

	/** 選択点の標高値をTIN上の標高値にする(undo可能)
	 * @param pointIndex　選択点のインデックス
	 */
	void moveOnTIN(int pointIndex,String editName){
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		// Heights come from the first TIN tile only; without it the method returns silently.
		TriPointTile triPointTile=appMediator.getTriPointTile(0);
		if(triPointTile==null) return;
		
		if(selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline dmPolyline=
				(DMPolyline)selectedObject[currentIndex];
			
			Point3d basicCoord=new Point3d();
			dmPolyline.getPoint(pointIndex,basicCoord);
			
			// getElevationOnTin writes the height into the point and returns false when it cannot,
			// which is reported and leaves the object unchanged.
			if(!triPointTile.getElevationOnTin(basicCoord)){
				appMediator.showWarningDialog(editName,
						"TIN上の標高値が取得できませんでした");
				return;
			}
			
			double z=basicCoord.z;		
			z=Geom3d.roundMapPlace(z);		
		
			Vector3d transVector=appMediator.getOffsetVector();
			GeoStateEdit edit=new GeoStateEdit(dmPolyline,editName);
						
			dmPolyline.setZ(pointIndex,z);
			appMediator.updateDraw();
		
			edit.end();
		
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);
			}
			appMediator.addUndoableEdit(edit,false);			
		
		}else if(selectedObject[currentIndex] instanceof DMPoint){
			
			DMPoint dmPoint=(DMPoint)selectedObject[currentIndex];
			
			Point3d basicCoord=new Point3d(
					dmPoint.getCoordX(),dmPoint.getCoordY(),dmPoint.getCoordZ());
			
			if(!triPointTile.getElevationOnTin(basicCoord)){
				appMediator.showWarningDialog(editName,
						"TIN上の標高値が取得できませんでした");
				return;
			}
			
			double z=basicCoord.z;		
			z=Geom3d.roundMapPlace(z);		
		
			Vector3d transVector=appMediator.getOffsetVector();
			GeoStateEdit edit=new GeoStateEdit(dmPoint,editName);
			
			// Only z changes; x and y are written back as they were.
			dmPoint.setXYZ(dmPoint.getCoordX(),dmPoint.getCoordY(),z,true);
			appMediator.updateDraw();
		
			edit.end();		
			
			if(transVector!=null){
				edit.addBothState("TrunkSceneOffsetVector",transVector);
			}
			appMediator.addUndoableEdit(edit,false);			
		}
		// 座標表示(InfoPanel)の更新
		updateInfo();	
	}
	
	/** 選択ポリラインの点を最近傍の位置へ移動する(undo可能)
	 * @param shiftAndAdjust 移動方法の指定
	 * @param u 選択点のインデックス
	 * @param editName Undoの呼び出し名称
	 */
	void moveToNearest(boolean shiftAndAdjust,int u,String editName){	
		// 選択オブジェクトが無い場合は何もしない
		if(selectedObject[currentIndex]==null) return;
		// ポリライン,ポリゴンの場合のみとする
		if(selectedObject[currentIndex] instanceof DMPolyline){	
			
			DMPolyline dmPolyline=(DMPolyline)selectedObject[currentIndex];
			// For DM lines the edit starts from an offset-only state and is handed to
			// To3DUtil.moveToNearest together with the vertex and mode; when that fails, a warning
			// is shown and no undo entry is added.
			Vector3d preTransVector=appMediator.getOffsetVector();
			GeoStateInfo geoInfo=new GeoStateInfo(preTransVector);
					
			GeoStateEdit edit=new GeoStateEdit(geoInfo,editName);
			if(!To3DUtil.moveToNearest(dmPolyline,u,
					shiftAndAdjust,edit,appMediator)){				
				appMediator.showWarningDialog(editName,"点が移動できませんでした");
				return;
			}		
		
			appMediator.updateDraw();		
			edit.end();
					
			appMediator.addUndoableEdit(edit,false);
		
		}else if(selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline shpPolyline=(SHPPolyline)selectedObject[currentIndex];
			
			// SHP lines are passed to SHPEditOperation with the mode, title and mediator.
			SHPEditOperation.moveToNearest(shpPolyline,u,shiftAndAdjust,editName,appMediator);
		}
		// 座標表示(InfoPanel)の更新
		updateInfo();	
	}

	//選択オブジェクト移動
	void moveToAny(String title) {
		if (selectedObject[currentIndex] == null){
			return;
		}
		// Only SHP elements can be moved this way; SHPMovePartAction does the work, and the views
		// are refreshed whatever the type.
		if (selectedObject[currentIndex] instanceof SHPElem) {
			SHPMovePartAction.process0(selectedObject[currentIndex], title, appMediator);
		}
		updateInfo();
	}

	public final boolean isVectorMapped(){
		return vectorMapped;
	}

	//参照座標を更新
	//2次元の選択オブジェクトでは標高に2次元標高値を使う
	void updateRefCoord(Point3d pointIn) {
		if (selectedObject[currentIndex] == null) {
			return;
		}
		// Works on a copy so the caller's point stays unchanged. For a 2D object z is replaced by
		// the 2D elevation, the height highlightPoint uses for it; DEMs, POI points, LF2 map and
		// line records and bare polylines keep the given z.
		Point3d point = new Point3d(pointIn.x, pointIn.y, pointIn.z);
		//数値地図
		if (selectedObject[currentIndex] instanceof DMElem) {
			if (!((DMElem) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof SIMField) {
			if (!((SIMField) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof SIMVertical) {
			if (!((SIMVertical) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof SIMCross) {
			if (!((SIMCross) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof SIMRoute) {
			if (!((SIMRoute) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof SIMPoint) {
			if (!((SIMPoint) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof SHPPolyline) {
			if (!((SHPPolyline) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof SHPPoint) {
			if (!((SHPPoint) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof JPGISCurve) {
			if (!((JPGISCurve) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof JPGISPoint) {
			if (!((JPGISPoint) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof JPGISDem) {
		} else if (selectedObject[currentIndex] instanceof DXFPolyline) {
			if (!((DXFPolyline) selectedObject[currentIndex]).is3DReal()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof DXFLine) {
			if (!((DXFLine) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof DXFSolid) {
			if (!((DXFSolid) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof DXF3DFace) {
			if (!((DXF3DFace) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof DXFHatch) {
			if (!((DXFHatch) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof DXFTuple) {
			if (!((DXFTuple) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof POIPoint) {
			//POIは対象外
		} else if (selectedObject[currentIndex] instanceof LF2Field) {
			if (!((LF2Field) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof LF2MapRec) {
		} else if (selectedObject[currentIndex] instanceof LF2LinRec) {
		} else if (selectedObject[currentIndex] instanceof LF2Point) {
			if (!((LF2Point) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof NIFPolyline) {
			if (!((NIFPolyline) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof NIFTuple) {
			if (!((NIFTuple) selectedObject[currentIndex]).is3D()) {
				point.z = appMediator.getElevation2D();
			}
		} else if (selectedObject[currentIndex] instanceof Polyline3d) {
		}
		//ここまでデータに応じて条件付け
		appMediator.updateRefCoord(point, 6, -1);
	}

	//2次元 -> 3次元化処理
	boolean canTo3DElevation() {
		// True for DM lines, points and directions and for DXF polylines and points, exactly the
		// types to3DElevation edits.
		if (selectedObject[currentIndex] == null) {
			return false;
		}
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMPoint) {
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMDirection) {
			return true;
		}
		if (selectedObject[currentIndex] instanceof DXFPolyline) {
			return true;
		}
		if (selectedObject[currentIndex] instanceof DXFPoint) {
			return true;
		}
		return false;
	}

	void to3DElevation(double xMap, double yMap, String title) {
		if (selectedObject[currentIndex] == null) {
			return;
		}
		// The type check is repeated, so a direct call on an unsupported object only logs and
		// returns.
		if (!(selectedObject[currentIndex] instanceof DMPolyline) &&
			!(selectedObject[currentIndex] instanceof DMPoint) &&
			!(selectedObject[currentIndex] instanceof DMDirection) &&
			!(selectedObject[currentIndex] instanceof DXFPolyline) &&
			!(selectedObject[currentIndex] instanceof DXFPoint)) {
			ErrorLog.println("SelectManager::to3DElevation not yet");
			return;
		}
		double elevation2D = appMediator.getElevation2D();
		int panelIndex = appMediator.getPanelIndex(-1);
		// The dialog is primed with the height of the active panel's reference point, the current
		// 2D elevation and, when the first TIN tile covers (xMap, yMap), the TIN height there.
		Point3d point = appMediator.getReferencePoint(panelIndex);
		//TIN上の標高値を取得
		double elevationDm1 = 0;
		boolean enableSomeDm = false;
		TriPointTile tpTile0 = appMediator.getTriPointTile(0);
		if (tpTile0 != null){
			Point3d pointE = new Point3d(xMap, yMap, 0);
			if (tpTile0.getElevationOnTin(pointE)) {
				enableSomeDm = true;
				elevationDm1 = pointE.z;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログ表示
		if (to3DElevationDialog == null) {
			// Created once and centred on the main frame; later calls only re-initialise it. The
			// choice is read as soon as setVisible returns.
			to3DElevationDialog = new To3DElevationDialog(title);
			to3DElevationDialog.initialize(point.z, elevation2D, enableSomeDm, elevationDm1, appMediator);
			to3DElevationDialog.pack();
			to3DElevationDialog.setLocationToCenter(landFrame);
		} else {
			to3DElevationDialog.initialize(point.z, elevation2D, enableSomeDm, elevationDm1, appMediator);
		}
		to3DElevationDialog.setVisible(true);
		if (!to3DElevationDialog.isOK()) {
			return;
		}
		//ダイアログでOK
		double zM = to3DElevationDialog.getElevation();
		// The chosen height is rounded, written to the whole object and the object is flagged as
		// 3D, all inside one edit.
		zM = Geom3d.roundMapPlace(zM);
		GeoStateEdit geoStateEdit = null;
		//選択オブジェクト更新処理
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			DMPolyline polyline = (DMPolyline) selectedObject[currentIndex];
			geoStateEdit = new GeoStateEdit(polyline, title);
			// Every vertex receives the height before the line is marked as 3D.
			polyline.setZ(zM);
			polyline.setTo3D();
		} else if (selectedObject[currentIndex] instanceof DMPoint) {
			DMPoint point0 = (DMPoint) selectedObject[currentIndex];
			geoStateEdit = new GeoStateEdit(point0, title);
			point0.setXYZ(point0.getCoordX(), point0.getCoordY(), zM, true);
			point0.setTo3D();
		} else if (selectedObject[currentIndex] instanceof DMDirection) {
			DMDirection direction = (DMDirection) selectedObject[currentIndex];
			geoStateEdit = new GeoStateEdit(direction, title);
			direction.setXYZ(direction.getCoordX(), direction.getCoordY(), zM, true);
			direction.setTo3D();
		} else if (selectedObject[currentIndex] instanceof DXFPolyline) {
			DXFPolyline dxfPolyline = (DXFPolyline) selectedObject[currentIndex];
			geoStateEdit = new GeoStateEdit(dxfPolyline, title);
			dxfPolyline.setZ(zM);
			dxfPolyline.setTo3D();
		} else if (selectedObject[currentIndex] instanceof DXFPoint) {
			DXFPoint point0 = (DXFPoint) selectedObject[currentIndex];
			geoStateEdit = new GeoStateEdit(point0, title);
			point0.setZ(zM);
			point0.setTo3D();
		}
		//再描画
		appMediator.updateDraw();
		//編集情報追加
		if (geoStateEdit != null) {
			Vector3d vector = appMediator.getOffsetVector();
			geoStateEdit.end();
			if (vector != null){
				geoStateEdit.addBothState("TrunkSceneOffsetVector", vector);
			}
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		updateInfo();
	}

	//選択した線分データの標高を指定した値にセット
	boolean canSetElevationNext() {
		if (selectedObject[currentIndex] == null) {
			return false;
		}
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			return true;
		}
		return false;
	}

	void setElevationNext0(String title) {
		if (!canSetElevationNext()) {
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログ表示
		if (setElevationNextDialog == null) {
			setElevationNextDialog = new SetElevationNextDialog(title, appMediator);
			setElevationNextDialog.initialize();
			setElevationNextDialog.pack();
			setElevationNextDialog.setLocationToCenter(landFrame);
		} else {
			setElevationNextDialog.initialize();
		}
		setElevationNextDialog.setVisible(true);
		if (!setElevationNextDialog.isOK()) {
			return;
		}
		// Per-run result lists (capacity 100) and counters that number their entries; one
		// GeoStateEdit, started from an offset-only state, collects the old state of every line
		// changed in this run.
		CheckInfo checkedInfo = new CheckInfo(100);
		CheckInfo confirmInfo = new CheckInfo(100);
		consecutiveChecked = consecutiveConfirm = 0;
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, title);
		//材料
		double elevation = setElevationNextDialog.getElevation();
		boolean setNext = setElevationNextDialog.isSetNext();
		DMPolyline polyline0 = (DMPolyline) selectedObject[currentIndex];
		// With setNext, the selected line's class code decides which DM lines take part: every
		// line with that code in every DM data set is gathered and joined into a network with zero
		// tolerance.
		if (setNext) {
			//連続した線だけ指定
			//同じ分類コードのみ対象
			boolean acceptCodes[] = new boolean[10000];
			// The flag array is indexed directly by class code.
			acceptCodes[polyline0.getClassCode()] = true;
			DMPolyline[] dmPolylines = DMDataUtil.gatherDmPolyline(acceptCodes, appMediator.getDmDataArray());
			//公差処理なし
			NetPath[] netPaths = DMPolylineUtil.createNetWork(dmPolylines, 0.0).getNetPath();
			Chk.wrt("SelectManager::setElevationNext0 netPath.length = " + netPaths.length);
			Point3d pointW = new Point3d();
			polyline0.getFirst(pointW);
			//始点を持つ NetPath を選択した線分と同じと判定
			//有無を言わさず一番初めの同じ点を持つNetPath線分に固執
			Polyline3d polyline3d0 = null;
			// The first network path that contains the selected line's start point in x and y is
			// taken as its connected run; later paths with the same point are ignored.
			for (int ii = 0; ii < netPaths.length; ++ii){
				Polyline3d polyline3d = netPaths[ii].createPolyline3d();
				int index = polyline3d.hasSamePoint(pointW.x, pointW.y);
				if (index >= 0){
					polyline3d0 = polyline3d;
					break;
				}
			}
			// When no path contains the start point, the run is logged and ends before any height
			// is set.
			if (polyline3d0 == null){
				ErrorLog.println("SelectManager::setElevationNext0 null polyline3d0");
				return;
			}
			Chk.wrt("SelectManager::setElevationNext0 polyline3d0.size = " + polyline3d0.size());
			//一致判定
			PointChecker pointChecker = PointCheckerUtil.createPointChecker(polyline3d0);
			// Every gathered line whose start point lies on that path, at zero tolerance, is set
			// to the height, so a whole connected run changes together.
			for (int ii = 0; ii < dmPolylines.length; ++ii){
				dmPolylines[ii].getFirst(pointW);
				if (pointChecker.searchPoint(pointW.x, pointW.y, 0.0) != null){
					Chk.wrt("SelectManager::setElevationNext0 match ii=" + ii);
					setElevationNext1(title, dmPolylines[ii], elevation, checkedInfo, confirmInfo, geoStateEdit);
				}
			}
		} else {
			setElevationNext1(title, polyline0, elevation, checkedInfo, confirmInfo, geoStateEdit);
		}
		appMediator.setCheckInfoChecked1(checkedInfo, title);
		appMediator.setCheckInfoConfirm(confirmInfo);
		// The confirm list (lines that changed) is shown in preference to the checked list (lines
		// already at the height).
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		} else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		//再描画
		appMediator.updateDraw();
		//編集情報追加
		if (!geoStateEdit.isEmpty()) {
			// An undo entry is added, and the selection refreshed, only when at least one line
			// changed.
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}

	private void setElevationNext1(String title, DMPolyline dmPolyline, double elevationSet,
								   CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {

		Chk.wrt("SelectManager::setElevationNext1 elevationNew=" + elevationSet);
		// The first vertex's height stands for the line's height in the comparison and in the
		// messages.
		double elevationPrev = dmPolyline.getFirstZ();
		//同値
		if (dmPolyline.isSameZ() && elevationPrev == elevationSet) {
			// A line that already has one uniform height equal to the target is only listed as
			// checked and not stored in the edit. Example: all vertices at 25.0 with a target of
			// 25.0.
			String info =
					"同じ標高値です " + Fmt.fmt(elevationPrev, 3);
			info += " " + dmPolyline.getFileName();
			info += " 分類コード=" + dmPolyline.getClassCode();
			consecutiveChecked++;
			checkedInfo.addInfo(consecutiveChecked, info, dmPolyline, dmPolyline.getReferPoint(false), dmPolyline.createPolyline3d());
			//異値
		} else {
			//編集情報に保存
			dmPolyline.storeState(geoStateEdit.getPreState());
			// Otherwise the line's old state goes into the shared edit first; it is then made 3D
			// if needed, given the height, and listed under confirm with the old and new heights
			// in the message.
			if (!dmPolyline.is3D()) {
				dmPolyline.setTo3D();
			}
			dmPolyline.setZ(elevationSet);
			String info =
					"標高値をセット " + Fmt.fmt(elevationPrev, 3) + " -> " +Fmt.fmt(elevationSet, 3);
			info += " " + dmPolyline.getFileName();
			info += " 分類コード=" + dmPolyline.getClassCode();
			consecutiveConfirm++;
			Polyline3d polyline3d = dmPolyline.createPolyline3d();
			confirmInfo.addInfo(consecutiveConfirm, info, dmPolyline, dmPolyline.getReferPoint(false), polyline3d);
		}
	}

	//等高線データの端点への連結作成に供するか
	boolean canCreateConnectContour(int mode) {
		// Only contour DM lines qualify, and only when mode names their first or last vertex
		// index.
		if (selectedObject[currentIndex] == null) {
			return false;
		}
		if (!(selectedObject[currentIndex] instanceof DMPolyline)) return false;
		DMPolyline polyline = (DMPolyline) selectedObject[currentIndex];
		if (!polyline.isContour()) return false;
		if (mode == 0 || mode == polyline.getCount() - 1) return true;
		return false;
	}

	//等高線の端点への連結作成
	void createConnectContour(int mode, int kind, String title) {
		if (!canCreateConnectContour(mode)) return;
		if (selectedObject[currentIndex] == null) return;
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			// Mode 0 asks ContourUtil to connect the start of the contour; the last index asks for
			// its end.
			ContourUtil.createConnectContour((DMPolyline) selectedObject[currentIndex], mode == 0, kind, title, appMediator);
		}
	}

	/**
	 * Changes only the display lift of DM, SHP, DXF and JPGIS objects and records no undo entry; a
	 * missing selection or any other type gets a warning.
	 */
	void incrementUpShift(double upShift) {
		if (selectedObject[currentIndex] == null) {
			appMediator.showWarningDialog("",
						"垂直シフト表示は選択されているオブジェクトに適用されます");
			return;
		} else if (selectedObject[currentIndex] instanceof DMElem) {
			((DMElem) selectedObject[currentIndex]).incrementUpShift(upShift);
			appMediator.updateDraw();
		} else if (selectedObject[currentIndex] instanceof SHPElem) {
			((SHPElem) selectedObject[currentIndex]).incrementUpShift(upShift);
			appMediator.updateDraw();
		} else if (selectedObject[currentIndex] instanceof DXFEntity) {
			((DXFEntity) selectedObject[currentIndex]).incrementUpShift(upShift);
			appMediator.updateDraw();
		} else if (selectedObject[currentIndex] instanceof JPGISGeom) {
			((JPGISGeom) selectedObject[currentIndex]).incrementUpShift(upShift);
			appMediator.updateDraw();
		} else {
			appMediator.showWarningDialog("", "垂直シフト表示処理の対象外です");
			return;
		}
		updateInfo();
	}

	//選択オブジェクトの線分をオフセット
	void offsetMove(String title) {
		if (selectedObject[currentIndex] == null) {
			return;
		}
		// Only DM lines can be offset; other objects get a warning naming the command.
		if (!(selectedObject[currentIndex] instanceof DMPolyline)) {
			appMediator.showWarningDialog(title,
					title + "の対象外です");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログ表示
		if (offsetMoveDialog == null) {
			offsetMoveDialog = new OffsetMoveDialog(title);
			offsetMoveDialog.initialize(appMediator);
			offsetMoveDialog.pack();
			offsetMoveDialog.setLocationToCenter(landFrame);
		} else {
			offsetMoveDialog.initialize(appMediator);
		}
		offsetMoveDialog.setVisible(true);
		if (!offsetMoveDialog.isOK()) {
			return;
		}
		//ダイアログでOK
		boolean isLeft = offsetMoveDialog.isLeft();
		// The dialog gives the side and the distance of the offset.
		double offset = offsetMoveDialog.getOffset();
		GeoStateEdit geoStateEdit = null;
		//選択オブジェクト更新処理
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			DMPolyline polyline = (DMPolyline) selectedObject[currentIndex];
			int nPoint = polyline.getCount();
			// A one-vertex line has no direction to offset along.
			if (nPoint < 2){
				appMediator.showWarningDialog(title, "点が１点しかありません");
				return;
			}
			double[] xArr = polyline.getX();
			double[] yArr = polyline.getY();
			double[] zArr = polyline.getZ();
			// A null result means the offset line could not be computed, and nothing changes.
			Polyline3d polyline3dOffset = Polyline3d.createOffsetPolyline(nPoint, xArr, yArr, zArr, isLeft, offset);
			if (polyline3dOffset == null){
				appMediator.showWarningDialog(title, "点列の計算に失敗しました");
				return;
			}
			//ロンダリング
			polyline3dOffset.roundMapPlace();
			// The offset line is rounded and cleaned of duplicate vertices before it replaces the
			// geometry.
			polyline3dOffset.removeSamePoint();
			// The edit is created immediately before setPolyline, so its old state is the
			// unshifted line.
			geoStateEdit = new GeoStateEdit(polyline, title);
			polyline.setPolyline(polyline3dOffset);
		}
		//再描画
		appMediator.updateDraw();
		//編集情報追加
		if (geoStateEdit != null) {
			Vector3d vector = appMediator.getOffsetVector();
			geoStateEdit.end();
			if (vector != null){
				geoStateEdit.addBothState("TrunkSceneOffsetVector", vector);
			}
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		updateInfo();
	}

  /**
   * 選択オブジェクトの点を動かす
   */
  void movePoint(int index, Point3d newXYZ, int operation,
                 boolean isOnInfo, boolean isPoint,
                 MouseEvent e) {
    if (selectedObject[currentIndex] == null) {
      return;
    }

    // operation selects the undo title through InfoBehavior and, for contours, which moves are
    // refused.
    String operaName = InfoBehavior.getOperationName(operation);
    // DM要素は位置を丸める
    Point3d roundedXYZ;
    // DM elements are rounded to map precision in x, y and z before use; other formats take the
    // coordinates as given.
    if (selectedObject[currentIndex] instanceof DMElem) {
      roundedXYZ = new Point3d(Geom2d.roundMapPlace(newXYZ.x), Geom2d.roundMapPlace(newXYZ.y),
          Geom3d.roundMapPlace(newXYZ.z));
    } else {
      roundedXYZ = new Point3d(newXYZ.x, newXYZ.y, newXYZ.z);
    }

    LandReport landReport = appMediator.getLandReport();

    // 系統間共有の、Undo処理の準備
    Vector3d offsetVector = appMediator.getOffsetVector();
    // One edit, started from an offset-only state, collects the old states of every element
    // changed, including lines that insertPointToOther gives a new vertex.
    GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
    GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, operaName);

    // 報告文字列の生成
    String objectName = null;

    //
    // 系統別処理
    //
    DMPoint dmPoint;
    if (selectedObject[currentIndex] instanceof DMPolyline) {
      // DM線
      DMPolyline dmPolyline = (DMPolyline) selectedObject[currentIndex];
      // 等高線はZ方向の操作不可
      if (dmPolyline.isContour()) {
        // Operations 3, 6 and 9 are refused for contours with a warning; no data has changed at
        // that point and no undo entry is added.
        switch (operation) {
          case 3:
          case 6:
          case 9:
            String title = operaName;
            String message = "等高線のＺ方向の操作はできません";
            appMediator.showWarningDialog(title, message);
            return;
        }
      }
      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmPolyline);

      // Undo処理準備
      dmPolyline.storeState(geoStateEdit.getPreState());

      // A moved contour vertex keeps the contour's first height, so the contour stays at one
      // elevation.
      if (dmPolyline.isContour()) {
        roundedXYZ.z = dmPolyline.getFirstZ();
      }
      // After the move the line is rounded, duplicate vertices are removed, and the data set's
      // extent is widened to include the new position.
      dmPolyline.setXYZ(index, roundedXYZ);
      dmPolyline.roundMapPlace(false); // 地図制作場に合わせながら四捨五入
      // 同一点除去
      dmPolyline.removeSamePoint();
      dmPolyline.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);

    } else if (selectedObject[currentIndex] instanceof DMPoint) {
      // DM点
      dmPoint = (DMPoint) selectedObject[currentIndex];

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmPoint);

      // Undo処理準備
      dmPoint.storeState(geoStateEdit.getPreState());

      // The point moves in all three coordinates, and its data set's extent is widened to include
      // it.
      dmPoint.setXYZ(roundedXYZ.x, roundedXYZ.y, roundedXYZ.z, true);
      dmPoint.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);
    } else if (selectedObject[currentIndex] instanceof DMDirection) {
      DMDirection dmDirection = (DMDirection) selectedObject[currentIndex];

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmDirection);

      dmDirection.storeState(geoStateEdit.getPreState()); // Undo準備
      dmDirection.setXYZ(roundedXYZ.x, roundedXYZ.y, roundedXYZ.z, true);
      dmDirection.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);
    } else if (selectedObject[currentIndex] instanceof DMArc) {
      DMArc dmArc = (DMArc) selectedObject[currentIndex];

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmArc);

      dmArc.storeState(geoStateEdit.getPreState()); // Undo準備
      dmArc.setXYZ(roundedXYZ.x, roundedXYZ.y, roundedXYZ.z, true);
      dmArc.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);
    } else if (selectedObject[currentIndex] instanceof DMAnnotation) {
      DMAnnotation dmAnnotation = (DMAnnotation) selectedObject[currentIndex];

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmAnnotation);

      dmAnnotation.storeState(geoStateEdit.getPreState()); // Undo準備
      // Annotations move in x and y only, through changeCoord with the offset vector.
      dmAnnotation.changeCoord(roundedXYZ.x, roundedXYZ.y, true, offsetVector); // 座標を変える
      dmAnnotation.getDmData().expandDataRect3d(roundedXYZ.x, roundedXYZ.y);
    } else if (selectedObject[currentIndex] instanceof NIFPolyline) {
      // NIF線
      NIFPolyline nifPolyline = (NIFPolyline) selectedObject[currentIndex];
      if (nifPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      // NIF lines are not rounded, but duplicate vertices are removed after the move.
      nifPolyline.storeState(geoStateEdit.getPreState());
      // 頂点座標の変更
      nifPolyline.setXYZ(index, roundedXYZ);
      // 同一点除去
      nifPolyline.removeSamePoint();
    } else if (selectedObject[currentIndex] instanceof SHPPolyline) {
      // SHP線
      SHPPolyline shpPolyline = (SHPPolyline) selectedObject[currentIndex];
      if (shpPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      // SHP and DXF lines are moved by their own edit helpers, which receive the shared edit and
      // the mouse event.
      SHPEditOperation.movePoint(shpPolyline, index, roundedXYZ, e, geoStateEdit, appMediator);
    } else if (selectedObject[currentIndex] instanceof SHPPoint) {
      // SHP点
      SHPPoint shpPoint = (SHPPoint) selectedObject[currentIndex];
      if (shpPoint.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      // SHP points are stored in the edit and moved in all three coordinates; they are not
      // rounded.
      shpPoint.storeState(geoStateEdit.getPreState()); // Undo準備
      shpPoint.setXYZ(roundedXYZ.x, roundedXYZ.y, roundedXYZ.z, true);
    } else if (selectedObject[currentIndex] instanceof DXFPolyline) {
      // DXF線
      DXFPolyline dxfPolyline = (DXFPolyline) selectedObject[currentIndex];
      DXFEditOperation.movePoint(dxfPolyline, index, roundedXYZ, e, geoStateEdit, appMediator);
    } else {
      // 移動の対象外
      Chk.wrt("SelectMnager::movePoint not yet " + selectedObject[currentIndex]);
      // Any other type gets a report line and returns before any undo entry or redraw.
      landReport.report(Reportable.REPORT, "移動の対象外です");
      return;
    }

    // 同じ座標の頂点を他のDM線へ挿入
    insertPointToOther(operation, roundedXYZ, geoStateEdit);

    //
    // 系統共通の変更＝Undo処理登録、更新処理
    //
    appMediator.updateDraw();

    // The edit is closed after updateDraw and after insertPointToOther, so it covers the moved
    // element and every line that gained a vertex.
    geoStateEdit.end();
    if (offsetVector != null) {
      geoStateEdit.addBothState("TrunkSceneOffsetVector", offsetVector);
    }
    appMediator.addUndoableEdit(geoStateEdit, false);
    // updateInfo re-selects the moved object, so the tables show its new position.
    updateInfo();

    //
    // 状態表示
    //
    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    String message;
    // The message names a target line only when isOnInfo is set, an object name was found (DM
    // elements only) and newXYZ is itself a DMInfo; SHP, NIF and DXF moves get the generic
    // wording.
    if (objectName != null && isOnInfo && newXYZ instanceof DMInfo targetLine) {
      String targetLineName = DMInfo.getCodeName(targetLine);
      String objectPoint = isPoint ? "の点上に" : "の線上に";

      message = operaName + targetLineName + objectPoint + objectName + "の点を移動しました";
    } else if (objectName != null) {
      message = operaName + objectName + "の点を移動しました";
    } else {
      message = operaName + "点を移動しました";
    }

    landReport.report(Reportable.REPORT, message);
    // ステータスバーに表示
    landStatusBar.message(message);
    appMediator.showReportLastRow();
  }

  /**
   * 選択オブジェクトに点を挿入する
   */
  void insertPoint(int index, Point3d vertex, Point3d newXYZ, int operation,
                   boolean isOnInfo, boolean isNearVertex, MouseEvent e) {
    if (selectedObject[currentIndex] == null) {
      return;
    }

    // 挿入か、端点の外側への追加か
    boolean isInsert = true;
    // Operations 7 to 10 add a point beyond an end vertex instead of between vertices; here the
    // flag only changes the wording of the report.
    switch (operation) {
      case 7:
      case 8:
      case 9:
      case 10:
        isInsert = false;
        break;
      default:
        break;
    }

    // Rounding, the shared edit and the per-format branches below follow movePoint.
    String operaName = InfoBehavior.getOperationName(operation);
    // DM要素は位置を丸める
    Point3d roundedXYZ;
    if (selectedObject[currentIndex] instanceof DMElem) {
      roundedXYZ = new Point3d(Geom2d.roundMapPlace(newXYZ.x), Geom2d.roundMapPlace(newXYZ.y),
          Geom3d.roundMapPlace(newXYZ.z));
    } else {
      roundedXYZ = new Point3d(newXYZ.x, newXYZ.y, newXYZ.z);
    }

    LandReport landReport = appMediator.getLandReport();

    // 系統間共有の、挿入Undo処理の準備
    Vector3d offsetVector = appMediator.getOffsetVector();
    GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
    // One edit for the whole insertion, including any vertices copied into other lines.
    GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, operaName);

    // 報告文字列の生成
    String objectName = null;

    DMPolyline dmPolyline;

    //
    // 系統別処理
    //
    if (selectedObject[currentIndex] instanceof DMPolyline) {
      dmPolyline = (DMPolyline) selectedObject[currentIndex];
      // 等高線はZ方向の操作不可
      if (dmPolyline.isContour()) {
        switch (operation) {
          case 3:
          case 6:
          case 9:
            String title = operaName;
            String message = "等高線のＺ方向の操作はできません";
            appMediator.showWarningDialog(title, message);
            return;
        }
      }

      // 報告文字列の生成
      objectName = DMInfo.getCodeName(dmPolyline);

      // Undo処理準備
      dmPolyline.storeState(geoStateEdit.getPreState());

      // 頂点挿入
      if (dmPolyline.isContour()) {
        // A point inserted into a contour takes the contour's first height.
        roundedXYZ.z = dmPolyline.getFirstZ();
      }
      // The new point goes in at index; the line is then rounded and duplicate vertices removed.
      dmPolyline.addPoint(index, roundedXYZ);
      dmPolyline.roundMapPlace(false); // 地図制作場に合わせながら四捨五入
      // 同一点除去
      dmPolyline.removeSamePoint();

    } else if (selectedObject[currentIndex] instanceof NIFPolyline) {
      NIFPolyline nifPolyline = (NIFPolyline) selectedObject[currentIndex];
      if (nifPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      // NIF lines are stored, given the point and cleaned of duplicate vertices, without rounding.
      nifPolyline.storeState(geoStateEdit.getPreState());
      // 頂点挿入
      nifPolyline.addPoint(index, roundedXYZ);
      // 同一点除去
      nifPolyline.removeSamePoint();
    } else if (selectedObject[currentIndex] instanceof SHPPolyline) {
      SHPPolyline shpPolyline = (SHPPolyline) selectedObject[currentIndex];
      if (shpPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }
      // SHP and DXF insertions also receive the neighbouring vertex position and the mouse event.
      SHPEditOperation.insertPoint(shpPolyline, index, vertex, roundedXYZ, e, geoStateEdit, appMediator);
    } else if (selectedObject[currentIndex] instanceof DXFPolyline) {
      // DXF線
      DXFPolyline dxfPolyline = (DXFPolyline) selectedObject[currentIndex];
      DXFEditOperation.insertPoint(dxfPolyline, index, vertex, roundedXYZ, e, geoStateEdit, appMediator);
    } else {
      // 挿入の対象外
      Chk.wrt("SelectMnager::insertPoint not yet " + selectedObject[currentIndex]);
      // Any other type gets a report line and returns before any undo entry or redraw.
      landReport.report(Reportable.REPORT, "挿入の対象外です");
      return;
    }

    // 同じ座標の頂点を他のDM線へ挿入
    insertPointToOther(operation, roundedXYZ, geoStateEdit);

    //
    // 系統共通の変更＝Undo処理登録、更新処理
    //
    appMediator.updateDraw();

    // Closed after insertPointToOther, so lines that gained a matching vertex share this undo
    // entry.
    geoStateEdit.end();
    if (offsetVector != null) {
      geoStateEdit.addBothState("TrunkSceneOffsetVector", offsetVector);
    }
    appMediator.addUndoableEdit(geoStateEdit, false);
    updateInfo();

    //
    // 状態表示
    //
    String message;

    LandStatusBar landStatusBar = appMediator.getLandStatusBar();
    // Same message rules as movePoint, with separate wording for insertion and for adding beyond
    // an end.
    if (objectName != null && isOnInfo && newXYZ instanceof DMInfo targetLine) {
      String targetLineName = DMInfo.getCodeName(targetLine);

      String objectPoint = isNearVertex ? "の点上の座標で" : "の線上の座標で";
      if (isInsert) {
        message = operaName + targetLineName + objectPoint + objectName + "に点を挿入しました";
      } else {
        message = operaName + targetLineName + objectPoint + objectName + "の端点の外側に点を追加しました";
      }
    } else if (objectName != null) {
      if (isInsert) {
        message = operaName + objectName + "に点を挿入しました";
      } else {
        message = operaName + objectName + "の端点の外側に点を追加しました";
      }
    } else if (isInsert) {
      message = operaName + "点を挿入しました";
    } else {
      message = operaName + "端点の外側に点を追加しました";
    }

    landReport.report(Reportable.REPORT, message);
    // ステータスバーに表示
    landStatusBar.message(message);
  }

  /**
   * 他のDM線上に、同じ座標の頂点を挿入する
   * 操作種別により、2Dまたは3Dで判定する
   */
  private void insertPointToOther(int operation, Point3d newPoint,
                                  GeoStateEdit geoStateEdit) {
    // 2Dか3Dかを決める
    boolean is2D = true;
    // Operations 2, 5 and 8 match other lines in x and y only; every other operation also compares
    // z.
    switch (operation) {
      case 2:
      case 5:
      case 8:
        is2D = true;
        break;
      default:
        is2D = false;
        break;
    }

    // 同じ位置に他区分線頂点を挿入
    ArrayList dmMediatorList = appMediator.getDmMediatorList();
    // Scans every live line of every DM data set; the line just edited is not excluded.
    int dmMediatorListNum = dmMediatorList.size();
    for (int i = 0; i < dmMediatorListNum; i++) {
      DMMediator dmMediator = (DMMediator) dmMediatorList.get(i);
      ArrayList dmPolylineList = dmMediator.getDmData().getPolylineList();
      int dmPolylineListNum = dmPolylineList.size();
      // The list is turned into an array before the loop.
      Object[] dmPolyline_ary = dmPolylineList.toArray();
      for (int j = 0; j < dmPolylineListNum; j++) {
        DMPolyline polyline = (DMPolyline) dmPolyline_ary[j];
        if (polyline.isDeleted())
          continue;

        // Each matching call is made twice: first with the last argument false, to test whether
        // the point can be inserted, then, after the line's state is stored in the edit, with true
        // to insert it. Testing first keeps untouched lines out of the undo entry.
        if (is2D) {
          // 挿入可能か判定してから挿入する
          if (polyline.insertOn2D(newPoint.x, newPoint.y, true, false) == true) {
            polyline.storeState(geoStateEdit.getPreState());// Undo準備
            polyline.insertOn2D(newPoint.x, newPoint.y, true, true);
            polyline.roundMapPlace(false); // 地図制作場に合わせながら四捨五入
          }
        } else {
          // 挿入可能か判定してから挿入する
          if (polyline.insertOn3D(newPoint.x, newPoint.y, newPoint.z, true, false) == true) {
            // Same test, store and insert sequence for the 3D comparison.
            polyline.storeState(geoStateEdit.getPreState());// Undo準備
            polyline.insertOn3D(newPoint.x, newPoint.y, newPoint.z, true, true);
            polyline.roundMapPlace(false); // 地図制作場に合わせながら四捨五入
          }
        }
      }
    }
  }

  /**
   * キーイベントを処理する
   * KeyEventableインターフェースによる
   *
   * @param e KeyEvent
   */
  @Override
  public void processKeyEvent(KeyEvent e) {
    int eventID = e.getID();
    // Only key presses are handled. Escape clears the whole selection and Delete removes elements
    // or vertices; the option-specific handlers below then run for every pressed key, including
    // those two.
    if (eventID == KeyEvent.KEY_PRESSED) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_ESCAPE:
          clearSelectAll(false);
          break;
        case KeyEvent.VK_DELETE:
          keyProcessDelete(e);
          break;
        default:
          break;
      }

      // オプションのキー種別ごとの処理
      switch (AppOpt.getOptKeyType()) {
        // Option key types 8 and 59 pass the event on to their own handlers.
        case 8:
          SelectManagerSub0.processKeyEvent_DEM_Y(e, appMediator);
          break;
        case 59:
          HWKeyEvent.processKeyEvent(e);
          break;
        default:
          break;
      }
    }
  }

  /**
   * Deleteキーによる要素・頂点の削除
   * DM線は、Shift+Deleteで線を削除し、Deleteのみで選択頂点を削除する
   *
   * @param e KeyEvent
   */
  private void keyProcessDelete(KeyEvent e) {
    if (selectedObject[currentIndex] == null) {
      return;
    }
    String message = null;

    // Shift+Delete on a DM line deletes through deleteElement, which removes every selected
    // object, not only the current one.
    if (selectedObject[currentIndex] instanceof DMPolyline) {
      // Shift+Deleteで、線（DMPolyline）を削除
      // Deleteのみで、頂点を削除
      if (e.isShiftDown()) {
        // 削除前に線名を取得し、後で使う
        DMPolyline dmPolyline = (DMPolyline) selectedObject[currentIndex];
        // Taken before the deletion, for the message shown afterwards.
        String dmPolylineName = DMInfo.getMessage(dmPolyline, true);
        if (deleteElement("Deleteキーによる面・線要素の削除")) {
          message = "Deleteキーによる面・線要素の削除：" + dmPolylineName;
        }
      } else {
        // 選択された頂点の存在チェック
        int index = -1;
        // Plain Delete removes the vertex of the row selected in the coordinate table; without a
        // table or a selected row nothing happens.
        if (coordTable != null) {
          index = coordTable.getSelectedRow();
        }
        if (index < 0)
          return;
        // 削除前に線名を取得し、後で使う
        DMPolyline dmPolyline = (DMPolyline) selectedObject[currentIndex];
        String dmPolylineName = DMInfo.getMessage(dmPolyline, true);
        if (removePoint(index, "Deleteキーによる面・線要素の点削除")) {
          message = "Deleteキーによる面・線要素の点削除：" + dmPolylineName;
        }
      }
    } else if (selectedObject[currentIndex] instanceof DMPoint) {
      // 点要素の場合
      // 削除前に点名を得る
      DMPoint dmPoint = (DMPoint)selectedObject[currentIndex];
      // Delete on a DM point also goes through deleteElement, so every selected object is removed.
      String dmPointName = DMInfo.getMessage(dmPoint, true);
      if (deleteElement("DeleteTEキーによる点要素削除")) {
        message = "DeleteTEキーによる点要素削除：" + dmPointName;
      }
    } else if (selectedObject[currentIndex] instanceof NIFPolyline) {
      // NIF線の場合
      // 選択された頂点の存在チェック
      int index = -1;
      if (coordTable != null) {
        index = coordTable.getSelectedRow();
      }
      if (index < 0)
        return;
      // The editable check runs before removePoint, which would also refuse a non-editable line.
      NIFPolyline nifPolyline = (NIFPolyline) selectedObject[currentIndex];
      if (nifPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }

      // 削除前に線名を取得し、後で使う
      String nifPolylineName = NIFInfo.getMessage(nifPolyline);
      if (removePoint(index, "Deleteキーによる面・線要素の点削除")) {
        message = "Deleteキーによる面・線要素の点削除：" + nifPolylineName;
      }
    } else if (selectedObject[currentIndex] instanceof SHPPolyline) {
      // SHP線の場合
      // 選択された頂点の存在チェック
      int index = -1;
      if (coordTable != null) {
        index = coordTable.getSelectedRow();
      }
      if (index < 0)
        return;
      SHPPolyline shpPolyline = (SHPPolyline) selectedObject[currentIndex];
      if (shpPolyline.isEditable() == false) {
        appMediator.showWarningDialog("編集対象外です");
        return;
      }

      // 削除前に線名を取得し、後で使う
      String shpPolylineName = SHPInfo.getMessage(shpPolyline);
      if (removePoint(index, "Deleteキーによる面・線要素の点削除")) {
        message = "Deleteキーによる面・線要素の点削除：" + shpPolylineName;
      }
    }

    // Status bar and report are updated only when the deletion actually happened.
    if (message != null) {
      // ステータスバーに表示
      LandStatusBar landStatusBar = appMediator.getLandStatusBar();
      LandReport landReport = appMediator.getLandReport();
      landStatusBar.message(message);
      landReport.report(Reportable.REPORT, message);
      appMediator.showReportLastRow();
    }
  }

  /**
   * （選択された）オブジェクトにより、パネルを更新する
   */
  void updatePanel(Object obj, int index) {

    // 注記リスト
    AnnotationList annotationList = appMediator.getAnnotationList();
    // Each optional panel receives the object or null; passing null makes them show nothing
    // selected.
    if (annotationList != null) {
      annotationList.setSelectedObject(obj);
    }

    // DM要素パネル
    DMElemPanel dmElemPanel = appMediator.getDmElemPanel();
    if (dmElemPanel != null) {
      dmElemPanel.setSelectedObject(obj);
    }

    // LF2属性
    LF2AtrPanel lf2AtrPanel = appMediator.getLf2AtrPanel();
    if(lf2AtrPanel != null){
      // The LF2 attribute and segment-kind panels handle only fields, and the LF2 map panel only
      // map records; for other types they get null.
      if (obj != null && obj instanceof LF2Field) {
        lf2AtrPanel.setSelectedField((LF2Field) obj);
      } else {
        lf2AtrPanel.setSelectedField(null);
      }
    }

    // LF2点
    LF2PntPanel lf2PntPanel = appMediator.getLf2PntPanel();
    if (lf2PntPanel != null) {
      // The LF2 point and segment-kind panels also get the vertex index; the map panel always gets
      // -1.
      lf2PntPanel.setSelectedObject(obj, index);
    }
    // LF2 TCP
    LF2TcpPanel lf2TcpPanel = appMediator.getLf2TcpPanel();
    if (lf2TcpPanel != null) {
      lf2TcpPanel.setSelectedObject(obj);
    }
    // LF2線分種別
    LF2SegmentKindPanel lf2SegmentKindPanel = appMediator.getLf2SegmentKindPanel();
    if (lf2SegmentKindPanel != null) {
      if (obj != null && obj instanceof LF2Field) {
        lf2SegmentKindPanel.setSelectedField((LF2Field) obj, index);
      } else {
        lf2SegmentKindPanel.setSelectedField(null, -1);
      }
    }
    // LF2地図
    LF2MapPanel lf2MapPanel = appMediator.getLf2MapPanel();
    if (lf2MapPanel != null) {
      if (obj != null && obj instanceof LF2MapRec) {
        lf2MapPanel.setSelectedMapRec((LF2MapRec) obj, -1);
      } else {
        lf2MapPanel.setSelectedMapRec(null, -1);
      }
    }
  }


	//////////////////////////////////////////////////////////////////////////////
	//	現在の選択対象をラインの指定添字で分割処理
	//
	//	引数	int index		: 頂点添字
	//			String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	void dividePolyline(int index, String title){
		
		if (selectedObject[currentIndex] == null) return;

		// Index 0 is refused for any type; the end-index check exists only for DM lines, and SHP
		// lines are left to SHPEditOperation.
		if (index == 0){
			appMediator.showWarningDialog(title, "始点では分割できません");
			return;
		}

		//	対象がＤＭライン
		if (selectedObject[currentIndex] instanceof DMPolyline){
			
			DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
			int cnt = targetObj.getCount();
			// Splitting at the last vertex would leave a one-vertex piece.
			if (index == cnt - 1){
				appMediator.showWarningDialog(title, "終点では分割できません");
				return;
			}
			
			//	編集後回復用情報の登録
			Vector3d	offsetVec = appMediator.getOffsetVector();
			// The edit starts from an offset-only state; the two pieces add their states to it
			// below.
			GeoStateInfo	geoState = new GeoStateInfo(offsetVec);
			GeoStateEdit	geoEdit = new GeoStateEdit(geoState, title);

			//	クローン作成、座標移動
			DMPolyline clonePolyline = (DMPolyline)targetObj.clone();
			// The clone keeps all attributes and receives vertices index to last; the original
			// keeps 0 to index, so both pieces share the split vertex. Example: five vertices
			// split at 2 give a clone of vertices 2, 3, 4 and an original of 0, 1, 2.
			double[] newX = clonePolyline.getX();
			double[] newY = clonePolyline.getY();
			double[] newZ = clonePolyline.getZ();
			int sta = index;
			int end = cnt;
			int wcnt = 0;
			// Vertices from index onward are shifted to the front of the clone's arrays; the
			// leftover entries at the end are dropped by building the new Polyline3d with end -
			// sta vertices.
			for ( int s = sta; s < end; ++s ){
				newX[wcnt] = newX[s];	newY[wcnt] = newY[s];	newZ[wcnt] = newZ[s];
				++wcnt;
			}

			//	追加
			DMData dmData = targetObj.getDmData();
			clonePolyline.setPolyline(new Polyline3d(end-sta, newX, newY, newZ));
			// addElement receives the original as second argument; a failure is only logged.
			if (!dmData.addElement(clonePolyline, targetObj))	ErrorLog.println("SelectManager::" +
									"dividePolyline fail addElement");

			//	３Ｄ描画の処理
			DMScene dmScene = targetObj.getDmScene();
			clonePolyline.getSceneType();
			// Clipping follows the original's hidden kind: any nonzero kind clips.
			boolean isClipping = targetObj.getHiddenKind() != 0;
			DMColorTable dmColorTable = dmData.getDmColorTable();
			// When a 3D scene exists, the new piece gets its own line node, dimension 3 or 2 and
			// no lift, and is linked to that scene.
			if (dmScene != null){
				clonePolyline.setLinesProxy(dmScene.addPolyline(clonePolyline.getCount(),
									clonePolyline.getX(), clonePolyline.getY(), clonePolyline.getZ(),
									0.0, clonePolyline.getClassCode(),
									clonePolyline.is3D() ? 3 : 2,
									isClipping, dmColorTable, offsetVec));
				clonePolyline.setDmScene(dmScene);
			}
			//	取消し状態に変更
			targetObj.storeState(geoEdit.getPreState());
			// Undo states: the original's before trimming, and the clone's stored while flagged
			// deleted so that undo hides it again; the flag is then cleared so the clone is live.
			clonePolyline.setDeleted(true);
			clonePolyline.storeState(geoEdit.getPreState());
			clonePolyline.setDeleted(false);

			//	既存ラインの修正
			sta = 0;
			end = index+1;
			double[] nextX = targetObj.getX();
			double[] nextY = targetObj.getY();
			double[] nextZ = targetObj.getZ();
			// The original is trimmed last, after its old state was stored, to its first index + 1
			// vertices.
			targetObj.setPolyline(new Polyline3d(end-sta, nextX, nextY, nextZ));
			
			appMediator.updateDraw();
			// Closed after the redraw; one undo entry restores the whole line and hides the clone.
			geoEdit.end();
			appMediator.addUndoableEdit(geoEdit, false);

		}
		//	対象がＳＨＰライン
		else if (selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline targetObj = (SHPPolyline)selectedObject[currentIndex];
			SHPEditOperation.dividePolyline(targetObj, index, null, title, appMediator);
		}

		updateInfo();
	}

	//	指定添字が選択線要素の端点かどうかを判定
	boolean canConnectTouchPolyline(int index){

		if (selectedObject[currentIndex] == null) return false;

		//	対象がＤＭライン
		if (selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
			// Only the first or last vertex of a DM or SHP line qualifies.
			if (index == 0 || index == targetObj.getCount() - 1)
				return true;
		}
		//	対象がＳＨＰライン
		else if (selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline targetObj = (SHPPolyline)selectedObject[currentIndex];
			if (index == 0 || index == targetObj.getCount() - 1)
				return true;
		}
		return false;
	}

	//	選択線要素の指定端点に接する線要素を接続
	void connectTouchPolyline(int index, String call_func){
		if (!canConnectTouchPolyline(index))	return;

		boolean isFront = (index == 0);
		//	対象がＤＭライン
		if (selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
			// For DM lines a failed search for a line with the same attributes touching that end
			// is reported in a warning.
			if ( !DMMiscCheckAction.connectTouchPolyline(targetObj, isFront, call_func,
								appMediator) )
				appMediator.showWarningDialog(call_func,
								"端点を同じくする同じ属性の要素が見つかりませんでした");
		}
		//	対象がＳＨＰライン
		else if (selectedObject[currentIndex] instanceof SHPPolyline){
			SHPPolyline targetObj = (SHPPolyline)selectedObject[currentIndex];

			//	オプションキー種別による
			switch (AppOpt.getOptKeyType()){

			// SHP lines are joined only for option key types 53, 54, 59 and 62; for other types
			// nothing happens and nothing is reported.
			case 53:		case 54:
			case 59:
			case 62:
				CommonEditOperation.connectTouchPolyline(targetObj, isFront, call_func, appMediator);
				break;
			default:
				break;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//	選択点の位置に点要素を生成
	//
	//	引数	int classCode	: 未使用（9999固定で作成）
	//			String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	void createPointElement(int classCode, String title){
		if (selectedObject[currentIndex] == null) return;
		// Needs a picked vertex (selectedIndex not -1); the point is created at indexPoint in the
		// same DM data set as the selected element.
		if (selectedIndex == -1) return;

		//	対象がＤＭ要素
		if (selectedObject[currentIndex] instanceof DMElem){
			DMElem targetObj = (DMElem)selectedObject[currentIndex];
			classCode = 9999;

			//	作成(追加)
			DMMiscCheckAction.createPointElement(classCode, indexPoint.x, indexPoint.y, indexPoint.z,
							targetObj.getDmData(), title, appMediator);

		}
	}

	//	選択線要素の指定端点から図郭までの延長が可能かどうかを判定
	boolean canExpandToSheetRect(int index){

		if (selectedObject[currentIndex] == null) return false;
		//	選択対象がラインではない場合
		if (!(selectedObject[currentIndex] instanceof DMPolyline))	return false;
		DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
		//	ラインの頂点数が２未満の場合
		int cnt = targetObj.getCount();
		// A line needs at least two vertices, and index must be its first or last vertex.
		if (cnt < 2)	return false;
		//	選択対象の指定添字が端点ではない場合
		if (index != 0 && index != cnt - 1)	return false;

		return true;
	}

	//	選択線要素の指定端点から図郭まで延長した点を追加処理
	void expandToSheetRect(int index, String call_func){

		if (!canExpandToSheetRect(index))	return;

		//	延長点自動追加
		if (selectedObject[currentIndex] instanceof DMPolyline){
			DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];
			// Index 0 extends from the start, the last index from the end; a failure is reported
			// in a warning.
			if ( !DMMiscCheckAction.expandToSheetRect(targetObj, (index == 0), call_func, appMediator) )
				appMediator.showWarningDialog(call_func, "図郭まで延長した点を追加できませんでした");
		}
	}

	//////////////////////////////////////////////////////////////////////////////
	//	選択中の要素が複写可能かどうかを判定
	//
	//	引数	なし
	//	戻り値	複写可能ならtrue
	//////////////////////////////////////////////////////////////////////////////
	boolean canCopyElement(){
		if (selectedObject[currentIndex] == null) return false;

		if (selectedObject[currentIndex] instanceof DMPolyline){	//	ライン系要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMPoint){	//	点要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMDirection){	//	方位要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMAnnotation){	//	注釈要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof DMArc){	//	弧要素
			return true;
		}
		if (selectedObject[currentIndex] instanceof SHPPolyline){	//	ポリライン
			return true;
		}
		if (selectedObject[currentIndex] instanceof SHPPoint){	//	点
			return true;
		}
		return false;
	}


	//////////////////////////////////////////////////////////////////////////////
	//	選択中の要素を複写処理
	//
	//	引数	String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	void copyElement(String title){
		if (selectedObject[currentIndex] == null) return;

		if (selectedObject[currentIndex] instanceof DMPolyline){	//	ライン系要素

			DMPolyline targetPolyline = (DMPolyline)selectedObject[currentIndex];
			DMPolyline	copyPolyline;

			// A DM line is cloned with all attributes and added next to the original; a failed add
			// is only logged.
			copyPolyline = (DMPolyline)targetPolyline.clone();
			DMData dmData = targetPolyline.getDmData();
			if (!dmData.addElement(copyPolyline, targetPolyline))
					ErrorLog.println("SelectManager::copyElement fail addElement");

			//	３Ｄ描画の処理
			Vector3d	offsetVec = appMediator.getOffsetVector();
			DMScene dmScene = targetPolyline.getDmScene();
			copyPolyline.getSceneType();
			// The copy gets its own scene node, clipped when the original has a nonzero hidden
			// kind.
			boolean isClipping = targetPolyline.getHiddenKind() != 0;
			DMColorTable dmColorTable = dmData.getDmColorTable();
			if (dmScene != null){
				copyPolyline.setLinesProxy(dmScene.addPolyline(copyPolyline.getCount(),
									copyPolyline.getX(), copyPolyline.getY(), copyPolyline.getZ(),
									0.0, copyPolyline.getClassCode(),
									copyPolyline.is3D() ? 3 : 2,
									isClipping, dmColorTable, offsetVec));
				copyPolyline.setDmScene(dmScene);
			}
			
			//	取消し状態に変更
			GeoStateInfo	geoState = new GeoStateInfo(offsetVec);
			GeoStateEdit	geoEdit = new GeoStateEdit(geoState, title);
			// The copy's state is stored while flagged deleted, so undo hides the copy and redo
			// shows it again.
			copyPolyline.setDeleted(true);
			copyPolyline.storeState(geoEdit.getPreState());
			copyPolyline.setDeleted(false);

			appMediator.messageToStatusbar(DMInfo.getCodeName(copyPolyline) +
									"を複製しました。 頂点数=" + copyPolyline.getCount());
			appMediator.updateDraw();
			geoEdit.end();
			appMediator.addUndoableEdit(geoEdit, false);
		}
		else if (selectedObject[currentIndex] instanceof DMPoint){	//	点要素
			DMPoint targetObj = (DMPoint)selectedObject[currentIndex];
			// Other DM types and the SHP types are copied by helper actions that take the title
			// and mediator, presumably each recording its own undo entry; only the DM types get a
			// status message here.
			DMMiscCheckAction.createPointElement(targetObj.getClassCode(),
								targetObj.getCoordX(), targetObj.getCoordY(), targetObj.getCoordZ(),
								targetObj.getDmData(), title, appMediator);
			appMediator.messageToStatusbar(DMInfo.getCodeName(targetObj) + "を複製しました");
		}
		else if (selectedObject[currentIndex] instanceof DMDirection){	//	方位要素
			DMDirection targetObj = (DMDirection)selectedObject[currentIndex];
			DMMiscCheckAction.copyDirectionElement(targetObj, title, appMediator);
			appMediator.messageToStatusbar(DMInfo.getCodeName(targetObj) + "を複製しました");
		}
		else if (selectedObject[currentIndex] instanceof DMAnnotation){	//	注釈要素
			DMAnnotation targetObj = (DMAnnotation)selectedObject[currentIndex];
			DMMiscCheckAction.copyAnnotationElement(targetObj, title, appMediator);
			appMediator.messageToStatusbar(DMInfo.getCodeName(targetObj) + "を複製しました");
		}
		else if (selectedObject[currentIndex] instanceof DMArc){	//	弧要素
			DMArc targetObj = (DMArc)selectedObject[currentIndex];
			DMMiscCheckAction.copyArcElement(targetObj, title, appMediator);
			appMediator.messageToStatusbar(DMInfo.getCodeName(targetObj) + "を複製しました");
		}
		else if (selectedObject[currentIndex] instanceof SHPPolyline){	//	ポリライン
			SHPPolyline targetObj = (SHPPolyline)selectedObject[currentIndex];
			SHPEditOperation.copyPolyline(targetObj, title, appMediator);
		}
		else if (selectedObject[currentIndex] instanceof SHPPoint){	//	点
			SHPPoint targetObj = (SHPPoint)selectedObject[currentIndex];
			SHPEditOperation.copyPoint(targetObj, title, appMediator);
		}
		else
			appMediator.showWarningDialog(title, title + " : " + "未サポートのオブジェクトです");
	}

	//////////////////////////////////////////////////////////////////////////////
	//	選択中のＤＭラインの頂点位置に連結してＤＭ線要素を作成
	//
	//	引数	int index			: 頂点添字
	//			String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	boolean canCreatePolylineElement(){
		if (selectedObject[currentIndex] == null) return false;
		if (!(selectedObject[currentIndex] instanceof DMPolyline))	return false;
		return true;
	}

	void createPolylineElement(int index, String title){
		if (selectedObject[currentIndex] == null) return;
		if (!(selectedObject[currentIndex] instanceof DMPolyline))	return;

		//	生成線追加
		DMPolyline targetPolyline = (DMPolyline)selectedObject[currentIndex];
		int cnt = targetPolyline.getCount();
		// index must be a valid vertex; other values are logged and ignored.
		if(index < 0 || cnt <= index){	// error
			ErrorLog.println("SelectManager::createPolylineElement index=" + index);
			return;
		}

		double[] line3dX = targetPolyline.getX();
		double[] line3dY = targetPolyline.getY();
		double[] line3dZ = targetPolyline.getZ();
		// The new line has two identical vertices at the chosen vertex, so it starts with zero
		// length; it inherits the source's attributes through the clone below.
		Polyline3d	newPolyline = new Polyline3d(2);
		newPolyline.add(line3dX[index], line3dY[index], line3dZ[index]);
		newPolyline.add(line3dX[index], line3dY[index], line3dZ[index]);
		Point3d p3d = new Point3d(line3dX[index], line3dY[index], line3dZ[index]);

		//	データの追加
		DMPolyline	polyline = (DMPolyline)targetPolyline.clone();
		// The clone replaces its geometry with the two-point seed before it is added to the data.
		polyline.setPolyline(newPolyline);
		DMData dmData = targetPolyline.getDmData();
		if (!dmData.addElement(polyline, targetPolyline))
					ErrorLog.println("SelectManager::createPolylineElement fail addElement");
		//	３Ｄ描画の処理
		Vector3d	offsetVec = appMediator.getOffsetVector();
		DMScene dmScene = targetPolyline.getDmScene();
		polyline.getSceneType();
		boolean isClipping = targetPolyline.getHiddenKind() != 0;
		DMColorTable dmColorTable = dmData.getDmColorTable();
		if (dmScene != null){
			polyline.setLinesProxy(dmScene.addPolyline(polyline.getCount(),
								polyline.getX(), polyline.getY(), polyline.getZ(),
								0.0, polyline.getClassCode(),
								polyline.is3D() ? 3 : 2,
								isClipping, dmColorTable, offsetVec));
			polyline.setDmScene(dmScene);
		}

		//	取消し状態に変更
		GeoStateInfo	geoState = new GeoStateInfo(offsetVec);
		GeoStateEdit	geoEdit = new GeoStateEdit(geoState, title);
		// Stored while flagged deleted, so undo removes the new line.
		polyline.setDeleted(true);
		polyline.storeState(geoEdit.getPreState());
		polyline.setDeleted(false);

		appMediator.messageToStatusbar(DMInfo.getCodeName(polyline) + "を作成しました。 頂点数=" + polyline.getCount());
		appMediator.updateDraw();
		geoEdit.end();
		appMediator.addUndoableEdit(geoEdit, false);

		// The new line becomes the only selection, picked at the seed point.
		setSelectedObject(polyline, p3d, false, false);
	}

	//////////////////////////////////////////////////////////////////////////////
	//	選択中のＤＭライン対象（等高線要素以外）を延長点を追加処理（断面図用）
	//
	//	引数	String title	: 処理名タイトル
	//	戻り値	なし
	//////////////////////////////////////////////////////////////////////////////
	void extendPolylineForSection(String title){

		// A missing selection and a non-line selection get the same warning.
		if (selectedObject[currentIndex] == null){
			appMediator.showWarningDialog(title, "線要素が選択されていません");
			return;
		}
		if (!(selectedObject[currentIndex] instanceof DMPolyline)){
			appMediator.showWarningDialog(title, "線要素が選択されていません");
			return;
		}
		DMPolyline targetObj = (DMPolyline)selectedObject[currentIndex];

		//	等高線要素の場合
		if (targetObj.isContour()){
			// Contours and closed lines are refused, as are lines with fewer than two vertices.
			appMediator.showWarningDialog(title, "等高線は対象外です");
			return;
		}

		//	ライン要素が閉ループの場合
		if (targetObj.isClosed()){
			appMediator.showWarningDialog(title, "閉ループになっています");
			return;
		}

		//	頂点数が２未満の場合
		int cnt = targetObj.getCount();
		if ( cnt < 2 ){
			appMediator.showWarningDialog(title, "線要素の頂点数が２未満です");
			return;
		}

		//	TIN内挿用
		TriPointTile triPointTile = appMediator.getTriPointTile(0);

		//	３次元点列情報コピー
		double[] x = targetObj.getX();
		double[] y = targetObj.getY();
		double[] z = targetObj.getZ();
		Point3d newPoint = new Point3d();
		// The result is built in a separate Polyline3d; the element is replaced only at the end,
		// inside one edit.
		Polyline3d	newPolyline = new Polyline3d(cnt, x, y, z);
		// The working copy is reversed when the start is higher than the end, so the lower end
		// comes first; the extension points below are still computed from the original vertex
		// order. The start extension uses the end-to-end height difference in that original order,
		// plus 5: heights 100 at the start and 112 at the end give 12 + 5 = 17.
		boolean isAdded = false;

		//	線の方向を検知(標高が低い方をFirstにする)
		if (z[0] > z[cnt - 1])
			newPolyline.reverse();

		//	最大延長距離を求める
		double maxDistance = z[cnt - 1] - z[0];

		//	Firstのラインを延長判断
		if ( Geom2d.getExtendPoint(x[1], y[1], x[0], y[0], maxDistance + 5.0) ){
			// getExtendPoint places a point beyond vertex 0 along the direction from vertex 1 and
			// returns it through Geom2d.intersectionX and intersectionY.
			newPoint.x = Geom2d.intersectionX;
			newPoint.y = Geom2d.intersectionY;

			//	TINを使って標高を入れる
			if (triPointTile == null || !triPointTile.getElevationOnTin(newPoint))
				newPoint.z = z[0];
			// Its height comes from the first TIN tile, or is copied from vertex 0 when there is
			// no tile or the point is outside it.
			newPolyline.addFirst(newPoint.x, newPoint.y, newPoint.z);
		}

		//	Endのラインを延長判断
		DMPolyline crossPolyline = null;
		// For the end, the first other live DM line with at least two vertices on which the end
		// vertex lies is searched for across every DM data set; both loops stop at the first hit.
		double param = 0;
		double ex, ey;
		ex = x[cnt - 1];
		ey = y[cnt - 1];

		ArrayList dmMediatorlist = appMediator.getDmMediatorList();
		int medSize = dmMediatorlist.size();

		for ( int md = 0; md < medSize; ++ md ){
			DMMediator dmMediator = (DMMediator)dmMediatorlist.get(md);
			DMData data = dmMediator.getDmData();
			ArrayList polylist3d = data.getPolyline3dList();
			int num = polylist3d.size();
			boolean eflag = false;

			Object[] element = polylist3d.toArray();
			for (int i = 0; i < num; ++i){
				DMPolyline polyline = (DMPolyline)element[i];
				if (polyline != targetObj && !polyline.isDeleted()){
					int vtCount = polyline.getCount();
					if (vtCount >= 2){
						if (Geom2d.getParameterOnPolyline(ex, ey,
								vtCount, polyline.getX(), polyline.getY(), true)){
							// parameterS is a position along that line: its integer part is the
							// segment index and its fraction the position within the segment.
							// Example: 2.4 means 40% of the way from vertex 2 to vertex 3, and 2.0
							// means exactly on vertex 2.
							param = Geom2d.parameterS;
							crossPolyline = polyline;
							eflag = true;
						}
					}
				}
				if (eflag)	break;
			}
			if (eflag)	break;
		}
		if (crossPolyline != null){
			int vtCount = crossPolyline.getCount();
			double[] pox = crossPolyline.getX();
			double[] poy = crossPolyline.getY();
			// The tiny bias keeps a value such as 1.99999999999, which stands for vertex 2, from
			// truncating to 1.
			int paramBen = (int)(param + 1e-11);
			// The extension direction is taken from the touched line: getIsoscelesLine at an
			// interior vertex, getPerpendicularLineInit or getPerpendicularLineTerm at its first
			// or last vertex, and getIsoscelesLine around the touch point inside a segment. The
			// direction comes back through Geom2d.coefficientA and coefficientB.
			double spx = 0;
			double spy = 0;
			//	交点が頂点上
			if (paramBen > 0 && paramBen < vtCount - 1 && Geom2d.isSame(paramBen, param)){
				if (Geom2d.getIsoscelesLine(pox[paramBen - 1], poy[paramBen - 1], pox[paramBen], poy[paramBen],
						pox[paramBen + 1], poy[paramBen + 1])){
					spx = Geom2d.coefficientA;
					spy = Geom2d.coefficientB;
					isAdded = true;
				}
			}
			//	交点が始点上
			else if (paramBen == 0 && Geom2d.isSame(paramBen, param)){
				if (Geom2d.getPerpendicularLineInit(pox[0], poy[0], pox[1], poy[1])){
					spx = Geom2d.coefficientA;
					spy = Geom2d.coefficientB;
					isAdded = true;
				}
			}
			//	交点が終点上
			else if (paramBen == vtCount - 1 && Geom2d.isSame(paramBen, param)){
				if (Geom2d.getPerpendicularLineTerm(pox[vtCount - 2], poy[vtCount - 2],
						pox[vtCount - 1], poy[vtCount - 1])){
					spx = Geom2d.coefficientA;
					spy = Geom2d.coefficientB;
					isAdded = true;
				}
			}
			//	線分上
			else{
				// The touch point inside segment paramBen is interpolated from the fraction of
				// param. Example: param 1.25 on a segment from (0,0) to (8,0) gives (2,0).
				double vx = pox[paramBen + 1] - pox[paramBen];
				double vy = poy[paramBen + 1] - poy[paramBen];
				double ix = pox[paramBen] + vx*(param - paramBen);
				double iy = poy[paramBen] + vy*(param - paramBen);
				if (Geom2d.getIsoscelesLine(pox[paramBen], poy[paramBen], ix, iy, pox[paramBen + 1], poy[paramBen + 1])){
					spx = Geom2d.coefficientA;
					spy = Geom2d.coefficientB;
				}
			}
			// A zero direction means none was found. Otherwise it is scaled to length 15 and tried
			// in both senses from the end vertex.
			if (spx != 0 || spy != 0){
				Vector2d	extVec = new Vector2d(spx, spy);
				extVec.normalize();
				extVec.x *= 15;		extVec.y *= 15;
				//	延長される点の候補
				double sp0x = x[cnt - 1] + extVec.x;
				double sp0y = y[cnt - 1] + extVec.y;
				double sp1x = x[cnt - 1] - extVec.x;
				double sp1y = y[cnt - 1] - extVec.y;
				double sp0dx = sp0x - x[cnt - 2];		double sp0dy = sp0y - y[cnt - 2];
				double sp0len = sp0dx*sp0dx + sp0dy*sp0dy;
				double sp1dx = sp1x - x[cnt - 2];		double sp1dy = sp1y - y[cnt - 2];
				double sp1len = sp1dx*sp1dx + sp1dy*sp1dy;
				//	手前の頂点から遠い方の候補を採用
				if (sp0len > sp1len){
					newPoint.x = sp0x;		newPoint.y = sp0y;
				}
				else{
					newPoint.x = sp1x;		newPoint.y = sp1y;
				}
				isAdded = true;
			}
		}
		// Without a usable touching line, the last segment is simply extended by 15.
		if (!isAdded){
			if (Geom2d.getExtendPoint(x[cnt - 2], y[cnt - 2], x[cnt - 1], y[cnt - 1], 15)){
				newPoint.x = Geom2d.intersectionX;
				newPoint.y = Geom2d.intersectionY;
				isAdded = true;
			}
		}
		// The end point's height comes from the first TIN tile, or copies the last vertex when
		// there is no tile or the point is outside it.
		if (isAdded){
			//	TINを使って標高を入れる
			if (triPointTile == null || !triPointTile.getElevationOnTin(newPoint))
				newPoint.z = z[cnt - 1];
			newPolyline.addLast(newPoint.x, newPoint.y, newPoint.z);
		}

		//	変更
		Vector3d offsetVec = appMediator.getOffsetVector();
		//	編集後復元情報登録
		GeoStateInfo	geoState = new GeoStateInfo(offsetVec);
		GeoStateEdit	geoEdit = new GeoStateEdit(geoState, title);
		// The old state is stored before the geometry is replaced and rounded, all in one undo
		// entry.
		targetObj.storeState(geoEdit.getPreState());
		targetObj.setPolyline(newPolyline);
		targetObj.roundMapPlace(false);

		//	画面表示の変更
		appMediator.updateDraw();
		geoEdit.end();
		appMediator.addUndoableEdit(geoEdit, false);

		//	変更を反映
		new Point3d(indexPoint.x, indexPoint.y, indexPoint.z);

		// The element is re-selected at the new end point, which also makes it the only selection.
		setSelectedObject(targetObj, newPoint, false, false);
	}

	/**
	 * オフセットコピーを行う。
	 */
	void offsetCopy( String dialogTitleName ) {

		if( selectedObject[currentIndex] == null )	return;

		boolean isNiceBoundary = false;

		// Only DM lines can be offset-copied; any other object gets a warning naming the command.
		if( selectedObject[currentIndex] instanceof DMPolyline ) {

			// The figure kind primes the dialog and later decides the reversal and connection
			// options.
			int figureKind =
				((DMPolyline)selectedObject[currentIndex]).getFigureKind();

			LandFrame landFrame = appMediator.getLandFrame();
			
			// Created once and centred; later calls only re-initialise it with the current figure
			// kind.
			if( offsetCopyDialog == null ) {
				offsetCopyDialog = new OffsetCopyDialog( dialogTitleName );
				offsetCopyDialog.initialize( figureKind, landFrame );
				offsetCopyDialog.pack();
				offsetCopyDialog.setLocationToCenter( landFrame );
			} else {
				offsetCopyDialog.initialize( figureKind, landFrame );
			}

			offsetCopyDialog.show();

			// キャンセルの処理
			if( ! offsetCopyDialog.isOK() )		return;

			Vector3d offsetVector = appMediator.getOffsetVector();
			// Side, reversal, connection and the horizontal and vertical distances all come from
			// the dialog.
			boolean left = offsetCopyDialog.isLeft();
			boolean isReverseAll = offsetCopyDialog.isReverseFigure();
			boolean isAddVertex  = offsetCopyDialog.isConnectFigure();
			double hv  = offsetCopyDialog.getHorizontalOffset();
			double vv  = offsetCopyDialog.getVerticalOffset();
	
			GeoStateEdit edit = null;
			if( selectedObject[currentIndex] instanceof DMPolyline ) {
				DMPolyline inPolyline =
					(DMPolyline)selectedObject[currentIndex];
	
				int n            = inPolyline.getCount();
				if( n < 2 ) {
					appMediator.showWarningDialog( dialogTitleName, "点が１点しかありません" );
					return;
				}
				double [] inx = inPolyline.getX();
				double [] iny = inPolyline.getY();
				double [] inz = inPolyline.getZ();
	
				// Both distances are applied by createOffsetPolyline; a null result aborts with a
				// warning and nothing is added.
				Polyline3d outPolyline =
					Polyline3d.createOffsetPolyline(n, inx, iny, inz, left, hv, vv);
	
				if( outPolyline == null ) {
					appMediator.showWarningDialog( dialogTitleName, "点列の計算に失敗しました" );
					return;
				}

				// ここで　コピー
				DMPolyline offsetPolyline = (DMPolyline)inPolyline.clone();
				// With reversal, figure kinds 11 and 12 are swapped on the copy, and its vertex
				// order is reversed after rounding.
				if( isReverseAll ) {
					// 図形種別 11 と 12 を入れ替える
					if( figureKind == 11 ) {
						offsetPolyline.setFigureKind( 12 );
					} else if( figureKind == 12 ) {
						offsetPolyline.setFigureKind( 11 );
					}
				}
				// add vertex
				if( isAddVertex && offsetPolyline.getFigureKind() == 12 ) {
					// For figure kind 12 with connection requested, the original's start and end
					// vertices are added at the two ends of the offset line, so the copy starts
					// and ends on them.
					outPolyline.addFirst ( inx[0],   iny[0],   inz[0] );
					outPolyline.addLast( inx[n-1], iny[n-1], inz[n-1] );
				}
	
				// Rounded and cleaned of duplicate vertices before it becomes the copy's geometry.
				outPolyline.roundMapPlace();
				outPolyline.removeSamePoint();
				
				// reverse
				if( isReverseAll )		outPolyline.reverse();

				offsetPolyline.setPolyline( outPolyline );
				// The copy is flagged deleted while the edit is created, so the edit's old state
				// records it as absent; it is then made live and added to the data.
				offsetPolyline.setDeleted( true );	// 一旦戻す まだ作成作業中という感じ
	
				edit = new GeoStateEdit( offsetPolyline, dialogTitleName );

				// 後から　追加
				offsetPolyline.setDeleted( false );					
				
				// addElement receives the source line as second argument; its result is not
				// checked here.
				DMData dmData = inPolyline.getDmData();
				// 復元のときは、添え字は関係ない 時系列（深い）親子も
				dmData.addElement( offsetPolyline , inPolyline );
	

				// When a 3D scene exists, the copy gets its own line node, clipped when its hidden
				// kind is nonzero.
				DMScene dmScene = inPolyline.getDmScene();

				if( dmScene != null ) {

					DMColorTable dmColorTable = dmData.getDmColorTable();

					offsetPolyline.setLinesProxy
						( dmScene.addPolyline
							( offsetPolyline.getCount(),
								offsetPolyline.getX(), offsetPolyline.getY(), offsetPolyline.getZ(),
								0,
								offsetPolyline.getClassCode()
							, offsetPolyline.is3D() ? 3 : 2
							,offsetPolyline.getHiddenKind() != 0
							, dmColorTable
							, offsetVector ) );
					offsetPolyline.setDmScene( dmScene );
				}

			}
	
			appMediator.updateDraw();
			if( edit != null ) {
				edit.end();
				if( offsetVector != null ) {
					edit.addBothState( "TrunkSceneOffsetVector", offsetVector );
				}
				appMediator.addUndoableEdit( edit, false );
			}
	
			updateInfo();

		} else {
			appMediator.showWarningDialog( dialogTitleName, dialogTitleName + "の対象外です" );
		}

		return;
	}

	/**
	 * 表示オブジェクトを削除する。
	 */
	boolean deleteElement( String editName ) {

		// One edit, started from an offset-only state, collects the old state of every object
		// deleted.
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo postState = new GeoStateInfo( offsetVector );

		GeoStateEdit edit = new GeoStateEdit( postState, editName );
		
		boolean done = true;
		// Walks every slot, not only the current one, storing each object's state before flagging
		// it deleted.
		for( int i = 0; i < selectedObject.length; i++ ) {

			if( selectedObject[i] == null )			continue;
			
			if( selectedObject[i] instanceof DMPolyline ) {

				DMPolyline dmElem = (DMPolyline)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );
				
			} else if( selectedObject[i] instanceof DMPoint ) {

				DMPoint dmElem = (DMPoint)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DMDirection ) {

				DMDirection dmElem = (DMDirection)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DMAnnotation ) {

				DMAnnotation dmElem = (DMAnnotation)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof SHPPolyline ) {
				
				SHPPolyline dmElem = (SHPPolyline)selectedObject[i];

				// SHP objects must be editable; a non-editable one makes the result false.
				if( ! dmElem.isEditable() ) {
					// Stopping here still registers the objects already deleted as one undo entry.
					done = false;
					break;
				}

				// 穴があれば一緒に削除
				SHPPolyline[] childHoles = dmElem.getChildHole();
				// Deleting an SHP polygon also deletes its child holes, each stored in the same
				// edit.
				if( childHoles != null ) {
					for( int j = 0; j < childHoles.length; j++ ) {
						
						childHoles[j].storeState( edit.getPreState() );
						childHoles[j].setDeleted( true );
						
					}					
				}

				// The polygon's own state is stored after its holes.
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof SHPPoint ) {
				
				SHPPoint dmElem = (SHPPoint)selectedObject[i];

				if( ! dmElem.isEditable() ) {
					done = false;
					break;
				}
				
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DXFLine ) {

				DXFLine dmElem = (DXFLine)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DXFPolyline ) {

				DXFPolyline dmElem = (DXFPolyline)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else if( selectedObject[i] instanceof DXFText ) {

				DXFText dmElem = (DXFText)selectedObject[i];
				dmElem.storeState( edit.getPreState() );
				dmElem.setDeleted( true );

			} else {
				// An unsupported type also ends the walk and makes the result false.
				Chk.wrt( "SelectManger::deleteElement yet " + selectedObject[i] );
				done = false;
				break;
			}

		}

		appMediator.updateDraw();
		
		// False with nothing deleted returns without an undo entry or visual reset. Otherwise
		// whatever was deleted is registered, the visuals are cleared while the slots keep their
		// objects, and the result says whether every object was handled.
		if( ! done && edit.isEmpty() )		return false;
		if( ! edit.isEmpty() ) {
			edit.end();
			appMediator.addUndoableEdit( edit, false );
		}
		
		clearSelectAll(true);
		appMediator.draw2D();

		return done;
	}


	/**
	 * 外、内フラグをセットする。
	 */
	void setFlagOne( String editName ) {

		if( selectedObject[currentIndex] == null )	return;

		if( selectedObject[currentIndex] instanceof SHPPolyline ) {

			// Only SHP polylines; SHPEditOperation changes the flag, and the views are refreshed
			// for any type.
			SHPPolyline inPoly = (SHPPolyline)selectedObject[currentIndex];

			// 表示ポリライン変えず、フラグ値だけ
			SHPEditOperation.setFlagOne( inPoly, editName, appMediator );

		}
		
		updateInfo();
	}

	/**
	 * 同じレコード番号の生きているパーツが複数あるか。
	 */
	boolean canListupSameRecordPart() {

		if( selectedObject[currentIndex] == null )	return false;

		if( selectedObject[currentIndex] instanceof SHPElem ) {

			SHPElem inPoly = (SHPElem)selectedObject[currentIndex];

			// True when the element's SHP record has more than one live part.
			SHPElem[] sameRecords = inPoly.getShpRecord().getShpElemsAlive();
			
			if( sameRecords != null && sameRecords.length > 1 )	return true;
		}
		return false;
	}


	/**
	 * 同じレコード番号のパーツリストアップ。
	 */
	void listupSameRecordPart( String editName ) {

		if( selectedObject[currentIndex] == null )		return;

		if( selectedObject[currentIndex] instanceof SHPElem ) {

			SHPElem inPoly = (SHPElem)selectedObject[currentIndex];

			// SHPEditOperation does the listing for any SHP element.
			SHPEditOperation.listupSameRecordPart( inPoly, editName, appMediator );

		}
		
	}

	/**
	 * サポート用２Ｄ表示。
	 */
	public void draw2D( Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		// Nothing is drawn without a current object. The order matters: related parts in orange
		// first, then the current polyline and its vertices in red, the arrows, other selected
		// polylines in colorOther, and finally the picked vertex, so each later layer paints over
		// the earlier ones.
		if( selectedObject[currentIndex] == null )		return;

		if( selectedPolyline[currentIndex] != null ) {
			
			// 同じエレメントは視認可能にするため一緒に表示
			for( int i = 0; i < 1024; i++ ) {

				if( selectedObject[i] == null )	continue;

				// For every selected SHP, DM or JPGIS line, the other parts of the same record,
				// group or curve are drawn in orange so the whole element is visible.
				if( selectedObject[i] instanceof SHPPolyline ) {
					g2.setColor( Color.orange );
					draw2DOther( (SHPPolyline)selectedObject[i], viewDomain, drawBuffer, g2 );

				} else if( selectedObject[i] instanceof DMPolyline ) {

					DMPolyline polyline = (DMPolyline)selectedObject[i];
					g2.setColor( Color.orange );
					draw2DOther( polyline, viewDomain, drawBuffer, g2 );

				} else if( selectedObject[i] instanceof JPGISCurve ) {

					JPGISCurve jpgisCurve = (JPGISCurve)selectedObject[i];
					g2.setColor( Color.orange );
					draw2DOther( jpgisCurve, viewDomain, drawBuffer, g2 );
				}
				
			}

			// The current polyline is drawn red with its stored lift.
			g2.setColor(Color.red);
			DrawUtil.drawPolyline
				( selectedPolyline[currentIndex].size(),
					selectedPolyline[currentIndex].getX(), selectedPolyline[currentIndex].getY(),
					selectedUpShift[currentIndex], drawBuffer, g2 );

			// Its vertices are drawn with size 2 and the same lift.
			DrawUtil.drawPoints
				( selectedPolyline[currentIndex].size(),
					selectedPolyline[currentIndex].getX(), selectedPolyline[currentIndex].getY(),
					2, selectedUpShift[currentIndex], drawBuffer, g2 );

			if( isShowArrow ) {
				draw2DArrow( viewDomain, drawBuffer, g2 );
			}

			// Other slots are drawn only when they hold both an object and a stored polyline.
			for( int i = 0; i < 1024; i++ ) {

				if( i != currentIndex ) {
					if( selectedObject[i] != null ) {
					
						if( selectedPolyline[i] != null ) {
							g2.setColor( colorOther );
							DrawUtil.drawPolyline
								( selectedPolyline[i].size(),
									selectedPolyline[i].getX(), selectedPolyline[i].getY(),
									selectedUpShift[i], drawBuffer, g2 );
					
							DrawUtil.drawPoints
								( selectedPolyline[i].size(),
									selectedPolyline[i].getX(), selectedPolyline[i].getY(),
									2, selectedUpShift[i], drawBuffer, g2 );
						}
					}
				}
			}

		}

		// The picked vertex is marked only while a coordinate table row is selected: red for
		// option key types 22, 24, 25, 35 and 64, yellow for all others.
		if( coordTable != null && coordTable.getSelectedRow() >= 0 ) {

			switch( AppOpt.getOptKeyType() ) {
				case 22 :
				case 24 :
				case 25 :
				case 35 :
				case 64 :
						
					g2.setColor( Color.red );

					break;

				default:
					g2.setColor( Color.yellow );
					break;
			}

			// Drawn at indexPoint with the current slot's lift.
			DrawUtil.drawPoint( indexPoint.x, indexPoint.y, 0, 2, selectedUpShift[currentIndex], drawBuffer, g2 );
		}


		return;
	}

	/**
	 * 選択ポリラインの各辺に向きの矢印を表示する。
	 */
	private void draw2DArrow( Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		// Needs at least two vertices; one arrow is drawn per segment.
		int size = selectedPolyline[currentIndex].size();

		if( size < 2 )		return;

		double scale;

		// For option key types 61 and 63 the length is divided by 108000; every other type uses it
		// as stored.
		switch( AppOpt.getOptKeyType() ) {
			default:
				scale = arrowLength;
				break;
				
			case 61 :
			case 63 :

				scale = arrowLength / 108000.0;
				break;
		}

		// Only x and y are used; arrows are built in the plane with z 0.
		double [] px = selectedPolyline[currentIndex].getX();
		double [] py = selectedPolyline[currentIndex].getY();

		double [] va1 = new double[3];
		double [] va2 = new double[3];
		double [] vc1 = new double[3];

		double [] xp = new double[2];
		double [] yp = new double[2];


		int prev = 0;
		for( int next = 1; next < size; next++ ) {
			
			if( viewDomain.isInside( px[next], py[next] ) ) {

				// A segment is skipped when its end vertex lies outside the view. getArrow fills
				// va1 with the x and va2 with the y values of three arrow points, and returns
				// false when no arrow can be built.
				if( Geom3d.getArrow
					( px[prev], py[prev], 0, px[next], py[next], 0, scale, va1, va2, vc1 ) ) {

					if( isShapePolygon ) {

						// 矢印の先端を除く２点だけ表示
						xp[0] = va1[1];
						xp[1] = va1[2];

						yp[0] = va2[1];
						yp[1] = va2[2];

						DrawUtil.drawPolyline
							( 2, xp, yp,
								selectedUpShift[currentIndex], drawBuffer, g2 );

					} else {

						// For other lines all three points are drawn as one open polyline.
						DrawUtil.drawPolyline
							( 3, va1, va2,
								selectedUpShift[currentIndex], drawBuffer, g2 );
					}
				}

			}

			// prev trails next by one, so each pass handles the segment from prev to next.
			prev++;
		}

		return;
	}

	
	/**
	 * 同じレコード番号の別のパーツを表示する。
	 */
	private void draw2DOther( SHPPolyline currentPolyline, Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		// Deleted lines draw nothing; otherwise every other live part of the same SHP record is
		// drawn, in the colour the caller set.
		if( currentPolyline.isDeleted() )		return;

		SHPElem[] recordParts = currentPolyline.getShpRecord().getShpElemsAlive();
			
		if( recordParts == null )			return;

		for( int j = 0; j < recordParts.length; j++ ) {
			if( recordParts[j] == currentPolyline )		continue;
			((SHPPolyline)recordParts[j] ).draw2D
				( viewDomain, false, 0, drawBuffer, g2 );

		}

		return;
	}

	/**
	 * 同じグループのほかの線分を表示する。
	 */
	private void draw2DOther( DMPolyline currentPolyline, Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		if( currentPolyline.isDeleted() )			return;

		// Other DM lines of the same group are drawn; missing data, no group or a group of one
		// draws nothing.
		DMData dmData = currentPolyline.getDmData();
		if( dmData == null )						return;

		DMGroup dmGroup = dmData.searchGroup2FromElement( currentPolyline );
		if( dmGroup == null )						return;

		DMElem [] dmElemArray = dmGroup.getDmElemArrayShallow();

		if( dmElemArray == null )			return;
		if( dmElemArray.length == 1 )		return;

		for( int j = 0; j < dmElemArray.length; j++ ) {
			if( dmElemArray[j] == currentPolyline )					continue;
			// Members that are not lines are skipped.
			if( ! (dmElemArray[j] instanceof DMPolyline ) )			continue;
			((DMPolyline)dmElemArray[j] ).draw2D( viewDomain, false, drawBuffer, g2 );

		}

		return;
	}

	
	/**
	 * 同じグループのほかの線分を表示する。
	 */
	private void draw2DOther( JPGISCurve jpgisCurve, Rect2d viewDomain, double [][] drawBuffer, Graphics2D g2 ) {

		Chk.wrt( "SelectManager::draw2DOther pgisCurve" );
		
		// Curves with fewer than two polylines draw nothing.
		int pl = jpgisCurve.getNumberOfPolyline();

		// 2つ以上で　有効
		if( pl < 2 )		return;
		
		for( int i = 0; i < pl; i++ ) {

			Polyline3d polyline = jpgisCurve.getPolyline3d( i );

			// Polylines with the same vertices as the one stored in slot 0 are skipped; all others
			// are drawn.
			if( Polyline3dUtil.isSameVertex( polyline, selectedPolyline[0] ) )	continue;
			
			polyline.draw2D( viewDomain, false, drawBuffer, g2 );
		}

		return;
	}
	
	public final void setArrowSetting( boolean isShowArrow, double length, boolean isFillArrow ) {

		// The settings are kept here and forwarded to the 3D scene when one exists, so both views
		// use the same arrow settings.
		this.isShowArrow = isShowArrow;
		
		this.arrowLength = length;
		this.isFillArrow   = isFillArrow;

		TrunkScene trunkScene = appMediator.getTrunkScene();

		if( trunkScene != null ) {

			trunkScene.setArrowSetting( isShowArrow, length, this.isFillArrow );
		}

		return;
	}

	final boolean isShowArrow() {
		return isShowArrow;
	}

	final double getArrowLength() {
		return arrowLength;
	}

	private void clearSelectedPolyline() {

		// Removes the scene's line highlight.
		TrunkScene trunkScene = appMediator.getTrunkScene();

		if( trunkScene != null ) {

			trunkScene.clearSelectedPolyline( appMediator.getOffsetVector() );
		}

		// Forgets the current slot's polyline and lift; other slots keep theirs.
		selectedPolyline[currentIndex] = null;
		selectedUpShift[currentIndex]  = 0;
		
		return;
	}

	public Polyline3d getSelectedPolyline() {

		// Null after clearSelectAll or when nothing was stored for the current slot.
		return selectedPolyline[currentIndex];	
	}

	
	/**
	 * 選択中の閉じた面積のあるポリラインを、正の向きにそろえた複製で返す。
	 */
	public Polyline3d[] getSelectedPolygonAll() {

		int count = 0;

		for( int i = 0; i < 1024; i++ ) {

			// Counted and copied with the same test: a closed polyline with nonzero planar area.
			if( selectedPolyline[i] != null && selectedPolyline[i].isClosed() && selectedPolyline[i].getArea2D() != 0 ) {
				count++;
			}
			
		}

		if( count == 0 )			return null;
		
		Polyline3d[] polylineArray = new Polyline3d[count];

		int index = 0;
		for( int i = 0; i < 1024; i++ ) {

			if( selectedPolyline[i] != null && selectedPolyline[i].isClosed() && selectedPolyline[i].getArea2D() != 0 ) {

				// Copies with negative area are reversed, so every returned ring has positive
				// area. Example: a ring with area -4 comes back reversed with area 4.
				Polyline3d polylineClone = (Polyline3d) selectedPolyline[i].clone();
				if( polylineClone.getArea2D() < 0 ) {
					polylineClone.reverse();
				}
				
				polylineArray[index++] = polylineClone;
			}
			
		}

		return polylineArray;	
	}

	
	
	/**
	 * Returns the stored slot polylines themselves in slot order, without copying; null when no
	 * slot has one.
	 */
	public Polyline3d[] getSelectedPolylineAll() {

		int count = 0;

		for( int i = 0; i < 1024; i++ ) {

			if( selectedPolyline[i] != null ) {
				count++;
			}
			
		}

		if( count == 0 )			return null;
		
		Polyline3d[] polylineArray = new Polyline3d[count];

		int index = 0;
		for( int i = 0; i < 1024; i++ ) {

			if( selectedPolyline[i] != null ) {

				polylineArray[index++] = selectedPolyline[i];
			}
			
		}

		return polylineArray;	
	}

	

	
	boolean separateRecordNormal( boolean isForcedSplitBranch, String editName ) {

		if( selectedObject[currentIndex] == null )		return false;

		// Only SHP polylines, and only for option key types 53, 54 and 62; everything else returns
		// false.
		if( selectedObject[currentIndex] instanceof SHPPolyline ) {

			SHPPolyline inPoly = (SHPPolyline)selectedObject[currentIndex];

			switch( AppOpt.getOptKeyType() ) {

				case 53 :
				case 54 :
				case 62 :

					// 選択表示体を変更し さらに 標準機能用
					return SHPEditOperation.separateRecordNormal( inPoly, isForcedSplitBranch, editName, appMediator );
			}
		}

		return false;
	}

	boolean separateRecordRecover( boolean isForcedSplitBranch, String editName ) {

		if( selectedObject[currentIndex] == null )		return false;

		if( selectedObject[currentIndex] instanceof SHPPolyline ) {

			SHPPolyline inPoly = (SHPPolyline)selectedObject[currentIndex];

			// Only option key types 53 and 54, handled by CommonEditOperation.
			switch( AppOpt.getOptKeyType() ) {

				case 53 :
				case 54 :

					// 選択表示体を変更し 共通機能用
					return CommonEditOperation.separateRecordRecover( inPoly, isForcedSplitBranch, editName, appMediator );
			}

		}

		return false;
	}

	
	boolean separatePluralOuterPolygon( boolean isForcedSplitBranch, String editName ) {

		if( selectedObject[currentIndex] == null )		return false;

		if( selectedObject[currentIndex] instanceof SHPPolyline ) {

			SHPPolyline inPoly = (SHPPolyline)selectedObject[currentIndex];

			// Only option key types 53, 54 and 62, handled by SHPEditOperation.
			switch( AppOpt.getOptKeyType() ) {

				case 53 :
				case 54 :
				case 62 :

					// 選択表示体を変更し さらに 標準機能用
					return SHPEditOperation.separatePluralOuterPolygon
						( isForcedSplitBranch, inPoly, editName, appMediator );
		
			}
		}

		return false;
	}




    /**
     * 矩形内のオブジェクトを選択する
     */
    void selectInRectangle(double x0, double y0, double x1, double y1, int setting) {
        // Limit on the total selection, the same as the slot capacity.
        final int maxFig = 1024;
        ArrayList<Object> tempList = new ArrayList<Object>(maxFig);
        // Candidates are gathered from every SHP, DM and JPGIS data set that the display setting
        // allows; each data set appends its objects inside the rectangle to the list.
        if (appMediator.isShowWholeShape(setting)) {
            //表示設定上の全SHPを対象とする
            SHPData[] shpArray = appMediator.getShpDataArray();
            if (shpArray != null) {
                for (int i = 0; i < shpArray.length; i++) {
                    shpArray[i].selectInRectangle(x0, y0, x1, y1, tempList);
                }
            }
        }
        if (appMediator.isShowWholeDm(setting)) {
            //表示設定上の全DMを対象とする
            DMData[] dmArray = appMediator.getDmDataArray();
            if (dmArray != null) {
                for (int i = 0; i < dmArray.length; i++) {
                    dmArray[i].selectInRectangle(x0, y0, x1, y1, tempList);
                }
            }
        }
        if (appMediator.isShowWholeJpgis(setting)) {
            //表示設定上の全JPGISを対象とする
            JPGISData[] jgArray = appMediator.getJpgisDataArray();
            if (jgArray != null) {
                for (int i = 0; i < jgArray.length; i++) {
                    jgArray[i].selectInRectangle(x0, y0, x1, y1, tempList);
                }
            }
        }
        //選択オブジェクトの最大件数はトータルで1024件までとする。
        int num = tempList.size();
        // An empty result leaves the selection as it was.
        if (num == 0) {
            return;
        }
        //空いている個所に詰める
        int numFree = 0;
        // Free slots are counted so the batch can be refused as a whole before anything is placed.
        for (int i = 0; i < maxFig; i++) {
            if (selectedObject[i] == null) {
                numFree++;
            }
        }
        // Example: 1000 slots in use and 30 objects found give 30 > 24 free; the warning reports a
        // total of 1030 against 1024, and nothing is added.
        if (num > numFree) {
            appMediator.showWarningDialog(
                    "２D：矩形内選択 矩形内選択",
                    "選択されたオブジェクトの総数" + (num + maxFig - numFree) + "が最大数" + maxFig + "を超えてしまいます");
            return;
        }
        Object[] tempArray = tempList.toArray();
        int index = 0;
        // All but the last candidate go into free slots in ascending order, each with its stored
        // polyline and lift; index remembers where the search resumes so filled slots are not
        // rescanned.
        for (int i = 0; i < tempArray.length-1; i++) {
            for (int j = index; j < maxFig; j++) {
                if (selectedObject[j] != null) {
                    continue;
                }
                selectedObject[j] = tempArray[i];
                selectedPolyline[j] = createPolyline3d(tempArray[i]);
                selectedUpShift[j] = getUpShift(tempArray[i]);
                index = j+1;
                break;
            }
        }
        //最終オブジェクトは参照点を求め、選択オブジェクトとして設定する
        Point3d pt = createPoint3d(tempArray[tempArray.length-1]);
        // Without a reference point the run stops after logging; the candidates already placed
        // stay selected.
        if (pt == null) {
            ErrorLog.println("SelectManager::selectInRectangle null point3d");
            return;
        }
        setSelectedObject(tempArray[tempArray.length-1], pt, true, false);
        // The report gives the number of objects found, with thousands separators.
        appMediator.getLandReport().report(Reportable.REPORT,
            "２D：矩形内選択 選択されたオブジェクトの数 = " + Fmt.insertComma(num));
        appMediator.draw2D();
    }


    private Polyline3d createPolyline3d(Object obj) {
        // Builds the stored highlight line for rectangle selection: SHP and JPGIS lines are
        // cloned, DM lines rebuilt from their arrays, and points become one-vertex lines. Other
        // types give null, and draw2D then draws nothing for that slot.
        if (obj instanceof SHPPolyline) {
            return (Polyline3d) (((SHPPolyline) obj).getPolyline3d()).clone();
        }
        else if (obj instanceof SHPPoint) {
            Polyline3d pol = new Polyline3d(1);
            SHPPoint point = (SHPPoint) obj;
            pol.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
            return pol;
        }
        else if (obj instanceof JPGISCurve) {
            return (Polyline3d) (((JPGISCurve) obj).getPolyline3d()).clone();
        }
        else if (obj instanceof JPGISPoint) {
            Polyline3d pol = new Polyline3d(1);
            JPGISPoint point = (JPGISPoint) obj;
            pol.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
            return pol;
        }
        else if (obj instanceof DMPolyline) {
            DMPolyline pline = (DMPolyline) obj;
            return new Polyline3d(pline.getCount(),
                    pline.getX(), pline.getY(), pline.getZ());
        }
        else if (obj instanceof DMTuple) {
            DMTuple point = (DMTuple) obj;
            Polyline3d pol = new Polyline3d(1);
            pol.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
            return pol;
        }
        else {
            Chk.wrt("SelectManager::createPolyline3d unknown " + obj);
            return null;
        }
    }


    private Point3d createPoint3d(Object obj) {
        // Reference point used as the pick position for the last rectangle candidate; unknown
        // types, or a JPGIS curve without one, give null.
        if (obj instanceof SHPElem) {
            return ((SHPElem) obj).getReferPoint();
        }
        else if (obj instanceof DMPolyline) {
            return ((DMPolyline) obj).getReferPoint(false);
        }
        else if (obj instanceof DMTuple) {
            return ((DMTuple) obj).getReferPoint();
        }
        else if (obj instanceof JPGISCurve) {
            Point3d point = ((JPGISCurve) obj).createReferPoint();
            if (point != null) {
                return point;
            }
            Chk.wrt("SelectManager::createPoint3d JPGISCurve null point3d");
            return null;
        }
        else {
            Chk.wrt("SelectManager::createPoint3d unknown");
            return null;
        }
    }


    private double getUpShift(Object obj) {
        // Lift for SHP and DM elements; every other type gets 0, so it is drawn without lift.
        if (obj instanceof SHPElem) {
            return ((SHPElem) obj).getUpShift();
        }
        else if (obj instanceof DMElem) {
            return ((DMElem) obj).getUpShift();
        }
        else {
            return 0.0;
        }
    }



    /**
     * 選択されたオブジェクトがポリゴンとして扱えるかを調べ可能ならPolyline3dを作成する
     * 計算手順が共通な為ここに置くが、メッセージの引き渡しはresultにより行う
     * @param requestor 処理要求元でメッセージダイアログのタイトルである
     * @return　対象データを返す　問題が生じた場合にはnullを返す
     */
    public Polyline3d getSelectedPolygon(String requestor, boolean result) {
        // Works on the current object only. With result false no warnings are shown and the caller
        // just gets null.
        Object obj = getSelectedObject();
        //選択ポリゴンの取得
        if (obj == null) {
            if (result) {
                appMediator.showWarningDialog(requestor, "ポリゴンが選択されていません");
            }
            return null;
        }
        Polyline3d pol3d = null;
        //SHPの場合
        if (obj instanceof SHPPolyline) {
            SHPPolyline shp = (SHPPolyline) obj;
            if (!shp.isClosed()) {
                if (result) {
                    appMediator.showWarningDialog(requestor, 
                            "選択されているシェープは閉じていません");
                }
                return null;
            }
            // Closed SHP, DXF and DM lines, any DXF circle and closed SIM fields are accepted;
            // each yields a Polyline3d built or cloned for the caller.
            pol3d = shp.createPolyline3d ();
        }
        //DXF形状(ポリライン)の場合
        else if (obj instanceof DXFPolyline) {
            DXFPolyline pline = (DXFPolyline)obj;
            if (!pline.isClosed()) {
                if (result) {
                    appMediator.showWarningDialog(requestor, "選択されているDXFのポリライン" +
                            "は閉じていません");
                }
                return null;
            }
            // DXF polylines and circles are cloned; DM lines are rebuilt from their coordinate
            // arrays.
            pol3d = (Polyline3d) (pline.getPolyline3d()).clone();
        }
        //DXF形状(円)の場合
        else if (obj instanceof DXFCircle) {
            DXFCircle circle = (DXFCircle)obj;
            pol3d = (Polyline3d) (circle.getApproxPolyline()).clone();
        }
        //DMの場合
        else if (obj instanceof DMPolyline) {
            DMPolyline pline = (DMPolyline) obj;
            if (!pline.isClosed()) {
                if (result) {
                    appMediator.showWarningDialog(requestor, "選択されているDMの要素は閉じていません");
                }
                return null;
            }
            pol3d = new Polyline3d(pline.getCount(), pline.getX(), pline.getY(), pline.getZ());
        }
        //SIMA共通フォーマットの場合
        else if (obj instanceof SIMField) {
            SIMField sf = (SIMField) obj;
            if (!(sf.isClosed() || sf.isClosed())) {
                if (result) {
                    appMediator.showWarningDialog(requestor,
                            "選択されているSIMA共通フォーマットファイルの画地は閉じていません");
                }
                return null;
            }
            pol3d = (Polyline3d) (sf.getPolyline3d()).clone();
        }
        else {
            if (result) {
                appMediator.showWarningDialog(requestor, "選択されているオブジェクトでの処理は未サポートです");
            }
            return null;
        }
        //面積確認&向きの調整
        double area = pol3d.getArea2D();
        if (Math.abs(area) <= 1.0e-05) {
            if (result) {
                appMediator.showWarningDialog(requestor, "選択されているポリゴンの面積はゼロです");
            }
            return null;
        }
        //面積が負なら向きを逆にする
        if (area < 0.0) {
            // Negative area is reversed, so the ring is returned with positive area.
            pol3d.reverse();
        }
        return pol3d;
    }


    /**
     * 選択されたオブジェクトがポリラインとして扱えるかを調べ可能ならPolyline3dを作成する
     * 計算手順が共通な為ここに置くが、メッセージの引き渡しはresultに従う
     * @param requestor 処理要求元でメッセージダイアログのタイトルである
     * @return　対象データを返す　問題が生じた場合にはnullを返す
     */
    public Polyline3d getSelectedPolyline(String requestor, boolean result) {
        // Like getSelectedPolygon, but without the closed and area checks, also accepting a bare
        // Polyline3d, and without changing the vertex order.
        Object obj = getSelectedObject();
        //選択ポリラインの取得
        if (obj == null) {
            if (result) {
                appMediator.showWarningDialog(requestor, "ポリラインが選択されていません");
            }
            return null;
        }
        Polyline3d pol3d = null;
        //SHPの場合
        if (obj instanceof SHPPolyline) {
            SHPPolyline shp = (SHPPolyline) obj;
            pol3d = shp.createPolyline3d ();
        }
        //DXF形状(ポリライン)の場合
        else if (obj instanceof DXFPolyline) {
            DXFPolyline pline = (DXFPolyline)obj;
            pol3d = (Polyline3d) (pline.getPolyline3d()).clone();
        }
        //DXF形状(円)の場合
        else if (obj instanceof DXFCircle) {
            DXFCircle circle = (DXFCircle)obj;
            pol3d = (Polyline3d) (circle.getApproxPolyline()).clone();
        }
        //DMの場合
        else if (obj instanceof DMPolyline) {
            DMPolyline pline = (DMPolyline) obj;
            pol3d = new Polyline3d(pline.getCount(), pline.getX(), pline.getY(), pline.getZ());
        }
        //SIMA共通フォーマットの場合
        else if (obj instanceof SIMField) {
            SIMField sf = (SIMField) obj;
            pol3d = (Polyline3d) (sf.getPolyline3d()).clone();
        }
        else if (obj instanceof Polyline3d) {
            pol3d = (Polyline3d) (((Polyline3d)obj)).clone();
        }
        else {
            if (result) {
                appMediator.showWarningDialog(requestor, "選択されているオブジェクトでの処理は未サポートです");
            }
            return null;
        }
        return pol3d;
    }




    //
    //DM 頂点追加
    //


    /**
     * 選択要素が中点を挿入可能であるのか調べる
     */
    boolean canInsertMiddlePoint(int index) {
        // The last vertex and lines with fewer than two vertices are excluded; any other index is
        // accepted.
        if (selectedObject[currentIndex] == null) {
            return false;
        }
        if (selectedObject[currentIndex] instanceof DMPolyline) {
            int count = ((DMPolyline) selectedObject[currentIndex]).getCount();
            if (count < 2) {
                return false;
            }
            if (index == count-1) {
                return false;
            }
            return true;
        }
        else if (selectedObject[currentIndex] instanceof SHPPolyline) {
            int count = ((SHPPolyline) selectedObject[currentIndex]).getCount();
            if (count < 2) {
                return false;
            }
            if (index == count-1) {
                return false;
            }
            return true;
        }
        return false;
    }



    /**
     * 選択要素の頂点間に中点を挿入する
     */
    boolean insertMiddlePoint(int index, String requestor) {
        if (selectedObject[currentIndex] == null) {
            return false;
        }
        Vector3d offsetVec = appMediator.getOffsetVector();
        GeoStateEdit stateEdit;
        boolean flag;
        // DM lines need two vertices, NIF lines must be editable and have two, and SHP lines must
        // be editable and have more than two.
        if (selectedObject[currentIndex] instanceof DMPolyline) {
            DMPolyline pline = (DMPolyline) selectedObject[currentIndex];
            if (pline.getCount() < 2) {
                appMediator.showWarningDialog("中点を追加するには2点以上必要です");
                return false;
            }
            stateEdit = new GeoStateEdit(pline, requestor);
            // The edit is created before the insertion, so its old state is the line without the
            // midpoint.
            flag = pline.insertMiddlePoint(index);
            if (flag) {
                // DM lines are rounded with the flag true and cleaned of duplicate vertices; NIF
                // and SHP lines are left as inserted.
                pline.roundMapPlace(true);
                pline.removeSamePoint();
            }
        }
        else if (selectedObject[currentIndex] instanceof NIFPolyline) {
            NIFPolyline pline = (NIFPolyline) selectedObject[currentIndex];
            if (!pline.isEditable()) {
                appMediator.showWarningDialog("編集対象外です");
                return false;
            }
            if (pline.getCount() < 2) {
                appMediator.showWarningDialog("中点を追加するには2点以上必要です");
                return false;
            }
            stateEdit = new GeoStateEdit(pline, requestor);
            flag = pline.insertMiddlePoint(index);
        }
        else if (selectedObject[currentIndex] instanceof SHPPolyline) {
            SHPPolyline pline = (SHPPolyline) selectedObject[currentIndex];
            if (!pline.isEditable()) {
                appMediator.showWarningDialog("編集対象外です");
                return false;
            }
            if (pline.getCount() <= 2) {
                appMediator.showWarningDialog("中点を追加するには2点以上必要です");
                return false;
            }
            stateEdit = new GeoStateEdit(pline, requestor);
            flag = pline.insertMiddlePoint(index);
        }
        else {
            return false;
        }
        // The redraw, undo entry and refresh happen only when insertMiddlePoint reports success;
        // the result is passed back to the caller.
        if (flag) {
            appMediator.updateDraw();
            stateEdit.end();
            if (offsetVec != null) {
                stateEdit.addBothState("TrunkSceneOffsetVector", offsetVec);
            }
            appMediator.addUndoableEdit(stateEdit, false);
            updateInfo();
        }
        return flag;
    }

    //
    //DM 頂点追加　終了
    //




    
    //
    //DM 始点・終点延長
    //


    /**
     * 選択要素が延長処理可能か調べる
     */
    boolean canExtendLength(int index) {
        if (selectedObject[currentIndex] == null) {
            return false;
        }
        if (!(selectedObject[currentIndex] instanceof DMPolyline)) {
            return false;
        }
        // Only the first or last vertex of a DM line with at least two vertices.
        int count = ((DMPolyline) selectedObject[currentIndex]).getCount();
        if (count < 2) {
            return false;
        }
        if (index == 0 || index == (count-1)) {
            //始点・終点ならOK
        }
        else {
            return false;
        }
        return true;
    }



    /**
     * 選択要素を延長する
     */
    void extendLength(int index, String requestor) {
        if (!canExtendLength(index)) {
            //異常時
            return;
        }
        if (selectedObject[currentIndex] == null) {
            //異常時
            return;
        }
        if (!(selectedObject[currentIndex] instanceof DMPolyline)) {
            //異常時
            appMediator.showWarningDialog(requestor, requestor+"の対象外です");
            return;
        }
        LandFrame parent = appMediator.getLandFrame();
        // Created once and centred; later calls only re-initialise it.
        if (extendLengthDialog == null) {
            extendLengthDialog = new ExtendLengthDialog(requestor);
            extendLengthDialog.initialize(appMediator);
            extendLengthDialog.pack();
            extendLengthDialog.setLocationToCenter(parent);
        }
        else {
            extendLengthDialog.initialize(appMediator);
        }
        extendLengthDialog.show();
        if (!extendLengthDialog.isOK()) {
            return;
        }
        // The dialog gives the length, whether it is measured in 2D, and the append option.
        boolean is2D = extendLengthDialog.isDimension2D();
        boolean isArr = extendLengthDialog.isAppendTrue();
        double length = extendLengthDialog.getLength();
        if (selectedObject[currentIndex] instanceof DMPolyline) {
            // Index 0 extends from the start; a false result is reported in a warning.
            boolean flag = DMMiscCheckAction.extendLength(
                    (DMPolyline) selectedObject[currentIndex],
                    (index == 0), requestor,
                    length, is2D, isArr, appMediator);
            if (!flag) {
                appMediator.showWarningDialog(requestor, "延長できませんでした");
            }
        }
    }

    //
    //DM 始点・終点延長　終了
    //



    /**
     * 選択中の全オブジェクトをmoveToNeighbor1で移動し、Undo用情報をまとめて登録する
     */
    boolean moveToNeighbor0(String requestor) {
        //undo用情報
        Vector3d vec3d = appMediator.getOffsetVector();
        // One edit, started from an offset-only state, collects every move.
        GeoStateInfo geoState = new GeoStateInfo(vec3d);
        GeoStateEdit geoEdit = new GeoStateEdit(geoState, requestor);
        // The slot array is copied first because moveToNeighbor1 selects each copy it makes, which
        // empties and refills the live slots during the loop.
        Object[] targets = selectedObject.clone();
        for (int i = 0; i < targets.length; i++) {
            if (targets[i] == null) {
                continue;
            }
            moveToNeighbor1(targets[i], vec3d, geoState, geoEdit);
        }
        appMediator.updateDraw();
        // All moves share one undo entry, added only when something changed; failures of single
        // objects are not reported here and the method always returns true.
        if (!geoEdit.isEmpty()) {
            geoEdit.end();
            appMediator.addUndoableEdit(geoEdit, false);
        }
        // The visuals are cleared while the slots keep the last copy that moveToNeighbor1
        // selected.
        clearSelectAll(true);
        appMediator.draw2D();
        return true;
    }

///////////////////////////////////////////////////////////////////////////////////////////////
	/**隣接図郭へ、要素オブジェクトをコピーして削除する。
	*/
	private boolean moveToNeighbor1(Object object
			, Vector3d offsetVector, GeoStateInfo geoStateInfo
			, GeoStateEdit geoStateEdit) {
		LandReport landReport = appMediator.getLandReport();
		// For each supported type: find the target sheet from the element's extent, clone the
		// element into that data set under the same group kind, give the clone a scene node,
		// recompute both data extents, store the undo states, select the clone and report the
		// move.
		if (object instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline)object;
			Rect2d r = new Rect2d();
			dmPolyline.getRectangle(r);
			DMData dataBefore = dmPolyline.getDmData();
			// No neighbouring sheet touches the element: false, and nothing changes.
			DMData dmData = moveToNeighbor2(r, dataBefore);
			if (dmData == null) return false;
			// The group kind of the source group decides where the clone is filed in the target
			// data.
			int dmGroupNo = dataBefore.searchDmGroupByElem(dmPolyline
				).getDigitalKindInt();
			DMPolyline tiPolyline = (DMPolyline)dmPolyline.clone();
			tiPolyline.setDmData(dmData);
			// The clone keeps its acquisition date when added to the target data.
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

			// Both extents are recomputed, since one data set lost an element and the other gained
			// one.
			dataBefore.setDataRect3d();
			dmData.setDataRect3d();

			//delete move源要素
			dmPolyline.storeState(geoStateEdit.getPreState());
			dmPolyline.setDeleted(true);
			tiPolyline.setDeleted(true);
			tiPolyline.storeState(geoStateEdit.getPreState());
			tiPolyline.setDeleted(false); 

			// The target's edit count marks it as changed.
			dmData.incrementEditCount();
			// Selecting the copy replaces the selection, which is why moveToNeighbor0 iterates a
			// copy of the slots.
			appMediator.getSelectManager().setSelectedObject(tiPolyline
				, tiPolyline.getReferPoint(true), false);
			appMediator.updateDraw();
			///////////////////////////////////////
			landReport.report(Reportable.REPORT, dataBefore
					.getFileName() + "の要素(分類コード="
					+ tiPolyline.getClassCode()
					+ "の" + (tiPolyline.getRecordType()==1
						? "面(E1)" : "線(E2)")
					+ "を" + dmData.getFileName() + "にコピーし、削除しました"
					);
			appMediator.showReportLastRow(); 
		} else if (object instanceof DMArc) {
			DMArc dmArc = (DMArc)object;
			// Arcs and circles are only reported as unsupported; the method still returns true.
			if (dmArc.isCircle()) {
				landReport.report(Reportable.ATTENTION, "DMの円(E3)の「隣接図郭へ移動」は未サポートです");
			} else {
				landReport.report(Reportable.ATTENTION, "DMの円弧(E4)の「隣接図郭へ移動」は未サポートです");
			}
		} else if (object instanceof DMPoint) { //点要素の場合
			DMPoint dmPoint = (DMPoint)object;
			Rect2d r = new Rect2d();
			// A point's extent is a degenerate rectangle at its coordinate.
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
				// Points with a symbol also get a symbol node in the target scene.
				Polyline3d[] symbolPolyline3D = tiPoint.getSymbolPolyline3D();
				if (symbolPolyline3D != null) {
					tiPoint.setSymbolProxy(dmScene.addSymbol(symbolPolyline3D
						, tiPoint.getClassCode(), dimension, dmColorTable));
				}
			}

			dataBefore.setDataRect3d();
			dmData.setDataRect3d();
			dmPoint.storeState(geoStateEdit.getPreState());
			dmPoint.setDeleted(true);
			tiPoint.setDeleted(true);
			tiPoint.storeState(geoStateEdit.getPreState());
			tiPoint.setDeleted(false);
			dmData.incrementEditCount();
			appMediator.getSelectManager().setSelectedObject(tiPoint
				, tiPoint.getReferPoint(), false);
			appMediator.updateDraw();
			///////////////////////////////////////
			landReport.report(Reportable.REPORT, dataBefore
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
				// Directions take their symbol polylines from getSymbolPolylines(true).
				Polyline3d[] symbolPolyline3D = tiPoint.getSymbolPolylines(true);
				if (symbolPolyline3D != null) {
					tiPoint.setSymbolProxy(dmScene.addSymbol(symbolPolyline3D
						, tiPoint.getClassCode(), dimension, dmColorTable));
				}
			}

			dataBefore.setDataRect3d();
			dmData.setDataRect3d();
			dmDirection.storeState(geoStateEdit.getPreState());
			dmDirection.setDeleted(true);
			tiPoint.setDeleted(true);
			tiPoint.storeState(geoStateEdit.getPreState());
			tiPoint.setDeleted(false);
			dmData.incrementEditCount();
			appMediator.getSelectManager().setSelectedObject(tiPoint
				, tiPoint.getReferPoint(), false);
			appMediator.updateDraw();
			///////////////////////////////////////
			landReport.report(Reportable.REPORT, dataBefore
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
				// Annotations are added to the target scene through addAnnotation with a
				// one-element list.
				ArrayList list = new ArrayList(1);
				list.add(tiPoint);
				dmScene.addAnnotation(list, 18, null, offsetVector);
			}

			dataBefore.setDataRect3d();
			dmData.setDataRect3d();
			dmAnnotation.storeState(geoStateEdit.getPreState());
			dmAnnotation.setDeleted(true);
			tiPoint.setDeleted(true);
			tiPoint.storeState(geoStateEdit.getPreState());
			tiPoint.setDeleted(false);
			dmData.incrementEditCount();
			appMediator.getSelectManager().setSelectedObject(tiPoint
				, tiPoint.getReferPoint(), false);
			appMediator.updateDraw();
			///////////////////////////////////////
			landReport.report(Reportable.REPORT, dataBefore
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

	private DMData moveToNeighbor2(Rect2d r, DMData dataBefore) {
		DMData[] dmDataArray = appMediator.getDmDataArray();
		if (dmDataArray == null) return null;
		// Among the other DM data sets, picks the one whose sheet rectangle overlaps or touches
		// the element's extent the most: largest intersection area, ties broken by longer
		// intersection length, and on a full tie the earlier set. Starting from negative infinity
		// lets even a zero-area touch win. Example: a point gives zero-area intersections, so only
		// the length separates touching sheets. Null when none touches.
		double areaMax = Double.NEGATIVE_INFINITY;
		double lengthMax = Double.NEGATIVE_INFINITY;
		DMData dmData = null;
		for (int i=0; i<dmDataArray.length; i++) {
			if (dmDataArray[i] != dataBefore) {
				Rect2d rectIntersect = (dmDataArray[i].getSheetRect()
					).getIntersectionTouch(r);
				// Sheets that neither overlap nor touch the extent are skipped.
				if (rectIntersect == null) continue;
				double area = rectIntersect.getArea();
				double length = rectIntersect.getLength();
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
		if (selectedObject[currentIndex] == null) return false;
		if (!(selectedObject[currentIndex] instanceof DXFEntity)) return false;
		DXFEntity dxfEntity = (DXFEntity)selectedObject[currentIndex];
		String dxfLayerNameBefore = dxfEntity.getLayerName();
		// The user types the new layer name, defaulting to the one applied last; cancel, empty
		// input or the current name in any letter case end without change.
		String dxfLayerNameInput = JOptionPane.showInputDialog(
			  "所属するレイヤを「" + dxfLayerNameBefore + "」から変更します"
			, dxfEntityLayerNamePrevious);
		if (dxfLayerNameInput == null || dxfLayerNameInput.length() == 0) return false;
		if (dxfLayerNameInput.compareToIgnoreCase(dxfLayerNameBefore) == 0) {
			return false;
		}
		DXFData dxfData = dxfEntity.getDxfLayer().getDxfData();
		DXFLayer dxfLayer;
		// An existing layer of that name is reused; otherwise a new layer is added, and the old
		// layer stays in place.
		if (dxfData.hasDxfLayer(dxfLayerNameInput)) { //既存設定に変更
			dxfLayer = dxfData.getDxfLayer(dxfLayerNameInput);
		} else { //layer名変更、元の所属layerは残る
			dxfLayer = dxfData.addLayer(dxfLayerNameInput, 7, 0);
		}
		// The entity moves by being cloned into the target layer while the original is flagged
		// deleted; the clone's state is stored while flagged deleted, so undo removes it and
		// revives the original.
		DXFEntity dxfEntityNew = (DXFEntity)dxfEntity.clone();
		dxfLayer.addEntity(dxfEntityNew); //所属layer変更を反映させて追加
		dxfEntityNew.setDxfLayer(dxfLayer);
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
		GeoStateEdit stateEdit = new GeoStateEdit(stateInfo, menuName);
		dxfEntity.storeState(stateEdit.getPreState()); //現行の所属layerと属性を記録
		dxfEntity.setDeleted(true); //現行の所属layerから退避
		dxfEntityNew.setDeleted(true);
		dxfEntityNew.storeState(stateEdit.getPreState()); 
		dxfEntityNew.setDeleted(false); //新所属layerに適用 
		appMediator.updateDraw();
		///////////////////////////////////////
		stateEdit.end(); 
		// One undo entry covers both the clone and the original.
		appMediator.addUndoableEdit(stateEdit, false);

		LandReport landReport = appMediator.getLandReport();
		landReport.report(Reportable.REPORT, menuName + " 所属するレイヤを「"
			+ dxfLayerNameBefore + "」から「" + dxfLayerNameInput + "」に変更しました");
		appMediator.showReportLastRow();

		// Remembered as the next default only after a successful change.
		dxfEntityLayerNamePrevious = dxfLayerNameInput;
		return true;
	}

///////////////////////////////////////////////////////////////////////////////////////
	void processInsertPoint(String menuName) {
		if (selectedObject[currentIndex] == null) return;
		// Only DM lines; other objects get a warning naming the command.
		if (!(selectedObject[currentIndex] instanceof DMPolyline)) {
			appMediator.showWarningDialog(menuName, menuName + "の対象外です");
			return;
		}
		LandFrame landFrame = appMediator.getLandFrame();
		
		// Created once and centred; later calls only re-initialise it.
		if (editInsertPointDialog == null) {
			editInsertPointDialog = new EditInsertPointDialog(menuName);
			editInsertPointDialog.initialize(appMediator);
			editInsertPointDialog.pack();
			editInsertPointDialog.setLocationToCenter(landFrame); //画面中央
		} else {
			editInsertPointDialog.initialize(appMediator);
		}
		editInsertPointDialog.setVisible(true);
		if (!editInsertPointDialog.isOK()) return;

		boolean isFromInit; //初期点からの距離で設定
		isFromInit = editInsertPointDialog.isFromInit();

		// The position is either a distance along the line from its start or a distance from the
		// picked vertex (selectedIndex), depending on the dialog.
		double distanceFromPoint = editInsertPointDialog.getDistanceFromPoint();
		GeoStateEdit geoStateEdit = null;
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			DMPolyline dmPolyline = (DMPolyline)selectedObject[currentIndex];
			int count = dmPolyline.getCount();
			if (count < 2) {
				appMediator.showWarningDialog(menuName, "点が１点しかありません");
				return;
			}
			dmPolyline.getX();
			dmPolyline.getY();
			double[] z = dmPolyline.getZ();
			// Insertion works on a separate Polyline3d; the element is replaced only when the
			// insertion succeeds.
			Polyline3d polyline3d = dmPolyline.createPolyline3d();
			boolean changedOk;
			Point3d point3dInsert = null;
			if (isFromInit) { //初期からの距離指定
				point3dInsert = polyline3d.getPointDistance2D(distanceFromPoint);
			} else { //選択点から次の点に挿入
				// Measuring from the picked vertex needs one, and it must not be the last vertex.
				if (selectedIndex < 0) {
					appMediator.showWarningDialog(menuName, "基準となる点が特定できません");
					return;
				}
				if (selectedIndex >= count-1) {
					appMediator.showWarningDialog(menuName, "最後の点です、挿入できません");
					return;
				}
				point3dInsert = polyline3d.getPointDistance2D(selectedIndex, distanceFromPoint);
			}
			// No position could be found for the distance: a warning, and nothing changes.
			if (point3dInsert == null) {
				appMediator.showWarningDialog(menuName, "ポリライン上に挿入位置が特定できません");
				return;
			}
			// In proportional mode the four-argument insertOn2D is used without a height.
			// Otherwise the height is absolute, or relative to the start vertex or to the picked
			// vertex. Example: relative mode from a picked vertex at 30 with an input of 1.5
			// inserts at 31.5.
			if (editInsertPointDialog.isElevationProportion()) {
				changedOk = polyline3d.insertOn2D(point3dInsert.x, point3dInsert.y
					, true, true);
			} else {
				double elevationInsert;
				if (editInsertPointDialog.isElevationInputAbsolute()) { //絶対指定か
					elevationInsert = editInsertPointDialog.getElevationInsert();
				} else {
					if (editInsertPointDialog.isFromInit()) { //初期からの距離
						elevationInsert = z[0] + editInsertPointDialog.getElevationInsert();
					} else { //途中点からの距離
						elevationInsert = z[selectedIndex] + editInsertPointDialog.getElevationInsert();
					}
				}
				changedOk = polyline3d.insertOn2D(point3dInsert.x, point3dInsert.y
					, elevationInsert, true, true, true);
			}
			// Only a successful insertion is rounded, cleaned of duplicate vertices and written
			// back.
			if (changedOk) {
				polyline3d.roundMapPlace();
				polyline3d.removeSamePoint();
				// The edit is created just before setPolyline, so its old state is the unchanged
				// line.
				geoStateEdit = new GeoStateEdit(dmPolyline, menuName); //変更前の状態を記録
				dmPolyline.setPolyline(polyline3d);
			}
		}

		// The redraw and refresh happen even when nothing was inserted; an undo entry exists only
		// after a successful insertion.
		appMediator.updateDraw();
		///////////////////////////////////////
		if (geoStateEdit != null) {
			Vector3d offsetVector = appMediator.getOffsetVector();
			geoStateEdit.end(); 
			if (offsetVector != null) { //sceneOffsetがある場合
				geoStateEdit.addBothState("TrunkSceneOffsetVector", offsetVector);
			}
			appMediator.addUndoableEdit(geoStateEdit, false);
		}
		updateInfo(); 
	}
}
