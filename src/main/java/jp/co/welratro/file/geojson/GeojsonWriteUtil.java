/*
 * Writes GeoJSON text to a PrintStream one line at a time, each line prefixed with one tab per
 * indent level. Each geometry writer emits a "type" member and then a "coordinates" member. The
 * coordinates line has no trailing comma, so it must be the last member of its object, and the
 * caller writes the enclosing braces with writeBraceLeft and writeBraceRight. Coordinates go
 * through Fmt.fmt with 3 decimal places, or 15 when doubleStepFormat is set. writeKeyAndValue
 * writes its key and value without escaping; removeSpecialChar prepares free text for those quoted
 * values.
 */
package jp.co.welratro.file.geojson;

import java.io.PrintStream;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * GeoJson出力のためのユーティリティ
 */
public class GeojsonWriteUtil {

	/**
	 * hasComma lets the caller chain members; a quote or backslash inside key or value must
	 * already be escaped, for example by removeSpecialChar, or the output is not valid JSON.
	 */
	public static void writeKeyAndValue(int indent, String key, String value,
			boolean hasComma, PrintStream ps) {

		for (int ii=0; ii<indent; ii++) ps.print('\t');

		String string1 = "\"" + key + "\": \"" + value + "\"";

		ps.print(string1);

		if (hasComma) ps.print(',');

		ps.println();
	}

	public static void writeBraceLeft(int indent, PrintStream ps) {
		for (int ii=0; ii<indent; ii++) ps.print('\t');
		ps.print("{");
		ps.println();
	}

	public static void writeBraceRight(int indent, PrintStream ps) {
		for (int ii=0; ii<indent; ii++) ps.print('\t');
		ps.print("}");
		ps.println();
	}

	public static void writeString(int indent, String string1, PrintStream ps) {
		for (int ii=0; ii<indent; ii++) ps.print('\t');
		ps.print(string1);
		ps.println();
	}

	/**
	 * The type line always ends with a comma because the coordinates line follows it; when hasZ is
	 * false, zz is ignored and the bracket holds only two numbers.
	 */
	public static void writePoint(int indent, double xx, double yy, double zz, boolean hasZ, boolean doubleStepFormat, PrintStream ps)
	{
		final String type = "Point";
		int decimalNum = 3;

		writeKeyAndValue(indent, "type", type, true, ps);

		for (int ii=0; ii<indent; ii++) ps.print('\t');

		String string0 = "\"coordinates\": ";
		ps.print(string0);

		if (doubleStepFormat) decimalNum = 15;

		String string1 = new String();
		string1 = string1 + "[";
		string1 = string1 + Fmt.fmt(xx, decimalNum);
		string1 = string1 + ",";
		string1 = string1 + Fmt.fmt(yy, decimalNum);

		if (hasZ)
		{
			string1 = string1 + ",";
			string1 = string1 + Fmt.fmt(zz, decimalNum);
		}

		string1 = string1 + "]";

		ps.print(string1);

		ps.println();
	}

	public static void writeMultiPoint(int indent, Point3d[]point3d0, boolean hasZ, boolean doubleStepFormat, PrintStream ps)
	{
		final String type = "MultiPoint";
		int decimalNum = 3;

		// On a null or empty array this logs and writes nothing, not even the type line, so the
		// caller's braces would enclose an empty object.
		if(point3d0 == null || point3d0.length == 0){
			ErrorLog.println("GeojsonWriteUtil::writeMultiPoint point3d is null");
			return;
		}

		writeKeyAndValue(indent, "type", type, true, ps);

		for (int ii=0; ii<indent; ii++) ps.print('\t');

		String string0 = "\"coordinates\": ";
		ps.print(string0);

		if (doubleStepFormat) decimalNum = 15;

		ps.print("[");
		// Each point gets its own bracket, and commas go only between points, so two points give
		// [[x,y],[x,y]]; z is read from every point but written only when hasZ is set.
		for (int ii=0; ii<point3d0.length; ii++) {

			double xx = point3d0[ii].x;
			double yy = point3d0[ii].y;
			double zz = point3d0[ii].z;

			String string1 = new String();
			string1 = string1 + "[";
			string1 = string1 + Fmt.fmt(xx, decimalNum);
			string1 = string1 + ",";
			string1 = string1 + Fmt.fmt(yy, decimalNum);

			if (hasZ)
			{
				string1 = string1 + ",";
				string1 = string1 + Fmt.fmt(zz, decimalNum);
			}

			string1 = string1 + "]";
			ps.print(string1);

			// 最後以外はカンマを追加
			if (ii < point3d0.length - 1) ps.print(',');
		}

		ps.print("]");
		ps.println();
	}

	public static void writeLineString(int indent, int point_number, double xx[], double yy[], double zz[],
			boolean hasZ, boolean doubleStepFormat, PrintStream ps)
	{
		final String type = "LineString";

		writeKeyAndValue(indent, "type",	type, true, ps);

		for (int ii=0; ii<indent; ii++) ps.print('\t');
		String string0 = "\"coordinates\": ";
		ps.print(string0);

		ps.print("[");
		int decimalNum = 3;
		if (doubleStepFormat) decimalNum = 15;
		// point_number bounds the loop, not the array lengths, so each array must hold at least
		// that many entries; zz is read only when hasZ is set, so it may be null otherwise.
		for (int ii=0; ii<point_number; ii++) {

			String string1 = new String();
			string1 = string1 + "[";
			string1 = string1 + Fmt.fmt(xx[ii], decimalNum);						// x
			string1 = string1 + ", ";
			string1 = string1 + Fmt.fmt(yy[ii],	decimalNum);						// y
			if(hasZ) {
				string1 = string1 + ", ";
				string1 = string1 + Fmt.fmt(zz[ii], 3);							// z
			}
			string1 = string1 + "]";
			ps.print(string1);

			// 最後以外はカンマを追加
			if (ii < point_number - 1) ps.print(",");
		}
		ps.print("]");
		ps.println();
	}

	public static void writePolygon(int indent, PolygonOutside polygonOutside, boolean hasZ, boolean doubleStepFormat, PrintStream ps)
	{
		Polyline3d[] polyline3d0 = polygonOutside.getPolyline3dAllWithoutRotate();

		// A null or empty ring list is logged, and nothing is written.
		if (polyline3d0 == null || polyline3d0.length == 0) {
			ErrorLog.println("GeojsonWriteUtil::writePolygonOutside null polyline3d");
			return;
		}

		final String type = "Polygon";

		writeKeyAndValue(indent, "type", type, true, ps);

		for (int ii=0; ii<indent; ii++) ps.print('\t');
		String string0 = "\"coordinates\": ";
		ps.print(string0);

		ps.print("[");
		int decimalNum = 3;

		if (doubleStepFormat) decimalNum = 15;
		// Each polyline becomes one ring, nested as [[[x, y],...],[...]], with commas only between
		// rings and between points inside a ring; size() bounds the inner loop, so getX, getY and
		// getZ must return arrays at least that long.
		for (int ii=0; ii<polyline3d0.length; ii++) {
			ps.print("[");
			int point_number =  polyline3d0[ii].size();
			double xx[] = polyline3d0[ii].getX();
			double yy[] = polyline3d0[ii].getY();
			double zz[] = polyline3d0[ii].getZ();
			for (int jj=0; jj<point_number; jj++) {
				String string1 = new String();
				string1 = string1 + "[";
				string1 = string1 + Fmt.fmt(xx[jj], decimalNum);						// x
				string1 = string1 + ", ";
				string1 = string1 + Fmt.fmt(yy[jj],	decimalNum);						// y
				if(hasZ) {
					string1 = string1 + ", ";
					string1 = string1 + Fmt.fmt(zz[jj], 3);							// z
				}
				string1 = string1 + "]";
				ps.print(string1);

				// 最後以外はカンマを追加
				if (jj < point_number - 1) ps.print(",");
			}
			ps.print("]");
			// 配列の最後の1つを除き、カンマを追加する
			if (ii < polyline3d0.length - 1) ps.print(",");
		}
		ps.print("]");
		ps.println();

		return;
	}

	/**
	 * 文字列からJSON上の特殊記号（[ ] , :）を除去し、"と\は\でエスケープする
	 *
	 * @param string1 the string1
	 * @return 変換後の文字列。null または空のときは null
	 */
	public static String removeSpecialChar(String string1) {

		if(string1 == null) return null;

		int length = string1.length();
		if(length <= 0) return null;

		StringBuffer stringBuffer = new StringBuffer(length);

		// Example: a"b:c becomes a\"bc, because the quote is escaped and the colon is dropped.
		for( int ii = 0; ii < length; ii++) {

			char cc = string1.charAt(ii);

			switch( cc ) {

			case '[':
			case ']':
			case ',':
			case ':':
				break;							// 特殊記号は付加しない

			case '\\':
			case '"':
				stringBuffer.append('\\');		// "と\には\を付加
				stringBuffer.append(cc);
				break;

			default:
				stringBuffer.append(cc);
				break;
			}
		}

		String string2 = stringBuffer.toString();
		if (string2 == null) {
			ErrorLog.println("GeojsonWriteUtil::removeSpecialChar string1 is null");
			return null;
		}

		length = string2.length();
		// Input made only of dropped characters, such as "[,]", ends up empty here, so a non-null
		// argument can still produce null.
		if (length == 0) {
			ErrorLog.println("GeojsonWriteUtil::removeSpecialChar string1 length is zero");
			return null;
		}

		return string2;
	}
}
