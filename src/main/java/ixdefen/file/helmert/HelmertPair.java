/*
 * Holds one source/destination point pair for a Helmert-style transform and keeps every coordinate
 * as the entered string, so blank or partial input is preserved. Numeric work parses these strings
 * only after isNumber checks: canCalc gates the matrix-based results, and the diff and length
 * helpers return empty strings whenever an input is missing. There are two residual paths, one
 * against a transformed point stored with setTransPoint and one recomputed from a 3×3 affine
 * matrix. draw2D draws the pair and restores the caller's colour afterwards.
 */
package ixdefen.file.helmert;

import java.awt.Color;
import java.awt.Graphics2D;

import ixdefen.geometry.Rect2d;
import ixdefen.swing.DrawUtil;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/**
 * ヘルマート変換の一組の点(変換元と変換先)。座標は入力された文字列のまま保持する。
 */
public class HelmertPair implements Cloneable {

	/** 点の描画サイズ */
	private static final int DRAW_SIZE = 3;

	/**
	 * The source name is kept when resetSrcCoord replaces only the coordinates.
	 */
	private String srcName;
	private String srcX;
	private String srcY;
	// 変換元の点をどこから得たか(-1:ファイル 0:画面で指定)
	private int srcRefer = -1;
	private String dstName;
	private String dstX;
	private String dstY;
	// 変換先の点をどこから得たか(-1:ファイル 0:画面で指定)
	private int dstRefer = -1;
	// 変換した点
	private String transX;
	/**
	 * transX and transY are cleared whenever the source point changes, so a stale transformed
	 * point never feeds the residual getters.
	 */
	private String transY;
	// ファイルに記録されていた残差
	private String recordedDX;
	/**
	 * These residuals are kept as read from the file and are never recomputed here, so after edits
	 * they can differ from what getDiffX/Y/L return.
	 */
	private String recordedDY;
	private String recordedDL;

	/**
	 * All strings start as null and both refer values start at -1, so canCalc is false until both
	 * points are set.
	 */
	public HelmertPair() {
	}

	/**
	 * ファイルから読み込んだ一組
	 */
	public HelmertPair(String srcName, String srcX, String srcY, int srcRefer,
		String dstName, String dstX, String dstY, int dstRefer,
		String recordedDX, String recordedDY, String recordedDL) {
		// setSrcPoint also clears transX and transY, which are already null when the object is
		// constructed.
		setSrcPoint(srcName, srcX, srcY, srcRefer);
		setDstPoint(dstName, dstX, dstY, dstRefer);
		this.recordedDX = recordedDX;
		this.recordedDY = recordedDY;
		this.recordedDL = recordedDL;
	}

	/**
	 * A shallow copy is enough because every field is either an immutable String or an int.
	 */
	@Override
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			// This cannot happen, because the class implements Cloneable.
			throw new InternalError();
		}
	}

	public void setSrcPoint(String name, String x, String y, int refer) {
		srcName = name;
		srcX = x;
		srcY = y;
		srcRefer = refer;
		// After this, getDiffX/Y/L without a matrix return empty until setTransPoint is called for
		// the new source.
		transX = null;
		transY = null;
	}

	/**
	 * 変換元の座標だけを置き換える(点名はそのまま)
	 */
	public void resetSrcCoord(String x, String y) {
		// This goes through setSrcPoint, so it also clears the transformed point.
		setSrcPoint(srcName, x, y, srcRefer);
	}

	/**
	 * Unlike setSrcPoint, this keeps the transformed point, because that point depends only on the
	 * source.
	 */
	public void setDstPoint(String name, String x, String y, int refer) {
		dstName = name;
		dstX = x;
		dstY = y;
		dstRefer = refer;
	}

	/**
	 * The values are stored as given, and nothing checks that they were computed from the current
	 * source.
	 */
	public void setTransPoint(String x, String y) {
		transX = x;
		transY = y;
	}

	public String getSrcName() {
		return srcName;
	}

	public String getSrcX() {
		return srcX;
	}

	public String getSrcY() {
		return srcY;
	}

	public int getSrcRefer() {
		return srcRefer;
	}

	public String getDstName() {
		return dstName;
	}

	public String getDstX() {
		return dstX;
	}

	public String getDstY() {
		return dstY;
	}

	public int getDstRefer() {
		return dstRefer;
	}

	public String getRecordedDX() {
		return recordedDX;
	}

	public String getRecordedDY() {
		return recordedDY;
	}

	public String getRecordedDL() {
		return recordedDL;
	}

	/**
	 * 変換元と変換先の座標がそろっていて計算に使えるか
	 */
	public boolean canCalc() {
		return isNumber(srcX) && isNumber(srcY) && isNumber(dstX) && isNumber(dstY);
	}

	private static boolean isNumber(String value) {
		// Null and empty strings are rejected before StringUtil.isNumber, so that helper never
		// sees them.
		return value != null && value.length() > 0 && StringUtil.isNumber(value);
	}

	/**
	 * 変換元を行列 mat33 で変換したX
	 */
	public double getTransX(double[][] mat33) {
		// Expects strings that pass canCalc. The first row computes x' = a·x + b·y + c; for
		// example, row {1,0,5} applied to (2,3) gives 7.
		double x = StringUtil.parseDouble(srcX);
		double y = StringUtil.parseDouble(srcY);
		return mat33[0][0] * x + mat33[0][1] * y + mat33[0][2];
	}

	/**
	 * 変換元を行列 mat33 で変換したY
	 */
	public double getTransY(double[][] mat33) {
		// The second row computes y' = d·x + e·y + f in the same way.
		double x = StringUtil.parseDouble(srcX);
		double y = StringUtil.parseDouble(srcY);
		return mat33[1][0] * x + mat33[1][1] * y + mat33[1][2];
	}

	/**
	 * 変換元を行列 mat33 で変換したX(小数点以下 place 桁)。行列が無ければ空文字列
	 */
	public String getTransX(double[][] mat33, int place) {
		// The empty string means "not computable" both to callers and to diff, which rejects it
		// through isNumber.
		if (mat33 == null || !canCalc()) {
			return "";
		}
		return Fmt.fmt(getTransX(mat33), place);
	}

	public String getTransY(double[][] mat33, int place) {
		if (mat33 == null || !canCalc()) {
			return "";
		}
		return Fmt.fmt(getTransY(mat33), place);
	}

	/**
	 * 変換先と、変換した点(setTransPoint)との差。変換していなければ空文字列
	 */
	public String getDiffX(int place) {
		return diff(dstX, transX, place);
	}

	public String getDiffY(int place) {
		return diff(dstY, transY, place);
	}

	public String getDiffL(int place) {
		// The distance is computed from the already rounded strings: dx "3.00" and dy "4.00" give
		// "5.00" for place 2.
		return length(getDiffX(place), getDiffY(place), place);
	}

	/**
	 * 変換先と、行列 mat33 で変換した点との差
	 */
	public String getDiffX(double[][] mat33, int place) {
		// The transformed value is rounded to place decimals before the subtraction, so the
		// difference includes that rounding.
		return diff(dstX, getTransX(mat33, place), place);
	}

	public String getDiffY(double[][] mat33, int place) {
		return diff(dstY, getTransY(mat33, place), place);
	}

	public String getDiffL(double[][] mat33, int place) {
		return length(getDiffX(mat33, place), getDiffY(mat33, place), place);
	}

	private static String diff(String dst, String trans, int place) {
		if (!isNumber(dst) || !isNumber(trans)) {
			return "";
		}
		// The order is destination minus transformed: dst 10.0, trans 9.7 and place 1 give "0.3".
		return Fmt.fmt(StringUtil.parseDouble(dst) - StringUtil.parseDouble(trans), place);
	}

	private static String length(String dx, String dy, int place) {
		// Empty inputs come from diff when a value was missing, and then the distance stays empty
		// as well.
		if (dx.length() == 0 || dy.length() == 0) {
			return "";
		}
		double x = StringUtil.parseDouble(dx);
		double y = StringUtil.parseDouble(dy);
		return Fmt.fmt(Math.sqrt(x * x + y * y), place);
	}

	/**
	 * 変換元(丸)と変換先(四角)を結び、変換先に番号を描く
	 * @param number 番号
	 * @param clipRect 表示範囲
	 * @param mat33 表示用の変換行列
	 */
	public void draw2D(int number, Rect2d clipRect, double[][] mat33, Graphics2D g) {
		// The 0.0 defaults are only placeholders, because the has flags keep missing points from
		// being drawn.
		boolean hasSrc = isNumber(srcX) && isNumber(srcY);
		boolean hasDst = isNumber(dstX) && isNumber(dstY);
		double sx = hasSrc ? StringUtil.parseDouble(srcX) : 0.0;
		double sy = hasSrc ? StringUtil.parseDouble(srcY) : 0.0;
		double dx = hasDst ? StringUtil.parseDouble(dstX) : 0.0;
		double dy = hasDst ? StringUtil.parseDouble(dstY) : 0.0;
		Color color = g.getColor();
		if (hasSrc && hasDst) {
			g.setColor(Color.gray);
			// The connecting line skips the clip test, so it is drawn even when both ends lie
			// outside clipRect.
			DrawUtil.drawLine(sx, sy, dx, dy, mat33, g);
		}
		// A null clipRect disables clipping.
		if (hasSrc && (clipRect == null || clipRect.isInside(sx, sy))) {
			g.setColor(Color.blue);
			DrawUtil.drawPoint(sx, sy, DrawUtil.POINT_CIRCLE, DRAW_SIZE, mat33, g);
		}
		if (hasDst && (clipRect == null || clipRect.isInside(dx, dy))) {
			g.setColor(Color.red);
			DrawUtil.drawPoint(dx, dy, DrawUtil.POINT_SQUARE, DRAW_SIZE, mat33, g);
			DrawUtil.drawString(Integer.toString(number), dx, dy, mat33, g);
		}
		// Restores the colour saved on entry, so the caller's Graphics2D colour is unchanged.
		g.setColor(color);
	}
}
