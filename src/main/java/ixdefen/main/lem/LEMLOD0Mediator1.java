/*
 * Shows an LEM elevation grid in the 3D scene as TIN meshes whose sampling coarsens with distance,
 * by splitting the grid into square blocks that are rebuilt at a level chosen on every display
 * pass. processDisplay turns the detail settings into a target pixel size per quad, asks each
 * Block for its projected screen size, and uses selectLevel to pick how many grid steps to skip.
 * Each Block then builds or reuses a single TINScene for that level. Blocks that stop showing keep
 * their scene until freeMemory frees it, optionally waiting KEEP_TIME after the last show. The
 * tree node's popup toggles visibility or deletes through LEMLOD0Mediator0, and tearDown empties
 * the blocks and data so later calls do nothing.
 */
package ixdefen.main.lem;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.lem.LEMLOD0Data;
import ixdefen.file.lem.LEMLOD0Texture;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.main.lod.LODDataNode;
import ixdefen.util.Lang;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

/**
 * LEM の標高の格子を TIN にして、視点からの見え方に合わせた間引き(LOD)で3D表示する。
 * 格子を BLOCK_CELL 四方のブロックに分け、ブロックごとに画面上の大きさから間引きの段を選ぶ
 */
public class LEMLOD0Mediator1 {

	/** ブロックの1辺の格子数 */
	static final int BLOCK_CELL = 256;
	/** 間引きの段の数(段 n は 2^n 格子おき) */
	static final int LEVEL_COUNT = 7;
	/** 1つの三角形の組(四角形)を画面で何画素以上にするか(詳細度0、LOD詳細度の比30のとき) */
	private static final double QUAD_PIXEL = 16.0;
	/** 表示しなくなってもこの時間(ミリ秒)以内ならシーンを残す */
	private static final long KEEP_TIME = 10000;

	private LEMLOD0Data lemLod0Data;
	private String nodeName;
	private LEMLOD0Mediator0 lemLod0Mediator0;
	private AppMediator appMediator;
	private DataNode dataNode;
	/**
	 * Set from the Show checkbox. When it is false, processDisplay hides every block instead of
	 * choosing levels.
	 */
	private boolean visible = true;
	/** 詳細度 0(粗)～5(細) */
	private int indexLodDetail;
	/** 段彩(テクスチャの色がないとき) */
	private LEMLOD0Texture lemLod0Texture;
	/**
	 * Replaced by an empty array in tearDown.
	 */
	private Block[] blocks;

	/**
	 * コンストラクタ
	 * @param lemLod0Data LEM の標高の格子
	 * @param nodeName ツリーに表示する名前
	 * @param lemLod0Mediator0 仲介の一覧
	 * @param appMediator 仲介
	 */
	LEMLOD0Mediator1(LEMLOD0Data lemLod0Data, String nodeName, LEMLOD0Mediator0 lemLod0Mediator0,
			AppMediator appMediator) {
		this.lemLod0Data = lemLod0Data;
		this.nodeName = nodeName;
		this.lemLod0Mediator0 = lemLod0Mediator0;
		this.appMediator = appMediator;
		Rect3d rect3d = lemLod0Data.getRect3dWholePoint();
		if (!lemLod0Data.hasTexture()) {
			// The color range spans the whole data's minimum to maximum Z, so the same elevation
			// gets the same color in every block.
			lemLod0Texture = new LEMLOD0Texture(rect3d.minZ, rect3d.maxZ, 1.0, LEMLOD0Texture.TYPE_WHOLE, 0.0, 0.0,
					appMediator.getLandFrame());
		}
		blocks = createBlocks(lemLod0Data.getCountEw(), lemLod0Data.getCountSn());
	}

	/**
	 * 格子を BLOCK_CELL 四方のブロックに分ける(端は小さくなる)
	 */
	private Block[] createBlocks(int countEw, int countSn) {
		ArrayList<Block> list = new ArrayList<Block>();
		// Example: countEw 600 gives east-west ranges 0..256, 256..512 and 512..599, with the
		// boundary columns 256 and 512 belonging to two blocks.
		for (int sn = 0; sn < countSn; sn += BLOCK_CELL) {
			for (int ew = 0; ew < countEw; ew += BLOCK_CELL) {
				// 隣のブロックとつながるよう、端の格子を共有する
				Block block = new Block(ew, sn, Math.min(ew + BLOCK_CELL, countEw - 1), Math.min(sn + BLOCK_CELL, countSn - 1));
				// Drops degenerate blocks. Example: countEw 513 makes ew=512 produce min 512 and
				// max 512, which is discarded. A grid with one column or row yields no blocks at
				// all.
				if (block.maxEw > block.minEw && block.maxSn > block.minSn) {
					list.add(block);
				}
			}
		}
		return list.toArray(new Block[list.size()]);
	}

	//////////////////////////////////////////////////////////////////////
	// ツリー

	/**
	 * データタブのツリーのノードを作る。表示と削除をポップアップメニューで行う
	 * @param treeModel ツリーのモデル(ノードは DataManager が入れる)
	 */
	DataNode createOperatoinTree(DefaultTreeModel treeModel) {
		dataNode = new DataNode(nodeName, appMediator);
		JPopupMenu popupMenu = new JPopupMenu();
		// The checkbox starts in the current visible state.
		final JCheckBoxMenuItem itemShow = new JCheckBoxMenuItem(Lang.select("表示", "Show"), visible);
		itemShow.addActionListener(e -> {
			visible = itemShow.isSelected();
			if (!visible) {
				hideAll();
			}
			// Triggers a display pass right away, so turning the layer back on re-shows or
			// rebuilds its blocks without waiting.
			lemLod0Mediator0.processDisplay0(appMediator.getReferencePoint(0));
		});
		popupMenu.add(itemShow);
		popupMenu.addSeparator();
		JMenuItem itemDelete = new JMenuItem(Lang.select("削除", "Delete"));
		itemDelete.addActionListener(e -> {
			// Deletion goes through LEMLOD0Mediator0, which holds this mediator by its node name.
			lemLod0Mediator0.deleteLemLod0Mediator1(nodeName);
			appMediator.updateMemoryStatus();
		});
		popupMenu.add(itemDelete);
		dataNode.setPopupMenu(popupMenu);
		return dataNode;
	}

	/**
	 * 削除。ツリーのノードを外し、シーンを外して解放する
	 */
	void tearDown(DefaultTreeModel treeModel) {
		// The node is removed only if it is still attached, so a repeated tearDown does not fail
		// here.
		if (dataNode != null && dataNode.getParent() != null) {
			treeModel.removeNodeFromParent(dataNode);
		}
		for (Block block : blocks) {
			block.tearDownScene();
		}
		// Emptying the array and nulling lemLod0Data make later processDisplay, freeMemory,
		// expandDataBox and getLoadCount calls do nothing.
		blocks = new Block[0];
		dataNode = null;
		lemLod0Data = null;
	}

	String getNodeName() {
		return nodeName;
	}

	/** 読み込んだ範囲で広げる */
	void expandDataBox(Rect3d box) {
		if (lemLod0Data != null) {
			box.expand(lemLod0Data.getRect3dWholePoint());
		}
	}

	/**
	 * 詳細度を設定する(次の表示から使う)
	 * @param indexLodDetail 0(粗)～5(細)
	 */
	void setLodDetail(int indexLodDetail) {
		// Takes effect on the next processDisplay. Existing scenes stay until a block's chosen
		// level changes.
		this.indexLodDetail = indexLodDetail;
	}

	//////////////////////////////////////////////////////////////////////
	// 3D表示

	/**
	 * ブロックごとに画面上の大きさから間引きの段を選んで表示する
	 * @param position 視点(参照点)
	 * @param worldToScreen データ座標から画面への変換
	 * @param ratioLodDetail LOD詳細度の比(大きいほど粗い)
	 */
	void processDisplay(Point3d position, Transform3D worldToScreen, double ratioLodDetail) {
		TrunkScene trunkScene = appMediator.getTrunkScene();
		// 座標原点が決まるまでは表示できない
		if (trunkScene == null || lemLod0Data == null || appMediator.getOffsetVector() == null) {
			return;
		}
		// Hiding keeps the built scenes, so turning the layer back on can reuse them until
		// freeMemory frees them.
		if (!visible) {
			hideAll();
			return;
		}
		// Example: ratioLodDetail 30 with indexLodDetail 0 gives 16 pixels; indexLodDetail 2 gives
		// 4 pixels; ratioLodDetail 60 with indexLodDetail 0 gives 32 pixels.
		double quadPixel = QUAD_PIXEL * ratioLodDetail / 30.0 / (1 << indexLodDetail);
		for (Block block : blocks) {
			double size = block.calcScreenSize(worldToScreen, trunkScene);
			// A negative size means the block is off screen, so it is hidden, but its scene is
			// kept.
			if (size < 0.0) {
				block.hide();
				continue;
			}
			// Only the east-west cell count is passed, so the block's north-south extent does not
			// affect the chosen level.
			int level = selectLevel(size, block.maxEw - block.minEw, quadPixel);
			block.show(level, trunkScene);
		}
	}

	/**
	 * 画面上の大きさ size(画素)のブロックで、四角形が quadPixel 画素以上になる最も細かい段
	 * @param cells ブロックの1辺の格子数
	 */
	static int selectLevel(double size, int cells, double quadPixel) {
		// Tries levels 0 through LEVEL_COUNT-2 from finest to coarsest and falls back to the
		// coarsest level when none reaches quadPixel. Example: cells 256, size 1024 and quadPixel
		// 16 fail at level 0 (4 px) and level 1 (8 px) and return level 2 (16 px).
		for (int level = 0; level < LEVEL_COUNT - 1; level++) {
			// Ceiling division of cells by 2^level. Example: 100 cells at level 3 gives (100+7)>>3
			// = 13 quads.
			int quads = (cells + (1 << level) - 1) >> level;
			if (size / quads >= quadPixel) {
				return level;
			}
		}
		return LEVEL_COUNT - 1;
	}

	/** すべて隠す */
	private void hideAll() {
		for (Block block : blocks) {
			block.hide();
		}
	}

	/**
	 * 表示していないシーンを解放する
	 * @param timeRequired true の場合、表示をやめてから KEEP_TIME 以内のものは残す
	 */
	void freeMemory(boolean timeRequired) {
		long now = System.currentTimeMillis();
		for (Block block : blocks) {
			// Only hidden blocks that still hold a scene are freed. loadTime is refreshed on every
			// show, so KEEP_TIME counts from the last time the block was shown. With timeRequired
			// false, every hidden scene is freed at once.
			if (block.tinScene != null && !block.showing && (!timeRequired || now - block.loadTime > KEEP_TIME)) {
				block.tearDownScene();
			}
		}
	}

	/**
	 * 表示中のブロックの数を段ごとに加える
	 */
	void getLoadCount(int[] loadCount) {
		for (Block block : blocks) {
			// The length check lets the caller pass an array shorter than the number of levels
			// without overflowing it.
			if (block.showing && block.level < loadCount.length) {
				loadCount[block.level]++;
			}
		}
	}

	/**
	 * 格子の範囲を段の間隔で間引いた TIN。4隅に標高がある四角形を2つの三角形にする
	 * @param step 格子の間隔
	 * @return 三角形。なければ長さ0
	 */
	static TriPoint[] createTriPoint(LEMLOD0Data data, int minEw, int minSn, int maxEw, int maxSn, int step) {
		ArrayList<TriPoint> list = new ArrayList<TriPoint>();
		Point3d p00 = new Point3d(), p10 = new Point3d(), p01 = new Point3d(), p11 = new Point3d();
		// The last row and column of steps are clipped to the block edge, so they can be shorter.
		// Example: minSn 512, maxSn 599 and step 64 give rows 512→576 and 576→599.
		for (int sn = minSn; sn < maxSn; sn += step) {
			int sn1 = Math.min(sn + step, maxSn);
			for (int ew = minEw; ew < maxEw; ew += step) {
				int ew1 = Math.min(ew + step, maxEw);
				// A quad is skipped as soon as any of its four corners has no altitude, which
				// leaves a hole in the mesh rather than a partial triangle.
				if (!data.getAltitude(ew, sn, p00) || !data.getAltitude(ew1, sn, p10)
						|| !data.getAltitude(ew, sn1, p01) || !data.getAltitude(ew1, sn1, p11)) {
					continue;
				}
				// The corners are copied because p00 to p11 are scratch objects that are refilled
				// on every iteration. Both triangles share the p00–p11 diagonal.
				list.add(new TriPoint(new Point3d(p00), new Point3d(p10), new Point3d(p11)));
				list.add(new TriPoint(new Point3d(p00), new Point3d(p11), new Point3d(p01)));
			}
		}
		return list.toArray(new TriPoint[list.size()]);
	}

	/**
	 * 格子のブロック。表示中の段のシーンを1つ持つ
	 */
	private class Block {
		/**
		 * The bounds are inclusive grid indices, and the edge rows and columns are shared with
		 * neighboring blocks.
		 */
		final int minEw, minSn, maxEw, maxSn;
		/** 範囲(格子の中心を結ぶ) */
		final Rect2d rect2d = new Rect2d();
		TINScene tinScene;
		/**
		 * -1 means no scene is built. Otherwise it is the level the current tinScene was made
		 * with.
		 */
		int level = -1;
		boolean showing;
		long loadTime;

		Block(int minEw, int minSn, int maxEw, int maxSn) {
			this.minEw = minEw;
			this.minSn = minSn;
			this.maxEw = maxEw;
			this.maxSn = maxSn;
			Point2d point = new Point2d();
			lemLod0Data.getCoordXy(minEw, minSn, point);
			rect2d.expand(point.x, point.y);
			lemLod0Data.getCoordXy(maxEw, maxSn, point);
			rect2d.expand(point.x, point.y);
		}

		/**
		 * 範囲の直方体の画面上の大きさ(画素)。画面の外なら -1。視点の後ろにかかる場合は無限大
		 */
		double calcScreenSize(Transform3D projection, TrunkScene trunkScene) {
			// Every block uses the whole data's Z range, not its own, for the height of the
			// projected box.
			Rect3d whole = lemLod0Data.getRect3dWholePoint();
			return LODDataNode.calcScreenSize(rect2d, whole.minZ, whole.maxZ, projection, trunkScene);
		}

		/**
		 * 段のシーンを表示する(段が変われば作り直す)
		 */
		void show(int levelNew, TrunkScene trunkScene) {
			// A level change discards the old scene, since a scene holds the triangles of one
			// level only.
			if (tinScene != null && level != levelNew) {
				tearDownScene();
			}
			if (tinScene == null) {
				TriPoint[] triPoint = createTriPoint(lemLod0Data, minEw, minSn, maxEw, maxSn, 1 << levelNew);
				// When no quad has all four corners, nothing is built and tinScene stays null, so
				// every later show tries again.
				if (triPoint.length == 0) {
					showing = false;
					return;
				}
				Texture[] textures = createTexture(triPoint);
				// When createTexture returns null, the last argument is false and the scene is
				// built without a texture.
				TINScene scene = new TINScene(null, textures, true, textures != null);
				// Vertices are placed relative to the scene offset vector, which processDisplay
				// has already checked is set.
				scene.addTriPoint(triPoint, 0, 0, appMediator.getOffsetVector());
				scene.setPickable(true);
				// The group is compiled before it is added to the live trunk scene.
				scene.getSceneGroup().compile();
				trunkScene.addTinGroup(scene.getSceneGroup());
				tinScene = scene;
				level = levelNew;
			}
			tinScene.setVisible(true);
			showing = true;
			loadTime = System.currentTimeMillis();
		}

		/**
		 * テクスチャ。色の表があればブロックの色の画像、なければ標高の段彩
		 */
		private Texture[] createTexture(TriPoint[] triPoint) {
			if (lemLod0Texture != null) {
				lemLod0Texture.setTextureCoordinate(triPoint);
				return lemLod0Texture.getTexture();
			}
			// The image has one pixel per grid point, including the shared edges. A full block is
			// therefore 257x257 pixels.
			int w = maxEw - minEw + 1;
			int h = maxSn - minSn + 1;
			BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
			for (int j = 0; j < h; j++) {
				for (int i = 0; i < w; i++) {
					// 画像は上(北)から
					image.setRGB(i, j, lemLod0Data.getRgb(minEw + i, maxSn - j));
				}
			}
			// Widening by half a grid cell on each side makes each pixel cover one cell centered
			// on its grid point. Example: with grid size 5, each side moves out by 2.5.
			Rect2d rectTexture = new Rect2d(rect2d.minX - lemLod0Data.getGridSize() / 2.0,
					rect2d.minY - lemLod0Data.getGridSize() / 2.0, rect2d.maxX + lemLod0Data.getGridSize() / 2.0,
					rect2d.maxY + lemLod0Data.getGridSize() / 2.0);
			for (TriPoint t : triPoint) {
				t.setTextureCoord(rectTexture);
			}
			Texture texture = new TextureLoader(image, 0, appMediator.getLandFrame()).getTexture();
			// When TextureLoader yields no texture, null is returned rather than an array holding
			// null.
			return (texture == null) ? null : new Texture[] {texture};
		}

		/**
		 * Only makes the scene invisible and keeps it for reuse. freeMemory can later free it.
		 */
		void hide() {
			if (tinScene != null) {
				tinScene.setVisible(false);
			}
			showing = false;
		}

		void tearDownScene() {
			if (tinScene != null) {
				// The group is detached from the scene graph before tearDown, and resetting level
				// to -1 makes the next show build a new scene.
				tinScene.getSceneGroup().detach();
				tinScene.tearDown();
				tinScene = null;
			}
			showing = false;
			level = -1;
		}
	}
}
