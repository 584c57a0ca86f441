/*
 * Runs SheetUtil.calcSheetRect for map levels 25, 100 and 5 over small rectangles that straddle a
 * shared sheet corner. Each run compares the returned names and rectangles index by index against
 * hand-made tables. A final test maps every returned name back through getSheetRect and requires
 * the same rectangle. Every call passes 9 as the first argument and false for both flags.
 */
package ixdefen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;

import org.junit.Test;

import ixdefen.geometry.Rect2d;

/**
 * 地図情報レベル25、100、5の図郭分割(CSVからTIN作成、TIN(.txt)からGC6作成が使う
 * SheetUtil.calcSheetRect)が、getSheetRectSubの図番の読み方どおりの図番と図郭を返すことを確かめる。
 * 期待値はgetSheetRectSubの桁の表から手で求めたもの。範囲は4つの図郭にまたがる小さな矩形。
 */
public class SheetUtilCalcSheetRectTest {

	/**
	 * The count returned must equal the number of expected names, and listName and listRect are
	 * filled in parallel, so index i of each describes one sheet and their order is part of the
	 * contract.
	 */
	private static void check(int mapLevel, double minX, double minY, double maxX, double maxY,
			String[] names, double[][] rects) {
		ArrayList<String> listName = new ArrayList<String>();
		ArrayList<Rect2d> listRect = new ArrayList<Rect2d>();
		int count = SheetUtil.calcSheetRect(9, mapLevel, false, false, minX, minY, maxX, maxY,
				listName, listRect, null);
		assertEquals(names.length, count);
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], listName.get(i));
			Rect2d r = listRect.get(i);
			assertEquals(names[i] + " minX", rects[i][0], r.minX, 1e-9);
			assertEquals(names[i] + " minY", rects[i][1], r.minY, 1e-9);
			assertEquals(names[i] + " maxX", rects[i][2], r.maxX, 1e-9);
			assertEquals(names[i] + " maxY", rects[i][3], r.maxY, 1e-9);
		}
	}

	/** レベル25: 500の図郭JE9090の中で、50の区分(南北 北から、東西 西から)と4分割(1北西 2北東 3南西 4南東) */
	@Test
	public void level25() {
		// The query x 118-122, y 209-211 crosses x = 120 and y = 210, the corner shared by four 20
		// x 15 sheets. The sheets come south row first (y 195-210), then north (210-225), west
		// before east in each row.
		check(25, 118, 209, 122, 211,
				new String[] { "09JE9090322", "09JE9090331", "09JE9090224", "09JE9090233" },
				new double[][] { { 100, 195, 120, 210 }, { 120, 195, 140, 210 },
						{ 100, 210, 120, 225 }, { 120, 210, 140, 225 } });
	}

	/** レベル100: 原点の南西(KD0909)で、500の図郭を5 x 5(80 x 60、北から0-4、西からA-E)に分ける */
	@Test
	public void level100() {
		// Here the sheets are 80 x 60, and the query x -170 to -150, y -130 to -100 crosses the
		// corner at (-160, -120). The order is the same: south row first, west before east.
		check(100, -170, -130, -150, -100,
				new String[] { "09KD09092C", "09KD09092D", "09KD09091C", "09KD09091D" },
				new double[][] { { -240, -180, -160, -120 }, { -160, -180, -80, -120 },
						{ -240, -120, -160, -60 }, { -160, -120, -80, -60 } });
	}

	/** レベル5: 50の区分をさらに10 x 10(4 x 3、北から0-9、西から0-9)に分ける */
	@Test
	public void level5() {
		// The query is the same as at level 25, but the cells are 4 x 3, so the corner at (120,
		// 210) gives sheets 116-124 by 207-213.
		check(5, 118, 209, 122, 211,
				new String[] { "09JE90903209", "09JE90903300", "09JE90902299", "09JE90902390" },
				new double[][] { { 116, 207, 120, 210 }, { 120, 207, 124, 210 },
						{ 116, 210, 120, 213 }, { 120, 210, 124, 213 } });
	}

	/**
	 * GC6を開くとき(GC6Cell)は図番からgetSheetRectで図郭を求める。レベル100、25、5はgetSheetRectSubの
	 * 別々の分岐を通るので、calcSheetRectが返す図番ごとに、同じ図郭が返ることを確かめる。
	 */
	@Test
	public void getSheetRectOfCalculatedNames() {
		// Level 100 uses the level 25 query here too; any name calcSheetRect returns must parse
		// back to its rectangle, whatever level.
		int[] levels = new int[] { 100, 25, 5 };
		for (int mapLevel : levels) {
			ArrayList<String> listName = new ArrayList<String>();
			ArrayList<Rect2d> listRect = new ArrayList<Rect2d>();
			SheetUtil.calcSheetRect(9, mapLevel, false, false, 118, 209, 122, 211, listName, listRect, null);
			for (int i = 0; i < listName.size(); i++) {
				Rect2d r = listRect.get(i);
				Rect2d rect = SheetUtil.getSheetRect(listName.get(i), mapLevel);
				// The level and name prefix each assertion message, so a failure shows which
				// branch of the name parsing broke.
				String name = mapLevel + " " + listName.get(i);
				assertNotNull(name, rect);
				assertEquals(name + " minX", r.minX, rect.minX, 1e-9);
				assertEquals(name + " minY", r.minY, rect.minY, 1e-9);
				assertEquals(name + " maxX", r.maxX, rect.maxX, 1e-9);
				assertEquals(name + " maxY", r.maxY, rect.maxY, 1e-9);
			}
		}
	}
}
