/*
 * Pairs one GIKData with its tree node in the data tab. tearDown detaches the node if it is
 * attached, and leaves both fields null.
 */
package ixdefen.main.gik;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.gik.GIKData;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;

/**
 * 街区点・補助点(GIK)の GIKData とデータタブのノードを取り持つ。
 * 描画と検索は AppMediator・PickProcess が GIKData に直接依頼する。
 */
public class GIKMediator {
	private GIKData gikData;
	private DataNode dataNode;	// ツリーのノード (null 可)

	/**
	 * コンストラクタ
	 * @param gikData 街区点・補助点のデータ
	 */
	public GIKMediator(GIKData gikData) {
		this.gikData = gikData;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public GIKData getGikData() {
		return gikData;
	}

	/**
	 * 削除。ツリーのノードを外す。
	 * @param treeModel ツリーのモデル
	 * @param appMediator
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		// The parent check skips a node that was never set or has already been removed.
		if (dataNode != null && dataNode.getParent() != null) {
			treeModel.removeNodeFromParent(dataNode);
		}
		gikData = null;
		dataNode = null;
	}
}
