package ixdefen.main;

import ixdefen.check.PointChecker;
import ixdefen.check.PointCheckerUtil;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMPolylineUtil;
import ixdefen.file.dxf.DXF3DFace;
import ixdefen.file.dxf.DXFEntity;
import ixdefen.file.dxf.DXFHatch;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPoint;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFSolid;
import ixdefen.file.dxf.DXFTuple;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISDem;
import ixdefen.file.jpgis.JPGISGeom;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2LinRec;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.lf2.LF2Point;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.nif.NIFTuple;
import ixdefen.file.poi.POIPoint;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMPoint;
import ixdefen.file.sim.SIMRoute;
import ixdefen.file.sim.SIMVertical;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.shp.SHPMovePartAction;
import ixdefen.net.NetPath;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.tin.TriPointTile;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Holds the current selection and runs the edit commands on it. Each edit captures the object's
 * state before changing it and records an undo entry afterwards.
 */
public class SelectManager implements KeyEventable {
	private AppMediator appMediator;

	//選択オブジェクト
	private int currentIndex;
	//最大1024個
	private Object[] selectedObject = new Object[1024];

	private boolean vectorMapped;

	//ダイアログ
	private To3DElevationDialog to3DElevationDialog = null;
	private SetElevationNextDialog setElevationNextDialog = null;
	private OffsetMoveDialog offsetMoveDialog = null;

	//選択オブジェクト移動
	void moveToAny(String title) {
		// Only SHPElem selections are moved. Any other selected type just gets its info refreshed.
		if (selectedObject[currentIndex] == null){
			return;
		}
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
		// Works on a copy so the caller's point is never modified when z is replaced.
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
			// DXFPolyline is tested with is3DReal rather than is3D.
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
		// This type list must match the guard in to3DElevation; otherwise a menu item could be
		// enabled that only logs an error.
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
		// Same five types as canTo3DElevation.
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
		Point3d point = appMediator.getReferencePoint(panelIndex);
		//TIN上の標高値を取得
		double elevationDm1 = 0;
		// Stays false when there is no TIN tile 0 or the point lies outside the TIN. In that case
		// elevationDm1 stays 0 and the dialog is told not to offer it.
		boolean enableSomeDm = false;
		TriPointTile tpTile0 = appMediator.getTriPointTile(0);
		if (tpTile0 != null){
			// The z of 0 is only a placeholder; getElevationOnTin fills it in when it succeeds.
			Point3d pointE = new Point3d(xMap, yMap, 0);
			if (tpTile0.getElevationOnTin(pointE)) {
				enableSomeDm = true;
				elevationDm1 = pointE.z;
			}
		}
		LandFrame landFrame = appMediator.getLandFrame();
		//ダイアログ表示
		if (to3DElevationDialog == null) {
			// The dialog is built, packed and centred only once. Later calls re-initialize the
			// values but keep its size and position.
			to3DElevationDialog = new To3DElevationDialog(title);
			to3DElevationDialog.initialize(point.z, elevation2D, enableSomeDm, elevationDm1, appMediator);
			to3DElevationDialog.pack();
			to3DElevationDialog.setLocationToCenter(landFrame);
		} else {
			to3DElevationDialog.initialize(point.z, elevation2D, enableSomeDm, elevationDm1, appMediator);
		}
		// isOK is read right after this call, so it must block until the dialog closes.
		to3DElevationDialog.setVisible(true);
		if (!to3DElevationDialog.isOK()) {
			return;
		}
		//ダイアログでOK
		double zM = to3DElevationDialog.getElevation();
		// The chosen elevation is rounded to map precision before it is stored.
		zM = Geom3d.roundMapPlace(zM);
		GeoStateEdit geoStateEdit = null;
		//選択オブジェクト更新処理
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			DMPolyline polyline = (DMPolyline) selectedObject[currentIndex];
			// The edit must be created before setZ so it captures the pre-change state.
			geoStateEdit = new GeoStateEdit(polyline, title);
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
			// end() is called after the change to capture the post-change state.
			geoStateEdit.end();
			if (vector != null){
				// Storing the scene offset vector in both states lets undo and redo restore the
				// view offset together with the geometry.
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
		CheckInfo checkedInfo = new CheckInfo(100);
		CheckInfo confirmInfo = new CheckInfo(100);
		// The counters number the report rows and restart at 1 for each run. setElevationNext1
		// increments them.
		consecutiveChecked = consecutiveConfirm = 0;
		Vector3d offsetVector = appMediator.getOffsetVector();
		GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
		// The pre-state is filled by setElevationNext1 for each polyline it changes. If nothing
		// changes, the edit stays empty and no undo entry is added.
		GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, title);
		//材料
		double elevation = setElevationNextDialog.getElevation();
		boolean setNext = setElevationNextDialog.isSetNext();
		DMPolyline polyline0 = (DMPolyline) selectedObject[currentIndex];
		if (setNext) {
			//連続した線だけ指定
			//同じ分類コードのみ対象
			boolean acceptCodes[] = new boolean[10000];
			acceptCodes[polyline0.getClassCode()] = true;
			DMPolyline[] dmPolylines = DMDataUtil.gatherDmPolyline(acceptCodes, appMediator.getDmDataArray());
			//公差処理なし
			NetPath[] netPaths = DMPolylineUtil.createNetWork(dmPolylines, 0.0).getNetPath();
			Chk.wrt("SelectManager::setElevationNext0 netPath.length = " + netPaths.length);
			Point3d pointW = new Point3d();
			// The path is located by the selected polyline's first point. If several paths contain
			// that point, the first one found is used.
			polyline0.getFirst(pointW);
			//始点を持つ NetPath を選択した線分と同じと判定
			//有無を言わさず一番初めの同じ点を持つNetPath線分に固執
			Polyline3d polyline3d0 = null;
			for (int ii = 0; ii < netPaths.length; ++ii){
				Polyline3d polyline3d = netPaths[ii].createPolyline3d();
				int index = polyline3d.hasSamePoint(pointW.x, pointW.y);
				if (index >= 0){
					polyline3d0 = polyline3d;
					break;
				}
			}
			// If no path is found, nothing has been changed yet, so returning leaves no report and
			// no undo entry.
			if (polyline3d0 == null){
				ErrorLog.println("SelectManager::setElevationNext0 null polyline3d0");
				return;
			}
			Chk.wrt("SelectManager::setElevationNext0 polyline3d0.size = " + polyline3d0.size());
			//一致判定
			PointChecker pointChecker = PointCheckerUtil.createPointChecker(polyline3d0);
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
		// When both lists have rows, the confirm list is shown in preference to the checked list.
		if (confirmInfo.size() > 0) {
			appMediator.popCoordListPanelConfirm();
		} else if (checkedInfo.size() > 0) {
			appMediator.popCoordListPanelChecked1();
		}
		//再描画
		appMediator.updateDraw();
		//編集情報追加
		if (!geoStateEdit.isEmpty()) {
			geoStateEdit.end();
			appMediator.addUndoableEdit(geoStateEdit, false);
			appMediator.getSelectManager().updateInfo();
		}
		appMediator.showReportLastRow();
	}

	private void setElevationNext1(String title, DMPolyline dmPolyline, double elevationSet,
								   CheckInfo checkedInfo, CheckInfo confirmInfo, GeoStateEdit geoStateEdit) {

		Chk.wrt("SelectManager::setElevationNext1 elevationNew=" + elevationSet);
		double elevationPrev = dmPolyline.getFirstZ();
		//同値
		if (dmPolyline.isSameZ() && elevationPrev == elevationSet) {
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
		if (selectedObject[currentIndex] == null) {
			return false;
		}
		if (!(selectedObject[currentIndex] instanceof DMPolyline)) return false;
		DMPolyline polyline = (DMPolyline) selectedObject[currentIndex];
		if (!polyline.isContour()) return false;
		// mode is a vertex index, and only an endpoint (first or last) qualifies. For a
		// single-point polyline, 0 is both endpoints.
		if (mode == 0 || mode == polyline.getCount() - 1) return true;
		return false;
	}

	//等高線の端点への連結作成
	void createConnectContour(int mode, int kind, String title) {
		if (!canCreateConnectContour(mode)) return;
		if (selectedObject[currentIndex] == null) return;
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			// mode == 0 selects the start endpoint; any other accepted mode means the last one.
			ContourUtil.createConnectContour((DMPolyline) selectedObject[currentIndex], mode == 0, kind, title, appMediator);
		}
	}

	void incrementUpShift(double upShift) {
		// Both a missing selection and an unsupported type show a warning and skip updateInfo.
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
		double offset = offsetMoveDialog.getOffset();
		GeoStateEdit geoStateEdit = null;
		//選択オブジェクト更新処理
		if (selectedObject[currentIndex] instanceof DMPolyline) {
			DMPolyline polyline = (DMPolyline) selectedObject[currentIndex];
			int nPoint = polyline.getCount();
			// An offset needs at least one segment, so two points are required.
			if (nPoint < 2){
				appMediator.showWarningDialog(title, "点が１点しかありません");
				return;
			}
			double[] xArr = polyline.getX();
			double[] yArr = polyline.getY();
			double[] zArr = polyline.getZ();
			Polyline3d polyline3dOffset = Polyline3d.createOffsetPolyline(nPoint, xArr, yArr, zArr, isLeft, offset);
			// On failure the polyline is left untouched and no undo entry is made.
			if (polyline3dOffset == null){
				appMediator.showWarningDialog(title, "点列の計算に失敗しました");
				return;
			}
			//ロンダリング
			polyline3dOffset.roundMapPlace();
			// Must run after rounding, because rounding can make neighbouring points identical.
			polyline3dOffset.removeSamePoint();
			// The edit is created only after the offset succeeded, and before setPolyline so it
			// captures the old points.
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
	 * These are shared across setElevationNext1 calls within one run and reset by
	 * setElevationNext0.
	 */
	private int consecutiveChecked = 0;
	private int consecutiveConfirm = 0;
}
