/*
 * Ties one TIN tile to its optional 3D scene and to a node in the data tree, and holds the display
 * state for that TIN. The static addSceneGraph builds the scene from the tile's 36 triangle lists,
 * registers a new mediator with AppMediator, and asks createOperatoinTree for the node that
 * DataManager inserts. The node's popup menu calls back into setVisible and setPicking and into
 * the scene's offset and texture switches. It also offers save and texture-mapping actions on the
 * same tile, and its Close item hands this mediator to AppMediator.deleteTIN. tearDown then
 * detaches the node and the scene and drops every reference.
 */
package ixdefen.main;

import java.awt.Color;
import java.io.File;
import java.util.ArrayList;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.tree.DefaultTreeModel;

import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.tin.TINWriteAction;
import ixdefen.main.tin.TINWriteSheetAction;
import ixdefen.tin.TriPointTile;
import ixdefen.util.ErrorLog;
import ixdefen.util.Lang;

import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
 * TIN（TriPointTile）と TINScene を取り持つ。
 * 3次元表示の無いときは TINScene は null。
 * <p>
 * ソース種別（sourceType）は TIN の出所。1:地図から作成 2:ファイル 3～10,20～29:確認用の表示。
 * 標高オフセットは TIN を表示で下げる量で、OFFSET_VALUE の番号（オフセットコード）で扱う。
 */
public class TINMediator {
	/** 標高オフセット（m）。番号がオフセットコード */
	private static final double[] OFFSET_VALUE = {0.0, -0.01, -0.02, -0.05, -0.1, -0.2, -0.5, -1.0, -2.0, -5.0};

	/** 保存のメニュー名。番号が TINWriteAction の種別（5 は名前が無いので出さない） */
	private static final String[] SAVE_NAME = {TINWriteAction.NAME_ONE_TXT, TINWriteAction.NAME_ONE_DXF,
			TINWriteAction.NAME_ONE_WRL, TINWriteAction.NAME_ONE_OBJ, TINWriteAction.NAME_ONE_SHP, null,
			TINWriteAction.NAME_ONE_SIM_POINT, TINWriteAction.NAME_ONE_SIM_FIELD, TINWriteAction.NAME_ONE_SLOPE_DXF,
			TINWriteAction.NAME_ONE_SLOPE_SHP, TINWriteAction.NAME_ONE_EXTEND_DM, TINWriteAction.NAME_ONE_OUTLINE_DXF,
			TINWriteAction.NAME_ONE_OUTLINE_SHP};

	private TriPointTile triPointTile;
	private TINScene tinScene;
	private int sourceType;
	private String nodeName;
	private File openFile;		// 読み込んだファイル（無ければ null）
	private AppMediator appMediator;
	private DataNode dataNode;	// ツリーのノード
	private Color colorDefault = null;	// 2次元表示などの色（無ければ null）
	private Color3f colorScene = null;	// 3次元表示でこの TIN を描く色（シーンが無ければ null）
	/**
	 * Kept even when there is no scene, so the Show check box in a rebuilt menu reflects the last
	 * choice.
	 */
	private boolean visible = true;
	/**
	 * Mirrors the last value given to setPicking or createOperatoinTree and seeds the Picking
	 * check box.
	 */
	private boolean picking = false;

	/**
	 * コンストラクタ
	 * @param triPointTile TIN
	 * @param tinScene 3次元表示のシーン（3次元表示が無ければ null）
	 * @param sourceType ソース種別
	 * @param nodeName ツリーに表示する名前
	 * @param openFile 読み込んだファイル（無ければ null）
	 * @param appMediator
	 */
	public TINMediator(TriPointTile triPointTile, TINScene tinScene, int sourceType, String nodeName, File openFile,
			AppMediator appMediator) {
		this.triPointTile = triPointTile;
		this.tinScene = tinScene;
		this.sourceType = sourceType;
		this.nodeName = nodeName;
		this.openFile = openFile;
		this.appMediator = appMediator;
		// The colour is captured now so setColorDefaultSlope(false) can restore it after the scene
		// has been switched to the default colour.
		if (tinScene != null) colorScene = tinScene.getDiffuseColor();
	}

	//////////////////////////////////////////////////////////////////////
	// 標高オフセット

	/**
	 * 標高オフセット（m）に最も近いオフセットコード
	 */
	public static int getOffsetCode(double elevOffset) {
		// Starts at code 0 and moves to a later code only when it is strictly closer, so an exact
		// tie keeps the lower code. Example: -0.7 is 0.2 from -0.5 (code 6) and 0.3 from -1.0
		// (code 7), so the result is 6. Any positive value gives 0.
		int code = 0;
		for (int i = 1; i < OFFSET_VALUE.length; i++) {
			if (Math.abs(OFFSET_VALUE[i] - elevOffset) < Math.abs(OFFSET_VALUE[code] - elevOffset)) {
				code = i;
			}
		}
		return code;
	}

	/**
	 * オフセットコードの標高オフセット（m）。範囲外は端のコードとする
	 */
	public static double getOffsetValue(int offsetCode) {
		return OFFSET_VALUE[clampCode(offsetCode)];
	}

	/**
	 * 1段上（下げる量が1段少ない）のオフセットコード。一番上ならそのまま
	 */
	public static int getUpperOffset(int offsetCode) {
		// The inner clamp first maps an out-of-range code onto the table. Code 0 gives -1, clamped
		// back to 0; code 9 gives 8; code 15 becomes 9 and then 8.
		return clampCode(clampCode(offsetCode) - 1);
	}

	private static int clampCode(int offsetCode) {
		if (offsetCode < 0) return 0;
		if (offsetCode >= OFFSET_VALUE.length) return OFFSET_VALUE.length - 1;
		return offsetCode;
	}

	//////////////////////////////////////////////////////////////////////
	// 確認用の TIN の表示

	/**
	 * 確認用の TIN を色を付けて表示し、メディエータとツリーのノードを登録する。
	 * @param tinGroupID TINのグループ（0～2）
	 * @param triPointTile TIN
	 * @param sourceType ソース種別
	 * @param color 色
	 * @param name ツリーに表示する名前
	 */
	public static void addSceneGraph(int tinGroupID, TriPointTile triPointTile, int sourceType, Color color, String name,
			AppMediator appMediator) {
		// A null tile registers nothing, so no tree node appears and only the error log records
		// the name.
		if (triPointTile == null) {
			ErrorLog.println("TINMediator::addSceneGraph null triPointTile " + name);
			return;
		}
		TINScene tinScene = null;
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// Without a 3D view the mediator is still created and added to the tree, with a null
		// scene.
		if (trunkScene != null) {
			Vector3d offsetVector = appMediator.getOffsetVector();
			tinScene = new TINScene(color);
			// The tile's triangles come from 36 indexed lists. Each non-empty list is passed to
			// the scene together with its index.
			for (int i = 0; i < 36; i++) {
				ArrayList list = triPointTile.getTriPointList(i);
				if (list == null || list.size() == 0) continue;
				tinScene.addTriPoint(list, i, 0, offsetVector);
			}
			tinScene.setVisible(true);
			// 生きているグループはコンパイルできないので追加の前に
			tinScene.getSceneGroup().compile();
			trunkScene.addTinGroup(tinScene.getSceneGroup());
		}
		// The code follows the elevation offset the new scene starts with, so the selected radio
		// item in the menu matches it. With no scene the code is 0.
		int offsetCode = (tinScene != null) ? getOffsetCode(tinScene.getElevOffset()) : 0;
		TINMediator tinMediator = new TINMediator(triPointTile, tinScene, sourceType, name, null, appMediator);
		// Set after construction because the constructor takes no 2D colour.
		tinMediator.colorDefault = color;
		appMediator.addTinMediator(tinGroupID, tinMediator);

		DataManager dataManager = appMediator.getDataManager();
		dataManager.addTinNode(tinGroupID,
				tinMediator.createOperatoinTree(tinGroupID, dataManager.getDefaultTreeModel(), offsetCode, false));
	}

	/**
	 * 複数の TIN をまとめて addSceneGraph する。
	 * @param triPointTileList TriPointTile のリスト
	 */
	public static void addSceneGraph(int tinGroupID, ArrayList triPointTileList, int sourceType, Color color, String name,
			AppMediator appMediator) {
		// All tiles are merged into one, so the list yields a single mediator and a single tree
		// node. A null merge result is logged and stops the call.
		TriPointTile merged = TriPointTile.createMerged(triPointTileList);
		if (merged == null) {
			ErrorLog.println("TINMediator::addSceneGraph no triangle " + name);
			return;
		}
		addSceneGraph(tinGroupID, merged, sourceType, color, name, appMediator);
	}

	//////////////////////////////////////////////////////////////////////
	// ツリー

	public DataNode createOperatoinTree(int tinGroupID, DefaultTreeModel treeModel, int offsetCode, boolean hasTexture) {
		return createOperatoinTree(tinGroupID, treeModel, offsetCode, hasTexture, false);
	}

	/**
	 * ツリーのノードを作る。操作（表示、ピッキング、標高オフセット、テクスチャ、保存、オルソ貼り付け、閉じる）は
	 * ポップアップメニューで行う。
	 * @param tinGroupID TINのグループ（0～2）
	 * @param treeModel ツリーのモデル（ノードはまだ入れない。DataManager が入れる）
	 * @param offsetCode 現在のオフセットコード
	 * @param hasTexture テクスチャの表示を切り替えるか
	 * @param isPickable ピック可能として始めるか（シーンは呼び出し側で設定済み）
	 * @return ツリーのノード
	 */
	public DataNode createOperatoinTree(int tinGroupID, DefaultTreeModel treeModel, int offsetCode, boolean hasTexture,
			boolean isPickable) {
		// Assigned before the menu is built so the Picking check box starts in this state; the
		// scene itself is not changed here.
		picking = isPickable;
		dataNode = new DataNode(nodeName, appMediator);
		JPopupMenu popupMenu = new JPopupMenu();

		final JCheckBoxMenuItem itemShow = new JCheckBoxMenuItem(Lang.select("表示", "Show"), visible);
		itemShow.addActionListener(e -> setVisible(itemShow.isSelected()));
		popupMenu.add(itemShow);

		final JCheckBoxMenuItem itemPick = new JCheckBoxMenuItem(Lang.select("ピッキング(ON/OFF)", "Picking (ON/OFF)"), picking);
		itemPick.addActionListener(e -> setPicking(itemPick.isSelected()));
		popupMenu.add(itemPick);

		// The offset and texture items act on the scene, so they are added only when a scene
		// exists.
		if (tinScene != null) {
			JMenu menuOffset = new JMenu(Lang.select("標高オフセット", "Elevation offset"));
			ButtonGroup group = new ButtonGroup();
			int selected = clampCode(offsetCode);
			for (int i = 0; i < OFFSET_VALUE.length; i++) {
				final int code = i;
				JRadioButtonMenuItem item = new JRadioButtonMenuItem(OFFSET_VALUE[i] + " m", i == selected);
				// tearDown sets tinScene to null while this menu may still be reachable, so each
				// handler checks it again at click time.
				item.addActionListener(e -> {
					if (tinScene != null) tinScene.setElevOffset(getOffsetValue(code));
				});
				group.add(item);
				menuOffset.add(item);
			}
			popupMenu.add(menuOffset);

			if (hasTexture) {
				final JCheckBoxMenuItem itemTexture = new JCheckBoxMenuItem(Lang.select("テクスチャ", "Texture"), true);
				itemTexture.addActionListener(e -> {
					if (tinScene != null) tinScene.setTextureEnable(itemTexture.isSelected());
				});
				popupMenu.add(itemTexture);
			}
		}
		popupMenu.addSeparator();
		// The loop index is the TINWriteAction type. Index 5 has no name, so that type gets no
		// menu item.
		for (int type = 0; type < SAVE_NAME.length; type++) {
			if (SAVE_NAME[type] != null) popupMenu.add(new TINWriteAction(triPointTile, type, SAVE_NAME[type], appMediator));
		}
		popupMenu.add(new TINWriteSheetAction(triPointTile, appMediator));
		popupMenu.add(new TINLayerTintsAction(triPointTile, appMediator));
		// オルソは3次元表示の TIN に貼る
		if (tinScene != null) popupMenu.add(new TextureMappingAction(this, tinGroupID, appMediator));
		popupMenu.addSeparator();
		// Close passes this mediator as the only element to delete, then redraws the 2D view.
		popupMenu.add(new JMenuItem(Lang.select("閉じる", "Close"))).addActionListener(e -> {
			appMediator.deleteTIN(tinGroupID, new TINMediator[] {this}, sourceType);
			appMediator.draw2D();
		});
		dataNode.setPopupMenu(popupMenu);
		return dataNode;
	}

	//////////////////////////////////////////////////////////////////////
	// 取得

	public TriPointTile getTriPointTile() {
		return triPointTile;
	}

	public TINScene getTinScene() {
		return tinScene;
	}

	public int getSourceType() {
		return sourceType;
	}

	public String getNodeName() {
		return nodeName;
	}

	public File getOpenFile() {
		return openFile;
	}

	/**
	 * 色（addSceneGraph で指定したもの。無ければ null）
	 */
	public Color getColorDefault() {
		return colorDefault;
	}

	/**
	 * TIN の範囲。削除（tearDown）の後は null
	 */
	public Rect3d getBoundingBox() {
		return (triPointTile == null) ? null : triPointTile.getRect3d();
	}

	public boolean isVisible() {
		return visible;
	}

	//////////////////////////////////////////////////////////////////////
	// 表示

	public void setVisible(boolean isVisible) {
		visible = isVisible;
		if (tinScene != null) tinScene.setVisible(isVisible);
	}

	public void setPicking(boolean isPicking) {
		picking = isPicking;
		if (tinScene != null) tinScene.setPickable(isPicking);
	}

	/**
	 * 描き方
	 * @param polygonMode PolygonAttributes.POLYGON_POINT/LINE/FILL
	 */
	public void setPolygonMode(int polygonMode) {
		if (tinScene != null) tinScene.setPolygonMode(polygonMode);
	}

	/**
	 * true なら既定の色（TINScene.DIFFUSE_NORMAL）で、false ならこの TIN の色で描く
	 */
	public void setColorDefaultSlope(boolean colorDefaultSlope) {
		if (tinScene == null) return;
		tinScene.setColorSpecial(colorDefaultSlope ? TINScene.DIFFUSE_NORMAL : colorScene);
	}

	//////////////////////////////////////////////////////////////////////
	// 削除

	/**
	 * 削除。ツリーのノードを外し、シーンを外して解放する。
	 * TIN（TriPointTile）は他でも参照されるので解放しない。
	 * @param treeModel ツリーのモデル
	 */
	public void tearDown(DefaultTreeModel treeModel) {
		// removeNodeFromParent throws when the node has no parent, so a node never inserted in the
		// tree is skipped.
		if (dataNode != null && dataNode.getParent() != null) {
			treeModel.removeNodeFromParent(dataNode);
		}
		if (tinScene != null) {
			// シーンのルートは切り離しが許可されている（親が無ければ何もしない）
			tinScene.getSceneGroup().detach();
			tinScene.tearDown();
		}
		// All three references are cleared even without a scene. A second call therefore does
		// nothing, and getBoundingBox returns null.
		tinScene = null;
		triPointTile = null;
		dataNode = null;
	}
}
