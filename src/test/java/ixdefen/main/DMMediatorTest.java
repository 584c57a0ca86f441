/*
 * Checks that updateEditStatus reports true only when the edited state changes, and that it
 * renames the tree node with an edit mark in front of the file name.
 */
package ixdefen.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.Test;

import ixdefen.file.dm.DMData;

/**
 * DM の編集の有無がデータツリーの名前の印に出ることを確かめる。
 */
public class DMMediatorTest {

	@Test
	public void editMarkFollowsEditCount() {
		DMData dmData = new DMData("/tmp/a.dm", "a.dm", false, false, false);
		DMMediator dmMediator = new DMMediator(dmData, null, new File("/tmp/a.dm"));
		DataNode node = new DataNode("a.dm", null);
		dmMediator.setDataNode(node);

		// Nothing has been edited yet, so there is no change to report.
		assertFalse(dmMediator.updateEditStatus());
		dmData.incrementEditCount();
		assertTrue(dmMediator.updateEditStatus());
		assertEquals(DataNode.EDIT_DONE + "a.dm", node.getUserObject());
		// A second call with no new edit returns false, because only changes are reported.
		assertFalse(dmMediator.updateEditStatus());

		dmData.resetEditCount();
		// Resetting the count moves the state back, so the mark changes to EDIT_YET.
		assertTrue(dmMediator.updateEditStatus());
		assertEquals(DataNode.EDIT_YET + "a.dm", node.getUserObject());
	}
}
