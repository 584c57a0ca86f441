/*
 * Holds one opened GC6Data and builds its node in the data tab, whose popup menu turns display,
 * texture and wireframe on or off and deletes the data. Texture and polygon mode are kept here as
 * well as applied right away, so each later processDisplay0 call puts them into the GC6Info3D it
 * builds, together with the detail values from setLodDetail and a reference point. Deletion goes
 * through GC6Mediator0 by nodeName. tearDown then detaches the tree node and releases the data,
 * leaving gc6Data null, and every handler checks for that.
 */
package ixdefen.main.gc6;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.gc6.GC6Data;
import ixdefen.file.gc6.GC6Info3D;
import ixdefen.file.gc6.GC6LevelOfDetail;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.util.Lang;

import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.vecmath.Point3d;

/**
 * 1つのGC6ファイル(GC6Data)を取り持つ。
 * 参照点に近い図郭から順の3D表示、データタブのツリーのノードと削除を受け持つ。
 */
public class GC6Mediator1 {

	private GC6Data gc6Data;
	/** ファイルのパス (削除のときの名前) */
	private String nodeName;
	private GC6Mediator0 gc6Mediator0;
	private AppMediator appMediator;
	private DataNode dataNode;

	/**
	 * Stay 0 until setLodDetail is called. They are read only when processDisplay0 builds the
	 * GC6LevelOfDetail.
	 */
	private int lodValue;
	private int lodMinimum;
	private int lodMaximum;

	// --- 表示の設定
	private boolean textureEnable = true;
	private int polygonMode = PolygonAttributes.POLYGON_FILL;

	/**
	 * コンストラクタ
	 * @param gc6Data GC6のデータ
	 * @param nodeName ファイルのパス
	 * @param gc6Mediator0 GC6の仲介の一覧
	 * @param appMediator 仲介
	 */
	public GC6Mediator1(GC6Data gc6Data, String nodeName, GC6Mediator0 gc6Mediator0, AppMediator appMediator) {
		this.gc6Data = gc6Data;
		this.nodeName = nodeName;
		this.gc6Mediator0 = gc6Mediator0;
		this.appMediator = appMediator;
	}

	/**
	 * データタブのツリーのノードを作る。表示、テクスチャ、ワイヤーフレーム、削除をポップアップメニューで行う
	 * @param name ツリーに表示する名前
	 * @return ツリーのノード
	 */
	public DataNode createOperationTree(String name) {
		// Kept so that tearDown can later remove this node from the tree.
		dataNode = new DataNode(name, appMediator);
		JPopupMenu popupMenu = new JPopupMenu();

		final JCheckBoxMenuItem itemShow = new JCheckBoxMenuItem(Lang.select("表示", "Show"), true);
		// The menu item stays after tearDown has set gc6Data to null, so each handler checks
		// before using it.
		itemShow.addActionListener(e -> {
			if (gc6Data != null) {
				gc6Data.setVisibleDetail(itemShow.isSelected());
			}
		});
		popupMenu.add(itemShow);

		// The texture item is built only for data that has texture. Without it, textureEnable
		// keeps its true default.
		if (gc6Data.hasTexture()) {
			final JCheckBoxMenuItem itemTexture = new JCheckBoxMenuItem(Lang.select("テクスチャ", "Texture"), textureEnable);
			itemTexture.addActionListener(e -> {
				textureEnable = itemTexture.isSelected();
				if (gc6Data != null) {
					gc6Data.setEnableTexture(textureEnable);
				}
			});
			popupMenu.add(itemTexture);
		}

		// Starts checked only when the stored mode is already line, so the check mark matches the
		// mode used for the next display.
		final JCheckBoxMenuItem itemWire = new JCheckBoxMenuItem(Lang.select("ワイヤーフレーム", "Wire frame"),
				polygonMode == PolygonAttributes.POLYGON_LINE);
		itemWire.addActionListener(e -> {
			// The mode is stored before it is applied, so data built later by processDisplay0 gets
			// the same mode.
			polygonMode = itemWire.isSelected() ? PolygonAttributes.POLYGON_LINE : PolygonAttributes.POLYGON_FILL;
			if (gc6Data != null) {
				gc6Data.setPolygonMode(polygonMode);
			}
		});
		popupMenu.add(itemWire);

		popupMenu.addSeparator();
		JMenuItem itemDelete = new JMenuItem(Lang.select("削除", "Delete"));
		itemDelete.addActionListener(e -> {
			// Removal goes through GC6Mediator0 by file path. The redraw and memory update follow
			// because the data is gone from the list.
			gc6Mediator0.deleteGc6Mediator1(nodeName);
			appMediator.draw2D();
			appMediator.updateMemoryStatus();
		});
		popupMenu.add(itemDelete);

		dataNode.setPopupMenu(popupMenu);
		return dataNode;
	}

	/**
	 * 削除。ツリーのノードを外し、シーンを外して解放する
	 * @param treeModel ツリーのモデル
	 */
	public void tearDown(DefaultTreeModel treeModel) {
		// Removing is skipped when the node was never built or is already detached, since
		// removeNodeFromParent needs a parent.
		if (dataNode != null && dataNode.getParent() != null) {
			treeModel.removeNodeFromParent(dataNode);
		}
		if (gc6Data != null) {
			gc6Data.tearDown();
		}
		gc6Data = null;
		dataNode = null;
	}

	public String getNodeName() {
		return nodeName;
	}

	public GC6Data getGc6Data() {
		return gc6Data;
	}

	/** LODの詳細度(値・最小・最大)を設定する */
	public void setLodDetail(int lodValue, int lodMinimum, int lodMaximum) {
		this.lodValue = lodValue;
		this.lodMinimum = lodMinimum;
		this.lodMaximum = lodMaximum;
	}

	/** データの範囲で広げる */
	public void expandDataBox(Rect3d dataBox) {
		if (gc6Data != null) {
			dataBox.expand(gc6Data.getRect3dWhole());
		}
	}

	/** 読んだデータとシーンを解放する */
	public void freeMemory() {
		if (gc6Data != null) {
			gc6Data.freeMemory();
		}
	}

	/**
	 * 参照点に近い図郭から順に表示する (参照点がない場合は全体の中心)
	 * @param referencePoint 参照点 (null可)
	 */
	public void processDisplay0(Point3d referencePoint) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null || gc6Data == null) {
			return;
		}
		Rect3d rect3dWhole = gc6Data.getRect3dWhole();
		// With no reference point, the center of the whole data range is used as the point the
		// detail levels are measured from.
		Point3d point3d = (referencePoint != null) ? referencePoint : rect3dWhole.createPoint3d();
		GC6Info3D gc6Info3D = new GC6Info3D(trunkScene, appMediator.getLandFrame(), appMediator.getLandReport());
		gc6Info3D.setPoint3dRefer(point3d);
		gc6Info3D.setGc6LevelOfDetail(new GC6LevelOfDetail(point3d.x, point3d.y, point3d.z, rect3dWhole,
				lodValue, lodMinimum, lodMaximum));
		// Copies the popup menu state into this display request, so a display pass keeps the
		// user's texture and wireframe choices.
		gc6Info3D.textureMapping = textureEnable;
		gc6Info3D.polygonMode = polygonMode;
		gc6Data.processDisplay(gc6Info3D);
	}
}
