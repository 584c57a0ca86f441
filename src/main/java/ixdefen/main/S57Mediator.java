/*
 * Pairs one S57 data set with its scene, if it has one. The extent comes from the data and the
 * visibility state comes from the scene, so this class holds no values of its own beyond the three
 * references.
 */
package ixdefen.main;

import ixdefen.file.s57.S57Data;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.S57Scene;

/**
 * S57Data と S57Scene を取り持つ。
 */
public class S57Mediator {
	private S57Data s57Data;
	private S57Scene s57Scene;
	private DataNode dataNode;	// ツリーのノード

	public S57Mediator(S57Data s57Data, S57Scene s57Scene) {
		this.s57Data = s57Data;
		this.s57Scene = s57Scene;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public S57Data getS57Data() {
		return s57Data;
	}

	/**
	 * データの範囲
	 */
	public Rect3d getBoundingBox() {
		return s57Data.getBoundingBox();
	}

	/**
	 * 全体が表示されているか。シーンが無ければ true
	 */
	public boolean isShowWhole() {
		// With no scene nothing can be partly hidden, so the null case reports true and callers
		// need no separate check for data without a scene.
		if (s57Scene != null) return s57Scene.isShowWhole();
		return true;
	}
}
