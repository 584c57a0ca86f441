/*
 * Gives access to one GC5 tile stored in a zip and loads its data lazily. The index reader records
 * which levels have a TIN through updateIndex and whether textures exist through setExistJpg.
 * Those flags gate every read, and getFinestLevel depends on them. For 3D, the caller chooses a
 * level with calcScreenSize and selectLevel, then calls showLevel, which builds and caches one
 * scene per level and shows only that one. freeMemory drops scenes that have not been shown
 * recently. The finest TIN is cached for height and section queries, and one 2D texture is cached
 * for painting.
 */
package ixdefen.main.gc5;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.InputStream;

import javax.imageio.ImageIO;

import ixdefen.file.zip.ZIPMultiInput;
import ixdefen.geometry.PolylineProcessable;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointStream;
import ixdefen.j3d.loader.TINScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.swing.ScrollViewToWorld;
import ixdefen.tin.TriPointTile;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * GC5の1つの区画。詳細度(レベル)ごとのTIN「区画名_レベル.tin」とテクスチャ「区画名_レベル.jpg」を
 * 必要になったときにGC5(zip)から読み、3D表示のシーン、標高、断面、2D表示に使う。
 */
public class GC5DataCell {

	/** 表示をやめてもシーンを残す時間(ミリ秒) */
	private static final long KEEP_TIME = 10000;

	private final String name;
	private final Rect2d rect2d;
	private final ZIPMultiInput zipMultiInput;
	/** 拡大率 (粗いレベルを大きめの画面でも使う) */
	private final double expandingRatio;

	/** レベルごとのTINがあるか */
	private final boolean[] hasLevel = new boolean[GC5Define.TRIANGLE_COUNT.length];
	/** テクスチャ(jpg)があるか (GC5DataTableが設定) */
	private boolean existJpg;

	// --- 3D表示
	private final TINScene[] scene = new TINScene[GC5Define.TRIANGLE_COUNT.length];
	/**
	 * The time each level was last shown, not when it was loaded, because showLevel updates it on
	 * every call. freeMemory measures KEEP_TIME from this value.
	 */
	private final long[] loadTime = new long[GC5Define.TRIANGLE_COUNT.length];
	private int showingLevel = GC5Define.TRIIANGLE_LEVEL_INDEX_NOT;

	// --- 標高・断面 (最も詳細なレベル)
	private TriPointTile triPointTile;

	// --- 2D表示
	private BufferedImage image2D;
	/**
	 * The level of image2D, so painting rereads the image only when the level it needs changes.
	 */
	private int image2DLevel = GC5Define.TRIIANGLE_LEVEL_INDEX_NOT;

	/**
	 * コンストラクタ
	 * @param name 区画名 (minX_minY_maxX_maxY)
	 * @param minX 区画の範囲
	 * @param minY 区画の範囲
	 * @param maxX 区画の範囲
	 * @param maxY 区画の範囲
	 * @param zipMultiInput GC5
	 * @param expandingRatio 拡大率
	 */
	public GC5DataCell(String name, double minX, double minY, double maxX, double maxY, ZIPMultiInput zipMultiInput,
			double expandingRatio) {
		this.name = name;
		this.rect2d = new Rect2d(minX, minY, maxX, maxY);
		this.zipMultiInput = zipMultiInput;
		this.expandingRatio = expandingRatio;
	}

	/** レベルのTINがあることを記録する */
	void updateIndex(int level) {
		// Out-of-range levels are logged and ignored, so hasLevel never throws on bad index data.
		if (level < 0 || level >= hasLevel.length) {
			ErrorLog.println("GC5DataCell::updateIndex level=" + level + " " + name);
			return;
		}
		hasLevel[level] = true;
	}

	void setExistJpg(boolean existJpg) {
		this.existJpg = existJpg;
	}

	String getName() {
		return name;
	}

	Rect2d getRect2d() {
		return rect2d;
	}

	/** TINのあるレベルがあるか */
	boolean hasTin() {
		return getFinestLevel() != GC5Define.TRIIANGLE_LEVEL_INDEX_NOT;
	}

	/** 最も詳細なレベル (ない場合 TRIIANGLE_LEVEL_INDEX_NOT) */
	int getFinestLevel() {
		// The search runs from the highest index down because higher indices are finer levels.
		for (int level = hasLevel.length - 1; level >= 0; level--) {
			if (hasLevel[level]) {
				return level;
			}
		}
		return GC5Define.TRIIANGLE_LEVEL_INDEX_NOT;
	}

	/** 内容をログへ */
	void checkWrite() {
		StringBuilder levels = new StringBuilder();
		for (int level = 0; level < hasLevel.length; level++) {
			if (hasLevel[level]) {
				levels.append(" ").append(level);
			}
		}
		Chk.wrt("GC5DataCell::checkWrite " + name + " levels" + levels);
	}

	//////////////////////////////////////////////////////////////////////
	// 読み込み

	private String getEntryName(int level, String extension) {
		return GC5Define.createFileName1(name, level) + "." + extension;
	}

	/** レベルのTINを読む (ない場合null) */
	TriPoint[] readTriPoint(int level) {
		// hasLevel gates the read, so a level never recorded by updateIndex is never looked up in
		// the zip.
		if (level < 0 || !hasLevel[level]) {
			return null;
		}
		String entryName = getEntryName(level, GC5Define.EXTENSION_ZIP_TIN);
		InputStream in = zipMultiInput.getInputStream(entryName);
		if (in == null) {
			ErrorLog.println("GC5DataCell::readTriPoint no entry " + entryName);
			return null;
		}
		try {
			// The stream is closed in finally whether the read succeeds or throws.
			return TriPointStream.readBinaryFile(in, entryName, null);
		} finally {
			close(in);
		}
	}

	/** レベルのテクスチャを読む (ない場合null) */
	BufferedImage readImage(int level) {
		// Without existJpg, no entry lookup is made for any level.
		if (!existJpg || level < 0) {
			return null;
		}
		InputStream in = zipMultiInput.getInputStream(getEntryName(level, GC5Define.EXTENSION_ZIP_JPG));
		if (in == null) {
			return null;
		}
		try {
			return ImageIO.read(in);
		} catch (IOException e) {
			ErrorLog.println("GC5DataCell::readImage " + e + " " + name);
			return null;
		} finally {
			close(in);
		}
	}

	private static void close(InputStream in) {
		try {
			// Errors on close are logged rather than thrown, so a finished read still returns its
			// result.
			in.close();
		} catch (IOException e) {
			ErrorLog.println("GC5DataCell::close " + e);
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 3D表示

	/**
	 * 画面上の大きさに合うレベルを選ぶ。粗いレベルから順に、格子1つの画面上の大きさが
	 * ratio×(詳細度の段階+1)÷10×拡大係数 以下になる最初のレベル。どれも合わなければ最も詳細なレベル
	 * @param screenSize 区画の画面上の大きさ(画素)
	 * @param ratio LOD詳細度の比
	 * @param lodDetailIndex 詳細度の段階 (0が最も細かい)
	 * @return レベル (TINがない場合 TRIIANGLE_LEVEL_INDEX_NOT)
	 */
	int selectLevel(double screenSize, double ratio, int lodDetailIndex) {
		// The finest level is never tested in the loop. It is the fallback when no coarser level
		// is fine enough.
		int finest = getFinestLevel();
		for (int level = 0; level < finest; level++) {
			if (!hasLevel[level]) {
				continue;
			}
			// Example: a tile 640 pixels across on screen with a 32-cell level gives 20 pixels per
			// cell. With ratio 10, lodDetailIndex 1 and a factor of 1, the limit is 2, so the loop
			// moves on to a finer level.
			double pixelPerGrid = screenSize / GC5Creater1.getGridCount(level);
			double limit = ratio * (lodDetailIndex + 1) / 10.0 * GC5Define.getEnlargementFactor(expandingRatio, level);
			if (pixelPerGrid <= limit) {
				return level;
			}
		}
		return finest;
	}

	/**
	 * 区画の直方体の画面上の大きさ(画素)。画面の外なら -1
	 */
	double calcScreenSize(Transform3D worldToScreen, TrunkScene trunkScene, double minZ, double maxZ) {
		// The eight corners of the tile box, between the given heights, are projected. Only
		// corners that calcScreenCoordinate accepts are counted.
		double[] xs = {rect2d.minX, rect2d.maxX};
		double[] ys = {rect2d.minY, rect2d.maxY};
		double[] zs = {minZ, maxZ};
		Point3d point = new Point3d();
		Point2d screen = new Point2d();
		double sMinX = Double.POSITIVE_INFINITY, sMinY = Double.POSITIVE_INFINITY;
		double sMaxX = Double.NEGATIVE_INFINITY, sMaxY = Double.NEGATIVE_INFINITY;
		int count = 0;
		for (double x : xs) {
			for (double y : ys) {
				for (double z : zs) {
					point.set(x, y, z);
					if (trunkScene.calcScreenCoordinate(worldToScreen, point, screen)) {
						sMinX = Math.min(sMinX, screen.x);
						sMinY = Math.min(sMinY, screen.y);
						sMaxX = Math.max(sMaxX, screen.x);
						sMaxY = Math.max(sMaxY, screen.y);
						count++;
					}
				}
			}
		}
		// No projected corner means the box is out of view, so -1 tells the caller to skip it.
		if (count == 0) {
			return -1.0;
		}
		// 視点の後ろにかかる
		if (count < 8) {
			// When only some corners project, the box reaches behind the viewpoint. Infinity makes
			// the tile count as very large, so selectLevel returns the finest level.
			return Double.POSITIVE_INFINITY;
		}
		if (sMaxX < 0.0 || sMaxY < 0.0 || sMinX > trunkScene.getCanvas3dWidth() || sMinY > trunkScene.getCanvas3dHeight()) {
			return -1.0;
		}
		// The size is the longer side of the screen rectangle that bounds the projected corners.
		return Math.max(sMaxX - sMinX, sMaxY - sMinY);
	}

	/**
	 * レベルのシーンを表示する(なければ読んで作る)。他のレベルは隠す
	 * @return 表示できた場合true
	 */
	boolean showLevel(int level, GC5Mediator1 mediator, TrunkScene trunkScene, Vector3d offset, Component observer) {
		// A negative level, such as TRIIANGLE_LEVEL_INDEX_NOT, hides every scene of this tile.
		if (level < 0) {
			hideScene();
			return false;
		}
		// A level's scene is built once and then reused until freeMemory or tearDown removes it.
		if (scene[level] == null) {
			TriPoint[] triPoint = readTriPoint(level);
			if (triPoint == null) {
				return false;
			}
			Texture[] textures = null;
			BufferedImage image = readImage(level);
			if (image != null) {
				// Texture coordinates are set only when a texture was actually created, and they
				// map the image over rect2d.
				Texture texture = new TextureLoader(image, TextureLoader.GENERATE_MIPMAP, observer).getTexture();
				if (texture != null) {
					textures = new Texture[] {texture};
					for (TriPoint t : triPoint) {
						t.setTextureCoord(rect2d);
					}
				}
			}
			// Texturing starts on only if a texture exists and the mediator has textures enabled.
			// setTextureEnable can change it later.
			TINScene tinScene = new TINScene(null, textures, true, textures != null && mediator.isTextureEnable());
			tinScene.addTriPoint(triPoint, 0, 0, offset);
			tinScene.setPickable(true);
			tinScene.setPolygonMode(mediator.getPolygonMode());
			// The group is compiled before being added to the trunk scene, while it is not yet
			// live.
			tinScene.getSceneGroup().compile();
			trunkScene.addTinGroup(tinScene.getSceneGroup());
			scene[level] = tinScene;
		}
		// Every cached level except the requested one is hidden, so at most one level of the tile
		// is visible.
		for (int i = 0; i < scene.length; i++) {
			if (scene[i] != null) {
				scene[i].setVisible(i == level);
			}
		}
		showingLevel = level;
		loadTime[level] = System.currentTimeMillis();
		return true;
	}

	/** シーンを隠す */
	void hideScene() {
		for (int i = 0; i < scene.length; i++) {
			if (scene[i] != null) {
				scene[i].setVisible(false);
			}
		}
		showingLevel = GC5Define.TRIIANGLE_LEVEL_INDEX_NOT;
	}

	/** 表示中のレベル (ない場合 TRIIANGLE_LEVEL_INDEX_NOT) */
	int getShowingLevel() {
		return showingLevel;
	}

	void setTextureEnable(boolean enable) {
		for (int i = 0; i < scene.length; i++) {
			if (scene[i] != null) {
				scene[i].setTextureEnable(enable);
			}
		}
	}

	void setPolygonMode(int polygonMode) {
		for (int i = 0; i < scene.length; i++) {
			if (scene[i] != null) {
				scene[i].setPolygonMode(polygonMode);
			}
		}
	}

	/**
	 * 表示していないシーンを解放する
	 * @param timeRequired trueの場合、表示をやめて KEEP_TIME 以内のものは残す。falseの場合 標高のTINと2Dの画像も解放する
	 */
	void freeMemory(boolean timeRequired) {
		long now = System.currentTimeMillis();
		for (int i = 0; i < scene.length; i++) {
			// The level on show is always kept, whatever its age.
			if (scene[i] == null || i == showingLevel) {
				continue;
			}
			// With timeRequired, only scenes not shown for more than KEEP_TIME (10 s) are freed.
			// Without it, every hidden scene is freed.
			if (!timeRequired || now - loadTime[i] > KEEP_TIME) {
				tearDownScene(i);
			}
		}
		if (!timeRequired) {
			triPointTile = null;
			image2D = null;
			image2DLevel = GC5Define.TRIIANGLE_LEVEL_INDEX_NOT;
		}
	}

	private void tearDownScene(int level) {
		// The group is detached from the live scene before its resources are released.
		scene[level].getSceneGroup().detach();
		scene[level].tearDown();
		scene[level] = null;
	}

	/** すべてのシーンを外して、読んだデータを解放する */
	void tearDown() {
		for (int i = 0; i < scene.length; i++) {
			if (scene[i] != null) {
				tearDownScene(i);
			}
		}
		showingLevel = GC5Define.TRIIANGLE_LEVEL_INDEX_NOT;
		// All scenes are already gone at this point, so this call clears only the height TIN and
		// the 2D image cache.
		freeMemory(false);
	}

	//////////////////////////////////////////////////////////////////////
	// 標高・断面

	/** 最も詳細なレベルのTIN (読んで残す。ない場合null) */
	synchronized TriPointTile getTriPointTile() {
		// The finest TIN is read on first use and kept until freeMemory(false) or a caller that
		// did not want it cached. The method is synchronized so concurrent callers build it once.
		if (triPointTile == null) {
			TriPoint[] triPoint = readTriPoint(getFinestLevel());
			if (triPoint == null || triPoint.length == 0) {
				return null;
			}
			triPointTile = TriPointTile.createTriPointTile(triPoint);
		}
		return triPointTile;
	}

	/**
	 * point.x,y の標高を point.z に設定する
	 * @param keepCache falseの場合 読んだTINを残さない
	 */
	boolean getAltitude(Point3d point, boolean keepCache) {
		// Points outside the tile (edges count as inside) return false without loading anything.
		if (!rect2d.isInsideOn(point.x, point.y)) {
			return false;
		}
		// Remembers whether the tile was already cached, so keepCache false drops only a TIN
		// loaded by this call.
		boolean cached = (triPointTile != null);
		TriPointTile tile = getTriPointTile();
		if (tile == null) {
			return false;
		}
		boolean result = tile.getElevationOnTin(point);
		if (!keepCache && !cached) {
			triPointTile = null;
		}
		return result;
	}

	/**
	 * 折線に沿ったTINの断面線を processable に送る
	 * @return 送った断面線の数
	 */
	int processSection(int count, double[] x, double[] y, PolylineProcessable processable) {
		Rect2d rect = new Rect2d();
		rect.expand(count, x, y);
		// The polyline's bounding box is checked against the tile first, so tiles it cannot touch
		// never load their TIN.
		if (!rect.isIntersect(rect2d)) {
			return 0;
		}
		TriPointTile tile = getTriPointTile();
		if (tile == null) {
			return 0;
		}
		// The destination is set on the shared tile and reset afterwards. Locking the tile keeps
		// two sections from sending to each other's processable.
		synchronized (tile) {
			tile.set3DPolylineDestination(processable);
			int sent = tile.processTo3DMulti(count, x, y, null);
			tile.set3DPolylineDestination(null);
			return sent;
		}
	}

	//////////////////////////////////////////////////////////////////////
	// 2D表示

	/**
	 * 2Dに描く。テクスチャは画面上の大きさに合うレベルの画像、ラベルは区画の枠と名前
	 */
	void processPaint2D(boolean useTexture, boolean useFont, Rect2d box2d, Graphics2D g2d,
			ScrollViewToWorld scrollViewToWorld, ImageObserver observer) {
		if (!box2d.isIntersect(rect2d)) {
			return;
		}
		Rectangle rectangle = scrollViewToWorld.getPanelRect(rect2d);
		if (useTexture && existJpg) {
			// Example: with the tile 300 pixels wide on the panel, the first level whose
			// 1024-based image size is at least 300 is used. If no level is that large, the finest
			// level is used.
			int level = GC5Define.TRIIANGLE_LEVEL_INDEX_MAX;
			for (int i = 0; i <= GC5Define.TRIIANGLE_LEVEL_INDEX_MAX; i++) {
				if (GC5Define.getOrthoImageSize1024(i) >= rectangle.width) {
					level = i;
					break;
				}
			}
			// image2D is reread only when the needed level changes, so scrolling at the same zoom
			// does not touch the zip.
			if (image2D == null || image2DLevel != level) {
				image2D = readImage(level);
				image2DLevel = level;
			}
			scrollViewToWorld.drawImage(image2D, rect2d, null, g2d, observer);
		}
		if (useFont) {
			g2d.setColor(Color.BLACK);
			g2d.drawRect(rectangle.x, rectangle.y, rectangle.width, rectangle.height);
			// The name is drawn inside the tile's top-left corner, offset from its frame.
			g2d.drawString(name, rectangle.x + 3, rectangle.y + 15);
		}
	}
}
