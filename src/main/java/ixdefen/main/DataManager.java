package ixdefen.main;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import ixdefen.main.dxf.DXFMediator;
import ixdefen.main.gik.GIKMediator;
import ixdefen.main.image.ImageMediator;
import ixdefen.main.jpgis.JPGISMediator;
import ixdefen.main.mem.MEMMediator;
import ixdefen.main.shp.SHPMediator;
import ixdefen.main.sim.SIMMediator;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;

/**
 * データタブのツリー。読み込んだファイルを種類ごとの枝に並べる。
 * 各ファイルのノードは調停者(Mediator)に渡し、閉じるときは調停者がツリーから外す。
 */
public class DataManager {

	/** TINの枝の名前（グループ番号順） */
	private static final String[] TIN_GROUP_NAME = {"TIN", "TIN(1)", "TIN(2)"};

	private final AppMediator appMediator;

	/** 最上位のノード */
	private final DataNode topRoot;

	private DefaultTreeModel defaultTreeModel;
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
		if (dataTree != null) {
			dataTree.repaint();
		}
	}

	// ********************************************************************************************
	// ********** ファイルの追加
	// ********************************************************************************************

	public void addDmNode(String name, DMMediator dmMediator, boolean isAdvanced) {
		DataNode node = new DataNode(name, appMediator);
		dmMediator.setDataNode(node);
		addToCategory("DM", node);
	}

	public void addNifNode(String name, NIFMediator nifMediator) {
		DataNode node = new DataNode(name, appMediator);
		JCheckBoxMenuItem item = createShowItem();
		item.addActionListener(e -> {
			nifMediator.showWhole(item.isSelected());
			appMediator.draw2D();
		});
		node.setPopupMenu(createPopupMenu(item));
		nifMediator.setDataNode(node);
		addToCategory(Lang.select("街区レベル位置参照", "NIF"), node);
	}

	public void addShpNode(String name, SHPMediator shpMediator, float pointSize,
			boolean showBox, boolean isDevelop) {
		DataNode node = new DataNode(name, appMediator);
		JCheckBoxMenuItem item = createShowItem();
		item.addActionListener(e -> {
			shpMediator.showNode(1, item.isSelected());
			appMediator.draw2D();
		});
		node.setPopupMenu(createPopupMenu(item));
		shpMediator.setDataNode(node);
		// 0以下は指定なし(データ自身の点サイズのまま)
		if (pointSize > 0f) {
			shpMediator.setPointSize(pointSize);
		}
		addToCategory(Lang.select("シェープ", "Shape"), node);
	}

	public void addDemNode(String name, float pointSize, DEMMediator demMediator) {
		DataNode node = new DataNode(name, appMediator);
		JCheckBoxMenuItem item = createShowItem();
		item.addActionListener(e -> demMediator.showNodeWhole(item.isSelected()));
		node.setPopupMenu(createPopupMenu(item));
		demMediator.setDataNode(node);
		demMediator.setPointSize(pointSize);
		addToCategory("DEM", node);
	}

	public void addSimaNode(String name, SIMMediator simMediator, boolean isAdvanced) {
		DataNode node = new DataNode(name, appMediator);
		simMediator.setDataNode(node);
		addToCategory(Lang.select("共通フォーマット", "SIMA"), node);
	}

	public void addJpgisNode(String name, JPGISMediator jpgisMediator, boolean showBox) {
		DataNode node = new DataNode(name, appMediator);
		jpgisMediator.setDataNode(node);
		addToCategory("JPGIS", node);
	}

	public void addDxfNode(String name, DXFMediator dxfMediator) {
		DataNode node = new DataNode(name, appMediator);
		dxfMediator.setDataNode(node);
		addToCategory("DXF", node);
	}

	public void addGikNode(String name, GIKMediator gikMediator) {
		DataNode node = new DataNode(name, appMediator);
		gikMediator.setDataNode(node);
		addToCategory(Lang.select("街区点", "Ref Point"), node);
	}

	/**
	 * @param imageGroupID 画像のグループ（0:共通 1:左の地図 2:右の地図）
	 */
	public void addImageNode(String name, ImageMediator imageMediator, int imageGroupID) {
		DataNode node = new DataNode(name, appMediator);
		imageMediator.setDataNode(node);
		String category = Lang.select("画像", "Image");
		addToCategory((imageGroupID == 0) ? category : category + "(" + imageGroupID + ")", node);
	}

	public void addPoiNode(String name, POIMediator poiMediator) {
		DataNode node = new DataNode(name, appMediator);
		poiMediator.setDataNode(node);
		addToCategory("POI", node);
	}

	public void addS57Node(String name, S57Mediator s57Mediator) {
		DataNode node = new DataNode(name, appMediator);
		s57Mediator.setDataNode(node);
		addToCategory("S-57", node);
	}

	public void addSlmNode(String name, SLMMediator slmMediator) {
		DataNode node = new DataNode(name, appMediator);
		slmMediator.setDataNode(node);
		addToCategory("SLM", node);
	}

	public void addMemNode(String name, MEMMediator memMediator) {
		DataNode node = new DataNode(name, appMediator);
		memMediator.setDataNode(node);
		addToCategory("MEM", node);
	}

	public void addLf2Node(String name, LF2Mediator lf2Mediator) {
		DataNode node = new DataNode(name, appMediator);
		lf2Mediator.setDataNode(node);
		addToCategory(Lang.select("地籍", "LF2"), node);
	}

	/**
	 * TINの操作ツリーを追加する
	 *
	 * @param tinGroupID TINのグループ（0〜2）
	 * @param node       TINの調停者が作った操作ツリー
	 */
	public void addTinNode(int tinGroupID, DataNode node) {
		if (tinGroupID < 0 || tinGroupID >= TIN_GROUP_NAME.length) {
			ErrorLog.println("DataManager::addTinNode tinGroupID=" + tinGroupID);
			return;
		}
		addToCategory(TIN_GROUP_NAME[tinGroupID], node);
	}

	/**
	 * LODの操作ツリーを追加する
	 */
	public void addLodNode(DataNode node) {
		addToCategory("LOD", node);
	}

	/**
	 * GC5の操作ツリーを追加する
	 */
	public void addGc5Node(DataNode node) {
		addToCategory("GC5", node);
	}

	/**
	 * GC6の操作ツリーを追加する
	 */
	public void addGc6Node(DataNode node) {
		addToCategory("GC6", node);
	}

	// ********************************************************************************************
	// ********** 補助メソッド
	// ********************************************************************************************

	/**
	 * 種類の枝（なければ作る）の末尾にノードを追加し、見えるようにする
	 */
	private void addToCategory(String category, DataNode node) {
		if (node == null) {
			ErrorLog.println("DataManager::addToCategory null node " + category);
			return;
		}
		DataNode categoryNode = null;
		for (int i = 0; i < topRoot.getChildCount(); i++) {
			DataNode child = (DataNode) topRoot.getChildAt(i);
			if (category.equals(child.getUserObject())) {
				categoryNode = child;
				break;
			}
		}
		if (categoryNode == null) {
			categoryNode = new DataNode(category, appMediator);
			defaultTreeModel.insertNodeInto(categoryNode, topRoot, topRoot.getChildCount());
		}
		defaultTreeModel.insertNodeInto(node, categoryNode, categoryNode.getChildCount());
		if (dataTree != null) {
			dataTree.scrollPathToVisible(new TreePath(node.getPath()));
		}
	}

	/**
	 * 表示・非表示を切り替えるメニュー項目（最初は表示）
	 */
	private static JCheckBoxMenuItem createShowItem() {
		return new JCheckBoxMenuItem(Lang.select("表示", "Show"), true);
	}

	private static JPopupMenu createPopupMenu(JCheckBoxMenuItem item) {
		JPopupMenu popupMenu = new JPopupMenu();
		popupMenu.add(item);
		return popupMenu;
	}
}
