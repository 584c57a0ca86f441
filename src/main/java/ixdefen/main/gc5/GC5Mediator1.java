/*
 * Connects one GC5 data table and its zip input to the application. It builds the data tree node,
 * whose popup toggles detail and rough TIN, texture and wireframe. It routes 3D level selection,
 * 2D painting, altitude and section queries down to each cell. The popup handlers and
 * processDisplay share the visibility, texture, polygon mode and LOD fields, so a toggle takes
 * effect on the next redraw. After tearDown the table is null, and getCells returns an empty
 * array, so every later call becomes a no-op.
 */
package ixdefen.main.gc5;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.util.Lang;

import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;

/**
 * 1つのGC5ファイル(GC5DataTable)を取り持つ。
 * 3D表示(区画ごとに画面上の大きさに合うレベルを選ぶ)、2D表示、標高・断面の問い合わせ、
 * データタブのツリーのノードと削除を受け持つ。
 */
public class GC5Mediator1 {

	/**
	 * Set to null by tearDown. Every method either checks it or goes through getCells, which
	 * tolerates null.
	 */
	private GC5DataTable gc5DataTable;
	private ZIPMultiInput zipMultiInput;
	private String nodeName;
	private GC5Mediator0 gc5Mediator0;
	private AppMediator appMediator;
	private DataNode dataNode;

	/** 拡大率 (区画が読み込み時に受け取った値) */
	private double expandingRatio = 1.0;
	/** 詳細度の段階 (0が最も細かい) */
	private int lodDetailIndex = 0;

	// --- 表示の設定
	/** 最も詳細なレベルを表示する */
	private boolean visibleTinDetail = true;
	/** 粗いレベルを表示する */
	private boolean visibleTinRough = true;
	/**
	 * Texture switch from the popup. It is pushed to every cell when changed, and it is also ANDed
	 * with the caller's flag in processPaint2D.
	 */
	private boolean textureEnable = true;
	/**
	 * Current fill mode, pushed to every cell. It is POLYGON_LINE while the wireframe item is
	 * checked.
	 */
	private int polygonMode = PolygonAttributes.POLYGON_FILL;

	/**
	 * コンストラクタ
	 * @param gc5DataTable 区画の一覧
	 * @param nodeName ツリーに表示する名前
	 * @param zipMultiInput GC5(zip)
	 * @param gc5Mediator0 GC5の仲介の一覧
	 * @param appMediator 仲介
	 */
	public GC5Mediator1(GC5DataTable gc5DataTable, String nodeName, ZIPMultiInput zipMultiInput,
			GC5Mediator0 gc5Mediator0, AppMediator appMediator) {
		this.gc5DataTable = gc5DataTable;
		this.nodeName = nodeName;
		this.zipMultiInput = zipMultiInput;
		this.gc5Mediator0 = gc5Mediator0;
		this.appMediator = appMediator;
	}

	//////////////////////////////////////////////////////////////////////
	// ツリー

	/**
	 * データタブのツリーのノードを作る。TIN(詳細)・TIN(粗い)・テクスチャ・ワイヤーフレームの表示と削除をポップアップメニューで行う
	 * @param name ツリーに表示する名前
	 * @param gc5Mediator0 削除を頼む仲介の一覧
	 * @param treeModel ツリーのモデル(ノードは DataManager が入れる)
	 * @param expandingRatio 拡大率
	 * @return ツリーのノード
	 */
	public DataNode createOperatoinTree(String name, GC5Mediator0 gc5Mediator0, DefaultTreeModel treeModel,
			double expandingRatio) {
		// These overwrite the constructor values, so the Delete item uses the name and mediator
		// list from the most recent call.
		this.nodeName = name;
		this.gc5Mediator0 = gc5Mediator0;
		this.expandingRatio = expandingRatio;
		dataNode = new DataNode(name, appMediator);
		JPopupMenu popupMenu = new JPopupMenu();

		// Each check item starts from the current field value, so a rebuilt node shows the earlier
		// toggles.
		final JCheckBoxMenuItem itemDetail = new JCheckBoxMenuItem(Lang.select("TIN(詳細)", "TIN(detail)"), visibleTinDetail);
		itemDetail.addActionListener(e -> {
			visibleTinDetail = itemDetail.isSelected();
			// A redraw is needed because processDisplay hides any level whose visibility flag is
			// off. This happens only when levels are reselected.
			redraw();
		});
		popupMenu.add(itemDetail);

		final JCheckBoxMenuItem itemRough = new JCheckBoxMenuItem(Lang.select("TIN(粗い)", "TIN(rough)"), visibleTinRough);
		itemRough.addActionListener(e -> {
			visibleTinRough = itemRough.isSelected();
			redraw();
		});
		popupMenu.add(itemRough);

		// The texture item is added only when the table reports jpg textures. For other files
		// textureEnable stays true but has nothing to apply to.
		if (hasTexture()) {
			final JCheckBoxMenuItem itemTexture = new JCheckBoxMenuItem(Lang.select("テクスチャ", "Texture"), textureEnable);
			itemTexture.addActionListener(e -> {
				textureEnable = itemTexture.isSelected();
				for (GC5DataCell cell : getCells()) {
					cell.setTextureEnable(textureEnable);
				}
				redraw();
			});
			popupMenu.add(itemTexture);
		}

		final JCheckBoxMenuItem itemWire = new JCheckBoxMenuItem(Lang.select("ワイヤーフレーム", "Wire frame"),
				polygonMode == PolygonAttributes.POLYGON_LINE);
		itemWire.addActionListener(e -> {
			// Unlike the other toggles, no redraw is requested here; the mode is only pushed to
			// the cells.
			polygonMode = itemWire.isSelected() ? PolygonAttributes.POLYGON_LINE : PolygonAttributes.POLYGON_FILL;
			for (GC5DataCell cell : getCells()) {
				cell.setPolygonMode(polygonMode);
			}
		});
		popupMenu.add(itemWire);

		// A disabled item that only displays the ratio received at load, for example "Expanding
		// ratio 2.0".
		JMenuItem itemRatio = new JMenuItem(Lang.select("拡大率 ", "Expanding ratio ") + expandingRatio);
		itemRatio.setEnabled(false);
		popupMenu.add(itemRatio);

		popupMenu.addSeparator();
		JMenuItem itemDelete = new JMenuItem(Lang.select("削除", "Delete"));
		itemDelete.addActionListener(e -> {
			// Deletion goes through the mediator list by node name. The 2D view and memory status
			// are refreshed afterwards.
			this.gc5Mediator0.deleteGc5Mediator1(nodeName);
			appMediator.draw2D();
			appMediator.updateMemoryStatus();
		});
		popupMenu.add(itemDelete);

		dataNode.setPopupMenu(popupMenu);
		return dataNode;
	}

	/**
	 * 削除。ツリーのノードを外し、シーンを外して解放し、ZIPを閉じる
	 * @param treeModel ツリーのモデル
	 */
	public void tearDown(DefaultTreeModel treeModel) {
		// The node is removed only if it was built and is still attached. This lets tearDown run
		// before createOperatoinTree, or a second time, without failing.
		if (dataNode != null && dataNode.getParent() != null) {
			treeModel.removeNodeFromParent(dataNode);
		}
		if (gc5DataTable != null) {
			gc5DataTable.tearDown();
		}
		if (zipMultiInput != null) {
			zipMultiInput.close();
		}
		// Nulling the references makes later calls fall through the null checks and the empty
		// getCells array.
		gc5DataTable = null;
		zipMultiInput = null;
		dataNode = null;
	}

	/** 3Dなら表示し直し、2Dなら描き直す */
	private void redraw() {
		if (appMediator.isView3D()) {
			// In 3D the whole mediator list reruns display from reference point 0, not just this
			// file.
			gc5Mediator0.processDisplay0(appMediator.getReferencePoint(0));
		} else {
			appMediator.draw2D();
		}
	}

	private GC5DataCell[] getCells() {
		// An empty array lets every loop run zero times once the table is gone.
		return (gc5DataTable == null) ? new GC5DataCell[0] : gc5DataTable.getGc5DataCell();
	}

	//////////////////////////////////////////////////////////////////////
	// 取得・設定

	public String getNodeName() {
		return nodeName;
	}

	public GC5DataTable getGc5DataTable() {
		return gc5DataTable;
	}

	/** 最も詳細なレベルを表示する設定か */
	public boolean isVisibleTinDetail() {
		return visibleTinDetail;
	}

	/** 粗いレベルを表示する設定か */
	public boolean isVisibleTinRough() {
		return visibleTinRough;
	}

	boolean isTextureEnable() {
		return textureEnable;
	}

	int getPolygonMode() {
		return polygonMode;
	}

	/** テクスチャがあるか */
	public boolean hasTexture() {
		// Returns false after tearDown even if the file had textures.
		return gc5DataTable != null && gc5DataTable.hasTexture();
	}

	/** 標高を問い合わせられるTINがあるか */
	public boolean hasTin() {
		return gc5DataTable != null && gc5DataTable.hasTin();
	}

	/** 詳細度の段階を設定する (0が最も細かい) */
	public void setLodDetail(int lodDetailIndex) {
		// Passed to selectLevel for every cell on the next processDisplay.
		this.lodDetailIndex = lodDetailIndex;
	}

	/** データの範囲で広げる */
	public void expandDataBox(Rect3d dataBox) {
		if (gc5DataTable == null) {
			return;
		}
		// The 3D whole box is used when valid. Otherwise the union of the cell rectangles is used
		// at z = 0. For example, cells covering x 0..100 and y 0..50 expand dataBox by (0, 0, 0)
		// and (100, 50, 0).
		Rect3d rect3d = gc5DataTable.getRect3dPoint();
		if (rect3d.isValid()) {
			dataBox.expand(rect3d);
		} else {
			Rect2d rect2d = gc5DataTable.getRect2dCell();
			if (rect2d.isValid()) {
				dataBox.expand(rect2d.minX, rect2d.minY, 0.0);
				dataBox.expand(rect2d.maxX, rect2d.maxY, 0.0);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 3D表示

	/**
	 * 区画ごとに画面上の大きさに合うレベルを選び、表示する
	 * @param eyePoint 視点(参照点)
	 * @param worldToScreen データ座標から画面への変換
	 * @param ratioLodDetail LOD詳細度の比
	 */
	public void processDisplay(Point3d eyePoint, Transform3D worldToScreen, double ratioLodDetail) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		if (trunkScene == null || gc5DataTable == null) {
			return;
		}
		Rect3d rect3d = gc5DataTable.getRect3dPoint();
		// Without a valid z range, both bounds become 0, so the screen size is measured on a flat
		// plane.
		double minZ = rect3d.isValidZ() ? rect3d.minZ : 0.0;
		double maxZ = rect3d.isValidZ() ? rect3d.maxZ : 0.0;
		for (GC5DataCell cell : getCells()) {
			double size = cell.calcScreenSize(worldToScreen, trunkScene, minZ, maxZ);
			// A negative size from calcScreenSize, or a cell with no TIN, hides the cell's scene
			// and skips level selection.
			if (size < 0.0 || !cell.hasTin()) {
				cell.hideScene();
				continue;
			}
			int level = cell.selectLevel(size, ratioLodDetail, lodDetailIndex);
			// Only the finest level counts as detail; every coarser level is rough. With
			// visibleTinDetail false, a cell that selects its finest level is hidden, while cells
			// that select a coarser level still show.
			boolean isDetail = (level == cell.getFinestLevel());
			if ((isDetail && !visibleTinDetail) || (!isDetail && !visibleTinRough)) {
				cell.hideScene();
				continue;
			}
			cell.showLevel(level, this, trunkScene, appMediator.getOffsetVector(), appMediator.getLandFrame());
		}
	}

	/**
	 * メモリを解放する
	 * @param timeRequired trueの場合、表示をやめて間もないシーンは残す。falseの場合、表示していないシーンと読んだデータをすべて解放する
	 */
	public void freeMemory(boolean timeRequired) {
		for (GC5DataCell cell : getCells()) {
			cell.freeMemory(timeRequired);
		}
	}

	/**
	 * 表示中の区画の数をレベルごとに加える
	 */
	public void getLoadCount(int[] loadCount) {
		for (GC5DataCell cell : getCells()) {
			// Levels outside 0..length-1, such as negative values, are not counted. loadCount must
			// therefore be sized to the number of levels.
			int level = cell.getShowingLevel();
			if (level >= 0 && level < loadCount.length) {
				loadCount[level]++;
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 2D表示

	/**
	 * 2Dに描く。テクスチャは区画の画像、フォントの場合は区画の枠と名前
	 */
	public void processPaint2D(boolean useTexture, boolean useFont, Rect2d box2d, ColorSetting2D colorSetting2D,
			double[][] skyColor3Value, double ratioLodDetail, Graphics2D g2d, ScrollViewToWorld scrollViewToWorld,
			ImageObserver observer) {
		for (GC5DataCell cell : getCells()) {
			// Cell images are drawn only when the caller asks for textures and the popup's texture
			// toggle is on.
			cell.processPaint2D(useTexture && textureEnable, useFont, box2d, g2d, scrollViewToWorld, observer);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 標高・断面

	/**
	 * 最も詳細なレベルのTINから point.x,y の標高を point.z に設定する
	 * @param keepCache trueの場合 読んだTINを freeMemory まで残す
	 */
	public boolean getAltitude(Point3d point, boolean keepCache) {
		// The first cell that reports success sets point.z, and later cells are not queried. The
		// result is false when there are no cells or after tearDown.
		for (GC5DataCell cell : getCells()) {
			if (cell.getAltitude(point, keepCache)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 折線に沿ったTINの断面線を processable に送る
	 * @return 送った断面線の数
	 */
	public int processSection(int count, double[] x, double[] y, PolylineProcessable processable) {
		// Fewer than two vertices form no segment, so 0 is returned without touching any cell.
		if (count < 2) {
			return 0;
		}
		int sent = 0;
		for (GC5DataCell cell : getCells()) {
			// Each cell sends its own section lines; the total is the sum of their counts.
			sent += cell.processSection(count, x, y, processable);
		}
		return sent;
	}
}
