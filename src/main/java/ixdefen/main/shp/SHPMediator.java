/*
 * Keeps one loaded shape data set together with its optional 3D scene and its data-tree node, so
 * that display, point-size and removal requests reach both the 2D data and the 3D scene. Each call
 * that touches the scene checks it for null first, so the class works when no 3D scene exists. The
 * tree node is not passed to the constructor but set later through setDataNode, and tearDown and
 * updateEditStatus do nothing without it. After tearDown the data, scene and node fields are all
 * null.
 */
package ixdefen.main.shp;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.shp.SHPData;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Vector3d;

/**
 * 地図ファイルを2D/3D両方から扱うためのルーチン群
 * 
 */
public class SHPMediator {
	
	public static final String SHPMEDIATOR_MULTIPLE = "SHPMEDIATOR_MULTIPLE";
	
	private SHPScene shpScene;
	private SHPData shpData;
	private DataNode dataNode;
	private AppMediator appMediator;

	/**
	 * コンストラクタ
	 * 
	 * @param shpData 読み込んだ地図ファイルを引数に渡す
	 * @param shpScene 読み込んだ地図ファイルをJava3D表示するためのクラス、
	 * 					Java3Dを使わない場合はnull
	 * @param appMediator アプリケーションの調停者
	 */
	public SHPMediator(SHPData shpData, SHPScene shpScene, AppMediator appMediator) {
		this.shpData = shpData;
		this.shpScene = shpScene;
		this.appMediator = appMediator;
	}
	
	/**
	 * DataNodeを内部に保存
	 * 
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	/**
	 * 地図範囲を返す
	 * 
	 * @return 地図範囲
	 */
	public Rect3d getBoundingBox() {
		return shpData.getBoundingBox();
	}
	
	/**
	 * 地図ファイルを返す
	 * 
	 * @return 地図ファイル
	 */
	public SHPData getShpData() {
		return shpData;
	}
	
	/**
	 * 内部に保持している地図シーングラフを設定
	 * 
	 * @param shpScene 地図シーングラフ
	 */
	public void setShpScene(SHPScene shpScene) {
		this.shpScene = shpScene;
	}

	/**
	 * 内部に保持している地図シーングラフを返す、
	 * Java3Dを使わない場合はnullが返ってくる
	 * 
	 * @return 地図シーングラフ
	 */
	public SHPScene getShpScene() {
		return shpScene;
	}

	/**
	 * 地図データの表示を更新する
	 * 
	 * @param offset カメラ位置
	 */
	public void updateDraw(Vector3d offset) {
		if (shpScene != null)
			shpScene.updateDraw(offset);
	}
	
	/**
	 * BranchGroupの表示/非表示を変更する
	 * 
	 * @param selectedDepth 対象のレベル
	 * @param selected 表示ならtrue、非表示ならfalse
	 */
	public void showNode(int selectedDepth, boolean selected) {
		if (shpScene != null)
			shpScene.showNode(selectedDepth, selected);
		
		// Only depth 1 also switches the 2D data's drawable flag; any other depth changes the 3D
		// scene alone.
		if (selectedDepth == 1)
			shpData.setDrawable(selected);
	}

	/**
	 * 全レベルの頂点と線分を同時に表示/非表示にする
	 * 
	 * @param selected 表示ならtrue、非表示ならfalse
	 */
	public void showWhole(boolean selected) {
		// Sends depth 1 to the scene like showNode, but leaves the 2D data's drawable flag
		// untouched.
		if (shpScene != null)
			shpScene.showNode(1, selected);
	}
	
	/**
	 * 点のサイズを設定し、同時に2D表示のときは表示を変更する
	 * 
	 * @param apertureSize 点のサイズ
	 */
	public void setPointSize(float apertureSize) {
		if (shpScene != null)
			shpScene.setPointSize(apertureSize);
		if (shpData != null)
			shpData.setPointSize(apertureSize);
		
		// In the 2D view the map is redrawn at once so the new point size shows; in the 3D view no
		// 2D redraw is requested.
		if (!appMediator.isView3D())
			appMediator.draw2D();
	}
	
	/**
	 * シェープファイルを全レベルで描画するのか、レベルを
	 * 指定して描画するのかを返す
	 * 
	 * @return 全表示ならtrue、レベル指定表示ならfalse、Java3Dを使用しない場合はtrue
	 */
	public boolean isShowWhole() {
		if (shpScene != null)
			return shpScene.isShowWhole();
		// With no 3D scene there are no levels to choose from, so whole display is reported.
		return true;
	}

	/**
	 * 地図データをシーングラフやデータツリーから削除する
	 * 
	 * @param treeModel データツリーのモデル
	 * @param appMediator 調停者の参照
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		// Without a tree node the method logs and returns before touching the tree, the scene or
		// the data, so nothing is removed.
		if (dataNode == null) {
			ErrorLog.println("SHPMediator::tearDown null dataNode");
			return;
		}

		treeModel.removeNodeFromParent(dataNode);

		if (shpScene != null) {
			shpScene.tearDown();
			
			// The scene's group is detached from the trunk scene only when the application
			// currently has one; the scene's own tearDown runs either way.
			TrunkScene trunkScene = appMediator.getTrunkScene();
			if (trunkScene != null)
				trunkScene.removeMapGroup(shpScene.getSceneGroup());
		}
		shpData.delete();
		
		// The references are cleared after delete, so later calls that dereference the data would
		// meet null.
		shpData = null;
		shpScene = null;
		dataNode = null;
	}
	
	/**
	 * 編集したがどうかに応じて、データツリーに表示された地図ファイルの表示を
	 * 変更
	 * 
	 * @return 表示を変更したならtrue
	 */
	public boolean updateEditStatus() {
		if (dataNode == null)
			return false;

		String oldName = (String)dataNode.getUserObject();
		String newName;
		// An unedited file (edit count zero) is labelled with a full-width space in front, an
		// edited one with a full-width asterisk; both prefixes are one character wide, so names
		// stay aligned. Example: file "a.shp" with two edits gives "＊a.shp".
		if (shpData.getEditCount() == 0)
			newName = "　" + shpData.getFileName();
		else
			newName = "＊" + shpData.getFileName();
		
		// The label is replaced only when it differs, and the return value tells the caller
		// whether the tree text changed.
		if (oldName.compareTo(newName) != 0) {
			dataNode.setUserObject(newName);
			return true;
		}
		return false;
	}
}
