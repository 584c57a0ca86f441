/*
 * Classifies one header property line that has been split into tokens, where token 1 is the data
 * type and token 2 the property name, so the row needs at least three tokens. The name sets flags
 * for intensity, time and the three colour channels. The type sets the byte width returned by
 * getByteCount.
 */
package ixdefen.file.ply;

import ixdefen.util.ErrorLog;

/**
 * ＜クラス＞<P>
 * PLYのヘッダのpropertyを格納するクラス。<BR>
 *
 *
 */
public class PLYProperty {

	/**
	 * headerのproperty行を空白で区切ったものをそのまま格納する。
	 */
	private String[] stringRow;

	private boolean isIntensity = false;
	private boolean isTime = false;

	private boolean isRgbRed = false;
	private boolean isRgbGreen = false;
	private boolean isRgbBlue = false;

	private int byteCount = -1;

	// 以降、コンストラクタ。

	/**
	 * 
	 * @param stringRow
	 *            property行を空白で区切った文字列。
	 */
	PLYProperty(String[] stringRow) {

		this.stringRow = stringRow;

		if (stringRow[2].compareToIgnoreCase("intensity") == 0) {
			this.isIntensity = true;
		}

		if (stringRow[2].compareToIgnoreCase("time") == 0) {
			this.isTime = true;
		}

		if (stringRow[2].compareToIgnoreCase("red") == 0) {
			this.isRgbRed = true;
		}

		if (stringRow[2].compareToIgnoreCase("green") == 0) {
			this.isRgbGreen = true;
		}

		if (stringRow[2].compareToIgnoreCase("blue") == 0) {
			this.isRgbBlue = true;
		}

		// The diffuse_ names set the same colour flags as red, green and blue, so either spelling
		// is recognised.
		if (stringRow[2].compareToIgnoreCase("diffuse_red") == 0) {
			this.isRgbRed = true;
		}

		if (stringRow[2].compareToIgnoreCase("diffuse_green") == 0) {
			this.isRgbGreen = true;
		}

		if (stringRow[2].compareToIgnoreCase("diffuse_blue") == 0) {
			this.isRgbBlue = true;
		}

		// uchar maps to 1 byte, int and float to 4, and double to 8; any other type, such as a
		// list property, keeps -1.
		if (stringRow[1].compareToIgnoreCase("uchar") == 0) {
			byteCount = 1;

		} else if (stringRow[1].compareToIgnoreCase("int") == 0) {
			byteCount = 4;

		} else if (stringRow[1].compareToIgnoreCase("float") == 0) {
			byteCount = 4;

		} else if (stringRow[1].compareToIgnoreCase("double") == 0) {
			byteCount = 8;
		} else {
			// エラー。
			ErrorLog.println("PLYProperty::PLYProperty unknoun type for byteCount for stringRow[2] = " + stringRow[2]);
		}

	}

	// 以降、メソッド

	boolean isIntensity() {
		return this.isIntensity;
	}

	boolean isTime() {
		return this.isTime;
	}

	boolean isRgbRed() {
		return this.isRgbRed;
	}

	boolean isRgbGreen() {
		return this.isRgbGreen;
	}

	boolean isRgbBlue() {
		return this.isRgbBlue;
	}

	/**
	 * 
	 * @return 対応していない場合-1を返す。
	 */
	int getByteCount() {
		return this.byteCount;
	}
}
