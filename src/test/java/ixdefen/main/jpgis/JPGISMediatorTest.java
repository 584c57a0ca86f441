/*
 * Registers a JPGIS file holding one feature with a mediator, hangs its DataNode under a tree root
 * and calls tearDown with the tree model. Afterwards the node is gone, the features are cleared
 * and the mediator returns null for the data.
 */
package ixdefen.main.jpgis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISFeature;
import ixdefen.main.DataNode;

/**
 * JPGIS-XMLを閉じると、データツリーのノードが外れ、地物が消えることを確かめる。
 */
public class JPGISMediatorTest {

	@Test
	public void tearDownRemovesNodeAndFeatures() {
		JPGISData data = new JPGISData("/tmp/a.xml", "a.xml", null, null, null, null);
		data.addFeature(new JPGISFeature("F", "地物", "id1", null, data));
		JPGISMediator jpgisMediator = new JPGISMediator(data, null);
		DefaultMutableTreeNode root = new DefaultMutableTreeNode("JPGIS");
		DefaultTreeModel treeModel = new DefaultTreeModel(root);
		DataNode node = new DataNode("a.xml", null);
		treeModel.insertNodeInto(node, root, 0);
		// setDataNode has to run before tearDown, so the mediator knows which node to remove from
		// the model.
		jpgisMediator.setDataNode(node);

		jpgisMediator.tearDown(treeModel, null);

		assertEquals(0, root.getChildCount());
		assertEquals(0, data.getFeatureSize());
		assertNull(jpgisMediator.getJpgisData());
	}
}
