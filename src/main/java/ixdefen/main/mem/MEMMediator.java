/*
 * Ties loaded MEMData to its optional 3D DEMScene and to the tree node that lists it, so that all
 * three can be removed together. The node is set with setDataNode after construction. tearDown
 * then takes the node out of the tree, tears down and unmounts the scene, and drops every
 * reference.
 */
package ixdefen.main.mem;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.mem.MEMData;
import ixdefen.j3d.loader.DEMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.util.ErrorLog;

/**
 * 数値標高モデル（MEM）の MEMData と、その点を描く DEMScene を取り持つ。
 * 3次元表示の無いときは DEMScene は null。
 */
public class MEMMediator {
	private MEMData memData;
	private DEMScene demScene;
	private DataNode dataNode;	// ツリーのノード

	/**
	 * コンストラクタ
	 * @param memData MEMデータ
	 * @param demScene 3次元表示のシーン（3次元表示が無ければ null）
	 */
	public MEMMediator(MEMData memData, DEMScene demScene) {
		this.memData = memData;
		this.demScene = demScene;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public MEMData getMemData() {
		return memData;
	}

	public DEMScene getDemScene() {
		return demScene;
	}

	/**
	 * 削除。ツリー、シーンの順に外す。
	 * @param treeModel ツリーのモデル
	 * @param appMediator
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		// A second call, or a call made before setDataNode, ends here with a log entry and leaves
		// the scene untouched.
		if (dataNode == null) {
			ErrorLog.println("MEMMediator::tearDown null dataNode");
			return;
		}
		if (dataNode.getParent() != null) treeModel.removeNodeFromParent(dataNode);

		if (demScene != null) {
			demScene.tearDown();
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) trunkScene.removeMapGroup(demScene.getSceneGroup());
		}
		// Clearing the node makes any later tearDown stop at the null check above.
		memData = null;
		demScene = null;
		dataNode = null;
	}
}
