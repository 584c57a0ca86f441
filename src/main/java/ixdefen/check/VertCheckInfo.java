/*
 * Holds check settings as an int of option bits plus two tolerances, one for points and one for
 * segments. Several options combine in one int through setOption, are read back with getOption,
 * and dump writes the settings through Chk.wrt.
 */
package ixdefen.check;

import ixdefen.util.Chk;

/**
 * <p>Title: 垂直座標チェックに関する情報を格納するクラス</p>
 */
public class VertCheckInfo {

    /**
     * Each option constant occupies its own bit, from 1 up to 2048, so constants can be OR-ed
     * together without overlap.
     */
    public static final int CHECK_POINT_POINT = 1; //点オブジェクトと点オブジェクトの重複

    public static final int CHECK_TERM_TERM = 2; //線の端点を点オブジェクトに置き換えて、点オブジェクトと点オブジェクトの重複

    public static final int CHECK_POINT_SEGMENT = 4; //点オブジェクトと線分の重複

    public static final int CHECK_SEGMENT_SEGMENT = 8; //双方線のチェック

    public static final int CHECK_HAS_NODE = 16; //ノードがある場合だけチェック

    public static final int CHECK_POSSIBLE_VERTICAL = 32;

    public static final int OUTPUT_REPORT = 64;

    public static final int OBJECT_ALL = 128; //全オブジェクト対象

    public static final int OBJECT_BRIDGE = 256;

    public static final int OBJECT_SELECT = 512; //選択オブジェクトのみ

    public static final int SIMA_FIELD = 1024;

    public static final int SIMA_POINT = 2048;

    /**
     * チェックオプションのビットフラグ
     */
    protected int options;

    /**
     * 点の許容誤差
     */
    protected double tolerancePoint = 0;

    /**
     * 線分の許容誤差
     */
    protected double toleranceSegment = 0;

    /**
     * ダンプ
     */
    public void dump() {
        // Writes ten of the flags and both tolerances; SIMA_FIELD and SIMA_POINT are not written.
        Chk.wrt("VertCheckInfo::dump CHECK_POINT_POINT=" + getOption(CHECK_POINT_POINT));
        Chk.wrt("VertCheckInfo::dump CHECK_TERM_TERM=" + getOption(CHECK_TERM_TERM));
        Chk.wrt("VertCheckInfo::dump CHECK_POINT_SEGMENT=" + getOption(CHECK_POINT_SEGMENT));
        Chk.wrt("VertCheckInfo::dump CHECK_SEGMENT_SEGMENT=" + getOption(CHECK_SEGMENT_SEGMENT));
        Chk.wrt("VertCheckInfo::dump CHECK_HAS_NODE=" + getOption(CHECK_HAS_NODE));
        Chk.wrt("VertCheckInfo::dump CHECK_POSSIBLE_VERTICAL=" + getOption(CHECK_POSSIBLE_VERTICAL));
        Chk.wrt("VertCheckInfo::dump OUTPUT_REPORT=" + getOption(OUTPUT_REPORT));
        Chk.wrt("VertCheckInfo::dump OBJECT_ALL=" + getOption(OBJECT_ALL));
        Chk.wrt("VertCheckInfo::dump OBJECT_BRIDGE=" + getOption(OBJECT_BRIDGE));
        Chk.wrt("VertCheckInfo::dump OBJECT_SELECT=" + getOption(OBJECT_SELECT));
        Chk.wrt("VertCheckInfo::dump tolerancePoint=" + tolerancePoint);
        Chk.wrt("VertCheckInfo::dump toleranceSegment=" + toleranceSegment);
    }

    /**
     * オプションが設定されているかを返す
     *
     * @param option int
     * @return boolean
     */
    public boolean getOption(int option) {
        // True when any bit of option is set: with options 5 (1|4), getOption(4) is true, and
        // getOption(6) is also true because bit 4 is set.
        return (this.options & option) == 0 ? false : true;
    }

    /**
     * オプションをセットする
     *
     * @param option int
     * @param flag boolean
     */
    public void setOption(int option, boolean flag) {
        if (flag) {
            // OR sets the given bits and leaves the others alone; e.g. options 1 with option 8
            // becomes 9.
            this.options = this.options | option;
        }
        else {
            // AND with the complement clears only the given bits: options 9 cleared with 1 becomes
            // 8, and clearing an unset bit changes nothing.
            this.options = this.options & (~option);
        }
    }

    /**
     * setTorelancePoint
     *
     * @param torelance double
     */
    public void setTorelancePoint(double torelance) {
        // Stored as given with no range check; the field starts at 0.
        this.tolerancePoint = torelance;
    }

    /**
     * getTorelancePoint
     *
     * @return double
     */
    public double getTorelancePoint() {
        return this.tolerancePoint;
    }

    /**
     * setTorelanceSegment
     *
     * @param torelance double
     */
    public void setTorelanceSegment(double torelance) {
        // Stored as given with no range check; the field starts at 0.
        this.toleranceSegment = torelance;
    }

    /**
     * getTorelanceSegment
     *
     * @return double
     */
    public double getTorelanceSegment() {
        return this.toleranceSegment;
    }

}
