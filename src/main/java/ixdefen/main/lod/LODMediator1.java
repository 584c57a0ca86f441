/*
 * Holds one terrain data set, either a .lod quadtree (with an optional ZIP) or .gc1 data with its
 * level count; each constructor fills only one of lodDataNode and lodDataGc1. Every method checks
 * which one is present and forwards to it, so height, section, density and volume queries work
 * only for .lod and return false, 0 or null for .gc1. The display settings live in fields, are
 * pushed to the data when the popup menu changes them, and are passed again on each
 * processDisplay. tearDown nulls both data references, so later calls fall into the empty
 * branches.
 */
package ixdefen.main.lod;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.ImageObserver;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.swing.ColorSetting2D;
import ixdefen.swing.DrawUtil;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Lang;

import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Transform3D;
import org.jogamp.vecmath.Point3d;

/**
 * 1つのLOD(.lod の LODDataNode、または .gc1 の LODDataGc1)を取り持つ。
 * 3D表示、2D表示、標高などの問い合わせ、データタブのツリーのノードと削除を受け持つ。
 */
public class LODMediator1 {

	/** .lod の四分木(.gc1 の場合 null) */
	private LODDataNode lodDataNode;
	/** .lod のZIP(フォルダの場合 null) */
	private ZIPMultiInput zipMultiInput;
	/** .gc1 のデータ(.lod の場合 null) */
	private LODDataGc1 lodDataGc1;
	/** .gc1 のレベル数 */
	private int levelCount;

	/**
	 * Used as the key when the delete menu asks LODMediator0 to remove this entry;
	 * createOperatoinTree replaces it with the tree name.
	 */
	private String nodeName;
	private LODMediator0 lodMediator0;
	private AppMediator appMediator;
	private DataNode dataNode;

	/** 呼び出し側が一時的に持たせる値 */
	private Object temporary;

	// --- 表示の設定
	private boolean visibleTin = true;
	private boolean textureEnable = true;
	private int polygonMode = PolygonAttributes.POLYGON_FILL;
	private double elevOffset = 0.0;
	private Color color = null;

	/**
	 * .lod のコンストラクタ
	 * @param lodDataNode 四分木の根
	 * @param nodeName ツリーに表示する名前
	 * @param zipMultiInput ZIP(フォルダの場合 null)
	 * @param lodMediator0 LODの仲介の一覧
	 * @param appMediator 仲介
	 */
	public LODMediator1(LODDataNode lodDataNode, String nodeName, ZIPMultiInput zipMultiInput,
			LODMediator0 lodMediator0, AppMediator appMediator) {
		this.lodDataNode = lodDataNode;
		this.nodeName = nodeName;
		this.zipMultiInput = zipMultiInput;
		this.lodMediator0 = lodMediator0;
		this.appMediator = appMediator;
	}

	/**
	 * .gc1 のコンストラクタ
	 * @param lodDataGc1 gc1 のデータ
	 * @param levelCount レベル数
	 * @param lodMediator0 LODの仲介の一覧
	 * @param appMediator 仲介
	 */
	public LODMediator1(LODDataGc1 lodDataGc1, int levelCount, LODMediator0 lodMediator0, AppMediator appMediator) {
		// For .gc1 the tree name comes from the file name, not from a caller argument.
		this.lodDataGc1 = lodDataGc1;
		this.levelCount = levelCount;
		this.nodeName = lodDataGc1.getFileName();
		this.lodMediator0 = lodMediator0;
		this.appMediator = appMediator;
	}

	//////////////////////////////////////////////////////////////////////
	// ツリー

	/**
	 * データタブのツリーのノードを作る。表示、テクスチャ、ワイヤーフレーム、削除をポップアップメニューで行う
	 * @param name ツリーに表示する名前
	 * @param lodMediator0 削除を頼む仲介の一覧
	 * @param treeModel ツリーのモデル(ノードは DataManager が入れる)
	 * @return ツリーのノード
	 */
	public DataNode createOperatoinTree(String name, LODMediator0 lodMediator0, DefaultTreeModel treeModel) {
		// These replace the constructor values, and the delete action reads them when it is
		// clicked, so the last call here decides what gets deleted.
		nodeName = name;
		this.lodMediator0 = lodMediator0;
		dataNode = new DataNode(name, appMediator);
		JPopupMenu popupMenu = new JPopupMenu();

		final JCheckBoxMenuItem itemShow = new JCheckBoxMenuItem(Lang.select("表示", "Show"), visibleTin);
		itemShow.addActionListener(e -> setVisibleTin(itemShow.isSelected()));
		popupMenu.add(itemShow);

		// The texture item appears for .lod only when it has texture, but always for .gc1.
		if (hasTexture() || lodDataGc1 != null) {
			final JCheckBoxMenuItem itemTexture = new JCheckBoxMenuItem(Lang.select("テクスチャ", "Texture"), textureEnable);
			itemTexture.addActionListener(e -> setTextureEnable(itemTexture.isSelected()));
			popupMenu.add(itemTexture);
		}

		final JCheckBoxMenuItem itemWire = new JCheckBoxMenuItem(Lang.select("ワイヤーフレーム", "Wire frame"),
				polygonMode == PolygonAttributes.POLYGON_LINE);
		// Checked maps to POLYGON_LINE and unchecked maps to POLYGON_FILL, matching the initial
		// check state computed above.
		itemWire.addActionListener(e -> setPolygonMode(itemWire.isSelected() ? PolygonAttributes.POLYGON_LINE
				: PolygonAttributes.POLYGON_FILL));
		popupMenu.add(itemWire);

		popupMenu.addSeparator();
		JMenuItem itemDelete = new JMenuItem(Lang.select("削除", "Delete"));
		// Reads this.lodMediator0 and nodeName at click time rather than the method parameters.
		// The 2D view is redrawn and the memory status refreshed after removal.
		itemDelete.addActionListener(e -> {
			this.lodMediator0.deleteLodMediator1(nodeName);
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
		// A node that was never inserted, or was already removed, has no parent, and
		// DefaultTreeModel would reject removing it.
		if (dataNode != null && dataNode.getParent() != null) {
			treeModel.removeNodeFromParent(dataNode);
		}
		if (lodDataNode != null) {
			// Scenes are taken off the display before the caches they draw from are freed.
			lodDataNode.tearDownSceneAll();
			lodDataNode.freeTriPointCache();
			lodDataNode.freePoint3dCache();
			lodDataNode.freeBufferedImageCache();
		}
		if (lodDataGc1 != null) {
			lodDataGc1.setUnVisible();
		}
		if (zipMultiInput != null) {
			zipMultiInput.close();
		}
		// Nulling these makes a second tearDown skip the ZIP close and turns later queries into
		// no-ops.
		lodDataNode = null;
		lodDataGc1 = null;
		zipMultiInput = null;
		dataNode = null;
	}

	//////////////////////////////////////////////////////////////////////
	// 表示の設定

	private void setVisibleTin(boolean visible) {
		visibleTin = visible;
		if (lodDataNode != null) {
			lodDataNode.setVisibleTin(visible);
		}
		// For .gc1 only hiding is forwarded; showing again happens through the next
		// processDisplay, which redraw triggers because visibleTin is now true.
		if (lodDataGc1 != null && !visible) {
			lodDataGc1.setUnVisible();
		}
		redraw();
	}

	private void setTextureEnable(boolean enable) {
		textureEnable = enable;
		if (lodDataNode != null) {
			lodDataNode.setTextureEnable(enable);
		}
		if (lodDataGc1 != null) {
			lodDataGc1.setEnableTexture(enable);
		}
		redraw();
	}

	/**
	 * Unlike the other setters, this one does not call redraw, so the new mode shows on the next
	 * display pass.
	 */
	private void setPolygonMode(int mode) {
		polygonMode = mode;
		if (lodDataNode != null) {
			lodDataNode.setPolygonMode(mode);
		}
		if (lodDataGc1 != null) {
			lodDataGc1.setPolygonMode(mode);
		}
	}

	/** 3Dなら表示し直し、2Dなら描き直す */
	private void redraw() {
		// In 3D, reference point 0 serves as the eye for choosing levels.
		if (appMediator.isView3D()) {
			lodMediator0.processDisplay0(appMediator.getReferencePoint(0));
		} else {
			appMediator.draw2D();
		}
	}

	Color getColor() {
		return color;
	}

	boolean isTextureEnable() {
		return textureEnable;
	}

	int getPolygonMode() {
		return polygonMode;
	}

	double getElevOffset() {
		return elevOffset;
	}

	/** TIN を表示する設定か */
	public boolean isVisibleTin() {
		return visibleTin;
	}

	//////////////////////////////////////////////////////////////////////
	// 取得

	public String getNodeName() {
		return nodeName;
	}

	/** .lod の四分木の根(.gc1 の場合 null) */
	public LODDataNode getLODDataNode() {
		return lodDataNode;
	}

	/** .gc1 のデータ(.lod の場合 null) */
	LODDataGc1 getLodDataGc1() {
		return lodDataGc1;
	}

	public void setTemporary(Object temporary) {
		this.temporary = temporary;
	}

	public Object getTemporary() {
		return temporary;
	}

	/** 標高を問い合わせられる TIN があるか */
	public boolean hasTin() {
		return lodDataNode != null && lodDataNode.hasTin();
	}

	/** 点群があるか */
	public boolean hasPoint() {
		return lodDataNode != null && lodDataNode.hasPoint();
	}

	/** 標高差のデータか */
	public boolean hasDifference() {
		return lodDataNode != null && lodDataNode.hasDifference();
	}

	/** テクスチャがあるか */
	public boolean hasTexture() {
		return lodDataNode != null && lodDataNode.hasTexture();
	}

	/** データの範囲で広げる */
	public void expandDataBox(Rect3d dataBox) {
		if (lodDataNode != null) {
			lodDataNode.expandRect3d(dataBox);
		}
		if (lodDataGc1 != null) {
			dataBox.expand(lodDataGc1.getRect3dWhole());
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 3D表示

	/**
	 * 視点に合わせて表示するレベルを選び、表示する
	 * @param eye 視点(参照点)
	 * @param worldToScreen データ座標から画面への変換
	 * @param ratioLodDetail LOD詳細度の比
	 */
	public void processDisplay(Point3d eye, Transform3D worldToScreen, double ratioLodDetail) {
		// Hidden data is skipped without freeing anything; freeMemory handles release.
		if (!visibleTin) {
			return;
		}
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// 座標原点が決まるまでは表示できない
		if (trunkScene == null || appMediator.getOffsetVector() == null) {
			return;
		}
		if (lodDataNode != null) {
			lodDataNode.processDisplay(worldToScreen, ratioLodDetail, this, trunkScene, appMediator.getOffsetVector(),
					appMediator.getLandFrame());
		}
		// .gc1 needs an eye point and receives the current settings on every call, always with
		// Gouraud shading.
		if (lodDataGc1 != null && eye != null) {
			lodDataGc1.processDisplay(eye, worldToScreen, textureEnable, color, polygonMode,
					ColoringAttributes.SHADE_GOURAUD, elevOffset);
		}
	}

	/**
	 * メモリを解放する
	 * @param timeRequired true の場合、表示をやめて間もないシーンは残す(表示の後に呼ぶ)。
	 *                     false の場合、表示していないシーンとキャッシュをすべて解放する(メモリ不足)
	 */
	public void freeMemory(boolean timeRequired) {
		if (lodDataNode != null) {
			lodDataNode.freeScene(timeRequired);
			// Caches are freed only in the low-memory case (timeRequired false); after a normal
			// display only old scenes go.
			if (!timeRequired) {
				lodDataNode.freeTriPointCache();
				lodDataNode.freePoint3dCache();
				lodDataNode.freeBufferedImageCache();
			}
		}
		// .gc1 frees memory only in the low-memory case.
		if (lodDataGc1 != null && !timeRequired) {
			lodDataGc1.freeMemory();
		}
	}

	/** TIN のキャッシュを解放する */
	public void freeTriPointCache() {
		if (lodDataNode != null) {
			lodDataNode.freeTriPointCache();
		}
	}

	/**
	 * 表示中の節の数をレベルごとに加える(.gc1 の状態は LODDataGc1.getLoadStatus で得る)
	 */
	public void getLoadCount(int[] loadCount) {
		// .gc1 adds nothing here, so loadCount reflects .lod nodes only.
		if (lodDataNode != null) {
			lodDataNode.getLoadCount(loadCount);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 2D表示

	/**
	 * 2Dに描く。.lod はテクスチャとラベル、.gc1 は範囲の枠と名前(ラベルの場合)
	 */
	public void processPaint2D(boolean flagTexture, boolean flagLabel, Rect2d paintRect, ColorSetting2D colorSetting2D,
			double[][] projection, double ratioLodDetail, Graphics2D g2, ScrollViewToWorld sc2w, ImageObserver observer) {
		if (!visibleTin) {
			return;
		}
		if (lodDataNode != null) {
			lodDataNode.processPaint2D(flagTexture, flagLabel, paintRect, colorSetting2D, projection, ratioLodDetail, g2,
					sc2w, observer);
		}
		// .gc1 draws only when labels are on: an outline of its XY extent and the text name plus
		// level count, for example "x.gc1 (5)". The text sits at the projected (minX, maxY)
		// corner, shifted 3 pixels right and 15 down.
		if (lodDataGc1 != null && flagLabel) {
			Rect3d rect3d = lodDataGc1.getRect3dWhole();
			// An extent without valid XY bounds is not drawn.
			if (rect3d.isValidXY()) {
				Polyline3d box = new Rect2d(rect3d.minX, rect3d.minY, rect3d.maxX, rect3d.maxY).createPolyline3d();
				g2.setColor(Color.BLACK);
				DrawUtil.drawPolyline(box.size(), box.getX(), box.getY(), projection, g2);
				double[] xy = new double[2];
				ixdefen.geometry.Geom2d.transform(projection, rect3d.minX, rect3d.maxY, xy);
				g2.drawString(nodeName + " (" + levelCount + ")", (int) xy[0] + 3, (int) xy[1] + 15);
			}
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 標高・解析

	/**
	 * TIN から point.x,y の標高を point.z に設定する
	 * @param keepCache true の場合読んだ TIN を freeTriPointCache まで残す
	 */
	public boolean getAltitude(Point3d point, boolean keepCache) {
		// .gc1 data always gives false and leaves point.z unchanged.
		return lodDataNode != null && lodDataNode.getAltitude(point, keepCache);
	}

	/**
	 * 範囲の中の点の標高を TIN から設定する(取れない点の z はそのまま)
	 */
	public void getAltitude(Rect2d region, Point3d[] point) {
		if (lodDataNode == null) {
			return;
		}
		// Points outside region keep their z, and each lookup uses keepCache false.
		for (int i = 0; i < point.length; i++) {
			if (region.isInsideOn(point[i].x, point[i].y)) {
				lodDataNode.getAltitude(point[i], false);
			}
		}
	}

	/**
	 * 折線に沿った TIN の断面線を processable に送る
	 * @return 送った断面線の数
	 */
	public int processSection(int count, double[] x, double[] y, PolylineProcessable processable) {
		if (lodDataNode == null || count < 2) {
			return 0;
		}
		// The tile only needs to cover the polyline's bounding box.
		Rect2d rect = new Rect2d();
		rect.expand(count, x, y);
		TriPointTile tile = lodDataNode.createTriPointTile(rect);
		if (tile == null) {
			return 0;
		}
		// Unlike LODDataNodeSection, the pieces stream straight to the caller's processable, and
		// the returned count is whatever processTo3DMulti reports.
		tile.set3DPolylineDestination(processable);
		int sent = tile.processTo3DMulti(count, x, y, null);
		tile.set3DPolylineDestination(null);
		return sent;
	}

	/**
	 * 近くの点を list に加える
	 */
	public void processListupPoint(Rect2d region, double x, double y, double radius2, ArrayList list) {
		if (lodDataNode != null) {
			lodDataNode.processListupPoint(region, x, y, radius2, list);
		}
	}

	/** 最も細かい点群の節ごとの点の密度を list に加える */
	public void processPointDensityRectangle(ArrayList list) {
		if (lodDataNode != null) {
			lodDataNode.processPointDensityRectangle(list);
		}
	}

	/** ポリゴン(TIN)の中の点の数 */
	public long processPointDensityPolygon(Rect2d region, TriPointTile polygon) {
		return (lodDataNode == null) ? 0 : lodDataNode.processPointDensityPolygon(region, polygon);
	}

	/**
	 * ポリゴン(TIN)の中の堆積・侵食
	 * @param volume [0]堆積 [1]侵食(正の値)
	 * @param area [0]堆積の面積 [1]侵食の面積 [2]変化なしの面積
	 * @return 使った格子点の数
	 */
	public int processVolume(Rect2d region, TriPointTile polygon, double[] volume, double[] area) {
		return (lodDataNode == null) ? 0 : lodDataNode.processVolume(region, polygon, volume, area);
	}

	/**
	 * TIN と、LOD の最も細かい TIN の交線
	 * @param isLod false なら other の垂直な三角形は使わない
	 * @param isMake 使わない(TIN を作り直すことはない)
	 */
	public Polyline3d[] processTinTinBoundary(TriPointTile other, boolean isLod, boolean isMake) {
		// Returns null with no .lod, or with a missing or empty other. isMake is never read.
		if (lodDataNode == null || other == null || other.isEmpty()) {
			return null;
		}
		// The LOD tile is cut to other's 2D rectangle, so only the overlapping part can intersect.
		TriPointTile tile = lodDataNode.createTriPointTile(other.getRec2d());
		if (tile == null) {
			return null;
		}
		return tile.getTinTinBoundary(other, isLod);
	}
}
