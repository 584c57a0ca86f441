/*
 * Pairs a sheet name with its extent so that lists of sheets can be sorted by name.
 */
package ixdefen.util;

import ixdefen.geometry.Rect2d;

/**
 * 図郭名と図郭の範囲の組。図郭名の順に並ぶ
 */
public class SheetSet implements Comparable {
	/** 図郭名 */
	private String sheetName;
	/** 図郭の範囲 */
	private Rect2d rect2dSheet;

	public SheetSet(String sheetName, Rect2d rect2dSheet) {
		this.sheetName = sheetName;
		this.rect2dSheet = rect2dSheet;
	}

	public String getSheetName() {
		return this.sheetName;
	}

	public Rect2d getRect2dSheet() {
		return this.rect2dSheet;
	}

	@Override
	public int compareTo(Object o) {
		// Uses case-sensitive String ordering of the names.
		return this.sheetName.compareTo(((SheetSet) o).sheetName);
	}
}
