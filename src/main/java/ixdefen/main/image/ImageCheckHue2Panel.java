/*
 * Adds nothing to ImageCheckHuePanel: the constructor only hands the mediator to the parent, so
 * all behaviour and state come from that class.
 */
package ixdefen.main.image;

import ixdefen.main.AppMediator;

/**
 * 色相(hue)の範囲を指定して、範囲外の画素を背景色で置き換えるパネル（色相タブ用）。
 * 処理は ImageCheckHuePanel と同じ（左右の表示パネルの同じ画像を比べる）。
 */
public class ImageCheckHue2Panel extends ImageCheckHuePanel
{
	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param mediator AppMediator
	 */
	public ImageCheckHue2Panel(AppMediator mediator)
	{
		super(mediator);
	}
}
