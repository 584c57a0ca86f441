/*
 * Converts NTI coordinate text and builds shapefile attribute layouts. Format-10 strings hold
 * seconds times 10000 as ten digits; getDegreeFrom10 and get10FromDegree convert between them and
 * degrees. The coordinate helpers pick meter, degree or plane-coordinate handling by the first
 * true flag, and the plane path reads BL2XY's static result fields right after a successful call.
 * Field-name lists and basic field lengths both depend on whether the DBF has a field named 属性20,
 * and a tile rectangle is parsed from a file name.
 */
package ixdefen.main.nti;

import java.io.File;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class NTIUtil {
	static final double SCALE_DEGREE_METER  = 100000.0;
	static final double FROM_DOUBLE_TO_LONG = 0.1;

	/**
	 * Each length equals the number of names in the matching list from getFieldNamePoint or
	 * getFieldNamePoly: 16 fixed names plus 12 or 20 attributes for points, and 20 fixed names
	 * plus 12 or 20 attributes for polylines.
	 */
	static final int BASIC_FIELD_LENGTH_POINT_12    = 28;
	static final int BASIC_FIELD_LENGTH_POINT_20    = 36;
	static final int BASIC_FIELD_LENGTH_POLYLINE_12 = 32;
	static final int BASIC_FIELD_LENGTH_POLYLINE_20 = 40;

	static final String FIELD_VALUE_TILE_STD = "std";
	static final String FIELD_VALUE_TILE_INF = "inf";

	/**
	 * Get degree of format 10.<br>
	 *
	 * format 10: seconds multiplied by 10000, as a 10 digit integer string
	 * @param string10 string format 10
	 * @return degree
	 */
	public final static double getDegreeFrom10(String string10) {
		// Any invalid input is logged and gives 0, so callers cannot tell a bad string from a real
		// zero.
		if ( string10 == null ) {
			ErrorLog.println("NTIUtil::getDegreeFrom10 null string10");
			return 0;
		} else if ( string10.length() != 10 ) {
			ErrorLog.println("NTIUtil::getDegreeFrom10 not length 10 [" + string10 + "]");
			return 0;
		} else if ( StringUtil.isIntegerNumber(string10) == false ) {
			ErrorLog.println("NTIUtil::getDegreeFrom10 not integer [" + string10 + "]");
			return 0;
		}

		// Example: "0504000000" gives 504000000 / 1e4 = 50400 seconds, and 50400 / 3600 = 14
		// degrees.
		return StringUtil.parseDouble(string10) / 1e4 / 60.0 / 60.0;
	}

	/**
	 * Get string of format 10 from a degree value.<br>
	 *
	 * @param degree degree
	 * @return string10 string format 10
	 */
	public final static String get10FromDegree(double degree) {

		// Example: 14 degrees gives 14 * 3600 * 1e4 = 504000000, which has only nine characters
		// because no leading zeros are added.
		String source = Long.toString(Math.round(degree * 60 * 60 * 1e4 ));

		// A wrong length is only logged, and the unpadded string is still returned.
		if ( source.length() != 10 ) {
			ErrorLog.println("NTIUtil::get10FromDegree not 10 character [" + source + "]");
		}
		return source;
	}

	/**
	 * Get round long from double of format 10.<br>
	 *
	 * @param coord 読み込んだポイントの座標
	 * @return 四捨五入した値
	 */
	public static final long get10LongFrom10Double(double coord) {
		// The value is already in format-10 units, so it is only rounded, not scaled; for example,
		// 12.5 becomes 13.
		return Math.round(coord);
	}

	/**
	 * Get string of the rounded value of format 10.<br>
	 *
	 * @param coord 読み込んだポイントの座標
	 * @return 四捨五入した値の文字列
	 */
	public static final String get10StringFrom10Double(double coord) {
		return Long.toString(Math.round(coord));
	}

	static final String[] getStringForSaveShp(String[] splitted, SHPData shpData) {
		String[] stringToShp = new String[shpData.getDbfData().getFieldCount()];

		int index;
		// The number of entries copied is the smaller of the input count and the DBF field count,
		// so extra input is dropped and missing slots stay null.
		if ( splitted.length < stringToShp.length ) {
			index = splitted.length;
		} else {
			index = stringToShp.length;
		}

		for (int i = 0; i < index; i ++) {
			stringToShp[i] = splitted[i];
		}

		return stringToShp;
	}

	static double[] getCoorinateDouble(String strX, String strY, boolean isMeter, boolean isLae, boolean isCoordinate, int coordNum) {
		double coord[] = new double[2];

		// The flags are tested in this order, so the first true one wins and the later flags are
		// ignored.
		if ( isMeter ) {
			coord[0] = StringUtil.parseDouble(strX);
			coord[1] = StringUtil.parseDouble(strY);

		} else if ( isLae ) {
			coord[0] = NTIUtil.getDegreeFrom10(strX);
			coord[1] = NTIUtil.getDegreeFrom10(strY);

		} else if ( isCoordinate ) {

			// calcXYDegree returns its result through the static fields coordinateX and
			// coordinateY, so they are read right after a true result; on false, null is returned.
			if (BL2XY.calcXYDegree(NTIUtil.getDegreeFrom10(strX), NTIUtil.getDegreeFrom10(strY), coordNum )) {
				coord[0] = BL2XY.coordinateX;
				coord[1] = BL2XY.coordinateY;
			} else {
				ErrorLog.println("NTIUtil::getCoorinateDouble fail calcXY");
				return null;
			}

		} else {
			ErrorLog.println("NTIUtil::getCoorinateDouble unknown");
			return null;
		}

		return coord;
	}

	static String[] getCoorinateString(double x, double y, boolean isMeter, boolean isLae, boolean isCoordinate, int coordNum) {

		String coord[] = new String[2];

		if ( isMeter ) {
			// In meter mode the value is only rounded to a whole-number string, for example 123.6
			// becomes "124", with no unit conversion.
			coord[0] = NTIUtil.get10StringFrom10Double(x);
			coord[1] = NTIUtil.get10StringFrom10Double(y);

		} else if ( isLae ) {
			coord[0] = NTIUtil.get10FromDegree(x);
			coord[1] = NTIUtil.get10FromDegree(y);

		} else if ( isCoordinate ) {

			// calcBL leaves radians in BL2XY.radianL and radianB; L goes into the first slot and B
			// into the second, both as format-10 strings.
			if ( BL2XY.calcBL(x , y , coordNum) ) {
				double radianToDegreeL = Math.toDegrees(BL2XY.radianL);
				double radianToDegreeB = Math.toDegrees(BL2XY.radianB);

				coord[0] = NTIUtil.get10FromDegree(radianToDegreeL);
				coord[1] = NTIUtil.get10FromDegree(radianToDegreeB);

			} else {
				ErrorLog.println("NTIUtil::getCoorinateString fail calcXY");
				return null;
			}

		} else {
			ErrorLog.println("NTIUtil::getCoorinateString unknown");
			return null;
		}

		return coord;
	}

	/**
	 * SHAPEのDBFから、NTIフォーマットのポイントとしてフィールド名を取得する<br>
	 *
	 * @param shpData SHPData
	 * @return String[] Field name within a SHAPE data
	 */
	static String[] getFieldNamePoint(SHPData shpData) {

		// When 属性20 is present, the 36-name list with 20 attributes is returned; otherwise the
		// 28-name list ending at 属性12 is returned.
		if (shpData.getDbfData().hasFieldName("属性20") == true) {
			String[] fieldName = {"区分コード", "空白02", "日付", "空白04", "空白05", "空白06", "空白07", "空白08", "空白09", "空白10",
					"精度レベル", "空白12", "図式コード", "位置X", "位置Y", "空白16",
					"属性01", "属性02", "属性03", "属性04", "属性05", "属性06", "属性07", "属性08", "属性09", "属性10",
					"属性11", "属性12", "属性13", "属性14", "属性15", "属性16", "属性17", "属性18", "属性19", "属性20"};
			return fieldName;

		} else {
			String[] fieldName = {"区分コード", "空白02", "日付", "空白04", "空白05", "空白06", "空白07", "空白08", "空白09", "空白10",
					"精度レベル", "空白12", "図式コード", "位置X", "位置Y", "空白16",
					"属性01", "属性02", "属性03", "属性04", "属性05", "属性06", "属性07", "属性08", "属性09", "属性10",
					"属性11", "属性12"};
			return fieldName;
		}
	}

	/**
	 * SHAPEのDBFから、NTIフォーマットのポリゴンとしてフィールド名を取得する<br>
	 *
	 * @param shpData SHPData
	 * @return String[] Field name within a SHAPE data
	 */
	static String[] getFieldNamePoly(SHPData shpData) {

		// As with points, 属性20 selects the 40-name list and its absence selects the 32-name list.
		if (shpData.getDbfData().hasFieldName("属性20") == true) {
			String[] fieldName =
					{"区分コード", "空白02", "日付", "空白04", "空白05", "空白06", "空白07", "空白08", "空白09", "空白10",
					"精度レベル", "描画順", "図式コード", "始点X", "始点Y", "サブコード", "始点接続",
					"終点X", "終点Y", "終点接続", "属性01", "属性02", "属性03", "属性04", "属性05", "属性06", "属性07",
					"属性08", "属性09", "属性10", "属性11", "属性12", "属性13", "属性14", "属性15", "属性16",
					"属性17", "属性18", "属性19", "属性20"};
			return fieldName;

		} else {
			String[] fieldName =
					{"区分コード", "空白02", "日付", "空白04", "空白05", "空白06", "空白07", "空白08", "空白09", "空白10",
					"精度レベル", "描画順", "図式コード", "始点X", "始点Y", "サブコード", "始点接続",
					"終点X", "終点Y", "終点接続", "属性01", "属性02", "属性03", "属性04", "属性05", "属性06", "属性07",
					"属性08", "属性09", "属性10", "属性11", "属性12"};
			return fieldName;
		}
	}

	// The file name starts with the tile corner: 8 digits X, a separator, 8 digits Y;
	// the tile spans 30 seconds in both directions.
	static Rect2d getBLRectangleFromFile(File file, Reportable reportable) {

		String fileName = file.getName();
		// The Y digits end at index 17, so shorter names are rejected before substring could
		// throw; the separator character at index 8 is never checked.
		if (fileName.length() < 17) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, fileName + "は30秒x30秒形式のファイル名ではありません");
			}
			return null;
		}
		String strXLeft = fileName.substring( 0, 8);
		String strYLeft = fileName.substring( 9, 17);

		if (StringUtil.isIntegerNumber(strXLeft) == false) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, fileName + "は30秒x30秒形式のファイル名ではありません");
			}
			return null;
		}
		if (StringUtil.isIntegerNumber(strYLeft) == false) {
			if (reportable != null) {
				reportable.report(Reportable.WARNING, fileName + "は30秒x30秒形式のファイル名ではありません");
			}
			return null;
		} else {
			// Appending "00" turns the 8 digits into format 10; for example, "50400000" becomes
			// 5040000000 / 1e4 = 504000 seconds, which is 140 degrees.
			double xLeft = getDegreeFrom10(strXLeft + "00");
			double yLeft = getDegreeFrom10(strYLeft + "00");

			// 1/120 degree is 30 seconds, so the rectangle covers one 30-second tile from its
			// corner.
			return new Rect2d(xLeft, yLeft, xLeft + 1.0 / 120.0, yLeft + 1.0 / 120.0);
		}
	}

	static final int getBasicFieldLengthPoint(SHPData shpData) {
		return getBasicFieldLengthPoint(shpData.getDbfData());
	}
	static final int getBasicFieldLengthPoint(DBFData dbfData) {
		// 属性20 is tested before 属性12; when neither is present, the case is logged through Chk.wrt
		// and the 20-attribute length is used.
		if (dbfData.hasFieldName("属性20") == true) {
			return BASIC_FIELD_LENGTH_POINT_20;

		} else if (dbfData.hasFieldName("属性12" ) == true) {
			return BASIC_FIELD_LENGTH_POINT_12;

		} else {
			Chk.wrt("NTIUtil::getBasicFieldLengthPoint unknown");
			return BASIC_FIELD_LENGTH_POINT_20;
		}
	}

	static final int getBasicFieldLengthPolyline(SHPData shpData) {
		return getBasicFieldLengthPolyline(shpData.getDbfData());
	}
	static final int getBasicFieldLengthPolyline(DBFData dbfData) {
		// Uses the same order and fallback as the point version, with the polyline lengths.
		if (dbfData.hasFieldName("属性20") == true) {
			return BASIC_FIELD_LENGTH_POLYLINE_20;

		} else if (dbfData.hasFieldName("属性12" ) == true) {
			return BASIC_FIELD_LENGTH_POLYLINE_12;

		} else {
			Chk.wrt("NTIUtil::getBasicFieldLengthPolyline unknown");
			return BASIC_FIELD_LENGTH_POLYLINE_20;
		}
	}
}
