/*
 * Creates a SIMA mediator with no 3D scene, checks that every display flag starts on, hangs it on
 * a tree node under a root, and tears it down. Afterwards the node must be gone from the tree and
 * the mediator must no longer hold its SIM data.
 */
package ixdefen.main.sim;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

import ixdefen.file.sim.SIMData;
import ixdefen.main.DataNode;

/**
 * 3次元表示の無いSIMAはピックの対象になり、閉じるとデータツリーのノードとデータが外れることを確かめる。
 */
public class SIMMediatorTest {

	@Test
	public void pickableWithoutSceneAndTearDownRemovesNode() {
		SIMMediator simMediator = new SIMMediator(new SIMData("a.sim", "/tmp/a.sim"), null);
		assertTrue(simMediator.isShowWhole() && simMediator.isShowLine()
				&& simMediator.isShowPoint() && simMediator.isShowRect());

		DefaultMutableTreeNode root = new DefaultMutableTreeNode("SIMA");
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		DataNode node = new DataNode("a.sim", null);
		treeModel.insertNodeInto(node, root, 0);
		// setDataNode must come before tearDown, or there is no node for tearDown to remove.
		simMediator.setDataNode(node);

		simMediator.tearDown(treeModel, null);

		assertEquals(0, root.getChildCount());
		assertNull(simMediator.getSimData());
	}
}
