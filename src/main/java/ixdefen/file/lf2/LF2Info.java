/*
 * Holds a picked point with the LF2 element it hit and turns that element into a one-line
 * description. getMessage dispatches on the element's runtime class (field, point, map record or
 * boundary line) and appends a name only when it is non-empty. It can then append the picked
 * coordinates. The class also keeps the land-category names, whose code is the index plus one.
 * Four lookup tables sit in static fields, so every instance and caller shares whichever table was
 * set last.
 */
package ixdefen.file.lf2;

import ixdefen.file.csv.CSVBigSmall;
import ixdefen.file.csv.CSVCodeName;
import ixdefen.file.csv.CSVPlaceName;
import ixdefen.file.csv.CSVPostalCode;
import ixdefen.util.Fmt;
import ixdefen.util.PickInfo;

/**
 * LF2の要素をピックした点。LF2の処理で使う表(大字・小字、コード名称、地名、郵便番号)と地目のコードも持つ
 */
public class LF2Info extends PickInfo {

	/** 地目の名称。コードは添字+1 */
	private static final String[] LAND_KIND_NAME = {
		"田", "畑", "宅地", "学校用地", "鉄道用地", "塩田", "鉱泉地", "池沼", "山林", "牧場",
		"原野", "墓地", "境内地", "運河用地", "水道用地", "用悪水路", "ため池", "堤", "井溝", "保安林",
		"公衆用道路", "公園", "雑種地"
	};

	/** 大字・小字の表 */
	private static CSVBigSmall csvBigSmall;
	/** コード名称の表 */
	private static CSVCodeName csvCodeName;
	/** 地名の表 */
	private static CSVPlaceName csvPlaceName;
	/** 郵便番号の表 */
	private static CSVPostalCode csvPostalCode;

	/**
	 * @param x ピックした点
	 * @param y ピックした点
	 * @param z ピックした点
	 * @param source ピックした要素(LF2Field, LF2MapRec, LF2LinRec, LF2Point)
	 */
	public LF2Info(double x, double y, double z, Object source) {
		super(x, y, z, source, false);
	}

	@Override
	public String getMessage(double mx, double my, double mz) {
		// Delegates to the static form with the stored source and isPicked true, so the picked
		// coordinates are always appended.
		return getMessage(source, mx, my, mz, true);
	}

	/**
	 * 要素の内容の文字列
	 * @param source 要素
	 * @param x ピックした点
	 * @param y ピックした点
	 * @param z ピックした点
	 * @param isPicked ピックした点の座標も加えるか
	 */
	public static String getMessage(Object source, double x, double y, double z, boolean isPicked) {
		StringBuffer buf = new StringBuffer();
		if (source instanceof LF2Field) {
			LF2Field field = (LF2Field)source;
			// Any field type other than small or big district is labelled as a parcel or long
			// narrow figure.
			switch (field.getFieldType()) {
			case LF2Field.FIELD_TYPE_SMALL:
				buf.append("【小字");
				break;
			case LF2Field.FIELD_TYPE_BIG:
				buf.append("【大字");
				break;
			default:
				buf.append("【筆・長狭物図形");
				break;
			}
			buf.append(" : 大字=" + field.getBigCode());
			appendName(buf, field.getBigName());
			buf.append(" 小字=" + field.getSmallCode());
			appendName(buf, field.getSmallName());
			appendName(buf, " 地番=", field.getPlaceName());
			buf.append(" 面積=" + Fmt.fmt(field.getArea(), 4) + "平方メートル");
			// The line number is shown only when positive, so zero or a negative value counts as
			// absent.
			if (field.getLineNumber() > 0) {
				buf.append(" 行番号=" + field.getLineNumber());
			}
			buf.append("】");
		} else if (source instanceof LF2Point) {
			LF2Point point = (LF2Point)source;
			// LF2TcpRec is tested first, so control points get their own label and every other
			// LF2Point is labelled as a boundary point.
			buf.append(source instanceof LF2TcpRec ? "【図根点 :" : "【筆界点 :");
			appendName(buf, " 点名称=", point.getPointName());
			// 平面直角座標のXは北向き(内部のY)
			buf.append(" X=" + point.getStrY() + " Y=" + point.getStrX());
			if (point.getStrZ() != null) {
				buf.append(" Z=" + point.getStrZ());
			}
			buf.append("】");
		} else if (source instanceof LF2MapRec) {
			buf.append("【地図番号 :");
			appendName(buf, " ", ((LF2MapRec)source).getMapNumber());
			buf.append("】");
		} else if (source instanceof LF2LinRec) {
			LF2LinRec linRec = (LF2LinRec)source;
			// An LF2LinRec shows only its type and point count, with no picked name.
			buf.append("【仮行政界線 : 種別=" + linRec.getLinType() + " 点数=" + linRec.getPointCount() + "】");
		}
		if (isPicked) {
			// The picked coordinates get the same swap as points: displayed X is the internal y.
			// Example: picked x=100, y=200 prints "X=200.000 Y=100.000".
			buf.append(" (X=" + Fmt.fmt(y, 3) + " Y=" + Fmt.fmt(x, 3));
			// A z of -999.0 or below counts as no height and is left out.
			if (z > -999.0) {
				buf.append(" Z=" + Fmt.fmt(z, 3));
			}
			buf.append(")");
		}
		return buf.toString();
	}

	/**
	 * Wraps the name in parentheses after the code just written; a null or empty name adds
	 * nothing, so no empty "()" appears.
	 */
	private static void appendName(StringBuffer buf, String name) {
		if (name != null && name.length() > 0) {
			buf.append("(" + name + ")");
		}
	}

	/**
	 * Writes the label and then the name in square brackets; a null or empty name writes neither,
	 * so the label is dropped too.
	 */
	private static void appendName(StringBuffer buf, String label, String name) {
		if (name != null && name.length() > 0) {
			buf.append(label + "[" + name + "]");
		}
	}

	//////////////////////////////////////////////////////////////// 地目

	/**
	 * 地目の名称からコードを返す。定義されていない名称は-1
	 */
	public static int getLandKindCode(String name) {
		if (name == null) {
			return -1;
		}
		// Linear search with an exact string match. For example "宅地" is at index 2 and returns 3;
		// a name not in the list falls through to -1.
		for (int i = 0; i < LAND_KIND_NAME.length; i++) {
			if (LAND_KIND_NAME[i].equals(name)) {
				return i + 1;
			}
		}
		return -1;
	}

	/**
	 * 地目のコードから名称を返す。定義されていないコードはnull
	 */
	public static String getLandKindName(int code) {
		// Valid codes are 1 to the list length, 23. Code 1 maps to index 0, "田"; 0, negative and
		// 24 or above return null.
		if (code < 1 || LAND_KIND_NAME.length < code) {
			return null;
		}
		return LAND_KIND_NAME[code - 1];
	}

	//////////////////////////////////////////////////////////////// 表

	public static CSVBigSmall getCsvBigSmall() {
		// Returns null until setCsvBigSmall has been called.
		return csvBigSmall;
	}

	public static void setCsvBigSmall(CSVBigSmall table) {
		// Stores the reference as given, replacing the table for every caller that reads it
		// afterwards.
		csvBigSmall = table;
	}

	public static CSVCodeName getCsvCodeName() {
		// Returns null until setCsvCodeName has been called.
		return csvCodeName;
	}

	public static void setCsvCodeName(CSVCodeName table) {
		csvCodeName = table;
	}

	public static CSVPlaceName getCsvPlaceName() {
		// Returns null until setCsvPlaceName has been called.
		return csvPlaceName;
	}

	public static void setCsvPlaceName(CSVPlaceName table) {
		csvPlaceName = table;
	}

	public static CSVPostalCode getCsvPostalCode() {
		// Returns null until setCsvPostalCode has been called.
		return csvPostalCode;
	}

	public static void setCsvPostalCode(CSVPostalCode table) {
		csvPostalCode = table;
	}
}
