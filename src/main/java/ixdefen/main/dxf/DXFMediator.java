/*
 * Holds one loaded DXFData, its optional Java3D DXFScene and the data-tree node that lists it, so
 * 2D and 3D code reach the same file through one object. Display calls are forwarded to the scene
 * only when a scene exists. tearDown detaches the node and the scene and clears every reference.
 * After that, getDxfData returns null and getBoundingBox can no longer be used.
 */
package ixdefen.main.dxf;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.dxf.DXFData;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.DXFScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

/**
 * 開いている DXF ファイルを2D/3D両方から扱うためのルーチン群
 */
public class DXFMediator {

	private DXFScene dxfScene;
	private DXFData dxfData;
	/**
	 * Set after construction by setDataNode. If it was never set it stays null, and tearDown logs
	 * that case.
	 */
	private DataNode dataNode;

	/**
	 * コンストラクタ
	 * 
	 * @param dxfData 読み込んだ DXF ファイル
	 * @param dxfScene Java3D 表示のシーン、Java3Dを使わない場合はnull
	 */
	public DXFMediator(DXFData dxfData, DXFScene dxfScene) {
		this.dxfData = dxfData;
		this.dxfScene = dxfScene;
	}

	/**
	 * DataNodeを内部に保存
	 * 
	 * @param dataNode データツリーのノード
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	/**
	 * データ範囲を返す
	 * 
	 * @return データ範囲
	 */
	public Rect3d getBoundingBox() {
		return dxfData.getBoundingBox();
	}

	/**
	 * DXF データを返す
	 * 
	 * @return DXF データ
	 */
	public DXFData getDxfData() {
		return dxfData;
	}

	/**
	 * 表示を更新する
	 * 
	 * @param offset カメラ位置
	 */
	public void updateDraw(Vector3d offset) {
		if (dxfScene != null)
			dxfScene.updateDraw(offset);
	}

	/**
	 * BranchGroupの表示/非表示を変更する
	 * 
	 * @param selectedDepth 対象のレベル
	 * @param selected 表示ならtrue、非表示ならfalse
	 */
	public void showNode(int selectedDepth, boolean selected) {
		if (dxfScene != null)
			dxfScene.showNode(selectedDepth, selected);
	}

	/**
	 * 全レベルを描画するのかを返す
	 * 
	 * @return 全表示ならtrue、Java3Dを使用しない場合はtrue
	 */
	public boolean isShowWhole() {
		// Without a scene this returns true, so callers treat all levels as shown.
		if (dxfScene != null)
			return dxfScene.isShowWhole();
		return true;
	}

	/**
	 * DXF データをシーングラフやデータツリーから削除する
	 * 
	 * @param treeModel データツリーのモデル
	 * @param appMediator 調停者の参照
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		// データツリーに無い（addDxfNode しない読込み）ときもシーンは外す
		if (dataNode != null)
			treeModel.removeNodeFromParent(dataNode);
		else
			ErrorLog.println("DXFMediator::tearDown null dataNode");

		if (dxfScene != null) {
			dxfScene.tearDown();
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null)
				trunkScene.removeMapGroup(dxfScene.getSceneGroup());
		}
		// Clears the data's link to the scene before the field is nulled, because after that point
		// the data can no longer be reached from here.
		dxfData.setDxfScene(null);

		dxfData = null;
		dxfScene = null;
		dataNode = null;
	}
}
