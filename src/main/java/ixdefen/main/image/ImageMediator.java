/*
 * Holds one ImageData and the tree node set later through setDataNode. tearDown detaches that node
 * and frees the image memory, after which both references are null and no other method may be
 * called.
 */
package ixdefen.main.image;

import javax.swing.tree.DefaultTreeModel;

import ixdefen.file.image.ImageData;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.DataNode;
import ixdefen.util.ErrorLog;

/**
 * ImageData とデータツリーのノードを取り持つ。
 */
public class ImageMediator {
	private ImageData imageData;
	private DataNode dataNode;	// ツリーのノード

	public ImageMediator(ImageData imageData) {
		this.imageData = imageData;
	}

	/**
	 * ツリーのノードを設定。
	 * @param dataNode
	 */
	public void setDataNode(DataNode dataNode) {
		this.dataNode = dataNode;
	}

	public ImageData getImageData() {
		return imageData;
	}

	/**
	 * データの範囲（画像のワールド座標の範囲、Zは0）
	 */
	public Rect3d getBoundingBox() {
		Rect2d rect2d = imageData.getRect2dArea();
		return new Rect3d(rect2d.minX, rect2d.minY, 0, rect2d.maxX, rect2d.maxY, 0);
	}

	/**
	 * 後始末（ツリーから外し、画像のメモリを開放する）
	 */
	public void tearDown(DefaultTreeModel treeModel, AppMediator appMediator) {
		// A node without a parent is not in the tree, so removal is skipped; the image memory is
		// freed in every case.
		if (dataNode == null) {
			ErrorLog.println("ImageMediator::tearDown null dataNode");
		} else if (dataNode.getParent() != null) {
			treeModel.removeNodeFromParent(dataNode);
		}
		imageData.freeImageMemory();
		imageData = null;
		dataNode = null;
	}
}
