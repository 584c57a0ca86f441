/*
 * Answers questions about a fixed set of ortho images by asking each in turn: the finest
 * resolution among them, whether any covers a rectangle, and copying their pixels into one image.
 */
package ixdefen.file.ortho;

import java.awt.image.BufferedImage;

import ixdefen.geometry.Rect2d;

/**
 * オルソ画像(TIFとワールドファイルの組 OrthoSet)の集まり
 */
public class OrthoData {

	// ファイル名順の画像
	private OrthoSet[] orthoSets;

	OrthoData(OrthoSet[] orthoSets) {
		this.orthoSets = orthoSets;
	}

	/**
	 * 最も細かい解像度(メートル毎ドット)　求まらなければ0
	 */
	public double getMeterPerDot() {
		double min = 0.0;
		for (int i = 0; i < orthoSets.length; i++) {
			double meterPerDot = orthoSets[i].getMeterPerDot();
			// Zero or negative values are skipped; for example 0.5, 0.0 and 0.2 give 0.2, and all
			// zero gives 0.
			if (meterPerDot > 0.0 && (min == 0.0 || meterPerDot < min)) {
				min = meterPerDot;
			}
		}
		return min;
	}

	/**
	 * いずれかの画像が矩形と重なるか
	 */
	public boolean isOverlap(Rect2d rect2d) {
		for (int i = 0; i < orthoSets.length; i++) {
			if (orthoSets[i].isOverlap(rect2d)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 矩形に当たる画素を重なる画像から順にimageへ写す
	 * @return 写した画素の数
	 */
	public int setRgbToImage(Rect2d rect2d, BufferedImage image) {
		int count = 0;
		for (int i = 0; i < orthoSets.length; i++) {
			// Images are written in array order, so where two overlap the later one writes after
			// the earlier one.
			if (orthoSets[i].isOverlap(rect2d)) {
				count += orthoSets[i].setRgbToImage(rect2d, image);
			}
		}
		return count;
	}
}
