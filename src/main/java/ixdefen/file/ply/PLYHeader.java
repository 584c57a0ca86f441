/*
 * Keeps the raw header lines of a PLY file and answers questions by rescanning them on each call.
 * Every parser splits a line with StringUtil.parseSpaceToStrinng and reads the first token as a
 * keyword, the second as a type or element name and the third as a name or count. Column names,
 * the vertex count, the vertex format and the intensity column come from property and element
 * vertex lines. getPropertyVertex builds PLYProperty objects only for the property lines that
 * directly follow element vertex. The header size counts one extra character per line for its
 * newline.
 */
package ixdefen.file.ply;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

/**
 * ＜クラス＞<P>
 * PLYのヘッダを処理するクラス。<BR>
 *
 *
 */
public class PLYHeader {

	/** 未対応のプロパティ順序。 */
	public static final int PLY_VERTEX_FORMAT_UNKNOWN = -1;

	/** x/y/z/roll/pitch/yaw/timeの順序。 */
	public static final int PLY_VERTEX_FORMAT_X_Y_Z_ROLL_PITCH_YAW_TIME = 1;
	/** x/y/z/intensity/timeの順序。 */
	public static final int PLY_VERTEX_FORMAT_X_Y_Z_INTENSITY_TIME = 2;

	private final boolean isAscii; // trueの場合ascii

	/**
	 * header部分の各行をそのまま格納する。
	 */
	private final String[] stringHeader;

	// 以降、コンストラクタ

	/**
	 * 
	 * @param stringHeader
	 *            ヘッダの各行。
	 */
	PLYHeader(String[] stringHeader, boolean isAscii) {

		this.stringHeader = stringHeader;
		this.isAscii = isAscii;
	}

	// 以降、メソッド。

	public int getNumberOfLine() {
		return this.stringHeader.length;
	}

	boolean writeToFile(File file, PrintStream printStream, Reportable report) {

		for (int i = 0; i < this.stringHeader.length; ++i) {
			// Writes each stored line to printStream in stored order and always reports success.
			printStream.println(this.stringHeader[i]);
		}

		return true;
	}

	public String[] getColumnName() {
		// 配列を生成。最大数のサイズで生成しておく。
		ArrayList<String> list = new ArrayList<String>(this.stringHeader.length);

		for (int i = 0; i < this.stringHeader.length; ++i) {
			String oneLine = this.stringHeader[i];

			// チェック.
			if (oneLine == null || oneLine.length() == 0)
				continue;

			// チェック.
			String[] stringArray = StringUtil.parseSpaceToStrinng(oneLine);
			if (stringArray == null || stringArray.length < 3)
				continue;

			// Property lines of every element are collected, not only vertex ones, so list index i
			// matches the i-th property line in the header.
			if (stringArray[0].compareToIgnoreCase("property") == 0) {
				// 列名を配列に追加する。
				list.add(stringArray[2]);
			}
		}

		if (list.isEmpty()) {
			ErrorLog.println("PLYHeader::getColumnName arrayList is empty");
		}

		Object[] obj = list.toArray();
		String[] arrColumn = new String[obj.length];
		System.arraycopy(obj, 0, arrColumn, 0, obj.length);
		return arrColumn;
	}

	/**
	 * 
	 * @return "element vertex"の行が見つからない場合-1を返す。
	 */
	int getVertexSize() {

		for (int i = 0; i < this.stringHeader.length; ++i) {
			String oneLine = this.stringHeader[i];

			// チェック.
			if (oneLine == null || oneLine.length() == 0)
				continue;

			// チェック.
			String[] stringArray = StringUtil.parseSpaceToStrinng(oneLine);
			if (stringArray == null || stringArray.length < 3)
				continue;

			if (stringArray[0].compareToIgnoreCase( "element" ) == 0
					&& stringArray[1].compareToIgnoreCase( "vertex" ) == 0) {
				
				// Returns the third token of the first element vertex line, for example 1200 for
				// "element vertex 1200"; any later element vertex line is ignored.
				return StringUtil.parseInt(stringArray[2]);
			}
		}

		// not match.
		ErrorLog.println("PLYHeader::getVertexSize not match");
		return -1;
	}

	/**
	 * propertyの並び順からvertexの形式を判定する。<BR>
	 * 
	 * @return 1(VERTEX_FORMAT_X_Y_Z_ROLL_PITCH_YAW_TIME) / 2(VERTEX_FORMAT_X_Y_Z_INTENSITY_TIME) / -1(VERTEX_FORMAT_UNKNOWN)
	 */
	int getVertexFormat() {

		String oneString = "";
		for (int i = 0; i < this.stringHeader.length; ++i) {
			final String oneLine = this.stringHeader[i];

			// チェック.
			if (oneLine == null || oneLine.length() == 0)
				continue;

			// チェック.
			String[] stringArray = StringUtil.parseSpaceToStrinng(oneLine);
			if (stringArray == null || stringArray.length < 3)
				continue;

			else if (stringArray[0].compareToIgnoreCase("property") == 0) {
				// For properties x, y, z, intensity and time in that order, the string becomes
				// "x/y/z/intensity/time/" and matches format 2; any extra, missing or reordered
				// property yields -1.
				oneString += (stringArray[2] + "/");
			}
		}

		if (oneString.compareToIgnoreCase("x/y/z/roll/pitch/yaw/time/") == 0) {
			return PLY_VERTEX_FORMAT_X_Y_Z_ROLL_PITCH_YAW_TIME;

		} else if (oneString.compareToIgnoreCase("x/y/z/intensity/time/") == 0) {
			return PLY_VERTEX_FORMAT_X_Y_Z_INTENSITY_TIME;

		} else {
		    // 不明.
		    Chk.wrt("PLYHeader::getVertexFormat unknown " + oneString);
		    return PLY_VERTEX_FORMAT_UNKNOWN;
		}
	}

	int getColumnIntensity() {
		final String[] arrColumn = getColumnName();
		if (arrColumn == null) {
			return -1; // error.
		}
		for (int i = 0; i < arrColumn.length; ++i) {
			if (arrColumn[i].compareToIgnoreCase("intensity") == 0) {
				// Returns the position of the first property named intensity among all property
				// lines, for example 3 for x, y, z, intensity, time.
				return i;
			}
		}
		return -1; // intensityが見つからなかった時-1を返す。
	}

	/**
	 * 
	 * @return trueの場合Ascii形式
	 */
	boolean isAscii() {
		return this.isAscii;
	}

	/**
	 * 
	 * @return headerのサイズを返す。<BR>
	 * 各行の文字数に改行1文字分を加えたサイズを返す。
	 */
	int getHeaderSizeByteWithCRLF() {
		int headerSize = 0;
		for (int i = 0; i < this.stringHeader.length; ++i) {
			// For the lines "ply" and "end_header" the result is 3+1+10+1 = 15; characters are
			// counted, not encoded bytes.
			headerSize += this.stringHeader[i].length();

			// 改行を追加。
			++headerSize;
		}
		return headerSize;
	}

	PLYProperty[] getPropertyVertex() {

		final ArrayList<PLYProperty> list = new ArrayList<PLYProperty>(this.stringHeader.length);

		boolean isProperty = false; // "element vertex"の行を見つけた後はtrue。

		for (int i = 0; i < this.stringHeader.length; ++i) {
			final String oneLine = this.stringHeader[i];

			// チェック.
			final String[] stringArray = StringUtil.parseSpaceToStrinng(oneLine);
			if (stringArray == null || stringArray.length == 0) {
				// データがない
				continue; // 次の行へ。
			}

			// Lines before element vertex are skipped; after it, property lines are collected
			// until the first non-property line, such as another element or end_header, ends the
			// loop.
			if (stringArray[0].compareToIgnoreCase("element") == 0
					&& stringArray[1].compareToIgnoreCase("vertex") == 0) {
				// vertexであったので、プロパティをこれから見つける
				isProperty = true;
			} else if (isProperty) {

				// propertyの行か確認する。
				if (stringArray[0].compareToIgnoreCase("property") == 0) {
					list.add(new PLYProperty(stringArray));
				} else {
					break; // VERTEXの範囲を過ぎた
				}
			}
		}

		// chk.
		if (list.isEmpty()) {
			ErrorLog.println("PLYHeader::getProperty arrayList is empty");
			// null, not an empty array, signals that no vertex property was found.
			return null;
		}

		Object[] obj = list.toArray();
		PLYProperty[] arrProperty = new PLYProperty[obj.length];
		System.arraycopy(obj, 0, arrProperty, 0, obj.length);
		return arrProperty;
	}
}
