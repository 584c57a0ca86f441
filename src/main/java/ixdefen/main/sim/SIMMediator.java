/*
 * Pairs a SIMA data set with its optional 3D scene and its tree node, passing visibility queries
 * on to the scene when one exists. The visibility checks report true when there is no scene, so a
 * 2D-only data set is treated as fully shown. tearDown removes the node from the tree and the
 * scene group from the trunk scene, then drops all three references.
 */
package ixdefen.main.sim;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.sim.SIMData;
import ixdefen.j3d.loader.SIMScene;
import ixdefen.j3d.loader.SLMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.util.ErrorLog;

/**
 * SIMA共通フォーマットの SIMData と SIMScene を取り持つ。
 * 2次元の描画と検索は SIMData が、3次元の表示は SIMScene が行う。
 * 3次元表示の無いときは SIMScene は null。
 */
public class SIMMediator {
	private SIMData simData;
	private SIMScene simScene;
	/**
	 * Set after construction with setDataNode; tearDown logs and does nothing while it is null.
	 */
	private DataNode dataNode;	// ツリーのノード

	/**
	 * コンストラクタ
	 * @param simData SIMAデータ
	 * @param simScene 3次元表示のシーン（3次元表示が無ければ null）
	 */
	public SIMMediator(SIMData simData, SIMScene simScene) {
		this.simData = simData;
		this.simScene = simScene;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public SIMData getSimData() {
		return simData;
	}

	public SIMScene getSimScene() {
		return simScene;
	}

	/**
	 * 3次元表示の全体の表示／非表示
	 * @param isVisible 表示・非表示
	 */
	public void showWhole(boolean isVisible) {
		// With no scene this call does nothing.
		if (simScene != null) simScene.showNode(SLMScene.TYPE_WHOLE, isVisible);
	}

	/**
	 * 3次元表示の全体が表示されているか。シーンが無ければ true
	 */
	public boolean isShowWhole() {
		return (simScene == null) || simScene.isShowWhole();
	}

	/**
	 * 線が表示されているか。シーンが無ければ true
	 */
	public boolean isShowLine() {
		return (simScene == null) || simScene.isShowLine();
	}

	/**
	 * 点が表示されているか。シーンが無ければ true
	 */
	public boolean isShowPoint() {
		return (simScene == null) || simScene.isShowPoint();
	}

	/**
	 * 矩形が表示されているか。シーンが無ければ true
	 */
	public boolean isShowRect() {
		return (simScene == null) || simScene.isShowRect();
	}

	/**
	 * 削除。ツリー、シーンの順に外す。
	 * @param treeModel ツリーのモデル
	 * @param appMediator
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		if (dataNode == null) {
			ErrorLog.println("SIMMediator::tearDown null dataNode");
			return;
		}
		// A node already detached is skipped, since DefaultTreeModel.removeNodeFromParent needs
		// the node to have a parent.
		if (dataNode.getParent() != null) treeModel.removeNodeFromParent(dataNode);

		if (simScene != null) {
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null) trunkScene.removeMapGroup(simScene.getSceneGroup());
		}
		// Clearing the references makes a second tearDown log and return at the null check.
		simData = null;
		simScene = null;
		dataNode = null;
	}
}
