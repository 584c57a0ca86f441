package ixdefen.main;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.nif.NIFData;
import ixdefen.j3d.loader.NIFScene;

import org.jogamp.vecmath.Vector3d;

/**
 * NIFData と NIFScene を取り持つ。
 * */
public class NIFMediator {
	protected NIFScene nifScene;
	protected NIFData nifData;
	private DataNode dataNode; // ツリーのノード
	
	public NIFMediator(NIFData nifData, NIFScene nifScene) {
		this.nifData = nifData;
		this.nifScene = nifScene;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public NIFData getNifData() {
		return nifData;
	}
	
	public NIFScene getNifScene() {
		return nifScene;
	}

	/**
	 * 属性ダイアログの通知により、NIFSceneの表示／非表示を行う。
	 * @param groupID 頂点のグループ
	 * @param shapeID 頂点のID
	 * @param isVisible　表示・非表示
	 */
	public void showNode(int groupID, int shapeID, boolean isVisible)
	{
		if (nifScene != null) {
			nifScene.showNode(groupID, shapeID, isVisible);
		}
		// Group 1000 also sets the data's drawable flag. showWhole uses the same group but changes
		// only the scene.
		if (groupID == 1000) {
			nifData.setDrawable(isVisible);
		}
	}
	
	/**
	 * NIFScene の点の大きさを変更
	 * @param PointSize
	 */
	public void setPointSize(float PointSize)
	{
		if (nifScene != null) {
			nifScene.setPointSize(PointSize);
		}
	}

	/**
	 * NIFScene の座標を更新
	 * @param scalePoint　拡縮の中心
	 */
	void updateDraw(Vector3d scalePoint)
	{
		if(nifScene != null){
			nifScene.updateDraw(scalePoint);
		}
	}

	/**
	 * 削除。
	 * @param treeModel ツリーのモデル
	 * @param appMediator
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		// ツリーから削除。
		if (dataNode != null) {
			// The tree node is removed first, then the scene is torn down and its group removed
			// from the trunk scene, and finally the data is deleted.
			treeModel.removeNodeFromParent(dataNode);
		}

		if(nifScene != null) {			
			nifScene.tearDown();
			appMediator.getTrunkScene().removeMapGroup(nifScene.getSceneGroup());
		}

		// nifData is used without a null check, so it must still be set when tearDown is called.
		// Afterwards every field is null.
		nifData.delete();
		nifData = null;
		nifScene = null;
		dataNode = null;
	}

	/**
	 * 全体レイヤの表示、非表示
	 * @param isVisible 表示・非表示
	 */
	public void showWhole(boolean isVisible)
	{
		if(nifScene != null) {
			nifScene.showNode(1000, 0, isVisible);
		}
	}

}
