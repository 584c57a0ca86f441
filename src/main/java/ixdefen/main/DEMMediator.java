/*
 * Keeps one DEM dataset, its 3D scene and its data-tree node together, forwarding display calls to
 * the scene. tearDown releases all three and needs setDataNode to have been called first; without
 * a node it only logs and leaves everything in place.
 */
package ixdefen.main;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.dem.DEMData;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

public class DEMMediator {
	public static final String DEMMEDIATOR_MULTIPLE = "DEMMEDIATOR_MULTIPLE";
	private DEMScene demScene;
	private DEMData demData;
	private DataNode dataNode;

	public DEMMediator(DEMData demData, DEMScene demScene) {
		this.demData = demData;
		this.demScene = demScene;
	}

	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public DEMData getDemData() {
		// A null value is only logged, not refused; it is null after tearDown.
		if (demData == null) Chk.wrt("DEMMediator::getDemData null demData");
		return demData;
	}

	public DEMScene getDemScene() {
		return demScene;
	}

	public void showNodeWhole(boolean whole) {
		if (demScene != null) demScene.showNodeWhole(whole);
	}

	public void setPointSize(float pointSize) {
		// Unlike showNodeWhole, this and isShowWhole need a non-null scene, so neither may be used
		// after tearDown.
		demScene.setPointSize(pointSize);
	}

	public boolean isShowWhole() {
		return demScene.isShowWhole();
	}

	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		if (dataNode == null) {
			ErrorLog.println("DEMMediator::tearDown null dataNode");
			return;
		}
		// The node leaves the tree first, then the scene is torn down and its group detached from
		// the trunk scene, then the data is deleted and every reference cleared.
		treeModel.removeNodeFromParent(dataNode);
		if (demScene != null) {
			demScene.tearDown();
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) trunkScene.removeMapGroup(demScene.getSceneGroup());
		}
		demData.delete();
		demData = null;
		demScene = null;
		dataNode = null;
	}
}
