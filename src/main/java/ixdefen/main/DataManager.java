/*
 * Builds and keeps the data tree. It holds a top node, one category branch per data kind created
 * on first use, and under it one node per loaded file or per mediator-built TIN, LOD, GC5 or GC6
 * tree. Each add method gives the node a popup menu (show toggle, file actions, close), hands it
 * to its mediator, then files it through addToCategory. addToCategory inserts through the
 * DefaultTreeModel so the JTree updates. Branch popups are built only when a branch is first
 * created. setDefaultTreeModel must be called before any add method, and every toggle or close
 * redraws the 2D view.
 */
package ixdefen.main;

import java.util.function.Consumer;

import javax.swing.Action;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ixdefen.file.dm.DMData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.lf2.LF2Data;
import ixdefen.file.shp.SHPData;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.j3d.loader.SLMScene;
import ixdefen.main.common.CommonFileMergeAction;
import ixdefen.main.dm.DM2DXFAction;
import ixdefen.main.dm.DMSaveAction;
import ixdefen.main.dm.DMSheetAction;
import ixdefen.main.dm.DMWriteAction;
import ixdefen.main.dxf.DXF2NIFAction;
import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.dxf.DXFVectorMapping0Action;
import ixdefen.main.dxf.DXFWriteAction;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.image.ImageMediator;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.lf2.LF2WriteAction;
import ixdefen.main.mem.MEMMediator;
import ixdefen.main.shp.SHPAppendField0Action;
import ixdefen.main.shp.SHPChangeFieldDecimalAction;
import ixdefen.main.shp.SHPChangeFieldLengthAction;
import ixdefen.main.shp.SHPChangeFieldNameAction;
import ixdefen.main.shp.SHPChangeFieldTypeAction;
import ixdefen.main.shp.SHPCopyShapeAction;
import ixdefen.main.shp.SHPFileAction;
import ixdefen.main.shp.SHPFileMergeAction;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.shp.SHPPartPartAction;
import ixdefen.main.shp.SHPPolygonRotateAction;
import ixdefen.main.shp.SHPPolygonShaveAction;
import ixdefen.main.shp.SHPSaveAction;
import ixdefen.main.shp.SHPVectorMapping0Action;
import ixdefen.main.shp.SHPWriteAction;
import ixdefen.main.sim.SIMMediator;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;

/**
 * データタブのツリー。読み込んだファイルを種類ごとの枝に並べる。
 * 各ファイルのノードは調停者(Mediator)に渡し、閉じるときは調停者がツリーから外す。
 * ノードのポップアップメニューで、表示、保存などのファイルごとの処理、閉じるを行う。
 * 種類の枝では、すべて閉じる、種類全体の保存と表示の切り替えを行う。
 */
public class DataManager {

	/** TINの枝の名前（グループ番号順） */
	private static final String[] TIN_GROUP_NAME = {"TIN", "TIN(1)", "TIN(2)"};

	/** 開発版のシェープのツール（SHPFileAction のメニュー名） */
	private static final String[] SHP_FILE_MENU_NAME = {SHPFileAction.MENU_NAME_LISTUP_ATTRIBUTE,
			SHPFileAction.MENU_NAME_COUNT_CONBINATION, SHPFileAction.MENU_NAME_LISTUP_BRANCH,
			SHPFileAction.MENU_NAME_LISTUP_TERMINAL, SHPFileAction.MENU_NAME_POLYGON_TIN,
			SHPFileAction.MENU_NAME_CHECK_RIVER, SHPFileAction.MENU_NAME_ROUND_MAP_PLACE,
			SHPFileAction.MENU_NAME_MERGE_ON_CN2, SHPFileAction.MENU_NAME_SAVE_SPECIAL_SHP_0,
			SHPFileAction.MENU_NAME_SAVE_SPECIAL_SHP_1, SHPFileAction.MENU_NAME_DELETE_ELEMENT_NOT_SELECTED_DEVELOP,
			SHPFileAction.MENU_NAME_DELETE_RECORD_NOT_SELECTED, SHPFileAction.MENU_NAME_LIST_ATTRIBUTE_ALL};

	private final AppMediator appMediator;

	/** 最上位のノード */
	private final DataNode topRoot;

	/**
	 * Every insertion goes through this model, so it must be set before the first add method runs.
	 */
	private DefaultTreeModel defaultTreeModel;
	/**
	 * Optional. While null, repaint and scrolling to new nodes are skipped.
	 */
	private JTree dataTree;

	/**
	 * コンストラクタ
	 *
	 * @param compactMode コンパクトモード（ツリーの構成は変わらない）
	 * @param appMediator 調停者
	 */
	public DataManager(boolean compactMode, AppMediator appMediator) {
		this.appMediator = appMediator;
		topRoot = new DataNode(Lang.select("データ", "Data"), appMediator);
		// 参照点の十字の線（キー61は最初から表示しない）
		JPopupMenu popupMenu = new JPopupMenu();
		// The toggle passes its new state to switchRefPointCross and then redraws the 2D view.
		popupMenu.add(createCheckItem(Lang.select("参照点十字", "Reference point cross"), AppOpt.getOptKeyType() != 61,
				appMediator::switchRefPointCross));
		topRoot.setPopupMenu(popupMenu);
	}

	DataNode getTopRoot() {
		return topRoot;
	}

	void setDefaultTreeModel(DefaultTreeModel defaultTreeModel) {
		this.defaultTreeModel = defaultTreeModel;
	}

	public DefaultTreeModel getDefaultTreeModel() {
		return defaultTreeModel;
	}

	void setDataTree(JTree dataTree) {
		this.dataTree = dataTree;
	}

	/**
	 * ツリーを描き直す（編集状態の印が変わったとき）
	 */
	void repaint() {
		// Does nothing until setDataTree has been called.
		if (dataTree != null) {
			dataTree.repaint();
		}
	}

	// ********************************************************************************************
	// ********** ファイルの追加
	// ********************************************************************************************

	/**
	 * @param isAdvanced DMの専用版（保存・コンバート・図郭レコード編集を出す）
	 */
	public void addDmNode(String name, DMMediator dmMediator, boolean isAdvanced) {
		DataNode node = new DataNode(name, appMediator);
		DMData dmData = dmMediator.getDmData();
		boolean isExtend = dmData.isFromExtendDm();
		// The write variants depend on whether the data came from extended DM. Extended data gets
		// EXTEND_EXTEND and EXTEND_NORMAL; normal data gets NORMAL_NORMAL and NORMAL_EXTEND.
		// Without isAdvanced these and the sheet action are null and left out of the menu.
		node.setPopupMenu(createPopupMenu(dmMediator::setVisible, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteDM(new DMMediator[] {dmMediator}, true),
				isAdvanced ? new DMWriteAction(isExtend ? DMWriteAction.MENU_NAME_EXTEND_EXTEND
						: DMWriteAction.MENU_NAME_NORMAL_NORMAL, dmData, dmMediator, appMediator) : null,
				isAdvanced ? new DMWriteAction(isExtend ? DMWriteAction.MENU_NAME_EXTEND_NORMAL
						: DMWriteAction.MENU_NAME_NORMAL_EXTEND, dmData, dmMediator, appMediator) : null,
				new DM2DXFAction(DM2DXFAction.MENU_NAME_ONE, dmData, appMediator),
				new NIFWriteAction(dmData, appMediator),
				isAdvanced ? new DMSheetAction(dmData, appMediator) : null));
		dmMediator.setDataNode(node);
		// The branch actions and toggles built here are used only when the DM branch is first
		// created. Later calls build them again, but addToCategory ignores them.
		addToCategory("DM", node, appMediator::setVisibleDm, () -> appMediator.deleteDM(null, true),
				new DMSaveAction(appMediator), new DM2DXFAction(DM2DXFAction.MENU_NAME_ALL, null, appMediator),
				createCheckItem(Lang.select("ピッキング(ON/OFF)", "Picking (ON/OFF)"), true, appMediator::setPickableWholeDm),
				createCheckItem(Lang.select("図形", "Figure"), true, appMediator::showDmFigure),
				createCheckItem(Lang.select("注記", "Annotation"), true, appMediator::showDmAnnotation));
	}

	public void addNifNode(String name, NIFMediator nifMediator) {
		DataNode node = new DataNode(name, appMediator);
		// One node offers three NIF write variants, all working on the same NIF data.
		node.setPopupMenu(createPopupMenu(nifMediator::showWhole, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteNIF(new NIFMediator[] {nifMediator}, true),
				new NIFWriteAction(NIFWriteAction.MENU_NAME_NIF_NIF, nifMediator.getNifData(), appMediator),
				new NIFWriteAction(NIFWriteAction.MENU_NAME_NIF_SHP_CONTOUR, nifMediator.getNifData(), appMediator),
				new NIFWriteAction(NIFWriteAction.MENU_NAME_NIF_SHP_CENTER, nifMediator.getNifData(), appMediator)));
		nifMediator.setDataNode(node);
		// With show null, the branch gets close-all but no show toggle.
		addToCategory(Lang.select("街区レベル位置参照", "NIF"), node, null, () -> appMediator.deleteNIF(null, true));
	}

	/**
	 * @param showBox 範囲を表示して始めるか
	 * @param isDevelop 開発版（シェープのツールを出す）
	 */
	public void addShpNode(String name, SHPMediator shpMediator, float pointSize,
			boolean showBox, boolean isDevelop) {
		DataNode node = new DataNode(name, appMediator);
		SHPData shpData = shpMediator.getShpData();
		JMenu menuTool = null;
		// The tool submenu exists only when isDevelop is set. When it is null, createPopupMenu
		// skips it.
		if (isDevelop) {
			menuTool = new JMenu("ShapeFile");
			for (String menuName : SHP_FILE_MENU_NAME) {
				menuTool.add(new SHPFileAction(menuName, shpData, appMediator));
			}
		}
		// createBoxItem returns null without a 3D scene, and the two polygon-only actions are null
		// for non-polygon data; all of these are skipped. A JMenu counts as a JMenuItem, so the
		// tool submenu is added.
		node.setPopupMenu(createPopupMenu(b -> shpMediator.showNode(1, b), Lang.select("閉じる", "Close"),
				() -> appMediator.deleteSHP(new SHPMediator[] {shpMediator}, true),
				createBoxItem(showBox, shpMediator.getShpScene()),
				new SHPWriteAction(shpData, appMediator),
				new SHPAppendField0Action(shpData, appMediator),
				new SHPChangeFieldNameAction(shpData, appMediator),
				new SHPChangeFieldTypeAction(shpData, appMediator),
				new SHPChangeFieldLengthAction(shpData, appMediator),
				new SHPChangeFieldDecimalAction(shpData, appMediator),
				new SHPCopyShapeAction(shpData, appMediator),
				new SHPPartPartAction(shpData, appMediator),
				new SHPFileMergeAction(shpData, appMediator),
				new CommonFileMergeAction(shpData, appMediator),
				new SHPVectorMapping0Action(shpData, appMediator),
				shpData.isPolygon() ? new SHPPolygonShaveAction(shpData, appMediator) : null,
				shpData.isPolygon() ? new SHPPolygonRotateAction(shpData, appMediator) : null,
				menuTool));
		shpMediator.setDataNode(node);
		// 0以下は指定なし(データ自身の点サイズのまま)
		if (pointSize > 0f) {
			shpMediator.setPointSize(pointSize);
		}
		addToCategory(Lang.select("シェープ", "Shape"), node, null, () -> appMediator.deleteSHP(null, true),
				new SHPSaveAction(appMediator));
	}

	public void addDemNode(String name, float pointSize, DEMMediator demMediator) {
		DataNode node = new DataNode(name, appMediator);
		node.setPopupMenu(createPopupMenu(demMediator::showNodeWhole, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteDEM(new DEMMediator[] {demMediator}, false)));
		demMediator.setDataNode(node);
		// Unlike shapes, the point size is always applied, even when it is 0 or less.
		demMediator.setPointSize(pointSize);
		addToCategory("DEM", node, null, () -> appMediator.deleteDEM(null, false));
	}

	/**
	 * @param isAdvanced 範囲を表示して始めるか（範囲はこのときだけ作られる）
	 */
	public void addSimaNode(String name, SIMMediator simMediator, boolean isAdvanced) {
		DataNode node = new DataNode(name, appMediator);
		SIMScene simScene = simMediator.getSimScene();
		// The box toggle appears only when isAdvanced is set and a scene exists. It starts
		// checked, whatever the scene's current state.
		node.setPopupMenu(createPopupMenu(simMediator::showWhole, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteSIM(new SIMMediator[] {simMediator}, true),
				(isAdvanced && simScene != null) ? createCheckItem(Lang.select("範囲", "Box"), true,
						b -> simScene.showNode(SLMScene.TYPE_BOX, b)) : null,
				new SIMPlaceWriteAction(simMediator.getSimData(), appMediator)));
		simMediator.setDataNode(node);
		addToCategory(Lang.select("共通フォーマット", "SIMA"), node, null, () -> appMediator.deleteSIM(null, true));
	}

	/**
	 * @param showBox 範囲を表示して始めるか
	 */
	public void addJpgisNode(String name, JPGISMediator jpgisMediator, boolean showBox) {
		DataNode node = new DataNode(name, appMediator);
		node.setPopupMenu(createPopupMenu(jpgisMediator::showWhole, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteJPGIS(new JPGISMediator[] {jpgisMediator}, true),
				createBoxItem(showBox, jpgisMediator.getJpgisScene())));
		jpgisMediator.setDataNode(node);
		addToCategory("JPGIS", node, null, () -> appMediator.deleteJPGIS(null, true));
	}

	public void addDxfNode(String name, DXFMediator dxfMediator) {
		DataNode node = new DataNode(name, appMediator);
		DXFData dxfData = dxfMediator.getDxfData();
		// The show toggle switches the whole DXF display type on or off.
		node.setPopupMenu(createPopupMenu(b -> dxfMediator.showNode(SHPScene.TYPE_WHOLE, b), Lang.select("閉じる", "Close"),
				() -> appMediator.deleteDXF(new DXFMediator[] {dxfMediator}, true),
				new DXFWriteAction(dxfData, appMediator),
				new DXF2NIFAction(dxfData, appMediator),
				new DXFVectorMapping0Action(dxfData, appMediator)));
		dxfMediator.setDataNode(node);
		addToCategory("DXF", node, null, () -> appMediator.deleteDXF(null, true));
	}

	public void addGikNode(String name, GIKMediator gikMediator) {
		DataNode node = new DataNode(name, appMediator);
		// No show toggle; the only menu entry is close.
		node.setPopupMenu(createPopupMenu(null, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteGIK(new GIKMediator[] {gikMediator}, false)));
		gikMediator.setDataNode(node);
		addToCategory(Lang.select("街区点", "Ref Point"), node, null, () -> appMediator.deleteGIK(null, false));
	}

	/**
	 * @param imageGroupID 画像のグループ（0:共通 1:左の地図 2:右の地図）
	 */
	public void addImageNode(String name, ImageMediator imageMediator, int imageGroupID) {
		DataNode node = new DataNode(name, appMediator);
		node.setPopupMenu(createPopupMenu(null, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteImage(imageGroupID, new ImageMediator[] {imageMediator}, false)));
		imageMediator.setDataNode(node);
		String category = Lang.select("画像", "Image");
		// Each image group gets its own branch: group 0 uses the plain name, and group 2 becomes
		// 画像(2) or Image(2). Close-all therefore deletes only that group.
		addToCategory((imageGroupID == 0) ? category : category + "(" + imageGroupID + ")", node, null,
				() -> appMediator.deleteImage(imageGroupID, null, false));
	}

	public void addPoiNode(String name, POIMediator poiMediator) {
		DataNode node = new DataNode(name, appMediator);
		poiMediator.setDataNode(node);
		// The node has no popup, and with closeAll null the branch has none either.
		addToCategory("POI", node, null, null);
	}

	public void addS57Node(String name, S57Mediator s57Mediator) {
		DataNode node = new DataNode(name, appMediator);
		s57Mediator.setDataNode(node);
		addToCategory("S-57", node, null, null);
	}

	public void addSlmNode(String name, SLMMediator slmMediator) {
		DataNode node = new DataNode(name, appMediator);
		slmMediator.setDataNode(node);
		addToCategory("SLM", node, null, null);
	}

	public void addMemNode(String name, MEMMediator memMediator) {
		DataNode node = new DataNode(name, appMediator);
		node.setPopupMenu(createPopupMenu(null, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteMEM(new MEMMediator[] {memMediator}, false)));
		memMediator.setDataNode(node);
		addToCategory("MEM", node, null, () -> appMediator.deleteMEM(null, false));
	}

	public void addLf2Node(String name, LF2Mediator lf2Mediator) {
		DataNode node = new DataNode(name, appMediator);
		LF2Data lf2Data = lf2Mediator.getLf2Data();
		node.setPopupMenu(createPopupMenu(lf2Mediator::showWhole, Lang.select("閉じる", "Close"),
				() -> appMediator.deleteLF2(new LF2Mediator[] {lf2Mediator}, true),
				new LF2WriteAction(Lang.select(LF2WriteAction.MENU_NAME_LF2_J, LF2WriteAction.MENU_NAME_LF2_E),
						lf2Data, lf2Mediator, appMediator),
				new LF2WriteAction(LF2WriteAction.MENU_NAME_SYLK, lf2Data, lf2Mediator, appMediator),
				new LF2WriteAction(LF2WriteAction.MENU_NAME_SHP, lf2Data, lf2Mediator, appMediator),
				new LF2PlaceWriteAction(lf2Data, appMediator)));
		lf2Mediator.setDataNode(node);
		addToCategory(Lang.select("地籍", "LF2"), node, null, () -> appMediator.deleteLF2(null, true));
	}

	/**
	 * TINの操作ツリーを追加する
	 *
	 * @param tinGroupID TINのグループ（0〜2）
	 * @param node       TINの調停者が作った操作ツリー
	 */
	public void addTinNode(int tinGroupID, DataNode node) {
		// Valid groups are 0 to 2, matching TIN_GROUP_NAME. Any other id is logged and the node is
		// not added.
		if (tinGroupID < 0 || tinGroupID >= TIN_GROUP_NAME.length) {
			ErrorLog.println("DataManager::addTinNode tinGroupID=" + tinGroupID);
			return;
		}
		boolean isAll = tinGroupID == 0;	// すべてエクスポートはグループ0だけ
		// Each group has its own branch name, so the first add of a group builds branch actions
		// bound to that group id. The picking and slope-color toggles start unchecked.
		addToCategory(TIN_GROUP_NAME[tinGroupID], node, b -> appMediator.setVisibleTin(tinGroupID, b),
				() -> appMediator.deleteTIN(tinGroupID, null, 0),
				createCheckItem(Lang.select("ピッキング(ON/OFF)", "Picking (ON/OFF)"), false,
						b -> appMediator.setPickingTin(tinGroupID, b)),
				createCheckItem(Lang.select("傾斜色", "Slope color"), false,
						b -> appMediator.setTinColorDefaultSlope(tinGroupID, b)),
				isAll ? new TINWriteAction(null, TINWriteAction.TYPE_ALL_TXT, TINWriteAction.NAME_ALL_TXT, appMediator) : null,
				isAll ? new TINWriteAction(null, TINWriteAction.TYPE_ALL_WRL, TINWriteAction.NAME_ALL_WRL, appMediator) : null,
				isAll ? new TINWriteAction(null, TINWriteAction.TYPE_ALL_DXF, TINWriteAction.NAME_ALL_DXF, appMediator) : null,
				isAll ? new TINWriteAction(null, TINWriteAction.TYPE_ALL_OBJ, TINWriteAction.NAME_ALL_OBJ, appMediator) : null);
	}

	/**
	 * LODの操作ツリーを追加する
	 */
	public void addLodNode(DataNode node) {
		// The node is built by its mediator. The branch gets no popup because closeAll is null.
		addToCategory("LOD", node, null, null);
	}

	/**
	 * GC5の操作ツリーを追加する
	 */
	public void addGc5Node(DataNode node) {
		addToCategory("GC5", node, null, null);
	}

	/**
	 * GC6の操作ツリーを追加する
	 */
	public void addGc6Node(DataNode node) {
		addToCategory("GC6", node, null, null);
	}

	// ********************************************************************************************
	// ********** 補助メソッド
	// ********************************************************************************************

	/**
	 * 種類の枝（なければ作る）の末尾にノードを追加し、見えるようにする
	 * @param show 枝を作るとき、種類全体の表示を切り替える処理（null なら表示の項目なし）
	 * @param closeAll 枝を作るとき、すべて閉じる処理（null なら枝にポップアップメニューなし）
	 * @param items 枝を作るとき、種類全体の操作（null は飛ばす）
	 */
	private void addToCategory(String category, DataNode node, Consumer<Boolean> show, Runnable closeAll,
			Object... items) {
		// A null node is only logged; no branch is created for it.
		if (node == null) {
			ErrorLog.println("DataManager::addToCategory null node " + category);
			return;
		}
		DataNode categoryNode = null;
		// Linear search comparing the category string with each branch's user object. The first
		// match wins, so one name always maps to one branch.
		for (int i = 0; i < topRoot.getChildCount(); i++) {
			DataNode child = (DataNode) topRoot.getChildAt(i);
			if (category.equals(child.getUserObject())) {
				categoryNode = child;
				break;
			}
		}
		// A new branch is appended last, so branch order follows the order in which kinds are
		// first loaded.
		if (categoryNode == null) {
			categoryNode = new DataNode(category, appMediator);
			if (closeAll != null) {
				categoryNode.setPopupMenu(createPopupMenu(show, Lang.select("すべて閉じる", "Close all"), closeAll, items));
			}
			// Inserting through the model rather than the node fires the tree model events that
			// make the JTree show the change.
			defaultTreeModel.insertNodeInto(categoryNode, topRoot, topRoot.getChildCount());
		}
		defaultTreeModel.insertNodeInto(node, categoryNode, categoryNode.getChildCount());
		if (dataTree != null) {
			// scrollPathToVisible also expands the parent branch, so the new file is shown at
			// once.
			dataTree.scrollPathToVisible(new TreePath(node.getPath()));
		}
	}

	/**
	 * ポップアップメニューを作る。表示（最初は表示）、操作、閉じるの順に並べる
	 * @param show 表示を切り替える処理（null なら表示の項目なし）
	 * @param closeName 閉じる項目の名前
	 * @param close 閉じる処理
	 * @param items 操作（Action かメニュー項目。null は飛ばす）
	 */
	private JPopupMenu createPopupMenu(Consumer<Boolean> show, String closeName, Runnable close, Object... items) {
		JPopupMenu popupMenu = new JPopupMenu();
		// The show toggle starts checked, on the assumption that data is visible when added.
		if (show != null) {
			popupMenu.add(createCheckItem(Lang.select("表示", "Show"), true, show));
		}
		// A null item, or anything that is neither an Action nor a JMenuItem, fails both tests and
		// is skipped.
		for (Object item : items) {
			if (item instanceof Action) {
				popupMenu.add((Action) item);
			} else if (item instanceof JMenuItem) {
				popupMenu.add((JMenuItem) item);
			}
		}
		// The separator and close entry always come last, after any actions.
		popupMenu.addSeparator();
		// close must not be null; after it runs, the 2D view is redrawn to drop the closed data.
		popupMenu.add(new JMenuItem(closeName)).addActionListener(e -> {
			close.run();
			appMediator.draw2D();
		});
		return popupMenu;
	}

	/**
	 * 切り替えのメニュー項目。切り替えたら2次元表示を描き直す
	 */
	private JCheckBoxMenuItem createCheckItem(String name, boolean selected, Consumer<Boolean> consumer) {
		JCheckBoxMenuItem item = new JCheckBoxMenuItem(name, selected);
		// Reads the state after Swing has toggled the item, so the consumer receives the new
		// value.
		item.addActionListener(e -> {
			consumer.accept(item.isSelected());
			appMediator.draw2D();
		});
		return item;
	}

	/**
	 * 範囲（データと図郭の枠）の表示を切り替えるメニュー項目。3次元表示が無ければ null
	 */
	private JCheckBoxMenuItem createBoxItem(boolean showBox, SHPScene scene) {
		// A null result is skipped by createPopupMenu, so the menu simply has no box entry.
		if (scene == null) {
			return null;
		}
		// One toggle drives both the data box and the sheet box together.
		return createCheckItem(Lang.select("範囲", "Box"), showBox, b -> {
			scene.showNode(SHPScene.TYPE_DATA_BOX, b);
			scene.showNode(SHPScene.TYPE_SHEET_BOX, b);
		});
	}
}
