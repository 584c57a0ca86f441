/*
 * Holds the parsed rows of one E-DEM file with its format code and source file, and answers
 * whole-file questions by looping over its EDEMPoint rows: the widest text per column, the
 * bounding box in degrees, and the mesh code taken from the file name. transformToXy passes a
 * plane-coordinate conversion to every point and records the system number only when all of them
 * succeed.
 */
package ixdefen.file.edem;

import java.io.File;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class EDEMData {
	private final File fileEdem;
	private final int edemFormat; 
	private final EDEMPoint[] edemPoint;

	/**
	 * Stays 0 until transformToXy succeeds for every point.
	 */
	private int coordSystemNumber = 0;

	EDEMData(File fileEdem, int edemFormat, EDEMPoint[] edemPoint) {
		this.fileEdem = fileEdem;
		this.edemFormat = edemFormat;
		this.edemPoint = edemPoint;
	}

	/**
	 * EDEMDataUtil等用です。
	 */
	File getFileEdem() {
		return this.fileEdem;
	}

	public int getEdemFormat() {
		return this.edemFormat;
	}

	public EDEMPoint[] getEdemPoint() {
		return this.edemPoint;
	}

	/**
	 * Returns the longest byte length of this column over all rows, e.g. "12.5" and "123.45" give
	 * 6, and is used as a field width. No rows gives 0.
	 */
	public int getByteCount(int columnIndex) {
		int maxByteCount = 0;
		for (int i = 0; i < this.edemPoint.length; i++) {
			int byteCount = edemPoint[i].getByteCount(columnIndex);
			if (byteCount > maxByteCount) {
				maxByteCount = byteCount;
			}
		}

		return maxByteCount;
	}

	/**
	 * @return boolean
	 */
	public boolean transformToXy(int coordSystemNumber) {
		if (edemPoint == null) {
			ErrorLog.println("EDEMData::transformToXy edemPoint is null");
			return false;
		}
		// Stops at the first failing point, so earlier points keep converted X/Y while later ones
		// still hold degrees.
		for (int i = 0; i < edemPoint.length; i++) {
			if (!edemPoint[i].transformToXy(coordSystemNumber)) {
				ErrorLog.println("EDEMData::transformToXy fail ii=" + i);
				return false;
			}
		}
		this.coordSystemNumber = coordSystemNumber;

		return true;
	}

	Rect2d getRect2dFromPoint() {
			Rect2d rect2d = new Rect2d();

			// Longitude feeds the x axis and latitude the y axis of the box.
			for (int i = 0; i < edemPoint.length; i++) {
				rect2d
					.expand(
						edemPoint[i].getDegreeL(),
						edemPoint[i].getDegreeB());
			}

			return rect2d;
		}
		
	/**
	 * ファイル名を'-'で分けた先頭3要素からメッシュコードを返します。<br>
	 * withSeparatorがtrueなら要素の間に'-'を入れます。
	 * @return String
	 */
	public String getMedhCodeFromFileName(boolean withSeparator) {
		String[] string = StringUtil.parseAnyToString(
				this.fileEdem.getName(),
				"-");
		if (string.length < 3) {
			ErrorLog.println(
				"EDEMData::getMedhCodeFromFileName low "
					+ "string.length = "
					+ string.length);
			return null;
		}
		// Parts "aa", "bb" and "cc" give "aa-bb-cc" with the separator or "aabbcc" without it; any
		// fourth and later parts are ignored.
		String meshCode = string[0];
		if (withSeparator) {
			meshCode += "-";
		}
		meshCode += string[1];
		if (withSeparator) {
			meshCode += "-";
		}
		meshCode += string[2];

		return meshCode;
	}

	/**
	 * EDEMPointに委託します
	 * @see ixdefen.file.edem.EDEMPoint#getStringRowLength()
	 */
	public int getStringRowLength() {
		if (edemPoint == null) {
			ErrorLog.println(
				"EDEMData::getStringRowLength"
					+ " edemPoint is null");
			return 0;
		}

		// Only the first row is asked, so its 8 or 10 column count stands for the whole file.
		return edemPoint[0].getStringRowLength();
	}
}
