/*
 * Checks that re-initializing the element table keeps the selection by classification code, not by
 * row position. counts() marks each given code in a 10000-slot count array. The table is
 * initialized several times, and getSelectedCode is compared after each one.
 */
package ixdefen.swing;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

/**
 * 要素選択テーブルを別の要素数で初期化し直したとき、選択が分類コードで引き継がれることを確かめる。
 */
public class ElemSelectTableTest {

	private static int[] counts(int... codes) {
		// Codes must be below 10000, or the index fails.
		int[] count = new int[10000];
		for (int code : codes) {
			count[code] = 1;
		}
		return count;
	}

	@Test
	public void selectionFollowsTheCodesWhenInitializedAgain() {
		ElemSelectTable table = new ElemSelectTable(1);
		table.initialize(counts(1101, 2101), null, null, null, false, -1);
		// Row 0 is selected, yet after the next initialize only 2101 is chosen, so a given selects
		// array wins over the table's current selection.
		table.setRowSelectionInterval(0, 0);
		// 選択を渡して初期化し直す: 2101 だけが選ばれる
		boolean[] selects = new boolean[10000];
		selects[2101] = true;
		table.initialize(counts(1101, 2101), null, null, selects, false, -1);
		assertArrayEquals(new int[] { 2101 }, table.getSelectedCode());
		// 選択を渡さずに、行の並びの変わる要素数で初期化し直す: 2101 が選ばれたまま
		table.initialize(counts(1001, 2101), null, null, null, false, -1);
		assertArrayEquals(new int[] { 2101 }, table.getSelectedCode());
		// Adding 1101 back shifts the rows again, and 2101 stays the one selected code.
		table.initialize(counts(1001, 1101, 2101), null, null, null, false, -1);
		assertArrayEquals(new int[] { 2101 }, table.getSelectedCode());
	}
}
