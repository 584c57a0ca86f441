/*
 * Holds the cells of one GC5 file together with its whole-box range, and applies each table-wide
 * operation to every cell. The constructor pushes the texture flag into each cell. Later calls
 * union the cell rectangles into a 2D bound, report whether any cell has a TIN, or free or tear
 * down all cells. The cell array passed in is kept by reference and returned as is, so callers and
 * the table share it.
 */
package ixdefen.main.gc5;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;

/**
 * 1つのGC5ファイルの区画(GC5DataCell)の一覧と全体の範囲
 */
public class GC5DataTable {

	private final GC5DataCell[] gc5DataCell;
	/** whole.box の範囲 */
	private final Rect3d rect3dWhole;
	/** テクスチャ(jpg)があるか */
	private final boolean existJpg;
	private final AppMediator appMediator;

	/**
	 * コンストラクタ
	 * @param gc5DataCell 区画の一覧
	 * @param rect3dWhole 全体の範囲(whole.box)
	 * @param existJpg テクスチャ(jpg)があるか
	 * @param appMediator AppMediator
	 */
	public GC5DataTable(GC5DataCell[] gc5DataCell, Rect3d rect3dWhole, boolean existJpg, AppMediator appMediator) {
		this.gc5DataCell = gc5DataCell;
		// The box is cloned both here and in getRect3dPoint, so neither the caller's object nor a
		// returned copy can change the stored range.
		this.rect3dWhole = (Rect3d) rect3dWhole.clone();
		this.existJpg = existJpg;
		this.appMediator = appMediator;
		for (int i = 0; i < gc5DataCell.length; i++) {
			// Every entry is dereferenced here, so the array must contain no null cells.
			gc5DataCell[i].setExistJpg(existJpg);
		}
	}

	GC5DataCell[] getGc5DataCell() {
		return gc5DataCell;
	}

	/** 全体の範囲 (whole.box、複製) */
	public Rect3d getRect3dPoint() {
		return (Rect3d) rect3dWhole.clone();
	}

	/** 区画の範囲をすべて含む2次元の範囲 */
	Rect2d getRect2dCell() {
		// Grows a fresh Rect2d by each cell's rectangle. With no cells it returns the rectangle as
		// constructed, which callers test with isValid.
		Rect2d rect2d = new Rect2d();
		for (int i = 0; i < gc5DataCell.length; i++) {
			rect2d.expand(gc5DataCell[i].getRect2d());
		}
		return rect2d;
	}

	/** テクスチャ(jpg)があるか */
	boolean hasTexture() {
		return existJpg;
	}

	/** TINのある区画があるか */
	boolean hasTin() {
		for (int i = 0; i < gc5DataCell.length; i++) {
			// Stops at the first cell with a TIN; the result is false for an empty array.
			if (gc5DataCell[i].hasTin()) {
				return true;
			}
		}
		return false;
	}

	/** 表示していないシーンと読んだデータをすべて解放する */
	public void freeMemory() {
		for (int i = 0; i < gc5DataCell.length; i++) {
			// Passing false asks each cell to release every scene not on screen, plus the data it
			// has read, instead of keeping recently hidden scenes. The memory status is refreshed
			// only after all cells are done.
			gc5DataCell[i].freeMemory(false);
		}
		appMediator.updateMemoryStatus();
	}

	/** すべてのシーンを外して解放する */
	void tearDown() {
		for (int i = 0; i < gc5DataCell.length; i++) {
			gc5DataCell[i].tearDown();
		}
	}
}
