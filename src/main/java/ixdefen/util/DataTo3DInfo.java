/*
 * Holds a set of on/off conversion options packed as bits in one int. Each constant is a distinct
 * power of two, so any mix of options can be stored together. setOption turns bits on or off,
 * getOption tests them, and dump writes the state of every known option through Chk.wrt. The class
 * itself enforces no relation between flags, such as choosing between METHOD_CONTOUR and
 * METHOD_TIN; callers decide which combinations they set.
 */
package ixdefen.util;

/**
 * 変換の作動方式別オプション
 */
public class DataTo3DInfo {
	/**
	 * 描画方式: そのままの等高線表示
	 */
	public static final int METHOD_CONTOUR = 0x0001;
	/**
	 * 描画方式: TIN表示
	 */
	public static final int METHOD_TIN = 0x0002;

	/**
	 * (外点のある)TIN処理を行う外点の処理法--TIN表示
	 */
	public static final int INTERPOLATE_LINEAR = 0x0004;

	/**
	 * (外点のある)TIN処理を行う外点の処理法(外挿で行う)
	 */
	public static final int INTERPOLATE_ON_TIN = 0x0008;

	/**
	 * (外点のある)TIN処理を行う外点の処理法(無視して行う)--TIN表示
	 */
	public static final int INTERPOLATE_NONE = 0x0010;
	/**
	 * These three flags continue the power-of-two sequence after INTERPOLATE_NONE. Any new option
	 * must take a bit not yet used; the next free one after REFER_IGNORE_HIDDEN is 0x80000.
	 */
	public static final int OUTERPOLATE_ON_TIN = 0x0020;
	public static final int OUTERPOLATE_SAME_SLOPE = 0x0040;
	public static final int OUTERPOLATE_NONE = 0x0080;

	/**
	 * 範囲指定方式--ファイル別「すべて」
	 */
	public static final int FILE_ALL = 0x0100;
	/**
	 * 範囲指定方式--ファイル別「一部ファイルだけ選択」
	 */
	public static final int FILE_SELECT = 0x0200;

	/**
	 * highcommand変換方式指定--対象別「すべて」
	 */
	public static final int OBJECT_ALL = 0x0400;
	/**
	 * 対象コード別表示対象指定「TIN用のhighcommand変換方式指定」
	 */
	public static final int OBJECT_CLASS_CODE = 0x0800;
	/**
	 * 建物の参照方式と高さ指定
	 */
	public static final int REFER_CONTOUR = 0x1000;
	/**
	 * 建物の参照方式と高さ指定
	 */
	public static final int REFER_CLASS_CODE = 0x2000;
	/**
	 * 建物の描画指定(壁面ポリゴンを含むか)
	 */
	public static final int HAS_VERTICAL_FACE = 0x4000;
	/**
	 * 建物99の処理指定(高さ即値点をLandmarkとして処理に加える)
	 */
	public static final int INCLUDE_FIGURE99 = 0x8000;
	/**
	 * 建物99の処理指定(高さ即値点のみをLandmarkとして処理に加える)--選択作動用
	 */
	public static final int ONLY_FIGURE99 = 0x10000;
	/**
	 * 編集作業用2Dモード
	 */
	public static final int ONLY_2D = 0x20000;
	/**
	 * 参照ファイルに対する非表示の扱い
	 */
	public static final int REFER_IGNORE_HIDDEN = 0x40000;

	/**
	 * Bit set built from the constants above. It starts at 0, so every option reads false until it
	 * is set.
	 */
	protected int options;

	/**
	 * オプションの値を出力する
	 */
	public void dump() {
		// The list is fixed, so a new constant appears in the dump only if a line is added here.
		Chk.wrt("DataTo3DInfo::dump METHOD_CONTOUR=" + getOption(DataTo3DInfo.METHOD_CONTOUR));
		Chk.wrt("DataTo3DInfo::dump METHOD_TIN=" + getOption(DataTo3DInfo.METHOD_TIN));
		Chk.wrt("DataTo3DInfo::dump INTERPOLATE_LINEAR=" + getOption(DataTo3DInfo.INTERPOLATE_LINEAR));
		Chk.wrt("DataTo3DInfo::dump INTERPOLATE_ON_TIN=" + getOption(DataTo3DInfo.INTERPOLATE_ON_TIN));
		Chk.wrt("DataTo3DInfo::dump INTERPOLATE_NONE=" + getOption(DataTo3DInfo.INTERPOLATE_NONE));
		Chk.wrt("DataTo3DInfo::dump OUTERPOLATE_ON_TIN=" + getOption(DataTo3DInfo.OUTERPOLATE_ON_TIN));
		Chk.wrt("DataTo3DInfo::dump OUTERPOLATE_SAME_SLOPE=" + getOption(DataTo3DInfo.OUTERPOLATE_SAME_SLOPE));
		Chk.wrt("DataTo3DInfo::dump OUTERPOLATE_NONE=" + getOption(DataTo3DInfo.OUTERPOLATE_NONE));
		Chk.wrt("DataTo3DInfo::dump FILE_ALL=" + getOption(DataTo3DInfo.FILE_ALL));
		Chk.wrt("DataTo3DInfo::dump FILE_SELECT=" + getOption(DataTo3DInfo.FILE_SELECT));
		Chk.wrt("DataTo3DInfo::dump OBJECT_ALL=" + getOption(DataTo3DInfo.OBJECT_ALL));
		Chk.wrt("DataTo3DInfo::dump OBJECT_CLASS_CODE=" + getOption(DataTo3DInfo.OBJECT_CLASS_CODE));
		Chk.wrt("DataTo3DInfo::dump REFER_CONTOUR=" +  getOption(DataTo3DInfo.REFER_CONTOUR));
		Chk.wrt("DataTo3DInfo::dump REFER_CLASS_CODE=" + getOption(DataTo3DInfo.REFER_CLASS_CODE));
		Chk.wrt("DataTo3DInfo::dump HAS_VERTICAL_FACE=" +  getOption(DataTo3DInfo.HAS_VERTICAL_FACE));
		Chk.wrt("DataTo3DInfo::dump INCLUDE_FIGURE99=" +  getOption(DataTo3DInfo.INCLUDE_FIGURE99));
		Chk.wrt("DataTo3DInfo::dump ONLY_FIGURE99=" +  getOption(DataTo3DInfo.ONLY_FIGURE99));
		Chk.wrt("DataTo3DInfo::dump ONLY_2D=" +  getOption(DataTo3DInfo.ONLY_2D));
		Chk.wrt("DataTo3DInfo::dump REFER_IGNORE_HIDDEN=" +  getOption(DataTo3DInfo.REFER_IGNORE_HIDDEN));
	}

	/**
	 * オプションが指定されているか返す
	 * @param opt :オプション
	 */
	public boolean getOption(int opt) {
		// Any shared bit makes this true, so a mask of several OR-ed flags asks whether at least
		// one is set. For example, options 0x0002 tested with 0x0003 gives true.
		return (options & opt) != 0;
	}
	/**
	 * オプションを設定する
	 * @param opt :オプション
	 * @param gcp : true: オプションを指定する false: オプション指定を解除する
	 */
	public void setOption(int opt, boolean gcp) {
		// Only the bits in opt change and all other bits are kept. For example, with options
		// 0x0101, setOption(0x0100, false) leaves 0x0001.
		if (gcp) {
			options |= opt;
		} else {
			options &= ~opt;
		}
	}
}
