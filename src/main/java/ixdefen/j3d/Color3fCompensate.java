/*
 * Converts a java.awt.Color to a Color3f by passing the float array from
 * getRGBColorComponents(null), whose red, green and blue components lie in 0.0 to 1.0; alpha is
 * dropped.
 */
package ixdefen.j3d;

import java.awt.Color;

import org.jogamp.vecmath.Color3f;

/**
 * java.awt.Color から作る Color3f
 * <p>
 * Java3D 1.7 の vecmath には Color を受け取るコンストラクタが無いので、
 * その代わりに RGB 成分（0.0～1.0）を取り出して設定する。
 */
public class Color3fCompensate extends Color3f {

	private static final long serialVersionUID = 1L;

	/**
	 * コンストラクタ
	 * @param color 色
	 */
	public Color3fCompensate(Color color) {
		super(color.getRGBColorComponents(null));
	}
}
