/*
 * Pairs an SLMData with its SLMScene so both can be fetched together. The bounding box always
 * comes from the data object, never the scene, so slmData must be non-null before getBoundingBox
 * is called.
 */
package ixdefen.main;

import ixdefen.file.slm.SLMData;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.loader.SLMScene;

/**
 * SLMData と SLMScene を取り持つ。
 */
public class SLMMediator {
	private SLMData slmData;
	private SLMScene slmScene;
	private DataNode dataNode;	// ツリーのノード

	public SLMMediator(SLMData slmData, SLMScene slmScene) {
		this.slmData = slmData;
		this.slmScene = slmScene;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public SLMData getSlmData() {
		return slmData;
	}

	public SLMScene getSlmScene() {
		return slmScene;
	}

	/**
	 * データの範囲
	 */
	public Rect3d getBoundingBox() {
		return slmData.getBoundingBox();
	}
}
