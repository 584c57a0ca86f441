/*
 * Runs the whole-sheet-in-range case of TINSubtract2ActionTest against the third variant, reusing
 * its fixture, range and merge check, since this dialog uses the same field names. Here the load
 * step is process20 with the range, and the save step is process50 with the same check list.
 */
package ixdefen.main.tin;

import static org.junit.Assert.assertNotNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import ixdefen.main.ActionTestUtil;
import ixdefen.util.CheckInfo;

/**
 * TINの差分と合併3: 旧TINの図郭ごとに、範囲外の旧TINと図郭内の新TINを合併する。
 */
public class TINSubtract3ActionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void sheetWhollyInRangeGetsMergedNewTin() throws Exception {
		// 旧TINの三角形はすべて入替ポリゴンの中にある
		TINSubtract3Action action = new TINSubtract3Action(true, ActionTestUtil.mediator());
		ActionTestUtil.set(action, "tinSubtract3Dialog", ActionTestUtil.dialog(TINSubtract3Dialog.class,
				TINSubtract2ActionTest.wholeSheetInRange(folder)));
		CheckInfo info = new CheckInfo(10);
		// process20 must return non-null before process50 writes the merge.
		assertNotNull(ActionTestUtil.call(action, "process20", TINSubtract2ActionTest.range(), info));
		ActionTestUtil.call(action, "process50", info);

		TINSubtract2ActionTest.assertMergedNewTin(folder);
	}
}
