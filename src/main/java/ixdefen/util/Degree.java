/*
 * Stores an angle as an integer degree, an integer minute and a double second. It converts that
 * angle to and from total seconds, decimal degrees, radians and several text forms. The static
 * format_format is shared by every instance and changed only through setFormat, and it chooses
 * which form getFormatString produces. The formatting methods round seconds and carry 60 seconds
 * into minutes and 60 minutes into degrees in local copies, leaving the stored fields unchanged.
 * getMageticDeflection is a standalone static approximation that uses no instance state.
 */
package ixdefen.util;

import java.io.PrintStream;
import java.util.StringTokenizer;

/** 角度データクラス
 * 度分秒を角度(struct)を保有する。
 *
 */
public class Degree implements Cloneable {
	public static final int FORMAT_DDMMSSS = 0;
	public static final int FORMAT_DDMMMMM = 1;
	public static final int FORMAT_DDDDDDD = 2;

	/**
	 * The offset is added before the integer divisions in setValue, so a value just below a whole
	 * minute or degree because of floating error still moves into the higher unit.
	 */
	private final double SMALL = 1.0e-6;

	private int degree;
	private int minute;
	private double second;
	private static int format_format = Degree.FORMAT_DDMMSSS;

	/**
	 * 度の記号
	 */
	private static final String CHAR_DEGREE = "\u309c";
	/**
	 * 分の記号
	 */
	private static final String CHAR_MINUTE = "\u2032";
	/**
	 * 秒の記号
	 */
	private static final String CHAR_SECOND = "\u2033";

	public Degree () {
		degree = 0;
		minute = 0;
		second = 0.0;
	}
	public Degree (int ppDeg, int ppMin, double ppSec) {
		degree = ppDeg;
		minute = ppMin;
		second = ppSec;
	}
	/**
	 * The argument is in seconds, not degrees; for example, 3600.0 gives 1 degree 0 minutes 0
	 * seconds.
	 */
	public Degree (double value) {
		setValue(value);
	}

	/**
	 * 複写 <br>
	 */
	public Object clone() {
		try {
			// All fields are primitives, so the shallow copy from super.clone already copies them
			// completely.
			Degree ret = (Degree)super.clone();
			ret.degree = degree;
			ret.minute = minute;
			ret.second = second;
			return ret;
		} catch(CloneNotSupportedException e){
			// Never reached, because the class implements Cloneable.
			throw new InternalError();
		}
	}
	public final int getDegree() {
		return degree;
	}
	public final int getMinute() {
		return minute;
	}
	public final double getSecond() {
		return second;
	}
	/**
	 * 度の値を帰す。<br>
	 * @return 度の小数点表現
	 */
	public final double getValueDegree() {
		// For example, 35 degrees 30 minutes 36 seconds gives 35 + 0.5 + 0.01 = 35.51.
		return (double)degree + (double)minute/60.0 + second/3600.0;
	}
	/**
	 * 秒の値を帰す。<br>
	 * @return 秒の小数点表現
	 */
	public final double getValueSecond() {
		return (double)degree*3600.0 + (double)minute*60.0 + second;
	}
	public String getIntString() {
	 	int aDeg = degree;
	 	int aMin = minute;
	 	// Seconds of 59.6 round to 60, become 0 and add one minute; if the minute then reaches 60,
	 	// it becomes 0 and the degree goes up by one.
	 	long iSec = Math.round(second);
	 	if(iSec == 60) {
	 		iSec = 0;
	 		aMin += 1;
	 	}
	 	if(aMin == 60) {
	 		aMin = 0;
	 		aDeg += 1;
	 	}
		return "" + aDeg + "度" + aMin + "分" + iSec + "秒";
	}
	public String getFormatString() {
		// The default form shows seconds with one decimal place.
		return getFormatString(1);
	}
	/**
	 * 角度の文字列を帰す。<br>
	 * 分と秒が60になった場合、それぞれ分と度にupする。<br>
	 * 度の形式は、数字 ゜ 分 ′ 秒 ″
	 * @return ddd゜mm′ss.s″  or dd゜mm.mmm′ or dd.ddddd゜
	 */
	public String getFormatString(int digit) {
		if (format_format == FORMAT_DDMMSSS) {
		 	int aDeg = degree;
		 	int aMin = minute;
		 	// The carry test uses seconds rounded to tenths, whatever digit is, so 600 means 60.0.
		 	// For example, a second of 59.97 is shown as 0 and carried into the minute.
		 	long iSec1d = Math.round(second*10.0);
		 	String sec1_string = Fmt.fmt(second, digit);
		 	if(iSec1d == 600) {
		 		iSec1d = 0;
		 		sec1_string = "0";
		 		aMin += 1;
		 	}
		 	if(aMin == 60) {
		 		aMin = 0;
		 		aDeg += 1;
		 	}
			return "" + aDeg + CHAR_DEGREE 
				+ aMin + CHAR_MINUTE
				+ sec1_string + CHAR_SECOND;
		} else if (format_format == FORMAT_DDMMMMM) {
			// Shows minutes plus seconds/60 with three decimals, with no carry into degrees.
			return "" + degree + CHAR_DEGREE 
				+ Fmt.fmt((double)minute + second/60.0, 3) + CHAR_MINUTE;
		} else if (format_format == FORMAT_DDDDDDD) {
			double minh = (double)minute + second/60.0;
			return Fmt.fmt((double)degree + minh/60.0, 5) + CHAR_DEGREE;
		} else {
			ErrorLog.println("Degree::getFormatString format_format=" + format_format);
			return "";
		}
	}
	public boolean parseFormatString(String toparse) {
		// The tokens are split on the three unit symbols, and how many there are decides the
		// reading: three mean degree, minute and second; two mean integer degrees and decimal
		// minutes; one means decimal degrees. Tokens after the third are counted but ignored.
		StringTokenizer st1 = new StringTokenizer(toparse, CHAR_DEGREE + CHAR_MINUTE + CHAR_SECOND);
		int field =0;
		String field_deg = null;
		String field_min = null;
		String field_sec = null;
		while (st1.hasMoreTokens()) {
			String aresult = st1.nextToken();
      		switch (field) {
      		case 0:
      			field_deg = aresult;
      			break;
      		case 1:
				field_min = aresult;
      			break;
      		case 2:
      			field_sec = aresult;
      			break;
			}
			field++;
		}
		if (field_deg != null
		&&  field_min != null
		&&  field_sec != null) {
			degree = StringUtil.parseInt(field_deg);
			minute = StringUtil.parseInt(field_min);
			second = StringUtil.parseDouble(field_sec);
		} else if (field_deg != null
		&&  field_min != null) {
			degree = StringUtil.parseInt(field_deg);
			double dminute = StringUtil.parseDouble(field_min);
			minute = (int)dminute;
			// For example, "35" and "30.5" give minute 30 and second 30.0.
			second = (dminute - (double)minute) * 60.0;
		} else if (field_deg != null) {
			double dminute = StringUtil.parseDouble(field_deg);
			degree = (int)dminute;
			minute = (int)((dminute - (double)degree) * 60.0);
			// For example, a single token "35.51" gives degree 35, minute 30 and a second close to
			// 36, up to floating error.
			second = ((dminute - (double)degree) * 60.0 - (double)minute) * 60.0;
		} else {
			ErrorLog.println("Degree::parseFormatString string=[" + toparse + "]");
			return false;
		}
		return true;
	}
	/**
	 * @param pstr 出力先
	 */
	public void println(PrintStream pstr) {
		pstr.println("Degree::println degree=" + degree + " minute=" + minute + " second=" + second);
	}
	/**
	 * 秒単位の値によって設定する
	 * @param value : 秒単位の角度
	 */
	public void setValue(double value) {
		// For example, 3661.0 gives degree 1, minute 1 and second 1.0.
		degree = (int)((value + SMALL) / 3600.0);
		minute = (int)((value + SMALL - (double)degree*3600.0) / 60.0);
		second = value - (double)degree*3600.0 - (double)minute*60.0;
	}
	/**
	 * ラジアンによって設定する(0 - 360度に直す)
	 * @param radian : ラジアン
	 */
	public final void setRadian(double radian) {
		// Brings the angle into the range 0 to 2π. A value of exactly 2π is kept, so 360 degrees
		// can result, and negative values get 2π added until they are not negative.
		if (radian > 0.0) {
			while (radian > 2.0*Math.PI) {
				radian -= 2.0*Math.PI;
			} 
		} else if (radian < 0.0) {
			while (radian < 0.0) {
				radian += 2.0*Math.PI;
			} 
		}
		// For example, π/2 gives 90 degrees 0 minutes 0 seconds.
		double deg = radian*180.0/Math.PI;
		degree = (int)deg;
		double min = (deg - (double)degree) * 60.0;
		minute = (int)min;
		second = (min - (double)minute) * 60.0;
	}
	/**
	 * ddd.mmsss を  ddd°mm′ss.sss″に直す。
	 */
	public final boolean parseDDDdotMMSSS(String string) {
		if (string == null) {
			Chk.wrt("Degree:: parseDDDdotMMSSS null string");
			return false;
		}
		if (!StringUtil.isNumber(string)) {
			Chk.wrt("Degree:: parseDDDdotMMSSS not number string=" + string + "]");
			return false;
		}
		// A dot must exist and must not be the first character; the digits after it are read as
		// two minute digits followed by seconds.
		int dot = string.indexOf('.');
		if (dot <= 0) {
			Chk.wrt("Degree:: parseDDDdotMMSSS no dot string=" + string + "]");
			return false;
		}
		int last = string.length();
		degree = StringUtil.parseInt(string.substring(0, dot));
		// How many characters follow the dot picks the branch. For example, "35.3" gives minute 3;
		// "35.303" gives minute 30 and second 30 (one digit times 10); "35.3036" gives second 36;
		// "35.30365" gives second 36.5.
		if (dot == last-1) {
			minute = 0;
			second = 0.0;
		} else if (dot == last-2) {
			minute = StringUtil.parseInt(string.substring(dot+1, dot+2));
			second = 0.0;
		} else if (dot == last-3) {
			minute = StringUtil.parseInt(string.substring(dot+1, dot+3));
			second = 0.0;
		} else if (dot == last-4) {
			minute = StringUtil.parseInt(string.substring(dot+1, dot+3));
			second = StringUtil.parseDouble(string.substring(dot+3)) * 10.0;
		} else if (dot == last-5) {
			minute = StringUtil.parseInt(string.substring(dot+1, dot+3));
			second = StringUtil.parseDouble(string.substring(dot+3));
		} else {
			minute = StringUtil.parseInt(string.substring(dot+1, dot+3));
			second = StringUtil.parseDouble(string.substring(dot+3, dot+5)
							+ "." + string.substring(dot+5));
		}
		return true;
	}
	public static final 
	void setFormat(int pp_format) {
		// An unknown value is logged and the previous format stays in effect.
		if (pp_format == FORMAT_DDMMSSS
		||  pp_format == FORMAT_DDMMMMM
		||  pp_format == FORMAT_DDDDDDD) {
			format_format = pp_format;
		} else {
			ErrorLog.println("Degree::setFormat format=" + pp_format);
		}
	}
	/**
	 * 磁気偏差。緯度37度・経度138度を基準とした近似式。
	 */	
	public static final double getMageticDeflection(double bpx, double blx) {
		// Both inputs are shifted so the polynomial is centred on 37 and 138; at exactly that
		// point only the constant term remains.
		bpx -= 37.0;
		blx -= 138.0;
		return 7.619033333333333
					+ 0.36036666666666667 * bpx
					- 0.12786666666666666 * blx
					+ 4.22/600.0 * bpx*bpx
					- 3.2/600.0 * bpx * blx
					- 2.7/240.0 * blx*blx;
	}

	/**
	 * @return ddmmss.ss 形式の文字列
	 *
	 */
	public String getFormatDDMMSSdotSS() {
	 	int aDeg = degree;
	 	int aMin = minute;
	 	// Seconds are rounded to hundredths, so 6000 means 60.00 and carries into the minute.
	 	long iSec1d = Math.round(second*100.0);
	 	if(iSec1d == 6000) {
	 		iSec1d = 0;
	 		aMin += 1;
	 	}
	 	if(aMin == 60) {
	 		aMin = 0;
	 		aDeg += 1;
	 	}
	 	String sec1_string = Fmt.fmt(((double)iSec1d)/100.0, 2);
	 	int pointPosition = sec1_string.indexOf('.');
	 	// A seconds part with one integer digit gets a leading zero, so 3.25 becomes 03.25. Any
	 	// other point position is only logged, and the string is still returned.
	 	if (pointPosition == 1) {
	 		sec1_string = "0" + sec1_string;
	 	} else if (pointPosition != 2) {
	 		ErrorLog.println("Degree::getFormatDDMMSSdotSS degree=" + degree + " minite=" + minute
										+ "second=" +  second + " sec1=[" + sec1_string + "]");
	 	}
		return aDeg + Fmt.fmtZero(aMin, 2) + sec1_string;

	}

	/**
	 * @return ddmmss.sss 形式の文字列
	 *
	 */
	public String getFormatDDMMSSdotSSS() {
	 	int aDeg = degree;
	 	int aMin = minute;
	 	// Same steps as the method above but rounded to thousandths, so 60000 means 60.000 and
	 	// carries.
	 	long iSec1d = Math.round(second*1000.0);
	 	if(iSec1d == 60000) {
	 		iSec1d = 0;
	 		aMin += 1;
	 	}
	 	if(aMin == 60) {
	 		aMin = 0;
	 		aDeg += 1;
	 	}
	 	String sec1_string = Fmt.fmt(((double)iSec1d)/1000.0, 3);
	 	int pointPosition = sec1_string.indexOf('.');
	 	if (pointPosition == 1) {
	 		sec1_string = "0" + sec1_string;
	 	} else if (pointPosition != 2) {
	 		ErrorLog.println("Degree::getFormatDDMMSSdotSSS degree=" + degree + " minite=" + minute
										+ "second=" +  second + " sec1=[" + sec1_string + "]");
	 	}
		return aDeg + Fmt.fmtZero(aMin, 2) + sec1_string;

	}
	
}
