/*
 * Builds a DXFData holding one layer and one line and wraps it in a DXFMediator with null as its
 * second argument. It hangs the mediator's DataNode under a tree root, then checks that the
 * mediator shows the whole drawing and reports the line's extent. Last, it checks that tearDown
 * takes the node out of the tree model and drops the mediator's data.
 */
package ixdefen.main.dxf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Rect3d;
import ixdefen.main.DataNode;

/**
 * 3D表示の無い DXF の調停者が範囲を返し、削除でデータツリーのノードとデータを外すことを確かめる。
 */
public class DXFMediatorTest {

	@Test
	public void tearDownRemovesTheNodeAndTheData() {
		DXFData dxfData = new DXFData(new Rect3d(), "a.dxf", "/tmp/a.dxf");
		dxfData.addLayer("0", 7, 0);
		dxfData.addLine(1, 2, 3, 11, 12, 13, "0", 256);
		DXFMediator dxfMediator = new DXFMediator(dxfData, null);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		DataNode node = new DataNode("a.dxf", null);
		root.add(node);
		dxfMediator.setDataNode(node);

		assertTrue(dxfMediator.isShowWhole());
		// The line runs from x 1 to x 11, so the bounding box's maxX of 11 comes from the line's
		// end point.
		assertEquals(11.0, dxfMediator.getBoundingBox().maxX, 1e-9);

		dxfMediator.tearDown(treeModel, null);
		assertEquals(0, root.getChildCount());
		assertNull(dxfMediator.getDxfData());
	}
}
