/*
 * Wraps one fixed-column text row of a land terrain file and cuts each field out of it by
 * character position on every call, without storing parsed values. The point name is columns 0–7,
 * Y is 10–23, X is 26–39 and Z is 42–51. Three one-character flags sit at 54, 57 and 60, so every
 * getter works only on a row at least 61 characters long; a shorter row makes substring throw
 * StringIndexOutOfBoundsException.
 */
package ixdefen.file.rnd;

import ixdefen.util.StringUtil;

/**
 * 陸域地形ファイルの一点を表すクラス
 */
public class RNDPoint {

	/**
	 * 1行を保持する
	 */
	private String stringRow;

	/**
	 * コンストラクタ
	 * @param stringRow 1行
	 */
	public RNDPoint(String stringRow) {
		this.stringRow = stringRow;
	}

	String getStringRow() {
		return stringRow;
	}

	// フィールドの位置
	private static final int INDEX_10 = 10;
	private static final int INDEX_26 = 26;
	private static final int INDEX_42 = 42;
	private static final int INDEX_54 = 54;
	private static final int INDEX_57 = 57;
	private static final int INDEX_60 = 60;

	// フィールドの長さ
	private static final int LENGTH_01 = 1;
	private static final int LENGTH_08 = 8;
	private static final int LENGTH_10 = 10;
	private static final int LENGTH_14 = 14;


	/**
	 * 点名称を取得する
	 * @return 点名称
	 */
	public String getPointName() {
		return stringRow.substring( 0, LENGTH_08 );
	}

	/**
	 * X座標を取得する
	 * @return X座標(文字列)
	 */
	public String getStringX() {
		// X comes after Y in the row, even though its getter is listed first.
		return stringRow.substring( INDEX_26, INDEX_26 + LENGTH_14 );
	}

	/**
	 * X座標を取得する
	 * @return X座標(値)
	 */
	public double getCoordX() {
		// The numeric getters run StringUtil.parseDouble on the substring again on each call, so a
		// loop over many points pays for one parse per call.
		return StringUtil.parseDouble( getStringX() );
	}

	/**
	 * Y座標を取得する
	 * @return Y座標(文字列)
	 */
	public String getStringY() {
		return stringRow.substring( INDEX_10, INDEX_10 + LENGTH_14 );
	}

	/**
	 * Y座標を取得する
	 * @return Y座標(値)
	 */
	public double getCoordY() {
		return StringUtil.parseDouble( getStringY() );
	}

	/**
	 * Z座標を取得する
	 * @return Z座標(文字列)
	 */
	public String getStringZ() {
		return stringRow.substring( INDEX_42, INDEX_42 + LENGTH_10 );
	}

	/**
	 * Z座標を取得する
	 * @return Z座標(値)
	 */
	public double getCoordZ() {
		return StringUtil.parseDouble( getStringZ() );
	}

	/**
	 * 利用形態区分を取得する
	 * @return 利用形態区分
	 */
	public String getUseFlag() {
		return stringRow.substring( INDEX_54, INDEX_54 + LENGTH_01 );
	}

	/**
	 * 陸域内外区分を取得する
	 * @return 陸域内外区分
	 */
	public String getInsideFlag() {
		return stringRow.substring( INDEX_57, INDEX_57 + LENGTH_01 );
	}

	/**
	 * 作成描画区分を取得する
	 * @return 作成描画区分
	 */
	public String getDrawFlag() {
		return stringRow.substring( INDEX_60, INDEX_60 + LENGTH_01 );
	}

}
