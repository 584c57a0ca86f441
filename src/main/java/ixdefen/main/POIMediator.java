/*
 * Pairs one POI data set with its scene, if it has one. The extent comes from the data and the
 * visibility state comes from the scene, so this class holds no values of its own beyond the three
 * references.
 */
package ixdefen.main;

import ixdefen.file.poi.POIData;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.POIScene;

/**
 * POIData と POIScene を取り持つ。
 */
public class POIMediator {
	private POIData poiData;
	private POIScene poiScene;
	private DataNode dataNode;	// ツリーのノード

	public POIMediator(POIData poiData, POIScene poiScene) {
		this.poiData = poiData;
		this.poiScene = poiScene;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public POIData getPoiData() {
		return poiData;
	}

	/**
	 * データの範囲
	 */
	public Rect3d getBoundingBox() {
		return poiData.getBoundingBox();
	}

	/**
	 * 全体が表示されているか。シーンが無ければ true
	 */
	public boolean isShowWhole() {
		// With no scene nothing can be partly hidden, so the null case reports true and callers
		// need no separate check for data without a scene.
		if (poiScene != null) return poiScene.isShowWhole();
		return true;
	}
}
