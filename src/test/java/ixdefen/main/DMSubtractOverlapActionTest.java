/*
 * Checks processSame1 on lines that lie along one axis. Among lines of the same class code, the
 * part of a later line that an earlier line already covers is cut away. A line covered in full is
 * deleted. Lines of other codes are left alone. The return value counts the changed lines, and one
 * check record is added for each.
 */
package ixdefen.main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMPolyline;
import ixdefen.geometry.Rect2d;
import ixdefen.util.CheckInfo;

/**
 * 同じ分類コードの線が重なる部分を後の線から取り除く規則を確かめる。
 */
public class DMSubtractOverlapActionTest {

	/**
	 * Builds a two-vertex line along y = 0 from x0 to x1 at height 5.
	 */
	private static DMPolyline line(DMData dm, int code, double x0, double x1) {
		return dm.addPolyline(false, code, 0, 0, 0, 0, "", 2, new double[] { x0, x1 }, new double[] { 0, 0 },
				new double[] { 5, 5 }, true);
	}

	@Test
	public void laterLinesLoseTheOverlappingPart() {
		DMData dm = new DMData(9, 2500, 0, "test", new Rect2d(0.0, -10.0, 100.0, 10.0));
		DMPolyline first = line(dm, 2101, 0, 10);
		DMPolyline partly = line(dm, 2101, 5, 15);
		DMPolyline inside = line(dm, 2101, 2, 8);
		DMPolyline otherCode = line(dm, 2102, 0, 10);
		// The array is indexed directly by class code; both codes are selected.
		boolean[] target = new boolean[10000];
		target[2101] = true;
		target[2102] = true;
		CheckInfo checkInfo = new CheckInfo(10);

		// partly is trimmed and inside is deleted, giving 2; first is kept whole because no
		// earlier line covers it, and otherCode is only compared with lines of code 2102.
		assertEquals(2, DMSubtractOverlapAction.processSame1(target, new DMData[] { dm }, checkInfo, null, null));
		assertArrayEquals(new double[] { 0, 10 }, Arrays.copyOf(first.getX(), first.getCount()), 1e-9);
		// 重なる5～10を除き、10～15が残る
		assertArrayEquals(new double[] { 10, 15 }, Arrays.copyOf(partly.getX(), partly.getCount()), 1e-9);
		// 全部重なれば削除
		assertTrue(inside.isDeleted());
		// 分類コードが違えば残る
		assertFalse(otherCode.isDeleted());
		// One check record for each of the two changed lines.
		assertEquals(2, checkInfo.size());
	}

	@Test
	public void dmWithoutTheClassCodeIsSkipped() {
		DMData dm = new DMData(9, 2500, 0, "test", new Rect2d(0.0, -10.0, 100.0, 10.0));
		line(dm, 2101, 0, 10);
		line(dm, 2101, 5, 15);
		DMData other = new DMData(9, 2500, 0, "other", new Rect2d(0.0, -10.0, 100.0, 10.0));
		line(other, 2102, 0, 10);
		boolean[] target = new boolean[10000];
		target[2101] = true;
		target[2102] = true;
		// other's single 2102 line has nothing to overlap, so only dm's trimmed line counts, even
		// with other listed first.
		assertEquals(1, DMSubtractOverlapAction.processSame1(target, new DMData[] { other, dm }, new CheckInfo(10),
				null, null));
	}
}
