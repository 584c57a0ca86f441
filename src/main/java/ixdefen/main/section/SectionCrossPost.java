/*
 * Holds one cross section along the dam axis: its distance code, a private copy of the four cross
 * values, and four optional post positions. The post positions count as set only once all four
 * have been filled. Instances sort by code, which is how SectionData keeps its list in order.
 */
package ixdefen.main.section;

import ixdefen.util.StringUtil;

/**
 * 堰堤縦横断情報の1本の横断。横断番号(堰堤からの距離)、横断の値、横断のポストを持つ。
 */
public class SectionCrossPost implements Comparable {

	/** 横断番号。堰堤からの縦断の距離(メートル) */
	private final int code;

	/**
	 * 横断の値 0:左の幅 1:右の幅 2:最深河床の位置 3:推定河床の標高
	 * 幅は0なら既定の幅、推定河床の標高は0なら推定縦断線から求める
	 */
	private final double[] crossPost;

	/** 横断のポストの位置(左が負の横断の距離)。指定されていなければ null */
	private double[] crossPostW;

	/**
	 * @param code 横断番号
	 * @param crossPost 横断の値(4個)
	 */
	SectionCrossPost(int code, double[] crossPost) {
		this.code = code;
		// The array is cloned, so later changes to the caller's array do not reach this object.
		// getCrossPost hands out the internal copy, though, so a caller that writes into it
		// changes this cross directly.
		this.crossPost = crossPost.clone();
	}

	int getCode() {
		return code;
	}

	double[] getCrossPost() {
		return crossPost;
	}

	/**
	 * 横断のポストを文字列で設定する。空の場合は設定しない
	 * @param index ポストの番号(0から3)
	 * @param width ポストの位置
	 */
	public void setCrossPostW(int index, String width) {
		if (width == null || width.length() == 0) {
			return;
		}
		setCrossPostW(index, StringUtil.parseDouble(width));
	}

	void setCrossPostW(int index, double width) {
		if (crossPostW == null) {
			// NaN marks a post that has not been given yet. getCrossPostW returns null until all
			// four indices have been written.
			crossPostW = new double[] {Double.NaN, Double.NaN, Double.NaN, Double.NaN};
		}
		crossPostW[index] = width;
	}

	/**
	 * 横断のポスト。一部でも指定されていなければ null
	 */
	double[] getCrossPostW() {
		if (crossPostW == null) {
			return null;
		}
		for (int i = 0; i < crossPostW.length; i++) {
			if (Double.isNaN(crossPostW[i])) {
				return null;
			}
		}
		return crossPostW;
	}

	/**
	 * 横断番号の順
	 */
	public int compareTo(Object object) {
		// Ascending code order: 20 sorts before 50 because 20 - 50 is negative.
		return code - ((SectionCrossPost) object).code;
	}
}
