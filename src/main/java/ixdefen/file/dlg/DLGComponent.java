/*
 * Base for dialog layout parts. Each part keeps a frame, given by its lower-left corner and size,
 * plus a title and a text. It draws the frame and text through DrawUtil with a matrix from the
 * caller, and it tests whether a point lies inside the frame. Subclasses only pass these values
 * through the package-private constructor.
 */
package ixdefen.file.dlg;

import java.awt.Graphics2D;

import ixdefen.swing.DrawUtil;

/**
 * ダイアログのレイアウトの部品(テキストフィールド・ボタン・コンボボックス・ラジオボタン)の元です。
 * 枠は左下 (rectCoordX, rectCoordY) から幅 rectSizeX、高さ rectSizeY です。
 */
public abstract class DLGComponent {
	/** 枠の下端から文字列の基線までの高さです。 */
	static final int TEXT_OFFSET_BOTTOM = 10;
	/** 枠の左端から文字列までの幅です。 */
	static final int TEXT_OFFSET_LEFT = 10;

	/** 枠の左端のX座標です。 */
	protected int rectCoordX;
	/** 枠の下端のY座標です。 */
	protected int rectCoordY;
	/** 枠の幅です。 */
	protected int rectSizeX;
	/** 枠の高さです。 */
	protected int rectSizeY;
	/** タイトル文字列です。 */
	private String titleString;
	/** 表示する文字列です。 */
	private String textString;

	/**
	 * 部品を作成します。
	 * @param coordX	ビットマップ内のX座標。
	 * @param coordY	ビットマップ内のY座標。
	 * @param sizeX		ビットマップ内のXサイズ。
	 * @param sizeY		ビットマップ内のYサイズ。
	 * @param title		タイトル文字列。
	 * @param text		初期文字列。
	 */
	DLGComponent(int coordX, int coordY, int sizeX, int sizeY, String title, String text) {
		this.rectCoordX = coordX;
		this.rectCoordY = coordY;
		this.rectSizeX = sizeX;
		this.rectSizeY = sizeY;
		this.titleString = title;
		this.textString = text;
	}

	public String getTitleString() {
		return titleString;
	}

	public String getTextString() {
		return textString;
	}

	public void setTextString(String text) {
		this.textString = text;
	}

	/**
	 * 枠と文字列を描きます。
	 * @param mat2d	マトリクス。
	 * @param g		Graphics2D。
	 */
	public void draw2D(double[][] mat2d, Graphics2D g) {
		// The opposite corner is origin plus size: a frame at (100,200) of 80 by 30 runs to
		// (180,230), and its text starts at (110,210).
		DrawUtil.drawRect(rectCoordX, rectCoordY, rectCoordX + rectSizeX, rectCoordY + rectSizeY, 0, mat2d, g);
		// A null text draws only the frame; the title is never drawn here.
		if (textString != null) {
			DrawUtil.drawString(textString, rectCoordX + TEXT_OFFSET_LEFT, rectCoordY + TEXT_OFFSET_BOTTOM, 0, mat2d, g);
		}
	}

	/**
	 * 点が枠の中(枠上を含む)にあるか
	 */
	boolean isRectanglePicked(double px, double py) {
		// Bounds are inclusive, so a point on the border counts as picked.
		return rectCoordX <= px && px <= rectCoordX + rectSizeX
			&& rectCoordY <= py && py <= rectCoordY + rectSizeY;
	}
}
