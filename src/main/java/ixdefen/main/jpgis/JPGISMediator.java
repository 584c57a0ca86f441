/*
 * Ties one loaded JPGIS-XML dataset to its optional 3D scene and to its node in the data tree.
 * Every scene call is guarded by a null check, so a missing scene means no 3D work is done. The
 * tree node is supplied after construction through setDataNode. tearDown removes the node from the
 * tree, tears down the scene, deletes the data, and clears all three references.
 */
package ixdefen.main.jpgis;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.jpgis.JPGISData;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.JPGISScene;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

/**
 * 開いている JPGIS-XML ファイルを2D/3D両方から扱うためのルーチン群。
 * 2次元の描画と検索は JPGISData が、3次元の表示は JPGISScene が行う。
 * 3次元表示の無いとき（または表示する地物が無いとき）は JPGISScene は null。
 */
public class JPGISMediator {

	private JPGISData jpgisData;
	private JPGISScene jpgisScene;
	private DataNode dataNode;

	/**
	 * コンストラクタ
	 *
	 * @param jpgisData 読み込んだ JPGIS-XML データ
	 * @param jpgisScene Java3D 表示のシーン、Java3Dを使わない場合はnull
	 */
	public JPGISMediator(JPGISData jpgisData, JPGISScene jpgisScene) {
		this.jpgisData = jpgisData;
		this.jpgisScene = jpgisScene;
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
		return jpgisData.getBoundingBox();
	}

	/**
	 * JPGIS-XML データを返す
	 *
	 * @return JPGIS-XML データ
	 */
	public JPGISData getJpgisData() {
		return jpgisData;
	}

	/**
	 * 3次元表示のシーンを返す、Java3Dを使わない場合はnull
	 *
	 * @return 3次元表示のシーン
	 */
	public JPGISScene getJpgisScene() {
		return jpgisScene;
	}

	/**
	 * 表示を更新する
	 *
	 * @param offset カメラ位置
	 */
	public void updateDraw(Vector3d offset) {
		// With no scene there is nothing to redraw, so the call is ignored.
		if (jpgisScene != null)
			jpgisScene.updateDraw(offset);
	}

	/**
	 * 3次元表示の全体を表示/非表示にする
	 *
	 * @param selected 表示ならtrue、非表示ならfalse
	 */
	public void showWhole(boolean selected) {
		if (jpgisScene != null)
			jpgisScene.showNode(SHPScene.TYPE_WHOLE, selected);
	}

	/**
	 * 全体が表示されているかを返す
	 *
	 * @return 全表示ならtrue、Java3Dを使用しない場合はtrue
	 */
	public boolean isShowWhole() {
		if (jpgisScene != null)
			return jpgisScene.isShowWhole();
		// Without a scene, the whole dataset counts as shown.
		return true;
	}

	/**
	 * JPGIS-XML データをシーングラフやデータツリーから削除する
	 *
	 * @param treeModel データツリーのモデル
	 * @param appMediator 調停者の参照
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		// The node is removed only if it was set and is still attached; otherwise the problem is
		// logged and the teardown continues.
		if (dataNode != null && dataNode.getParent() != null)
			treeModel.removeNodeFromParent(dataNode);
		else
			ErrorLog.println("JPGISMediator::tearDown null dataNode");

		// The scene is torn down first, and its group is then removed from the trunk scene if one
		// exists.
		if (jpgisScene != null) {
			jpgisScene.tearDown();
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null)
				trunkScene.removeMapGroup(jpgisScene.getSceneGroup());
		}
		jpgisData.delete();

		// After this, getJpgisData and getJpgisScene return null.
		jpgisData = null;
		jpgisScene = null;
		dataNode = null;
	}
}
