/*
 * Holds one check result: a description, optional number, source object, point, polyline, fill
 * color, sort key and a scratch object, plus a byte of flags for the OK and match states.
 * CheckInfo creates and stores these, orders them through compareTo, and matches them between
 * lists through getStringForStatusOk, which keys on the description and the point's X and Y.
 * toString serves a cached line built from the OK flag, number and description.
 */
package ixdefen.util;

import java.awt.Color;

import ixdefen.geometry.Polyline3d;

import org.jogamp.vecmath.Point3d;

/**
 * ＩＤ・説明・座標・Object等をセットにして保存する.
 *
 * @see CheckInfo
 */
public class CheckSet implements Comparable {

	// Constants for flag values;
	protected static final byte FLAGS_IS_OK = 0x01;
	/**
	 * Bit values within flags; each setter sets or clears its own bit without touching the other.
	 */
	protected static final byte FLAGS_IS_MATCH = 0x02;

	/** 説明用コメント. */
	private String description;
	private Object source;
	private Point3d point3d;
	private Polyline3d polyline3d;
	/** ソート出力リスト用. */
	private String sortString;
	/** 番号. */
	private int number;
	/** リスト出力記述. */
	private String listString;
	/** 表示色. */
	private Color colorFill;
	private Object temporary;
	private byte flags;

	public CheckSet(final String description, final Object source,
			final Point3d point3d, final Polyline3d polyline, final String sortString) {
		super();
		this.description = description;
		this.source = source;
		this.point3d = point3d;
		this.polyline3d = polyline;
		this.sortString = sortString;
	}

	/**
	 * Package-private; numbered entries are reached through CheckInfo.addInfo within this package.
	 */
	CheckSet(final int number, final String description, final Object source,
			final Point3d point3d, final Polyline3d polyline3d, final String sortString) {
		super();
		this.number = number;
		this.description = description;
		this.source = source;
		this.point3d = point3d;
		this.polyline3d = polyline3d;
		this.sortString = sortString;
	}

	CheckSet(final int number, final String description, final Object source,
			final Point3d point3d, final Polyline3d polyline3d, final Color colorFill) {
		super();
		this.number = number;
		this.description = description;
		this.source = source;
		this.point3d = point3d;
		this.polyline3d = polyline3d;
		this.colorFill = colorFill;
	}

	public final String getDescription() {
		return description;
	}

	public final Object getSource() {
		return source;
	}

	public final Point3d getPoint3d() {
		return point3d;
	}

	public final Polyline3d getPolyline3d() {
		return polyline3d;
	}

	/**
	 * Does not rebuild listString, so a line already cached by toString keeps the old number until
	 * setOK runs.
	 */
	public void setNumber(final int number) {
		this.number = number;
	}

	public final int getNumber() {
		return number;
	}

	public final Color getColorFill() {
		return colorFill;
	}

	public final boolean isOK() {
		return (flags & FLAGS_IS_OK) != 0;
	}

	public final void setOK(final boolean isOK) {
		if (isOK) {
			flags |= FLAGS_IS_OK;
		} else {
			flags &= ~ (FLAGS_IS_OK);
		}
		updateListString();
	}

	public final boolean isMatch() {
		return (flags & FLAGS_IS_MATCH) != 0;
	}

	public final void setMatch(final boolean isMatch) {
		if (isMatch) {
			flags |= FLAGS_IS_MATCH;
		} else {
			flags &= ~ (FLAGS_IS_MATCH);
		}
	}

	public String toString() {
		if (listString == null) {
			updateListString();
		}
		return listString;
	}

	/**
	 * Example: number 3, OK and description "gap" give "OK (3)gap"; number 0 and not OK give two
	 * spaces followed by "gap".
	 */
	private void updateListString() {
		listString = (isOK() ? "OK" : "  ")
				+ ((number > 0) ? " (" + number + ")" : "") + description;
	}

	/**
	 * Entries with a sort key come before those without, and two unkeyed entries compare equal;
	 * the cast throws for an argument that is not a CheckSet.
	 */
	public int compareTo(Object o) {
		CheckSet that = (CheckSet) o;
		if (this.sortString != null && that.sortString != null) {
			return this.sortString.compareTo(that.sortString);
		}
		if (this.sortString != null) {
			return -1;
		}
		if (that.sortString != null) {
			return 1;
		}
		return 0;
	}

	/**
	 * 一時的に使う情報.
	 *
	 * @param obj
	 */
	public void setTemporary(final Object obj) {
		temporary = obj;
	}

	public Object getTemporary() {
		return temporary;
	}

	/**
	 * ＯＫステータス照合用の文字列を説明と座標から作る.
	 */
	final String getStringForStatusOk() {
		// Z is ignored, and without a point the key is the description alone.
		String stringForCompare = description;
		if (point3d != null) {
			stringForCompare += " " + Fmt.fmt(point3d.x, 3);
			stringForCompare += " " + Fmt.fmt(point3d.y, 3);
		}
		return stringForCompare;
	}

} // class CheckSet
