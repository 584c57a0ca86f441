/*
 * Represents one comma-split row of an E-DEM file, kept as its original strings: columns 0 and 1
 * hold row and column numbers, 2 and 3 longitude and latitude as degree-minute-second text, 4
 * elevation, 5 attribute and 6 precision. Most getters parse their column on each call. Only X and
 * Y are cached; they start as degrees and are replaced by plane coordinates after transformToXy.
 * The back link to EDEMData, set by the reader after construction, supplies the format used to
 * describe the attribute.
 */
package ixdefen.file.edem;

import ixdefen.geometry.BL2XY;
import ixdefen.util.Chk;
import ixdefen.util.DegreeUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.StringUtil;

public class EDEMPoint {
	private final String[] stringRow;
	/** X座標値（変換前は経度） */
	private double coordX;
	/** Y座標値（変換前は緯度） */
	private double coordY;
	/**
	 * Null until setEdemData is called, and getAttributeDescription depends on it being set.
	 */
	private EDEMData edemData_private = null;


	EDEMPoint(String[] stringRow) {
		this.stringRow = stringRow;
		// Both degree columns are parsed here, so a row with fewer than four fields fails at
		// construction.
		coordX = getDegreeL();
		coordY = getDegreeB();
	}
	
	void setEdemData(EDEMData edemData) {
		this.edemData_private = edemData;
	}
	/**
	 * 経度
	 * @return double
	 */
	public double getDegreeL() {
		return DegreeUtil.parseDDMMSS(stringRow[2]);
	}
	/**
	 * 緯度
	 * @return double
	 */
	public double getDegreeB() {
		return DegreeUtil.parseDDMMSS(stringRow[3]);
	}

	double getCoordX() {
		return this.coordX;
	}

	double getCoordY() {
		return this.coordY;
	}

	/**
	 * 標高値
	 * @return double
	 */
	public double getCoordZ() {
		return StringUtil.parseDouble(stringRow[4]);
	}

	String getStringRow(int index) {
		if (index < 0 || index >= stringRow.length) {
			ErrorLog.println("EDEMPoint::getStringRow index = " + index);
			return null;
		}
		return stringRow[index];
	}

	int getStringRowLength() {
		switch (stringRow.length) {
			case EDEMDataUtil.COLUMN_COUNT_08 :
			case EDEMDataUtil.COLUMN_COUNT_10 :
			break;
			default :
			Chk.wrt(
				"EDEMPoint::getStringRowLength stringRow.length = "
					+ stringRow.length);
			break;
		}

		return stringRow.length;
	}

	int getByteCount(int edemColumn) {
		// Out-of-range and null columns count as 0, so they never raise the maximum width taken in
		// EDEMData.
		if (edemColumn < 0 || edemColumn >= stringRow.length) {
			ErrorLog.println("EDEMPoint::getByteCount index = " + edemColumn);
			return 0;
		}
		if (stringRow[edemColumn] == null) {
			
			return 0;
		}
		// The length is in bytes of the platform default charset, so multibyte text counts for
		// more than its characters; a two-character Japanese value can give 4 or 6.
		return stringRow[edemColumn].getBytes().length;
	}

	/**
	 * 属性
	 * @return String
	 */
	String getAttributeString() {
		return stringRow[5];
	}

	int getAttributeInt() {
		return StringUtil.parseInt(getAttributeString());
	}
	/**
	 * EDEMDataからDEMのフォーマットを取得して属性種別を日本語で返します。
	 * @return String
	 */
	public String getAttributeDescription() {
		// Throws a NullPointerException if the back link was never set.
		int edemFormat = edemData_private.getEdemFormat();
		int attributeInt = getAttributeInt();
		// Both formats share the names for codes 0 to 3 but map 4 and 5 differently; any unknown
		// format or code logs and falls back to "その他".
		switch (edemFormat) {
			case EDEMDefine.EDEM_FORMAT_0_DEM5A :
				switch (attributeInt) {
					case EDEMDefine
						.GROUND_SURFACE_ATTRIBUT_0_GROUND_SURFACE :
						return "地表面";
					case EDEMDefine.GROUND_SURFACE_ATTRIBUT_1_SURFACE_SURFACE :
						return "表層面";
					case EDEMDefine.GROUND_SURFACE_ATTRIBUT_2_SEA_LEVEL :
						return "海水面";
					case EDEMDefine
						.GROUND_SURFACE_ATTRIBUT_3_INLAND_WATER_SURFACE :
						return "内水面";
					case EDEMDefine.GROUND_SURFACE_ATTRIBUT_4_SEAWATER_BOTTOM :
						return "その他";
					case EDEMDefine
						.GROUND_SURFACE_ATTRIBUT_5_INLAND_WATER_BOTTOM :
						return "データなし";
					default :
						ErrorLog.println(
							"EDEMPoint::getAttributeDescription unknown value "
								+ "EDEM_FORMAT_0_DEM5A = "
								+ attributeInt);
						return "その他";
				}
			case EDEMDefine.EDEM_FORMAT_1_DEM1A :
				switch (attributeInt) {
					case EDEMDefine
						.GROUND_SURFACE_ATTRIBUT_0_GROUND_SURFACE :						
						return "地表面";
					case EDEMDefine.GROUND_SURFACE_ATTRIBUT_1_SURFACE_SURFACE :
						return "表層面";
					case EDEMDefine.GROUND_SURFACE_ATTRIBUT_2_SEA_LEVEL :
						return "海水面";
					case EDEMDefine
						.GROUND_SURFACE_ATTRIBUT_3_INLAND_WATER_SURFACE :
						return "内水面";
					case EDEMDefine.GROUND_SURFACE_ATTRIBUT_4_SEAWATER_BOTTOM :
						return "海水面";
					case EDEMDefine
						.GROUND_SURFACE_ATTRIBUT_5_INLAND_WATER_BOTTOM :
						return "内水面";
					case EDEMDefine.GROUND_SURFACE_ATTRIBUT_8_NO_DATA :
						return "データなし";
					case EDEMDefine.GROUND_SURFACE_ATTRIBUT_9_OTHER :
						return "その他";
					default :
						ErrorLog.println(
							"EDEMPoint::getAttributeDescription unknown value "
								+ "EDEM_FORMAT_1_DEM1A = "
								+ attributeInt);
						return "その他";
				}
			default :
				ErrorLog.println(
					"EDEMPoint::getAttributeDescription unknown edemFormat = "
						+ edemFormat);
				return "その他";
		}
	}
	/**
	 * 精度です。
	 * @return String
	 */
	String getPrecisionString() {
		return stringRow[6];
	}

	int getPrecisionInt() {
		return StringUtil.parseInt(getPrecisionString());
	}

	boolean transformToXy(int coordSystemNumber) {
		// BL2XY hands back its result through static fields, so they must be read right after this
		// call and before any other conversion.
		if (!BL2XY.calcXYDegree(getDegreeL(), getDegreeB(), coordSystemNumber)) {
			ErrorLog.println("EDEMPoint::transformToXy faile");
			return false;
		}
		coordX = BL2XY.coordinateX;
		coordY = BL2XY.coordinateY;

		return true;
	}

	public int getRowNumber() {
		return StringUtil.parseInt( this.stringRow[0] );
	}

	public int getColumnNumber() {
		return StringUtil.parseInt( this.stringRow[1] );
	}
}
