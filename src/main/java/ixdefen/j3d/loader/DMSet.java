/*
 * Groups DMScene elements by class code, dimension, kind and hidden flag, and sets up its NodeSet
 * base to match.
 */
package ixdefen.j3d.loader;

import org.jogamp.vecmath.Color3f;

/**
 * DMScene の要素の集合。分類コード、次元、種類、隠線かどうかで区別する。
 * 種類が DMScene.TYPE_RI_LINE（点）のときは点、それ以外は線で描き、
 * 隠線は破線で描く。
 */
public class DMSet extends NodeSet {

	/** 分類コード */
	int classCode;

	/** 次元（1,2,3） */
	int dimension;

	/** 種類（DMScene.TYPE_RO_LINE など） */
	int kind;

	/** 隠線（データ基準）か */
	boolean hidden;

	/**
	 * @param classCode 分類コード
	 * @param dimension 次元
	 * @param kind 種類
	 * @param hidden 隠線なら true（破線で描く）
	 * @param pickable ピック可能か
	 * @param color3f 色
	 */
	public DMSet(int classCode, int dimension, int kind, boolean hidden,
			boolean pickable, Color3f color3f) {
		// Every kind except TYPE_RI_LINE is passed to NodeSet as lines. Hidden elements pass false
		// for the next flag, which per the class comment gives dashes.
		super(color3f, kind != DMScene.TYPE_RI_LINE, !hidden, pickable);
		this.classCode = classCode;
		this.dimension = dimension;
		this.kind = kind;
		this.hidden = hidden;
	}
}
