/*
 * Keeps one folder's images as a left-to-right array and applies each operation to every element
 * in turn, so callers can treat the whole row as one unit. Loops that return a status keep going
 * after a failure and report false only at the end, so every image is still drawn or saved even
 * when an earlier one fails.
 */
package ixdefen.main.imgt;

import java.awt.Graphics2D;
import java.awt.image.ImageObserver;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Reportable;

/**
 * 画像位置調整の1フォルダ分（1カメラ分）の画像の列。
 */
class IMGTData {
	// 画像の列（左から順）
	private IMGTImage[] imgtImage;

	/**
	 * コンストラクタ。
	 * @param imgtImage 画像の列
	 */
	IMGTData(IMGTImage[] imgtImage) {
		this.imgtImage = imgtImage;
	}

	/**
	 * 2D描画する。
	 * @param isDrawFrame 枠を描くか
	 * @param isDrawImage 画像を描くか
	 * @param world 描画範囲（実座標）
	 * @param matrix33ToView 実座標から表示座標への変換
	 * @param gr2 グラフィックス
	 * @param observer オブザーバ
	 * @param selectedOnly true:選択画像のみ false:選択されていない画像のみ
	 * @return すべて描けたらtrue（画像が読めなかったらfalse）
	 */
	boolean draw2D(boolean isDrawFrame, boolean isDrawImage, Rect2d world, double[][] matrix33ToView,
			Graphics2D gr2, ImageObserver observer, boolean selectedOnly) {
		boolean isNormal = true;
		for (int ii = 0; ii < imgtImage.length; ii++) {
			// The last argument is always false from here; a false return from any image clears
			// isNormal but does not stop the loop.
			if (!imgtImage[ii].draw2D(isDrawFrame, isDrawImage, world, matrix33ToView, gr2, observer,
					selectedOnly, false)) {
				isNormal = false;
			}
		}
		return isNormal;
	}

	/**
	 * 描画範囲の外の画像をメモリから外す。
	 * @param world 描画範囲（実座標）
	 */
	void freeImage(Rect2d world) {
		for (int ii = 0; ii < imgtImage.length; ii++) {
			imgtImage[ii].freeImage(world);
		}
	}

	/**
	 * 全画像の外郭（実座標）
	 */
	Rect2d getRect2dReal() {
		// Starts from a fresh Rect2d and grows it by each image's real-coordinate bounds; with an
		// empty array the fresh rectangle comes back unchanged.
		Rect2d rect2d = new Rect2d();
		for (int ii = 0; ii < imgtImage.length; ii++) {
			rect2d.expand(imgtImage[ii].getRect2dReal());
		}
		return rect2d;
	}

	/**
	 * ピック処理（点を含む画像を選択状態にし、他は解除する）
	 */
	void processPick(double worldX, double worldY) {
		for (int ii = 0; ii < imgtImage.length; ii++) {
			// Every image gets the same point, so each one decides for itself whether it becomes
			// selected.
			imgtImage[ii].processPick(worldX, worldY);
		}
	}

	/**
	 * 選択画像（無ければnull）
	 */
	IMGTImage getSelectedImage() {
		for (int ii = 0; ii < imgtImage.length; ii++) {
			// Returns the first selected image in array order.
			if (imgtImage[ii].isSelected()) {
				return imgtImage[ii];
			}
		}
		return null;
	}

	/**
	 * 全画像の切り取り情報をCSVへ保存する。
	 * @param reportable 報告先
	 * @return すべて保存できたらtrue
	 */
	boolean saveClippingCsv(Reportable reportable) {
		boolean status = true;
		for (int ii = 0; ii < imgtImage.length; ii++) {
			if (!imgtImage[ii].saveClippingCsv(reportable)) {
				status = false;
			}
		}
		return status;
	}
}
