/*
 * A spatial index that places objects into a sparse map of equal square tiles keyed by integer
 * tile indices. Its queries pass the objects of the tiles touching a point, rectangle or segment
 * to a TraverseFilter. Construction fixes the origin and tile size. The add methods compute the
 * index range an item covers and create tiles on demand through getTileCreate, which also widens
 * the recorded index bounds. Every query clamps its range to those bounds. Tiles are never removed
 * one by one; delete clears all of them and resets the bounds.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import ixdefen.util.ErrorLog;
import ixdefen.util.TraverseFilter;

/**
 * 平面を同じ大きさのタイル（Tile2d）に分けてオブジェクトを登録し、範囲で検索する。<br>
 * タイルは登録があったところだけ作る。範囲外の座標も、その位置のタイルに入る。
 */
public class Tiles2d {

	/** 一辺のタイル数の上限 */
	private static final int MAX_TILE_SIDE = 256;

	private final double originX;
	private final double originY;
	private final double tileWidth;
	private final double tileHeight;
	/** タイルあたりの要素数の目安 */
	private final int perTile;

	private final HashMap<Long, Tile2d> tileMap;

	// 作られたタイルの番号の範囲
	private int minIndexX = Integer.MAX_VALUE;
	private int minIndexY = Integer.MAX_VALUE;
	private int maxIndexX = Integer.MIN_VALUE;
	private int maxIndexY = Integer.MIN_VALUE;

	/**
	 * 矩形を、要素数と1タイルあたりの要素数から決まる数のほぼ正方形のタイルに分ける。
	 * @param rect 範囲
	 * @param capacity 登録する要素数の目安
	 * @param perTile 1タイルあたりの要素数の目安
	 */
	public Tiles2d(Rect2d rect, int capacity, int perTile) {
		if (perTile <= 0) {
			ErrorLog.println("Tiles2d::Tiles2d perTile=" + perTile);
			perTile = 64;
		}
		this.perTile = perTile;
		// This is the target tile count. Capacity 10000 with perTile 64 gives 156. The count is at
		// least 1 and at most 65536.
		int count = Math.max(1, capacity / perTile);
		count = Math.min(count, MAX_TILE_SIDE * MAX_TILE_SIDE);
		double width = 0.0;
		double height = 0.0;
		if (rect != null && rect.isValid()) {
			originX = rect.minX;
			originY = rect.minY;
			width = rect.maxX - rect.minX;
			height = rect.maxY - rect.minY;
		} else {
			ErrorLog.println("Tiles2d::Tiles2d invalid rect");
			originX = 0.0;
			originY = 0.0;
		}
		double side;
		if (width > 0.0 && height > 0.0) {
			// The side is chosen so count squares cover the area. A 100 x 400 rect with count 16
			// gives sqrt(40000/16) = 50, which is 2 by 8 tiles.
			side = Math.sqrt(width * height / count);
		} else if (width > 0.0 || height > 0.0) {
			// When one extent is zero, the other length is split into count pieces.
			side = Math.max(width, height) / count;
		} else {
			// With no extent at all, unit tiles still give every point a tile.
			side = 1.0;
		}
		tileWidth = side;
		tileHeight = side;
		tileMap = new HashMap<Long, Tile2d>(count * 2);
	}

	/**
	 * 原点(0,0)から一辺tileSizeのタイルに分ける。
	 * @param tileSize タイルの一辺
	 * @param tileCount タイル数の目安
	 * @param perTile 1タイルあたりの要素数の目安
	 */
	public Tiles2d(double tileSize, int tileCount, int perTile) {
		if (tileSize <= 0.0) {
			ErrorLog.println("Tiles2d::Tiles2d tileSize=" + tileSize);
			tileSize = 1.0;
		}
		if (perTile <= 0) {
			ErrorLog.println("Tiles2d::Tiles2d perTile=" + perTile);
			perTile = 64;
		}
		this.perTile = perTile;
		originX = 0.0;
		originY = 0.0;
		tileWidth = tileSize;
		tileHeight = tileSize;
		tileMap = new HashMap<Long, Tile2d>(Math.max(16, tileCount * 2));
	}

	/** X座標のタイル番号 */
	public int getIndexX(double x) {
		// Math.floor rather than truncation, so coordinates below the origin get negative indices.
		// With width 1, origin - 0.5 gives -1, not 0.
		return (int) Math.floor((x - originX) / tileWidth);
	}

	/** Y座標のタイル番号 */
	public int getIndexY(double y) {
		return (int) Math.floor((y - originY) / tileHeight);
	}

	private static Long key(int ix, int iy) {
		// ix fills the high 32 bits and iy the low 32, masked to unsigned so a negative iy cannot
		// overwrite ix's bits. Every int pair therefore gets its own key.
		return Long.valueOf(((long) ix << 32) ^ (iy & 0xffffffffL));
	}

	// タイルを取得（無ければ作る）
	private Tile2d getTileCreate(int ix, int iy) {
		Long key = key(ix, iy);
		Tile2d tile = tileMap.get(key);
		if (tile == null) {
			// Tile bounds come from the index with the same formula used in addTriangle and
			// isTileOnSegment, so all of them agree.
			double minX = originX + ix * tileWidth;
			double minY = originY + iy * tileHeight;
			tile = new Tile2d(ix, iy, minX, minY, minX + tileWidth, minY + tileHeight, perTile);
			tileMap.put(key, tile);
			// Bounds grow only when a tile is created, so they cover exactly the indices present
			// in tileMap.
			if (ix < minIndexX) minIndexX = ix;
			if (ix > maxIndexX) maxIndexX = ix;
			if (iy < minIndexY) minIndexY = iy;
			if (iy > maxIndexY) maxIndexY = iy;
		}
		return tile;
	}

	//=============================================================== 登録

	/** 点の位置のタイルに登録する */
	public void addPoint(double x, double y, Object object) {
		getTileCreate(getIndexX(x), getIndexY(y)).add(object);
	}

	/** 矩形が重なるすべてのタイルに登録する */
	public void addRectangle(double minX, double minY, double maxX, double maxY, Object object) {
		// min and max let reversed corners cover the same tiles. An object spanning several tiles
		// is added to each one, which is why traversal offers isDistinct.
		int ix0 = getIndexX(Math.min(minX, maxX));
		int ix1 = getIndexX(Math.max(minX, maxX));
		int iy0 = getIndexY(Math.min(minY, maxY));
		int iy1 = getIndexY(Math.max(minY, maxY));
		for (int ix = ix0; ix <= ix1; ix++) {
			for (int iy = iy0; iy <= iy1; iy++) {
				getTileCreate(ix, iy).add(object);
			}
		}
	}

	/** 線分が通るすべてのタイルに登録する */
	public void addSegment(double x0, double y0, double x1, double y1, Object object) {
		int ix0 = getIndexX(Math.min(x0, x1));
		int ix1 = getIndexX(Math.max(x0, x1));
		int iy0 = getIndexY(Math.min(y0, y1));
		int iy1 = getIndexY(Math.max(y0, y1));
		for (int ix = ix0; ix <= ix1; ix++) {
			for (int iy = iy0; iy <= iy1; iy++) {
				// When the range is a single row or column, the segment crosses every tile in it,
				// so the intersection test is skipped.
				if (ix0 == ix1 || iy0 == iy1 || isTileOnSegment(ix, iy, x0, y0, x1, y1)) {
					getTileCreate(ix, iy).add(object);
				}
			}
		}
	}

	/** 三角形が重なるすべてのタイルに登録する */
	public void addTriangle(double x0, double y0, double x1, double y1, double x2, double y2, Object object) {
		int ix0 = getIndexX(Geom1d.getMin(x0, x1, x2));
		int ix1 = getIndexX(Geom1d.getMax(x0, x1, x2));
		int iy0 = getIndexY(Geom1d.getMin(y0, y1, y2));
		int iy1 = getIndexY(Geom1d.getMax(y0, y1, y2));
		for (int ix = ix0; ix <= ix1; ix++) {
			for (int iy = iy0; iy <= iy1; iy++) {
				double minX = originX + ix * tileWidth;
				double minY = originY + iy * tileHeight;
				// Tiles in the bounding range that the triangle does not actually meet get nothing
				// and are not created.
				if (Geom2d.isIntersectTriRect(x0, y0, x1, y1, x2, y2, minX, minY, minX + tileWidth, minY + tileHeight, true)) {
					getTileCreate(ix, iy).add(object);
				}
			}
		}
	}

	// タイル（少し広げる）が線分と交わるか
	private boolean isTileOnSegment(int ix, int iy, double x0, double y0, double x1, double y1) {
		// The tile is widened by the map tolerance, so a segment lying along a shared edge is
		// counted in both tiles.
		double margin = Geom2d.mapTolerance099;
		double minX = originX + ix * tileWidth - margin;
		double minY = originY + iy * tileHeight - margin;
		double maxX = originX + (ix + 1) * tileWidth + margin;
		double maxY = originY + (iy + 1) * tileHeight + margin;
		return Geom2d.isIntersectRectangle(x0, y0, x1, y1, minX, minY, maxX, maxY, true);
	}

	/**
	 * すべてのタイルを消去する（Deletable なオブジェクトは delete される）。
	 * @return null（参照を消すための代入用）
	 */
	public Tiles2d delete() {
		// Each tile's own delete runs before the map is cleared.
		Iterator<Tile2d> iterator = tileMap.values().iterator();
		while (iterator.hasNext()) {
			iterator.next().delete();
		}
		tileMap.clear();
		// Resetting min above max makes every later query clamp to an empty range until a tile is
		// created again.
		minIndexX = Integer.MAX_VALUE;
		minIndexY = Integer.MAX_VALUE;
		maxIndexX = Integer.MIN_VALUE;
		maxIndexY = Integer.MIN_VALUE;
		return null;
	}

	//=============================================================== 検索

	/**
	 * 矩形に重なるタイルのオブジェクトをフィルタにかける。
	 * @param isDistinct 結果に同じオブジェクトを重ねて加えない
	 * @param selected フィルタが選んだオブジェクトを加える（nullなら集めない）
	 * @return フィルタの指示で中断したらtrue
	 */
	public boolean traverse(Rect2d rect, TraverseFilter filter, boolean isDistinct, ArrayList selected) {
		// The rect's min and max are converted to indices as given, so a rect with min above max
		// finds nothing.
		return traverseRange(getIndexX(rect.minX), getIndexY(rect.minY), getIndexX(rect.maxX), getIndexY(rect.maxY),
				filter, isDistinct, selected);
	}

	/** 点（と許容値の近傍）のタイルのオブジェクトをフィルタにかける */
	public boolean traverse(double x, double y, TraverseFilter filter, boolean isDistinct, ArrayList selected) {
		// The point is widened by the tolerance, so a point just beside a tile edge also reaches
		// the neighbouring tile.
		double margin = Geom2d.mapTolerance099;
		return traverseRange(getIndexX(x - margin), getIndexY(y - margin), getIndexX(x + margin), getIndexY(y + margin),
				filter, isDistinct, selected);
	}

	/** 線分が通るタイルのオブジェクトをフィルタにかける */
	public boolean traverse(double x0, double y0, double x1, double y1, TraverseFilter filter, boolean isDistinct,
			ArrayList selected) {
		// Clamping to the created bounds keeps the loop small. On an empty index min exceeds max,
		// so the loop does not run.
		int ix0 = Math.max(getIndexX(Math.min(x0, x1)), minIndexX);
		int ix1 = Math.min(getIndexX(Math.max(x0, x1)), maxIndexX);
		int iy0 = Math.max(getIndexY(Math.min(y0, y1)), minIndexY);
		int iy1 = Math.min(getIndexY(Math.max(y0, y1)), maxIndexY);
		for (int ix = ix0; ix <= ix1; ix++) {
			for (int iy = iy0; iy <= iy1; iy++) {
				Tile2d tile = tileMap.get(key(ix, iy));
				if (tile == null) continue;
				// The bounding range also holds tiles the segment only passes near, so each tile
				// is checked against the segment itself.
				if (!isTileOnSegment(ix, iy, x0, y0, x1, y1)) continue;
				// The first tile whose traverse asks to stop ends the whole query with true.
				if (tile.traverse(filter, isDistinct, selected)) return true;
			}
		}
		return false;
	}

	/** 番号(ix,iy)のタイルのオブジェクトをフィルタにかける */
	public boolean traverse(int ix, int iy, TraverseFilter filter, boolean isDistinct, ArrayList selected) {
		Tile2d tile = tileMap.get(key(ix, iy));
		if (tile == null) return false;
		return tile.traverse(filter, isDistinct, selected);
	}

	// 番号の範囲のタイルをたどる
	private boolean traverseRange(int ix0, int iy0, int ix1, int iy1, TraverseFilter filter, boolean isDistinct,
			ArrayList selected) {
		ix0 = Math.max(ix0, minIndexX);
		iy0 = Math.max(iy0, minIndexY);
		ix1 = Math.min(ix1, maxIndexX);
		iy1 = Math.min(iy1, maxIndexY);
		// This also covers an index with no tiles yet.
		if (ix0 > ix1 || iy0 > iy1) return false;
		// The count is computed in long so a huge range such as 100000 x 100000 does not overflow
		// int.
		long range = (long) (ix1 - ix0 + 1) * (iy1 - iy0 + 1);
		// When the range holds more index cells than there are tiles, walking the map is cheaper.
		// A 1000 x 1000 query over 50 tiles checks 50 tiles instead of a million lookups. Tiles
		// are then visited in HashMap order, not index order.
		if (range > tileMap.size()) {
			// 範囲が広いときは作られたタイルだけを見る
			Iterator<Tile2d> iterator = tileMap.values().iterator();
			while (iterator.hasNext()) {
				Tile2d tile = iterator.next();
				int ix = tile.getIndexX();
				int iy = tile.getIndexY();
				if (ix < ix0 || ix > ix1 || iy < iy0 || iy > iy1) continue;
				if (tile.traverse(filter, isDistinct, selected)) return true;
			}
			return false;
		}
		// Otherwise each index in the range is looked up directly, in ix then iy order.
		for (int ix = ix0; ix <= ix1; ix++) {
			for (int iy = iy0; iy <= iy1; iy++) {
				Tile2d tile = tileMap.get(key(ix, iy));
				if (tile == null) continue;
				if (tile.traverse(filter, isDistinct, selected)) return true;
			}
		}
		return false;
	}
}
