/*
 * Checks that a sheet name in a file name gives a rectangle, and that overlap with a range is
 * strict. Each case goes through the isSelected helper, which mirrors the selection: a name with
 * no sheet rectangle is never chosen.
 */
package ixdefen.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import ixdefen.geometry.Rect2d;

/**
 * 範囲と重なる図郭のファイルを選ぶ規則 (ファイル名が図郭名、辺で接するだけは重ならない) を確かめる。
 */
public class CopyFileSheet0ActionTest {

	private static boolean isSelected(String fileName, Rect2d range, boolean is2500Four) {
		// Sheet names are parsed from the file name, extension included; a name that is not a
		// sheet yields null.
		Rect2d sheetRect = CopyFileSheet0Action.getSheetRect(fileName, is2500Four);
		return sheetRect != null && CopyFileSheet0Action.isOverlap(sheetRect, range);
	}

	@Test
	public void selectsSheetsOverlappingTheRange() {
		// 09LD352 は東西 -18000～-16000、09LD351 は -20000～-18000 (南北は同じ)
		Rect2d range = new Rect2d(-17500.0, -40000.0, -17400.0, -39900.0);
		assertTrue(isSelected("09LD352.tif", range, false));
		assertFalse(isSelected("09LD351.tif", range, false));
		// 辺で接するだけの図郭は選ばない
		Rect2d edge = new Rect2d(-18500.0, -40000.0, -18000.0, -39900.0);
		assertFalse(isSelected("09LD352.tif", edge, false));
		assertTrue(isSelected("09LD351.tif", edge, false));
		assertNull(CopyFileSheet0Action.getSheetRect("readme.txt", false));
	}

	@Test
	public void quarterSheetsOf2500() {
		// 09LD3521 は 2500 の北西の 1/4 (東西 -18000～-17000、南北 -39750～-39000)
		Rect2d range = new Rect2d(-17500.0, -39500.0, -17400.0, -39400.0);
		assertTrue(isSelected("09LD3521.dxf", range, true));
		assertFalse(isSelected("09LD3524.dxf", range, true));
	}
}
