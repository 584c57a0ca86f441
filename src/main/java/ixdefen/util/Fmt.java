/*
 * Turns numbers into fixed-precision or fixed-width strings. Doubles are printed at a chosen
 * decimal count after a small rounding offset is added. Integers are padded with spaces or zeros,
 * angles are zero-padded, and coordinates become bracketed or comma lists. Other methods floor or
 * ceil to a decimal place and insert thousands separators. fmtX, fmtZ and the coordinate methods
 * take their decimal counts from static fields that setPlace changes for every later call. An
 * optional hide flag then masks each digit with '#'.
 */
package ixdefen.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;

import org.jogamp.vecmath.Point3d;

/**
 * 数値の文字列化
 */
public class Fmt {
	/**
	 * One pattern per decimal count from 0 to 15, chosen by index in fmt(double,int);
	 * DecimalFormat's default HALF_EVEN rounding applies.
	 */
	private static final DecimalFormat DF0
	= new DecimalFormat("0");
	private static final DecimalFormat DF1
	= new DecimalFormat("0.0");
	private static final DecimalFormat DF2
	= new DecimalFormat("0.00");
	private static final DecimalFormat DF3
	= new DecimalFormat("0.000");
	private static final DecimalFormat DF4
	= new DecimalFormat("0.0000");
	private static final DecimalFormat DF5
	= new DecimalFormat("0.00000");
	private static final DecimalFormat DF6
	= new DecimalFormat("0.000000");
	private static final DecimalFormat DF7
	= new DecimalFormat("0.0000000");
	private static final DecimalFormat DF8
	= new DecimalFormat("0.00000000");
	private static final DecimalFormat DF9
	= new DecimalFormat("0.000000000");
	private static final DecimalFormat DF10
	= new DecimalFormat("0.0000000000");
	private static final DecimalFormat DF11
	= new DecimalFormat("0.00000000000");
	private static final DecimalFormat DF12
	= new DecimalFormat("0.000000000000");
	private static final DecimalFormat DF13
	= new DecimalFormat("0.0000000000000");
	private static final DecimalFormat DF14
	= new DecimalFormat("0.00000000000000");
	private static final DecimalFormat DF15
	= new DecimalFormat("0.000000000000000");

	
	/**
	 * defaultDecimal serves fmt(double) and fmt(double,boolean). placeX serves fmtX and the x and
	 * y of coordinates, and placeZ serves fmtZ and z.
	 */
	private static int defaultDecimal = 3;
	private static int placeX = 3;
	private static int placeZ = 3;
	
	/**
	 * No range check: a count outside 0 to 15 makes later calls log an error and print with 8
	 * decimals.
	 */
	public static final void setPlace(int x, int z)
	{
		placeX = x;
		placeZ = z;
	}
	
	// xxx.xxx (標準)
	public static final String fmt(double val)
	{
		return fmt(val, defaultDecimal);
	}

	// xxx.xxx   (geoPoint用)
	public static final String fmtX(double val)
	{
		return fmt(val, placeX);
	}
	
	// xxx.xxx   (geoPoint用)
	public static final String fmtX(double val, boolean hide)
	{
		return doHideNumber(fmt(val, placeX), hide);
	}
	
	// z.zzz   (geoPoint用)
	public static final String fmtZ(double val)
	{
		return fmt(val, placeZ);
	}
	// z.zzz   (geoPoint用)
	public static final String fmtZ(double val, boolean hide)
	{
		return doHideNumber(fmt(val, placeZ), hide);
	}

	// xxx.xxx
	public static final String fmt(double val, boolean hide)
	{
		return doHideNumber(fmt(val, defaultDecimal), hide);
	}

	//丸め誤差対策として、桁数に応じた微小値を加えてから書式化
	public static final String fmt(double val, int decimal)
	{
		// w0 is 10^-(decimal+3), added so that a value stored just below a half rounds up in
		// magnitude. Example: decimal 2, val 1.005 (stored slightly under 1.005) becomes about
		// 1.00501 and prints 1.01 instead of 1.00. Decimal 13 or more, or negative, adds nothing.
		double w0;
		switch(decimal){
		case 0: w0 = 0.001d; break;
		case 1: w0 = 0.0001d; break;
		case 2: w0 = 0.00001d; break;
		case 3: w0 = 0.000001d; break;
		case 4: w0 = 0.0000001d; break;
		case 5: w0 = 0.00000001d; break;
		case 6: w0 = 0.000000001d; break;
		case 7: w0 = 0.0000000001d; break;
		case 8: w0 = 0.00000000001d; break;
		case 9: w0 = 0.000000000001d; break;
		case 10: w0 = 0.0000000000001d; break;
		case 11: w0 = 0.00000000000001d; break;
		case 12: w0 = 0.000000000000001d; break;
		//case 13 以降の場合は微小値を加えない
		default:
			w0 = 0.0d;
		}
		// The offset takes val's sign, so negatives move away from zero too and -1.005 prints
		// -1.01.
		if(val < 0){
			w0 = -w0;
		}

		switch(decimal){
		case 0 : return DF0.format(val+w0).toString();
		case 1 : return DF1.format(val+w0).toString();
		case 2 : return DF2.format(val+w0).toString();
		case 3 : return DF3.format(val+w0).toString();
		case 4 : return DF4.format(val+w0).toString();
		case 5 : return DF5.format(val+w0).toString();
		case 6 : return DF6.format(val+w0).toString();
		case 7 : return DF7.format(val+w0).toString();
		case 8 : return DF8.format(val+w0).toString();
		case 9 : return DF9.format(val+w0).toString();
		case 10 : return DF10.format(val+w0).toString();
		case 11 : return DF11.format(val+w0).toString();
		case 12 : return DF12.format(val+w0).toString();
		case 13 : return DF13.format(val+w0).toString();
		case 14 : return DF14.format(val+w0).toString();
		case 15 : return DF15.format(val+w0).toString();
		default :
			ErrorLog.println("Fmt:fmt place="+decimal);
			return DF8.format(val+ w0).toString();
		}
	}

	/**
	 * 整数を文字列化
	 * Lengthにいっぱいの場合は、すべて'9'で埋める
	 */
	public static final String fmt(int val, int length)
	{
		// Right-aligns val in length characters with leading spaces, e.g. 7 with length 3 gives "
		// 7".
		String base = Integer.toString(val);
		int len = length - base.length();
		// Digits that do not fit give length characters of '9', with '-' first for negatives:
		// 12345 with length 3 gives "999", and -1234 gives "-99".
		if(len <0){
			//Lenth より文字列の数が多い場合
			Chk.wrt("Fmt::Fmt length="+length+" value="+val);
			StringBuffer buf = new StringBuffer();
			for(int i=0; i<length; i++){
				if(i == 0){
					if(val < 0){//マイナスの場合は
						buf.append("-");
					}else{
						buf.append("9");
					}
				}else{
					buf.append("9");
				}
			}
			return buf.toString();
		}
		StringBuffer buf;
		switch(len){
		case 0: return base;
		case 1: buf = new StringBuffer(" "); break;
		case 2: buf = new StringBuffer("  "); break;
		case 3: buf = new StringBuffer("   "); break;
		case 4: buf = new StringBuffer("    "); break;
		case 5: buf = new StringBuffer("     "); break;
		case 6: buf = new StringBuffer("      "); break;
		case 7: buf = new StringBuffer("       "); break;
		default:
			buf = new StringBuffer();
			for(int i=0; i<len; i++){
				buf.append(" ");
			}
		}
		buf.append(base);
		return buf.toString();
	}


	/**
	 * 整数をｎ桁のゼロフィル表記にする
	 * @param val
	 * @return String length桁のゼロフィル
	 */
	public static final String fmtZero(int val, int length)
	{
		// A negative value spends one position on the sign and recurses on its magnitude, e.g. -5
		// with length 3 gives "-05".
		if(val < 0){
			return "-"+fmtZero(-val, length-1);
		}
		String base = Integer.toString(val);
		int len = length - base.length();
		if(len <0){
			Chk.wrt("Fmt::fmtZero length="+length+" value="+val);
			StringBuffer buf = new StringBuffer();
			for(int i=0; i<length; i++){
				buf.append("9");
			}
			return buf.toString();
		}

		StringBuffer buf;
		switch(len){
		case 0: return base;
		case 1: buf = new StringBuffer("0"); break;
		case 2: buf = new StringBuffer("00"); break;
		case 3: buf = new StringBuffer("000"); break;
		case 4: buf = new StringBuffer("0000"); break;
		case 5: buf = new StringBuffer("00000"); break;
		case 6: buf = new StringBuffer("000000"); break;
		case 7: buf = new StringBuffer("0000000"); break;
		case 8: buf = new StringBuffer("00000000"); break;
		case 9: buf = new StringBuffer("000000000"); break;
		default:
			buf = new StringBuffer();
			for(int i=0; i<len; i++){
				buf.append("0");
			}
		}
		buf.append(base);
		return buf.toString();
	}
	
	
	/**
	 * 2桁の角度の表記
	 * 05.1 のように、０から始まり、８、９のケースを許す
	 * 08.8, 09.8 を許す） 
	 */
	public static final String fmtDegree_2_point_1(double val)
	{
		if( val >= 100){
			Chk.wrt("Fmt::fmtDegree_3_point_1 degree = "+val);
			return "90.0";
		}
		if( val <= 0){
			Chk.wrt("Fmt::fmtDegree_3_point_1 degree = "+val);
			return "00.0";//00 も出てくる。
		}
		String base = Fmt.fmt(val, 1);
		// Pads the one-decimal text to four characters, e.g. 5.1 gives "05.1". A value that rounds
		// to 100.0 is logged and returned at five characters.
		switch(base.length()){
		case 2: base = "00"+base; break;
		case 3: base = "0"+base;  break;
		case 4: break;
		default : ErrorLog.println("Fmt::fmtDegree_3_point_1 string = "+base);
		}
		return base;		
	}

	/**
	 * 3桁の角度の表記
	 * 06.1, 18.1, 125.1 30.1 のように、０から始まり、８、９のケースを許す
	 * 08.8, 09.8 を許す） 
	 */
	public static final String fmtDegree_3_point_1(double val)
	{
		// Only one turn is removed or added, so 370 becomes 10 and -10 becomes 350, while 730
		// becomes 370.
		if( val >= 360){
			val = val - 360;
		}
		if( val < 0){
			val = val + 360;
		}
		String base = Fmt.fmt(val, 1);
		// Pads to five characters, so 6.1 gives "006.1" and 18.1 gives "018.1".
		switch(base.length()){
		case 2: base = "000"+base; break;
		case 3: base = "00"+base;  break;
		case 4: base = "0"+base; break;
		case 5: break;
		default : ErrorLog.println("Fmt::fmtDegree_3_point_1 string = "+base);
		}
		return base;		
	}

	/**
	 * 文字列を指定したlengthまで、fillする（
	 * 後ろから入れるケース）
	 * @param org lengthに満たない文字列
	 * @param length
	 * @param fill 補充する文字
	 */
	public static final String fmt(String org, int length, char fill)
	{
		// Null or empty input gives length copies of fill.
		if(org == null || org.length() ==0){
			StringBuffer b = new StringBuffer(length);
			for(int i=0; i<length; i++){
				b.append(fill);
			}
			return b.toString();
		}

		int len = length - org.length();
		if(len == 0){
			return org;
		}
		// Longer input is cut to its first length characters; shorter input is padded on the
		// right, e.g. "ab", 4, '*' gives "ab**".
		if(len < 0){
			return org.substring(0, length);
		}
		StringBuffer b = new StringBuffer(length);
		b.append(org);
		for(int i=0; i<len; i++){
			b.append(fill);
		}
		return b.toString();
	}
	/**
	 * 数字の部分のみすべて#マークにおきかえる。
	 */
	private final static String doHideNumber(String input, boolean hide)
	{
		if(!hide){
			return input;
		}
		// Only ASCII digits change, so the length stays the same and signs, points, commas and
		// brackets remain: "(1.23, -4.5)" becomes "(#.##, -#.#)".
		StringBuffer buf = new StringBuffer(input);
		int size = input.length();
		for(int i=0; i<size; i++){
			switch(buf.charAt(i)){
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
				buf.setCharAt(i, '#');
				break;
			}
		}
		return buf.toString();
	}

	/**
	 * 文字列の先頭にスペースを追加して文字数を揃える
	 */
	public final static String pad(int length, String val)
	{
		int len;
		if(val == null){
			len = 0;
		}else{
			len = val.length();
		}
		// A longer string is logged and returned unchanged. A null val gives only spaces for a
		// positive length and returns null for length 0.
		int diff = length - len;
		if(diff < 0){
			ErrorLog.println("Fmt.column diff="+diff);
			return val;
		}
		else if(diff == 0){
			return val;
		}
		
		StringBuffer out = new StringBuffer();
		
		for(int i=0; i<diff; i++){
			out.append(" ");
		}
		if(val != null){
			out.append(val);
		}
		return out.toString();
	}
	
	/**
	 * Point3d のまま出力
	 * @param point
	 * @return String
	 */
	public final static String getCoord(Point3d point)	
	{
		return getCoord(point, false);
	}
	
	/**
	 * 座標表記文字列
	 * @param point
	 * @param hide
	 */
	public final static String getCoord(Point3d point, boolean hide)	
	{
		if(point == null){
			return "";
		}

		// z at or below -999 marks a 2D point, so only y and x are printed. Every coordinate
		// method prints y before x.
		if(point.z > -999){//-999 は２次元のフラッグ
			return doHideNumber(
				"(" + fmt(point.y, placeX) + ", " + fmt(point.x, placeX) + ", "
					+ fmt(point.z, placeZ)+")", hide);
		}else{
			return doHideNumber(
					"(" + fmt(point.y, placeX) + ", " + fmt(point.x, placeX) +")", hide);
		}
	}
	
	/**
	 * 座標表記文字列
	 * @param point
	 * @param is3D true : 3D, false : 2D
	 * @param hide
	 */
	public final static String getCoord(Point3d point, boolean is3D, boolean hide)	
	{
		if(point == null){
			return "";
		}

		// The caller picks 2D or 3D here, so z's -999 marker is ignored.
		if(is3D){
			return doHideNumber(
				"(" + fmt(point.y, placeX) + ", " + fmt(point.x, placeX) + ", "
					+ fmt(point.z, placeZ)+")", hide);
		}else{		
			return doHideNumber(
					"(" + fmt(point.y, placeX) + ", " + fmt(point.x, placeX) +")", hide);
		}
	}

	
	/**
	 * 座標表記文字列
	 * @param x
	 * @param y
	 * @param z
	 * @param hide
	 */
	public final static String getCoord(double x, double y, double z, boolean hide)	
	{
		if(z > -999){
			return doHideNumber(
				"(" + fmt(y, placeX) + ", " + fmt(x, placeX) + ", "
					+ fmt(z, placeZ)+")", hide);
		}else{
			return doHideNumber(
					"(" + fmt(y, placeX) + ", " + fmt(x, placeX) +")", hide);
		}
	}

	
	
	/**
	 * 各座標をカンマ区切りで表記
	 * @param point
	 * @return String
	 */
	public final static String getCoordComma2D(Point3d point, boolean hide)	
	{
		// A null point still yields one comma, that is, two empty fields.
		if(point == null){
			return ",";
		}
		return doHideNumber(
				fmt(point.y, placeX) + "," + fmt(point.x, placeX), hide);
	}
	
	/**
	 * 指定した桁の数値以下を切り捨て
	 * @param val
	 * @param decimal
	 */
	public static String fmtFloor(double val, int decimal)
	{
		// ten is used only for NaN and infinities, which BigDecimal.valueOf rejects. Finite values
		// are floored through BigDecimal on their decimal string, so 2.675 at 2 decimals gives
		// 2.67 and -1.234 gives -1.24.
		double ten;
		switch(decimal){
		case 0 : ten = 1.0d; break;
		case 1 : ten = 10.0d; break;
		case 2 : ten = 100.0d; break;
		case 3 : ten = 1000.0d; break;
		case 4 : ten = 10000.0d; break;
		case 5 : ten = 100000.0d; break;
		case 6 : ten = 1000000.0d; break;
		case 7 : ten = 10000000.0d; break;
		case 8 : ten = 100000000.0d; break;
		case 9 : ten = 1000000000.0d; break;
		//case 10 以降は未対応
		default :
			// Counts outside 0 to 9 fall back to plain rounding through fmt, with no flooring.
			ErrorLog.println("Fmt::fmtFloor not yet support place="+decimal);
			return fmt(val, decimal);
		}		
		double out = (Double.isNaN(val) || Double.isInfinite(val)) ? (Math.floor(val*ten))/ten
			: BigDecimal.valueOf(val).setScale(decimal, RoundingMode.FLOOR).doubleValue();
		// fmt's offset is smaller than the last printed digit, so the floored digits survive: 2.67
		// becomes 2.67001 and still prints 2.67.
		return fmt(out, decimal);
	}

	/**
	 * 指定した桁の数値以下を切り上げ
	 * @param val
	 * @param decimal
	 */
	public static String fmtCeil(double val, int decimal)
	{
		double ten;
		switch(decimal){
		case 0 : ten = 1.0d; break;
		case 1 : ten = 10.0d; break;
		case 2 : ten = 100.0d; break;
		case 3 : ten = 1000.0d; break;
		case 4 : ten = 10000.0d; break;
		case 5 : ten = 100000.0d; break;
		case 6 : ten = 1000000.0d; break;
		case 7 : ten = 10000000.0d; break;
		case 8 : ten = 100000000.0d; break;
		case 9 : ten = 1000000000.0d; break;
		//case 10 以降は未対応
		default :
			ErrorLog.println("Fmt::fmtCeil not yet support place="+decimal);
			return fmt(val, decimal);
		}
		// Like fmtFloor but toward positive infinity: 1.231 at 2 decimals gives 1.24, and -1.239
		// gives -1.23.
		double out = (Double.isNaN(val) || Double.isInfinite(val)) ? (Math.ceil(val*ten))/ten
			: BigDecimal.valueOf(val).setScale(decimal, RoundingMode.CEILING).doubleValue();
		return fmt(out, decimal);
	}
	
	/**
	 * 整数をカンマ処理して、出力する。
	 * @param value
	 */
	public static String insertComma(int value)
	{
		String str0 = Integer.toString(value);
		int size = str0.length();
		StringBuffer buf = new StringBuffer();
		
		// sum counts the digits from the current one to the end, not counting the sign. A comma
		// follows a digit when the digits still to come are a multiple of three. For 1234567, six
		// digits remain after '1' and three after '4', giving 1,234,567; -1234 gives -1,234.
		int sum = size;
		if(value < 0){//符号は桁数に含めない
			sum--;
		}
		for(int i=0; i<size; i++){
			buf.append(str0.charAt(i));
			// Breaking at the last character keeps off a trailing comma, since zero remaining
			// digits is also a multiple of three.
			if(i == size-1){
				break;
			}
			if(str0.charAt(i) == '-'){
				continue;
			}
			sum--;
			if( (sum % 3) == 0){
				buf.append(',');
			}
		}
		return buf.toString();
	}

	/**
	 * 整数をカンマ処理して、出力する。
	 * @param value
	 */
	public static String insertComma(long value)
	{
		String str0 = Long.toString(value);
		int size = str0.length();
		StringBuffer buf = new StringBuffer();
		
		int sum = size;
		if(value < 0){//符号は桁数に含めない
			sum--;
		}
		for(int i=0; i<size; i++){
			buf.append(str0.charAt(i));
			if(i == size-1){
				break;
			}
			if(str0.charAt(i) == '-'){
				continue;
			}
			sum--;
			if( (sum % 3) == 0){
				buf.append(',');
			}
		}
		return buf.toString();
	}
	
}
