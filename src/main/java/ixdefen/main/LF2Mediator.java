/*
 * Keeps one loaded dataset together with its optional 3D scene, its source file and its tree node.
 * Visibility, pickability and redraw calls are passed to the scene only when it exists. tearDown
 * detaches the tree node and the scene group, then nulls the data, scene and node, after which
 * every forwarding method does nothing and only getOpenFile still returns a value. setDataNode
 * must be called before tearDown, or tearDown logs an error and removes nothing.
 */
package ixdefen.main;

import java.io.File;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.lf2.LF2Data;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.j3d.loader.SLMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

/**
 * 地籍フォーマット2000の LF2Data と LF2Scene を取り持つ。
 * 3次元表示の無いときは LF2Scene は null。
 */
public class LF2Mediator {
	private LF2Data lf2Data;
	private LF2Scene lf2Scene;
	private File openFile;		// 読み込んだファイル
	private DataNode dataNode;	// ツリーのノード

	/**
	 * コンストラクタ
	 * @param lf2Data 地籍データ
	 * @param lf2Scene 3次元表示のシーン（3次元表示が無ければ null）
	 * @param openFile 読み込んだファイル
	 */
	public LF2Mediator(LF2Data lf2Data, LF2Scene lf2Scene, File openFile) {
		this.lf2Data = lf2Data;
		this.lf2Scene = lf2Scene;
		this.openFile = openFile;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public LF2Data getLf2Data() {
		return lf2Data;
	}

	public LF2Scene getLf2Scene() {
		return lf2Scene;
	}

	public File getOpenFile() {
		return openFile;
	}

	/**
	 * 全体の表示／非表示。2次元の描画と検索はデータの描画可否に従う。
	 * @param isVisible 表示・非表示
	 */
	public void showWhole(boolean isVisible) {
		// The 3D scene is hidden through showNode, while 2D drawing and search follow setDrawable
		// on the data.
		if (lf2Scene != null) lf2Scene.showNode(SLMScene.TYPE_WHOLE, isVisible);
		if (lf2Data != null) lf2Data.setDrawable(isVisible);
	}

	/**
	 * 地図（図郭）の矩形をピックできるか
	 * @param isPickable true：ピック可能
	 */
	public void setPickableMapRec(boolean isPickable) {
		if (lf2Scene != null) lf2Scene.setPickableMapRec(isPickable);
	}

	/**
	 * LF2Scene の座標を更新
	 * @param offset 原点
	 */
	public void updateDraw(Vector3d offset) {
		if (lf2Scene != null) lf2Scene.updateDraw(offset);
	}

	/**
	 * 削除。ツリーのノードとシーンを外す。
	 * @param treeModel ツリーのモデル
	 * @param appMediator
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		if (dataNode == null) {
			ErrorLog.println("LF2Mediator::tearDown null dataNode");
			return;
		}
		// The parent check skips removal when the node was never inserted or has already been
		// detached.
		if (dataNode.getParent() != null) treeModel.removeNodeFromParent(dataNode);

		if (lf2Scene != null) {
			TrunkScene trunkScene = appMediator.getTrunkScene();
			// The scene group is removed only when a trunk scene exists.
			if (trunkScene != null) trunkScene.removeMapGroup(lf2Scene.getSceneGroup());
		}
		// openFile is left set, so the file name stays available after teardown.
		lf2Data = null;
		lf2Scene = null;
		dataNode = null;
	}
}
