/*
 * Pairs one loaded DM dataset with its optional 3D scene, its source file and its tree node, so
 * callers can switch display, picking and edit markers without checking for a scene themselves.
 * Every scene call is skipped when the scene is null. tearDown detaches the tree node, the scene
 * and the data in that order and clears all three references.
 */
package ixdefen.main;

import java.io.File;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.dm.DMData;
import ixdefen.j3d.loader.DMScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

/**
 * DMData と DMScene を取り持つ。
 * 2次元の描画と検索は DMData が、3次元の表示は DMScene が行う。
 * 3次元表示の無いときは DMScene は null。
 */
public class DMMediator {
	private DMData dmData;
	private DMScene dmScene;
	private File openFile;		// 読み込んだファイル
	private DataNode dataNode;	// ツリーのノード
	private boolean isCreateSaveTin = false;	// TIN作成保存の対象か

	/**
	 * コンストラクタ
	 * @param dmData DMデータ
	 * @param dmScene 3次元表示のシーン（3次元表示が無ければ null）
	 * @param openFile 読み込んだファイル
	 */
	public DMMediator(DMData dmData, DMScene dmScene, File openFile) {
		this.dmData = dmData;
		this.dmScene = dmScene;
		this.openFile = openFile;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public DMData getDmData() {
		// After tearDown dmData is null; this call then logs through Chk.wrt and still returns
		// null.
		if (dmData == null) Chk.wrt("DMMediator::getDmData null dmData");
		return dmData;
	}

	public DMScene getDmScene() {
		return dmScene;
	}

	public File getOpenFile() {
		return openFile;
	}

	/**
	 * TIN作成保存の対象にするか
	 */
	public void setCreateSaveTin(boolean isCreateSaveTin) {
		this.isCreateSaveTin = isCreateSaveTin;
	}

	public boolean isCreateSaveTin() {
		return isCreateSaveTin;
	}

	/**
	 * 3次元表示の全体が表示されているか。シーンが無ければ true
	 */
	public boolean isShowWhole() {
		if (dmScene != null) return dmScene.isShowWhole();
		// When there is no scene, the dataset counts as fully shown.
		return true;
	}

	/**
	 * 3次元表示の全体の表示／非表示
	 */
	public void setVisible(boolean isVisible) {
		if (dmScene != null) dmScene.showNode(DMScene.TYPE_WHOLE, isVisible);
	}

	/**
	 * 3次元表示のピックの可否
	 */
	public void setPickable(boolean isPickable) {
		if (dmScene != null) dmScene.setPickable(isPickable);
	}

	/**
	 * 2次元表示の図形（注記以外）の表示／非表示
	 */
	public void showFigure(boolean isShow) {
		if (dmData != null) dmData.setShowFigure(isShow);
	}

	/**
	 * 2次元表示の注記の表示／非表示
	 */
	public void showAnnotation(boolean isShow) {
		if (dmData != null) dmData.setShowAnnotation(isShow);
	}

	/**
	 * DMScene の座標を更新
	 * @param offset 原点
	 */
	public void updateDraw(Vector3d offset) {
		if (dmScene != null) dmScene.updateDraw(offset);
	}

	/**
	 * 編集の有無に応じてツリーの名前の印を変える。
	 * @return 名前を変えたなら true
	 */
	public boolean updateEditStatus() {
		if (dataNode == null || dmData == null) return false;

		String oldName = (String)dataNode.getUserObject();
		String body = oldName;
		// Only one leading marker character is stripped, so an existing marker is replaced rather
		// than stacked. Example: a name starting with EDIT_YET and an edit count above zero
		// becomes EDIT_DONE followed by the same body.
		if (oldName.startsWith(DataNode.EDIT_YET) || oldName.startsWith(DataNode.EDIT_DONE)) {
			body = oldName.substring(1);
		}
		String newName = (dmData.getEditCount() == 0 ? DataNode.EDIT_YET : DataNode.EDIT_DONE) + body;
		// Returning false lets the caller skip a tree refresh when the name did not change.
		if (oldName.equals(newName)) return false;
		dataNode.setUserObject(newName);
		return true;
	}

	/**
	 * 削除。ツリー、シーン、データの順に外す。
	 * @param treeModel ツリーのモデル
	 * @param appMediator
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		// A second tearDown finds dataNode already cleared and only logs.
		if (dataNode == null) {
			ErrorLog.println("DMMediator::tearDown null dataNode");
			return;
		}
		if (dataNode.getParent() != null) treeModel.removeNodeFromParent(dataNode);

		if (dmScene != null) {
			TrunkScene trunkScene = appMediator.getTrunkScene();
			// The scene group is removed from the shared trunk scene before the scene releases its
			// own resources.
			if (trunkScene != null) trunkScene.removeMapGroup(dmScene.getSceneGroup());
			dmScene.tearDown();
		}
		dmData.delete();
		dmData = null;
		dmScene = null;
		dataNode = null;
	}
}
