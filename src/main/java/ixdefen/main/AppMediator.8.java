package ixdefen.main;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMElem;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISDataUtil;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPDataUtil;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.sim.SIMData;
import ixdefen.file.sim.SIMDataUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.main.dm.DMElemPanel;
import ixdefen.main.gc5.GC5Mediator0;
import ixdefen.main.gc6.GC6Mediator0;
import ixdefen.main.helmert.HelmertOperatePanel;
import ixdefen.main.imgt.IMGTMediator;
import ixdefen.main.lem.LEMLOD0Mediator0;
import ixdefen.main.lf2.LF2ChangeDataPanel;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.lod.LODMediator1;
import ixdefen.main.shp.SHPFileTablePanel;
import ixdefen.main.shp.SHPGeneralEdit0Action;
import ixdefen.main.shp.SHPGeneralEdit1Action;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.shp.SHPQualityDefList;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.Chk;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.StringUtil;
import ixdefen.util.ZoomMediatable;

import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point4d;

/**
 * オブジェクト間のやりとりを管理
 */
public class AppMediator implements ZoomMediatable, ReferPointable,
  MouseBehaviorCallback, MemoryStatable {

	/**
	 * One toolbar per 2D panel, indexed by panelIndex 0 and 1.
	 */
	private GeoToolBarView[] geoToolBarView = new GeoToolBarView[2];

	private LandFrame landFrame;
	private SelectManager selectManager;
	private CheckedPanel checkedPanel;
	private LandReport landReport;
	private CoordList coordListChecked;
	private CoordList coordListConfirm;

	private DMElemPanel dmElemPanel; // アトリビュートパネル
	private HelmertOperatePanel helmertOperatePanel;

	private SHPFileTablePanel shpFileTablePanel; // シェープファイルテーブルパネル

	private ArrayList listShp = new ArrayList(5);
	private ArrayList listDm = new ArrayList(5);
	private ArrayList listTin0 = new ArrayList(5);
	private ArrayList listTin1 = new ArrayList(5);
	private ArrayList listTin2 = new ArrayList(5);

	private LODMediator0 lodMediator0 = null;
	private GC5Mediator0 gc5Mediator0 = null;
	private GC6Mediator0 gc6Mediator0 = null;
	private LEMLOD0Mediator0 lemLod0Mediator0 = null;

	private PickProcess pickProcess;

	private LF2ChangeDataPanel lf2DChangeDataPanel;

	/**
	 * Only element 0 is passed on in transformChanged.
	 */
	private Point3d[] referencePoint = new Point3d[2]; // 基準点

	/**
	 * Each flag array holds one entry per 2D panel. A panelIndex outside 0..1 throws
	 * ArrayIndexOutOfBoundsException in the isShow getters.
	 */
	private boolean[] isShowMap = { true, true };
	private boolean[] isShowShape = { true, true };
	private boolean[] isShowSim = { true, true };
	private boolean[] isShowNif = { true, true };
	private boolean[] isShowJpgis = { true, true };
	private boolean[] isShowLf2 = { true, true };
	private boolean[] isShowLotNumber = { true, true };
	private boolean[] isShowGik = { true, true };
	private boolean[] isShowDm = { true, true };
	private boolean[] isShowDem = { true, true };
	private boolean[] isShowDxf = { true, true };

	private boolean hasCrossSectionPanel = false; // 地形断面図をオープンしているか

	private AzimuthPanel azimuthPanel;

	/** ポイント追加処理0 クリックされた点に追加 */
	public void processObjectNew0(int panelIndex) {
		Point2d point2d = pickProcess.getPoint2dSingleTap();
		if (point2d == null) {
			showWarningDialog("クリックされた点がありません");
			return;
		}
		SHPData[] aShpData = getShpDataArray();
		if ((aShpData == null) || (aShpData.length == 0)) {
			showWarningDialog("シェープファイルが開かれていません");
			return;
		}
		SHPData newData = null; // エンティティを追加するファイルの選択
		for (int i = 0; i < aShpData.length; i++) {
			// The first open file with this field is used, so the order of the open SHP files
			// decides which file receives the point.
			if (aShpData[i].hasFieldName("街路灯番号")) {
				newData = aShpData[i];
				break;
			}
		}
		if (newData == null) {
			showWarningDialog("フィールド「街路灯番号」を持つシェープファイルデータがありません");
			return;
		}
		// z starts at -999.0, the same starting value getAltitudeFormTin uses before a height is
		// found.
		Point3d point3d = new Point3d(point2d.x, point2d.y, -999.0);
		SHPRecord shpRecord = newData.createNewRecord();
		SHPPoint shpPoint = new SHPPoint(point3d.x, point3d.y, point3d.z, false, true, shpRecord);
		shpRecord.addElement(shpPoint);
		// The record is added and selected before the edit action runs, because the action works
		// on the selected object. If the user cancels, the record stays in newData and is only
		// flagged.
		newData.addRecord(shpRecord);
		selectManager.setSelectedObject(shpPoint, point3d, false);
		SHPGeneralEdit0Action shpGeneralEdit0Action = new SHPGeneralEdit0Action(this);
		shpGeneralEdit0Action.changeManuName("道路照明施設");
		boolean ret = shpGeneralEdit0Action.actionPerformed();
		if (!ret) {
			shpPoint.setDeleted(true); // 後でファイル書き込みしない用
		}
		draw2D();
	}

	/** ポイント追加処理1 シェープファイルの中心に追加 */
	public void processObjectNew1(int panelIndex) {
		SHPData[] aShpData = getShpDataArray();
		if ((aShpData == null) || (aShpData.length == 0)) {
			showWarningDialog("シェープファイルが開かれていません");
			return;
		}
		SHPData newData = null; // エンティティを追加するファイルの選択
		for (int i = 0; i < aShpData.length; i++) {
			if (aShpData[i].hasFieldName("街路灯番号")) {
				newData = aShpData[i];
				break;
			}
		}
		if (newData == null) {
			showWarningDialog("フィールド「街路灯番号」を持つシェープファイルデータがありません");
			return;
		}
		Rect2d rect = newData.getFileRect();
		// Places the point at the centre of the file's bounding rectangle. For example, minX 100
		// and maxX 300 give x = 200.
		Point3d point3d = new Point3d((rect.minX + rect.maxX) / 2.0,
				(rect.minY + rect.maxY) / 2.0, -999.0);
		SHPRecord shpRecord = newData.createNewRecord();
		SHPPoint shpPoint = new SHPPoint(point3d.x, point3d.y, point3d.z, false, true, shpRecord);
		shpRecord.addElement(shpPoint);
		newData.addRecord(shpRecord);
		selectManager.setSelectedObject(shpPoint, point3d, false);
		SHPGeneralEdit1Action shpGeneralEdit1Action = new SHPGeneralEdit1Action(this);
		shpGeneralEdit1Action.changeManuName("道路照明施設");
		boolean ret = shpGeneralEdit1Action.actionPerformed();
		if (!ret) {
			shpPoint.setDeleted(true); // 後でファイル書き込みしない用
		}
		draw2D();
	}

	/** オブジェクトのアトリビュート編集 */
	void processObjectEdit(int panelIndex) {
		Chk.wrt("AppMediator::processObjectEdit called");
		Object object = selectManager.getSelectedObject();
		if (object == null) {
			Chk.wrt("AppMediator::processObjectEdit　null object");
			showWarningDialog("オブジェクトが選択されたいません");
			return;
		}
		if (!(object instanceof SHPPoint)) {
			Chk.wrt("AppMediator::processObjectEdit not SHPPoint");
			showWarningDialog("未サポートのオブジェクトが選択されたいません");
			return;
		}
		SHPPoint shpPoint = (SHPPoint) object;
		// 対象としているのは「街路灯」のオブジェクトのみ
		if (shpPoint.hasFieldName("街路灯番号")) {
			SHPGeneralEdit0Action shpGeneralEdit0Action = new SHPGeneralEdit0Action(this);
			shpGeneralEdit0Action.changeManuName("道路照明施設");
			// Uses the ActionEvent overload with a null event. Unlike the add methods, no result
			// is checked here.
			shpGeneralEdit0Action.actionPerformed((ActionEvent) null);
		} else {
			Chk.wrt("AppMediator::processObjectEdit shp not have match field name");
			showWarningDialog("対象外のオブジェクトが選択されたいません");
		}
	}

	/** オブジェクトの上書き保存 */
	void processObjectSave(int panelIndex) {
		Chk.wrt("AppMediator::processObjectSave called");
		SHPData[] aShpData = getShpDataArray();
		if ((aShpData == null) || (aShpData.length == 0)) {
			showWarningDialog("シェープファイルが開かれていません");
			return;
		}
		SHPData newData = null; // 保存するファイルの選択
		for (int i = 0; i < aShpData.length; i++) {
			if (aShpData[i].hasFieldName("街路灯番号")) {
				newData = aShpData[i];
				break;
			}
		}
		if (newData == null) {
			showWarningDialog("フィールド「街路灯番号」を持つシェープファイルデータがありません");
			return;
		}
		if (!showConfirmDialog("", newData.getFullName() + "を上書き保存しますか？")) {
			return;
		}
		// Writes back to the file's own full name, replacing the file on disk once the user
		// confirms.
		SHPWriteUtil.writeShpPoint(newData.getFullName(), newData, 0,
				-1, false, landReport, false);
		showReportLastRow();
	}

	/** CoordList パネルのポイントサイズを変更する */
	void setCheckedConfirmPointSize(boolean isChecked, float size) {
		if (isChecked) {
			if (checkedPanel != null) {
				checkedPanel.setPointRadius(size);
			}
			// The checked-panel targets may be absent, so each is updated only if present.
			if (coordListChecked != null) {
				coordListChecked.setPointRadius(size);
			}
		} else {
			coordListConfirm.setPointRadius(size);
		}
		draw2D();
	}

	/** SHPファイルテーブルパネルオブジェクト設定 */
	void setShpFileTablePanel(SHPFileTablePanel shpFileTablePanel) {
		this.shpFileTablePanel = shpFileTablePanel;
	}

	/** SHPファイルテーブルパネルのテーブルを更新する */
	public void updateShpFileTablePanel() {
		if (shpFileTablePanel != null) {
			shpFileTablePanel.update();
		}
	}

	/** 処理報告用 */
	public void reportReport(String string) {
		landReport.report(3, string);
	}

	boolean isShowWholeShape(int panelIndex) {
		return isShowShape[panelIndex];
	}

	boolean isShowWholeSim(int panelIndex) {
		return isShowSim[panelIndex];

	}

	boolean isShowWholeNif(int panelIndex) {
		return isShowNif[panelIndex];

	}

	boolean isShowWholeJpgis(int panelIndex) {
		return isShowJpgis[panelIndex];
	}

	boolean isShowWholeLf2(int panelIndex) {
		return isShowLf2[panelIndex];
	}

	boolean isShowWholeLotNumber(int panelIndex) {
		return isShowLotNumber[panelIndex];
	}

	boolean isShowWholeGik(int panelIndex) {
		return isShowGik[panelIndex];
	}

	boolean isShowWholeDm(int panelIndex) {
		return isShowDm[panelIndex];
	}

	boolean isShowWholeDem(int panelIndex) {
		return isShowDem[panelIndex];
	}

	boolean isShowWholeDxf(int panelIndex) {
		return isShowDxf[panelIndex];
	}

	void setHelmertOperatePanel(HelmertOperatePanel helmertOperatePanel) {
		this.helmertOperatePanel = helmertOperatePanel;
	}

	public HelmertOperatePanel getHelmertOperatePanel() {
		return helmertOperatePanel;
	}

	/**
	 * Keeps the two toolbars mutually exclusive: selecting one panel deselects the other, and
	 * deselecting one selects the other. Both toolbar entries must be non-null here.
	 */
	void selectMap2dPanel(int panelIndex, boolean isSelected) {
		if (panelIndex == 0) {
			if (isSelected) {
				geoToolBarView[1].setPanelSelected(false);
			} else {
				geoToolBarView[1].setPanelSelected(true);
			}
		} else {
			if (isSelected) {
				geoToolBarView[0].setPanelSelected(false);
			} else {
				geoToolBarView[0].setPanelSelected(true);
			}
		}
	}

	/**
	 * 0 and 1 are returned as they are. Any other value resolves to the currently selected panel,
	 * preferring panel 0. If neither is selected, the value is logged and 0 is returned.
	 */
	public int getPanelIndex(int panelIndex) {
		switch (panelIndex) {
		case 0:
		case 1:
			return panelIndex;
		default:
			break;
		}
		if ((geoToolBarView[0] != null) && (geoToolBarView[0].isPanelSelected())) {
			return 0;
		} else if ((geoToolBarView[1] != null) && (geoToolBarView[1].isPanelSelected())) {
			return 1;
		}
		Chk.wrt("AppMediator::getPanelIndex panelIndex=" + panelIndex);
		return 0;
	}

	void setLF2ChangeDataPanel(LF2ChangeDataPanel lf2DChangeDataPanel) {
		this.lf2DChangeDataPanel = lf2DChangeDataPanel;
	}

	public LF2ChangeDataPanel getLF2ChangeDataPanel() {
		return lf2DChangeDataPanel;
	}

	/** 全DMのピッキング可否を設定 */
	void setPickableWholeDm(boolean isPickable) {
		int size = listDm.size();
		for (int i = 0; i < size; i++) {
			((DMMediator) listDm.get(i)).setPickable(isPickable);
		}
	}

	public boolean isView3D() {
		return landFrame.isView3D();
	}

	/** 3D表示の地形断面パネル設置 */
	void setCrossSectionTrue() {
		// The flag is only ever set here, and only to true.
		hasCrossSectionPanel = true;
	}

	/** 3D表示の地形断面パネルの存在有無 */
	public boolean hasCrossSectionPanel() {
		return hasCrossSectionPanel;
	}

	/** 2D表示DM図形のON/OFF */
	void showDmFigure(boolean isShow) {
		int size = listDm.size();
		for (int i = 0; i < size; i++) {
			((DMMediator) listDm.get(i)).showFigure(isShow);
		}
		draw2D();
	}

	/** 2D表示DMアノテーションのON/OFF */
	void showDmAnnotation(boolean isShow) {
		int size = listDm.size();
		for (int i = 0; i < size; i++) {
			((DMMediator) listDm.get(i)).showAnnotation(isShow);
		}
		draw2D();
	}

	/**
	 * 現時点の 点（緯度、経度）が TIN上に存在するか (第１TINのみ）
	 */
	boolean getElevaionOnTin(Point3d point3d) {
		int size = listTin0.size();
		if (size == 0) {
			return false;
		}
		// Walks the list from the last entry down and returns on the first tile that reports an
		// elevation, so later entries take precedence. The index is checked against the current
		// size on each pass, so a list that shrinks during the loop is not read past its end.
		for (int i = size - 1; i >= 0; i--) {
			if (i < listTin0.size()) {
				TriPointTile triPointTile = ((TINMediator) listTin0.get(i)).getTriPointTile();
				if (triPointTile != null) {
					if (triPointTile.getElevationOnTin(point3d)) {
						return true;
					}
				}
			}
		}
		return false;
	}

	/** ベクトルデータから標高値を取得 */
	public Point4d getAltitudeFromVector(double x, double y) {
		// The result is the candidate with the smallest w across the DM, SHP, JPGIS and SIM
		// sources, tried in that order. The comparison is strict, so on a tie the earlier source
		// is kept. Returns null when no source gives a value.
		Point4d point4d = null;
		Point4d point4dNew = null;
		// dm 取得
		DMData dmData[] = getDmDataArray();
		if (dmData != null) {
			point4dNew = DMDataUtil.getAltitudeFromVector(x, y, dmData);
			if (point4dNew != null) {
				if (point4d == null) {
					point4d = point4dNew;
				} else {
					if (point4dNew.w < point4d.w) {
						point4d = point4dNew;
					}
				}
			}
		}
		// shp 取得
		SHPData[] shpData = getShpDataArray();
		if ((shpData != null) && (shpData.length > 0)) {
			point4dNew = SHPDataUtil.getAltitudeFromVector(x, y, shpData);
			if (point4dNew != null) {
				if (point4d == null) {
					point4d = point4dNew;
				} else {
					if (point4dNew.w < point4d.w) {
						point4d = point4dNew;
					}
				}
			}
		}
		// jpgis 取得
		JPGISData[] jpgisData = getJpgisDataArray();
		if ((jpgisData != null) && (jpgisData.length > 0)) {
			Chk.wrt("AppMediator::getAltitudeFromVector jpgisData length = " + jpgisData.length);
			point4dNew = JPGISDataUtil.getAltitudeFromVector(x, y, jpgisData);
			if (point4dNew != null) {
				if (point4d == null) {
					point4d = point4dNew;
				} else {
					if (point4dNew.w < point4d.w) {
						point4d = point4dNew;
					}
				}
			}
		}
		// sim 取得
		SIMData[] simData = getSimDataArray();
		if ((simData != null) && (simData.length > 0)) {
			Chk.wrt("AppMediator::getAltitudeFromVector simData length = " + simData.length);
			point4dNew = SIMDataUtil.getAltitudeFromVector(x, y, simData);
			if (point4dNew != null) {
				if (point4d == null) {
					point4d = point4dNew;
				} else {
					if (point4dNew.w < point4d.w) {
						point4d = point4dNew;
					}
				}
			}
		}
		return point4d;
	}

	/**
	 * 指定された緯度経度位置からTINに従って、高度を計算して返す
	 */
	public boolean getAltitudeFormTin(Point3d point3d, boolean onlyVisible) {
		// Each of the lod, gc5 and gc6 calls below overwrites ret, so ret reflects the last of
		// these mediators that exists. All three write into the shared point3d2.
		boolean ret = false;
		Point3d point3d2 = new Point3d(point3d.x, point3d.y, -999.0);
		// lod
		if (lodMediator0 != null) {
			ret = lodMediator0.getAltitude(point3d2, onlyVisible);
		}
		// gc5
		if (gc5Mediator0 != null) {
			ret = gc5Mediator0.getAltitude(point3d2, onlyVisible);
		}
		// gc6
		if (gc6Mediator0 != null) {
			ret = gc6Mediator0.getAltitude(point3d2, onlyVisible);
		}

		TINMediator tinMediator = null;
		ArrayList tinArrayList = null;
		for (int i = 0; i < 3; i++) {
			switch (i) {
			case 0:
				tinArrayList = listTin0;
				break;
			case 1:
				tinArrayList = listTin1;
				break;
			case 2:
				tinArrayList = listTin2;
				break;
			}
			if ((tinArrayList == null) || (tinArrayList.isEmpty())) {
				continue;
			}
			int size = tinArrayList.size();
			for (int m = 0; m < size; m++) {
				tinMediator = (TINMediator) tinArrayList.get(m);
				if (onlyVisible) {
					if (!tinMediator.isVisible()) {
						continue;
					}
				}
				TriPointTile triPointTile = tinMediator.getTriPointTile();
				if (triPointTile != null) {
					// A fresh point is made for each tile, so a tile that misses cannot change
					// point3d2.
					Point3d point3d3 = new Point3d(point3d.x, point3d.y, -999.0);
					if (triPointTile.getElevationOnTin(point3d3)) {
						// 既に高度が得られていれば高い方を採用
						if (ret) {
							// The highest elevation found wins. For example, if ret is true with z
							// 12.5 and this tile gives 14.0, z becomes 14.0.
							if (point3d3.z > point3d2.z) {
								point3d2.z = point3d3.z;
							}
						} else {
							point3d2.z = point3d3.z;
							ret = true;
						}
					}
				}
			}
		}
		// The caller's point is changed only on success. On failure its z is left as it was.
		if (ret) {
			point3d.z = point3d2.z;
		}
		return ret;
	}

	void setAzimuthPanel(AzimuthPanel azimuthPanel) {
		this.azimuthPanel = azimuthPanel;
	}

	// * MouseBehaviorCallback *//
	@Override
	public void transformChanged(int type, Transform3D transform3D) {
		// The transform type is only logged. Every type leads to the same redraw below.
		switch (type) {
		case MouseBehaviorCallback.ROTATE:
			Chk.wrt("AppMediator::transformChanged type = " + type + " MouseBehaviorCallback.ROTAT");
			break;
		case MouseBehaviorCallback.TRANSLATE:
			Chk.wrt("AppMediator::transformChanged type = " + type
					+ " MouseBehaviorCallback.TRANSLATE");
			break;
		case MouseBehaviorCallback.ZOOM:
			Chk.wrt("AppMediator::transformChanged type = " + type + " MouseBehaviorCallback.ZOOM");
			break;
		default:
			Chk.wrt("AppMediator::transformChanged type = " + type);
			break;
		}
		// 方位パネル再描画
		if (azimuthPanel != null) {
			azimuthPanel.repaint();
		}
		// Every existing mediator redisplays relative to the reference point of panel 0.
		if (lodMediator0 != null) {
			lodMediator0.processDisplay0(referencePoint[0]);
		}
		if (gc5Mediator0 != null) {
			gc5Mediator0.processDisplay0(referencePoint[0]);
		}
		if (gc6Mediator0 != null) {
			gc6Mediator0.processDisplay0(referencePoint[0]);
		}
		if (lemLod0Mediator0 != null) {
			lemLod0Mediator0.processDisplay0(referencePoint[0]);
		}
	}

	public Dimension getSizePanel3D() {
		return landFrame.getSizePanel3D();
	}

	void resetDmElemPanelFigureKind() {
		if (dmElemPanel != null) {
			dmElemPanel.initComboBox();
		}
	}

	/** 選択オブジェクトまたはポイント（緯度・経度）から DMファイルのボディ名を返す */
	String getFileBodyName(Object pickedOjbect, Point3d mouse3d) {
		// The picked DM element's own file is used first. Otherwise the first DM sheet whose
		// rectangle contains the mouse position is used. Returns null when no DM file is open or
		// nothing matches.
		if ((pickedOjbect != null) && (!listDm.isEmpty())) {
			if (pickedOjbect instanceof DMElem) {
				DMData dmData = ((DMElem) pickedOjbect).getDmData();
				if (dmData != null) {
					return StringUtil.getBodyName(dmData.getFileName());
				}
			}
		}
		if ((mouse3d != null) && (!listDm.isEmpty())) {
			DMData[] array = getDmDataArray();
			int size = array.length;
			for (int i = 0; i < size; i++) {
				if (array[i].getSheetRect().isInsideOn(mouse3d.x, mouse3d.y)) {
					return StringUtil.getBodyName(array[i].getFileName());
				}
			}
		}
		return null;
	}

	void processKeyEvent2D(KeyEvent e, int panelIndex) {
		// Only key types 8 and 23 are handled. Events under any other type are ignored.
		switch (AppOpt.getOptKeyType()) {
		case 8:
			SelectManagerSub0.processKeyEvent_DEM_Y(e, this);
			break;
		case 23:
			IMGTMediator.processKeyEvent2D(e);
			break;
		default:
			break;
		}
	}

	public boolean isShowMap(int panelIndex) {
		return isShowMap[panelIndex];
	}

	public void setZoomRectEnabled(boolean bln) {
		for (int i = 0; i < geoToolBarView.length; i++) {
			if (geoToolBarView[i] != null) {
				geoToolBarView[i].setZoomRectEnabled(bln);
			}
		}
	}

	public void setFeatureTypeCodeToShpData(SHPQualityDefList shpQualityDefList) {
		int size = listShp.size();
		if (size == 0) {
			return;
		}
		for (int i = 0; i < size; i++) {
			// Each open SHP file gets the feature type code that the list holds for its file name.
			SHPData data = ((SHPMediator) listShp.get(i)).getShpData();
			data.setFeatureTypeCode(shpQualityDefList.getFeatureTypeCode0(data.getFileName()));
		}
	}

	public LODMediator0 getLodMediator0() {
		return lodMediator0;
	}

	public LODMediator1[] getLodMediator1() {
		// Returns null when no LOD mediator exists.
		if (lodMediator0 == null) {
			return null;
		}
		return lodMediator0.getLodMediator1();
	}

	public LEMLOD0Mediator0 getLemLod0Mediator0() {
		return lemLod0Mediator0;
	}

	public boolean hasLodMediator0() {
		if (lodMediator0 != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when a LOD mediator exists and holds at least one entry.
	 */
	public boolean hasLodMediator1() {
		if (lodMediator0 == null) {
			return false;
		}
		if (lodMediator0.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * True only when a GC5 mediator exists and holds at least one entry.
	 */
	public boolean hasGc5Mediator1() {
		if (gc5Mediator0 == null) {
			return false;
		}
		if (gc5Mediator0.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public GC5Mediator0 getGc5Mediator0() {
		return gc5Mediator0;
	}

	public GC6Mediator0 getGc6Mediator0() {
		return gc6Mediator0;
	}

}
