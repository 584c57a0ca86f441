package ixdefen.main;
import java.awt.Component;
import java.util.ArrayList;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.dm.DMElemPanel;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.gc5.GC5Mediator0;
import ixdefen.main.gc6.GC6Mediator0;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.helmert.HelmertOperatePanel;
import ixdefen.main.imgt.IMGTMediator;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.lem.LEMLOD0Mediator0;
import ixdefen.main.lod.LODMediator0;
import ixdefen.main.section.SectionMediator;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.shp.SHPRecordTable0Panel;
import ixdefen.main.sim.SIMMediator;
import ixdefen.swing.GeoUndoManager;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.MemoryStatable;
import ixdefen.util.ReferPointable;
import ixdefen.util.ZoomMediatable;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.vecmath.Point3d;

//==============================================================================
//==============================================================================

public class AppMediator
	implements
		ZoomMediatable, ReferPointable, MouseBehaviorCallback, MemoryStatable {

//
//==============================================================================
//---------------------------------------------- Java3D連絡

	private GeoToolBarView[] geoToolBarView = new GeoToolBarView[2];

//---------------------------------------------- Javaベース共通設定

	private GeoUndoManager geoUndoManager = new GeoUndoManager(10);

//---------------------------------------------- ツールバーオブジェクト連絡

	private GeoToolBarShow[] geoToolBarShow = new GeoToolBarShow[2];
	private UndoLastAction undoLastAction;
	private RedoLastAction redoLastAction;

	/**
	 * Optional; every use checks for null, so the tablet toolbar may be absent.
	 */
	private GeoToolBarTablet geoToolBarTablet = null;
	private GeoToolBarMemory geoToolBarMemory;

//---------------------------------------------- 主要オブジェクト

	private DataManager dataManager;
	private SelectManager selectManager;

//---------------------------------------------- タブトリーパネル

	private JTabbedPane treeTabbedPane;

//---------------------------------------------- テキストパネル

	private JTabbedPane jTabbedPaneBottom;

	private JScrollPane reportScroll;          // レポートパネル
	private ListPanel listPanelChecked;        // 間断リスト(結線検査)パネル
	private ListPanel listPanelConfirm;        // 間断リスト(接合検査)パネル
	private CheckedPanel checkedPanel;         // 検査結果パネル

	private LandReport landReport;             // レポートリーダ
	private AnnotationList annotationList;     // 地番ラベルリーダ
	private AnnotationList poiNameList;        // POI名称ラベルリーダ
	private CoordList coordListChecked;        // 結線検査座標リーダ
	private CoordList coordListConfirm;        // 接合検査座標リーダ

	private DMElemPanel dmElemPanel;
	private LandSectionPanel landSectionPanel;
	private HelmertOperatePanel helmertOperatePanel;

	private LF2PntPanel lf2PntPanel;
	private LF2TcpPanel lf2TcpPanel;
	private LF2SegmentKindPanel lf2SegmentKindPanel;
	private LF2UndPanel lf2UndPanel;
	private LF2LinPanel lf2LinPanel;

//---------------------------------------------- ステータス等

	private LandStatusBar landStatusBar;

//---------------------------------------------- データリスト

	private ArrayList listSim = new ArrayList(5);
	/**
	 * The lists hold raw elements; getShowRect casts each one to the mediator class that its list
	 * is meant to hold.
	 */
	private ArrayList listShp = new ArrayList(5);
	private ArrayList listJpgis = new ArrayList(5);
	private ArrayList listLf2 = new ArrayList(5);
	private ArrayList listNif = new ArrayList(5);

	private ArrayList listDm = new ArrayList(5);
	private ArrayList listDem = new ArrayList(5);

	private ArrayList listTin0 = new ArrayList(5);
	private ArrayList listTin1 = new ArrayList(5);
	private ArrayList listTin2 = new ArrayList(5);

	/**
	 * One cache per TIN group, set back to null whenever that group's list grows.
	 */
	private TriPointTile triPointTileCache0 = null;
	private TriPointTile triPointTileCache1 = null;
	private TriPointTile triPointTileCache2 = null;

	private ArrayList listDxf = new ArrayList(5);

	private ArrayList listGik = new ArrayList(2);

//------------------------------------------------ LOD LEM

	private LODMediator0 lodMediator0 = null;         // 地理院LOD対応。その先頭オブジェクト
	private GC5Mediator0 gc5Mediator0 = null;         // GC5ノード対応。その先頭オブジェクト
	private GC6Mediator0 gc6Mediator0 = null;         // GC6ノード対応。その先頭オブジェクト
	private LEMLOD0Mediator0 lemLod0Mediator0 = null; // LEMノード対応。その先頭オブジェクト

//---------------------------------------------- Java3D主要オブジェクト

	private TrunkScene trunkScene;

	private PickProcess pickProcess;

	/**
	 * One reference point per view mode, used as the centre when the LOD chains are redisplayed
	 * after a zoom.
	 */
	private Point3d[] referencePoint = new Point3d[2];

//
//==============================================================================
//---------------------------------------------- データ表示スイッチ(ツールバーからの入力)

//------------------------------------------------ 2D表示

	private boolean[] isShowShape = {true,true};    // SHPを表示する
	private boolean[] isShowSim = {true,true};     // SIM(SXF)を表示する
	private boolean[] isShowNif = {true,true};     // NIFを表示する

	private boolean[] isShowJpgis = {true,true};   // JPGISを表示する
	private boolean[] isShowLf2 = {true,true};     // LFを表示する(LM/LL/LE)

	private boolean[] isShowGik = {true,true};     // GIK,M410,LEMを表示する

	private boolean[] isShowDm = {true,true};      // DMを表示する
	private boolean[] isShowDem = {true,true};     // DEMを表示する

	private boolean[] isShowDxf = {true,true};     // DXFを表示する

//-------------------------------------------------テーブルSHP表示

	private JScrollPane jScrollPaneShpPoint = null; // null非可視
	private SHPRecordTable0Panel shpRecordTable0Panel = null; // null非可視

//==============================================================================
//---------------------------------------------- データ矩形

//------------------------------------------------ データ矩形 - 2D

	// 2D表示のデータ矩形を取得する
	private Rect2d getShowRect(int viewMode) {

		// Merges the bounding boxes of every data list that is switched on for this view mode into
		// one rectangle.
		Rect2d dataRect = new Rect2d();
		int n, i;

		if(isShowDxf[viewMode] == true) {
			n = listDxf.size();
			for(i=0; i<n; i++) {
				// The lists are untyped, so an element of the wrong class fails here with a
				// ClassCastException.
				DXFMediator dxfMediator = (DXFMediator)listDxf.get(i);
				Rect2d rect = dxfMediator.getDxfData().getDataRect();
				dataRect.expand(rect);
			}
		}

		if(isShowDm[viewMode] == true) {
			n = listDm.size();
			for(i=0; i<n; i++) {
				DMMediator dmMediator = (DMMediator)listDm.get(i);
				dataRect.expand(dmMediator.getDmData().getBoundingBox());
			}
		}

		if(isShowDem[viewMode] == true) {
			n = listDem.size();
			for(i=0; i<n; i++) {
				DEMMediator demMediator = (DEMMediator)listDem.get(i);
				Rect3d rect = demMediator.getDemData().getBoundingBox();
				// DEM boxes are 3D, so only their x and y extents are used.
				dataRect.expand(rect.minX, rect.minY, rect.maxX, rect.maxY);
			}
		}

		if(isShowShape[viewMode] == true) {
			n = listShp.size();
			for(i=0; i<n; i++) {
				SHPMediator shpMediator = (SHPMediator)listShp.get(i);
				Rect2d rect = shpMediator.getShpData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowSim[viewMode] == true) {
			n = listSim.size();
			for(i=0; i<n; i++) {
				SIMMediator simMediator = (SIMMediator)listSim.get(i);
				Rect2d rect = simMediator.getSimData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowNif[viewMode] == true) {
			n = listNif.size();
			for(i=0; i<n; i++) {
				NIFMediator nifMediator = (NIFMediator)listNif.get(i);
				Rect2d rect = nifMediator.getNifData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowJpgis[viewMode] == true) {
			n = listJpgis.size();
			for(i=0; i<n; i++) {
				JPGISMediator jpgisMediator = (JPGISMediator)listJpgis.get(i);
				Rect2d rect = jpgisMediator.getJpgisData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowGik[viewMode] == true) {
			n = listGik.size();
			for(i=0; i<n; i++) {
				GIKMediator gikMediator = (GIKMediator)listGik.get(i);
				Rect2d rect = gikMediator.getGikData().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		if(isShowLf2[viewMode] == true) {
			n = listLf2.size();
			for(i=0; i<n; i++) {
				LF2Mediator lf2Mediator = (LF2Mediator)listLf2.get(i);
				Rect2d rect = lf2Mediator.getLf2Data().getBoundingBox();
				dataRect.expand(rect);
			}
		}

		// Returns null when nothing valid was merged, for example when every list is empty or
		// every type is hidden for this view mode.
		if(dataRect.isValid() == true) {
			return dataRect;
		}
		else {
			return null;
		}
	}

//==============================================================================
//---------------------------------------------- テキストパネル表示

	public void selectTextTab(Component tabCom) {

		// The tab is set only when it differs from the one already selected.
		if(jTabbedPaneBottom.getSelectedComponent() != tabCom) {
			jTabbedPaneBottom.setSelectedComponent(tabCom);
		}
	}

	public void popReportPanel() {

		// アラートレポート タブ(c0)
		if(reportScroll != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != reportScroll) {
				jTabbedPaneBottom.setSelectedComponent(reportScroll);
			}
		}
	}

	// 検査パネルへ切り替えたときはtrueを返す
	public boolean popCoordListPanelChecked1() {

		// Returns true only when this call actually switched tabs. A missing panel, or one that is
		// already selected, returns false.
		if(checkedPanel != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != checkedPanel) {
				jTabbedPaneBottom.setSelectedComponent(checkedPanel);
				return true;
			}
		}

		return false;
	}

	public void popCoordListPanelChecked2() {

		// 結線検査 タブ(c1)
		if(listPanelChecked != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != listPanelChecked) {
				jTabbedPaneBottom.setSelectedComponent(listPanelChecked);
			}
		}
	}

	public void popCoordListPanelChecked() {

		// If checkedPanel is already the selected tab, popCoordListPanelChecked1 returns false.
		// The code then moves on and selects listPanelChecked.
		if(popCoordListPanelChecked1() == false) {

			// 結線検査 タブ(c1)
			if(listPanelChecked != null) {
				if(jTabbedPaneBottom.getSelectedComponent() != listPanelChecked) {
					jTabbedPaneBottom.setSelectedComponent(listPanelChecked);
				}
			}
		}
	}

	public void popCoordListPanelConfirm() {

		// 接合検査 タブ(c2)
		if(listPanelConfirm != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != listPanelConfirm) {
				jTabbedPaneBottom.setSelectedComponent(listPanelConfirm);
			}
		}
	}

	// シェープ属性タブ
	void setScrollPaneShpPoint(JScrollPane jScrollPaneShpPoint) {
		this.jScrollPaneShpPoint = jScrollPaneShpPoint;
	}
	public void popNodeAttributePanel() {
		if(jScrollPaneShpPoint != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != jScrollPaneShpPoint) {
				jTabbedPaneBottom.setSelectedComponent(jScrollPaneShpPoint);
			}
		}
	}

	// SHP属性テーブルタブ
	void setShpRecordTable0Panel(SHPRecordTable0Panel shpRecordTable0Panel) {
		this.shpRecordTable0Panel = shpRecordTable0Panel;
	}
	public void popShpRecordTable0Panel() {
		if(shpRecordTable0Panel != null) {
			if(jTabbedPaneBottom.getSelectedComponent() != shpRecordTable0Panel) {
				jTabbedPaneBottom.setSelectedComponent(shpRecordTable0Panel);
			}
		}
	}
	// 地図データのすべての属性を表示する
	public void listAttributeAll(SHPData shpData) {
		// Does nothing until the table panel has been registered with setShpRecordTable0Panel.
		if(shpRecordTable0Panel != null) {
			shpRecordTable0Panel.initailize(shpData, this);
			popShpRecordTable0Panel();
		}
	}

//==============================================================================
// アンドゥリドゥ

	// prev <<

	void processUndo() {

		if(geoUndoManager.canUndo() == true) {
			// The name is read before undo() so that processAfterUndoRedo refreshes the panels for
			// the edit that was just undone, not for the edit the manager points at afterwards.
			String undoName = geoUndoManager.getUndoPresentationName();
			geoUndoManager.isLumpUpdateUndo();
			geoUndoManager.undo();

			// Steps run in a fixed order: redraw, refresh the undo and redo actions, update the
			// selection info, refresh panels by edit name, then update the edit status.
			updateDraw();
			draw2D();

			undoLastAction.update(geoUndoManager);
			redoLastAction.update(geoUndoManager);

			selectManager.updateInfo();

			processAfterUndoRedo(undoName);

			updateEditStatus();
		}
	}

	// next >>

	void processRedo() {

		if(geoUndoManager.canRedo() == true) {
			String redoName = geoUndoManager.getRedoPresentationName();
			// The lump flag is read before redo() runs. When it is set, the drawing is rebuilt
			// once more before the normal update that follows.
			boolean isLumpUpdate = geoUndoManager.isLumpUpdateRedo();
			geoUndoManager.redo();

			if(isLumpUpdate == true) {
				updateDraw();
			}
			updateDraw();
			draw2D();

			undoLastAction.update(geoUndoManager);
			redoLastAction.update(geoUndoManager);

			selectManager.updateInfo();

			processAfterUndoRedo(redoName);

			updateEditStatus();
		}
	}

//------------------------------------------------------------------------------

	private void processAfterUndoRedo(String opName) {
		// A null or empty name returns early, so neither the panel refresh nor the per-key-type
		// refresh below runs.
		if(opName == null || opName.length() == 0) {
			return;
		}

//------------------------------------------------ 主題図、DEM

		if(dmElemPanel != null) {
			// Panels are matched by a substring of the edit's presentation name. Renaming an edit
			// changes which panel, if any, is reinitialised after undo or redo.
			if(opName.indexOf("\u5206\u985e\u30b3\u30fc\u30c9\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u56f3\u5f62\u533a\u5206\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u9593\u65ad\u533a\u5206\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u70b9\u3092\u65b9\u5411\u306b\u5909\u66f4") >= 0
			|| opName.indexOf("\u7dda\u3092\u65b9\u5411\u306b\u5909\u66f4") >= 0
			|| opName.indexOf("\u8981\u7d20\u30ea\u30b9\u30c8\u30a2\u30c3\u30d7") >= 0
			|| opName.indexOf("DM \u8981\u7d20\u30ea\u30b9\u30c8\u30a2\u30c3\u30d7") >= 0) {

				dmElemPanel.initializeElemInfo();
			}
		}

//------------------------------------------------ LFパネル

//--------- 大規模筆界点

		if(lf2PntPanel != null) {
			if(opName.indexOf("\u7b46\u754c\u70b9\u306e\u5909\u66f4") >= 0) {

				lf2PntPanel.initializePntInfo();
			}
		}

//--------- 図根点

		if(lf2TcpPanel != null) {
			if(opName.indexOf("\u56f3\u6839\u70b9\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u56f3\u6839\u70b9\u306e\u524a\u9664") >= 0) {

				lf2TcpPanel.initializeTcpInfo();
			}
		}

//--------- 線分種別表

		if(lf2SegmentKindPanel != null) {
			if(opName.indexOf("\u7dda\u5206\u7a2e\u5225\u306e\u5909\u66f4(\u7dda\u5206)") >= 0
			|| opName.indexOf("\u7dda\u5206\u7a2e\u5225\u306e\u5909\u66f4(\u5916\u5468)") >= 0) {

				lf2SegmentKindPanel.updateSegmentKindDraw();
			}
		}

//--------- 筆界未定構成筆

		if(lf2UndPanel != null) {
			// The else-if means that when a name matches both groups, only the first group's
			// refresh runs.
			if(opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u8ffd\u52a0") >= 0
			|| opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u524a\u9664") >= 0) {

				lf2UndPanel.initializeUndInfo();
			}
			else if(opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u7b46\u5c5e\u6027\u8ffd\u52a0") >= 0
			|| opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u7b46\u5c5e\u6027\u5909\u66f4") >= 0
			|| opName.indexOf("\u7b46\u754c\u672a\u5b9a\u69cb\u6210\u7b46\u5c5e\u6027\u306e\u7b46\u5c5e\u6027\u524a\u9664") >= 0) {

				lf2UndPanel.initializeAtrInfo();
			}
		}

//--------- 仮行政界

		if(lf2LinPanel != null) {
			if(opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u8ffd\u52a0") >= 0
			|| opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u5909\u66f4") >= 0
			|| opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u524a\u9664") >= 0) {

				lf2LinPanel.initializeLinInfo();
			}
			else if(opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u70b9\u540d\u79f0\u8ffd\u52a0") >= 0
			|| opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u70b9\u540d\u79f0\u633f\u5165") >= 0
			|| opName.indexOf("\u4eee\u884c\u653f\u754c\u7dda\u306e\u70b9\u540d\u79f0\u524a\u9664") >= 0) {

				lf2LinPanel.initializePointInfo();
			}
		}

//------------------------------------------------ 表示種別毎

		switch(AppOpt.getOptKeyType()) {
		case 22:
		case 25:
		case 35:

			if(helmertOperatePanel != null) {
				helmertOperatePanel.processAfterUndoRedo();
			}

			break;

		case 23:

			IMGTMediator.processAfterUndoRedo();

			break;

		case 51:
		case 52:

			SectionMediator.processAfterUndoRedo(opName);

			break;

		default: break;
		}
	}

//==============================================================================
//---------------------------------------------- スケール

//--------- 高さ倍率

	void setElevationScale(
		double elevScale, int viewMode, boolean isFrom3D) {

		// Zero or negative factors are logged and ignored.
		if(elevScale <= 0.0) {
			ErrorLog.println("AppMediator::setElevationScale"
				+ " scale=" + elevScale);
			return;
		}

		// With isFrom3D set, only the 3D scene gets the factor. Otherwise only the view toolbar's
		// vertical scale is updated.
		if(isFrom3D == true) {

			if(trunkScene != null) {
				trunkScene.setElevationScale(elevScale);
			}
		}
		else {
			geoToolBarView[viewMode].setVerticalScale(elevScale);
		}
	}

//--------- 画面内倍率

	@Override // ZoomMediatable
	public void setZoomScale(
		double scale, int source, int viewMode) {

		// Zero or negative scales are logged and ignored, so no view is changed.
		if(scale <= 0.0) {
			ErrorLog.println("AppMediator::setZoomScale"
				+ " scale=" + scale);
			return;
		}

		// Source codes 1 to 4 choose which views follow the new scale. Case 2 leaves the view
		// toolbar slider alone, case 3 the tablet slider, and case 4 the 3D scene.
		switch(source) {
		case 1:
			geoToolBarView[viewMode].updateZoomSlider(scale);

			if(trunkScene != null) {
				trunkScene.setScale(scale);
			}
			if(geoToolBarTablet != null) {
				geoToolBarTablet.updateZoomSlider(scale);
			}

			break;

		case 2:

			if(trunkScene != null) {
				trunkScene.setScale(scale);
			}
			if(geoToolBarTablet != null) {
				geoToolBarTablet.updateZoomSlider(scale);
			}

			break;

		case 3:
			geoToolBarView[viewMode].updateZoomSlider(scale);

			if(trunkScene != null) {
				trunkScene.setScale(scale);
			}

			break;

		case 4:
			geoToolBarView[viewMode].updateZoomSlider(scale);
			if(geoToolBarTablet != null) {
				geoToolBarTablet.updateZoomSlider(scale);
			}

			break;

		// An unknown source is logged and returns before the LOD chains are redisplayed.
		default:
			ErrorLog.println("AppMediator::setZoomScale"
				+ " source=" + source);
			return;
		}

		// LOD

		if(lodMediator0 != null) {
			lodMediator0.processDisplay0(referencePoint[viewMode]);
		}
		if(gc5Mediator0 != null) {
			gc5Mediator0.processDisplay0(referencePoint[viewMode]);
		}
		if(gc6Mediator0 != null) {
			gc6Mediator0.processDisplay0(referencePoint[viewMode]);
		}
		if(lemLod0Mediator0 != null) {
			lemLod0Mediator0.processDisplay0(referencePoint[viewMode]);
		}
	}

//----------------------------------------------

	void setAnnotationList(AnnotationList list) {
		this.annotationList = list;
	}
	AnnotationList getAnnotationList() {
		return annotationList;
	}

	void setPoiNameList(AnnotationList list) {
		this.poiNameList = list;
	}

	void setCoordListCheck(CoordList list) {
		this.coordListChecked = list;
	}
	void setCoordListConfirm(CoordList list) {
		this.coordListConfirm = list;
	}

	void setLandSectionPanel(LandSectionPanel panel) {
		this.landSectionPanel = panel;
	}
	boolean isShowMostSlope() {
		// Without a section panel the steepest slope is never shown.
		if(landSectionPanel != null) {
			return landSectionPanel.isShowMostSlope();
		}
		else {
			return false;
		}
	}

//==============================================================================
//---------------------------------------------- 間断リスト更新

	void setDataManager(DataManager dataManager) {
		this.dataManager = dataManager;
	}

	void setCheckResult(
		ArrayList checkedList, ArrayList existList) {

		if(coordListChecked != null) {
			coordListChecked.setCheckResult(checkedList, existList);
		}
	}

	public void setResultGeneral(
		ArrayList checkedList, ArrayList existList,
		ArrayList checkListList, ArrayList modeList) {

		if(coordListChecked != null) {
			coordListChecked.setResultGeneral(
				checkedList, existList,
				checkListList, modeList);
		}
	}

	public boolean hasCheckedPanel() {
		return checkedPanel != null;
	}

//---------------------------------------------- 検査パネル更新

	public void setCheckInfoChecked1(
		CheckInfo checkInfo, Rect3d rect, String color) {

		// The map rectangle is drawn only when it is valid and the 3D scene exists. The check info
		// is passed on either way.
		if(rect != null && rect.isValid() == true && trunkScene != null) {
			trunkScene.addMapRectangle(rect, false);
		}

		setCheckInfoChecked1(checkInfo, color);
	}

	public void setCheckInfoChecked1(CheckInfo checkInfo, String color) {

		// checkedPanel takes precedence. The coordinate list is the fallback and gets no colour.
		if(checkedPanel != null) {
			checkedPanel.setCheckInfo(checkInfo, color);
		}

		// 以下、checkedPanelが生成されていないとき
		else if(coordListChecked != null) {
			coordListChecked.setCheckInfo(checkInfo, null);
		}
	}

	public void setCheckInfoChecked2(
		CheckInfo checkInfo) {

		if(coordListChecked != null) {
			coordListChecked.setCheckInfo(checkInfo, null);
		}
	}

	public void setCheckInfoChecked(
		CheckInfo checkInfo, String color) {

		if(checkedPanel != null) {
			checkedPanel.setCheckInfo(checkInfo, color);
		}
		// 以下、checkedPanelが生成されていないとき
		else if(coordListChecked != null) {
			coordListChecked.setCheckInfo(checkInfo, null);
		}
		else {
			Chk.wrt("AppMediator::setCheckInfoChecked"
				+ " no destination");
		}
	}

	public void setCheckInfoChecked(
		CheckInfo checkInfo, ArrayList coordList) {

		if(coordListChecked != null) {
			coordListChecked.setCheckInfo(checkInfo, coordList);
		}
	}

//---

	public void setCheckInfoConfirm(
		CheckInfo checkInfo, Rect3d mapRect) {

		// Same rule as setCheckInfoChecked1: draw only a valid rectangle, and only when the scene
		// exists.
		if(mapRect != null && mapRect.isValid() == true && trunkScene != null) {
			trunkScene.addMapRectangle(mapRect, false);
		}

		setCheckInfoConfirm(checkInfo);
	}

	public void setCheckInfoConfirm(CheckInfo checkInfo) {

		if(coordListConfirm != null) {
			coordListConfirm.setCheckInfo(checkInfo, null);
		}
	}

	public void setTinResult(
		ArrayList checkedList, ArrayList existList,
		ArrayList checkListList, ArrayList modeList) {

		if(coordListChecked != null) {
			coordListChecked.setTinResult(
				checkedList, existList,
				checkListList, modeList);
		}
	}

//==============================================================================
//---------------------------------------------- 設定

//--------- セット

	JTabbedPane getTreeTabbedPane() {
		return treeTabbedPane;
	}
	void setLandReport(LandReport landReport) {
		this.landReport = landReport;
	}
	void setLandStatusBar(LandStatusBar landStatusBar) {
		this.landStatusBar = landStatusBar;
	}

	public void setGeoToolBarView(int viewMode, GeoToolBarView geoToolBarView) {
		// viewMode indexes two-slot arrays, so it must be 0 or 1.
		this.geoToolBarView[viewMode] = geoToolBarView;
	}
	void setGeoToolBarShow(int viewMode, GeoToolBarShow geoToolBarShow) {
		this.geoToolBarShow[viewMode] = geoToolBarShow;
	}
	void setGeoToolBarMemory(GeoToolBarMemory geoToolBarMemory) {
		this.geoToolBarMemory = geoToolBarMemory;
	}

	void setReportScroll(JScrollPane reportScroll) {
		this.reportScroll = reportScroll;
	}
	void setListPanelChecked(ListPanel listPanelChecked) {
		this.listPanelChecked = listPanelChecked;
	}
	void setListPanelConfirm(ListPanel listPanelConfirm) {
		this.listPanelConfirm = listPanelConfirm;
	}

	void setCheckedPanel(CheckedPanel checkedPanel) {
		this.checkedPanel = checkedPanel;
	}
	public CheckedPanel getCheckedPanel1() {
		return checkedPanel;
	}

	void setPickProcess(PickProcess pickProcess) {
		this.pickProcess = pickProcess;
	}
	public PickProcess getPickProcess() {
		return pickProcess;
	}

	void updateSectionDraw(ArrayList pointList) {
		// pickProcess must be set through setPickProcess before this is called.
		pickProcess.updateSectionDraw(pointList);
	}

//--------- 出力

	void setTextTabbedPane(JTabbedPane tabbedPane) {
		this.jTabbedPaneBottom = tabbedPane;
	}
	void setTreeTabbedPane(JTabbedPane tabbedPane) {
		this.treeTabbedPane = tabbedPane;
	}

//==============================================================================
//---------------------------------------------- リスト

	public void addTinMediator(int tinGroupID, TINMediator tinMediator) {

		switch(tinGroupID) {
		// Each group keeps its own tile cache. Adding a mediator clears that group's cache so it
		// is not reused for the changed list.
		case 0:
			listTin0.add(tinMediator);
			triPointTileCache0 = null;
			break;
		case 1:
			listTin1.add(tinMediator);
			triPointTileCache1 = null;
			break;
		case 2:
			listTin2.add(tinMediator);
			triPointTileCache2 = null;
			break;
		// Only groups 0 to 2 exist; any other id is logged and the mediator is dropped.
		default:
			ErrorLog.println("AppMediator::addTinMediator"
				+ " tinGroupID=" + tinGroupID);
			break;
		}
	}
}

//==============================================================================
//==============================================================================
