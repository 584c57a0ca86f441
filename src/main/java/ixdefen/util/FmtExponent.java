/*
 * Formats doubles in scientific notation with a caller-chosen number of optional fraction digits
 * in the mantissa. It keeps one prebuilt DecimalFormat for each count from 1 to 15, plus a
 * separate pattern with a zero-padded three-digit exponent that is rewritten into lowercase e/e+
 * form. All formatters are static and shared by every call, and DecimalFormat instances are not
 * synchronized, so calls from several threads use the same formatter objects.
 */
package ixdefen.util;

import java.text.DecimalFormat;

public class FmtExponent {

	/**
	 * "0.#E0" allows at most one fraction digit and an unpadded exponent. For example, 12345.0
	 * normalises to 1.2345E4 and is shown as "1.2E4". Each later pattern adds one more optional
	 * digit.
	 */
	private static final DecimalFormat decimalFormat01 = new DecimalFormat("0.#E0");
	private static final DecimalFormat decimalFormat02 = new DecimalFormat("0.##E0");
	private static final DecimalFormat decimalFormat03 = new DecimalFormat("0.###E0");
	private static final DecimalFormat decimalFormat04 = new DecimalFormat("0.####E0");
	private static final DecimalFormat decimalFormat05 = new DecimalFormat("0.#####E0");
	private static final DecimalFormat decimalFormat06 = new DecimalFormat("0.######E0");
	private static final DecimalFormat decimalFormat07 = new DecimalFormat("0.#######E0");
	private static final DecimalFormat decimalFormat08 = new DecimalFormat("0.########E0");
	private static final DecimalFormat decimalFormat09 = new DecimalFormat("0.#########E0");
	private static final DecimalFormat decimalFormat10 = new DecimalFormat("0.##########E0");
	private static final DecimalFormat decimalFormat11 = new DecimalFormat("0.###########E0");
	private static final DecimalFormat decimalFormat12 = new DecimalFormat("0.############E0");
	private static final DecimalFormat decimalFormat13 = new DecimalFormat("0.#############E0");
	private static final DecimalFormat decimalFormat14 = new DecimalFormat("0.##############E0");
	private static final DecimalFormat decimalFormat15 = new DecimalFormat("0.###############E0");
	/**
	 * Eleven optional fraction digits and an exponent padded to at least three digits, so an
	 * exponent of 5 is written E005.
	 */
	private static final DecimalFormat decimalFormat_1_11_e_3 = new DecimalFormat("#.###########E000");
	
	/**
	 * figure picks the fraction-digit count. Any value outside 1..15, including 0 and negatives,
	 * is logged and formatted with 15 digits instead of failing.
	 */
	public final static String fmt(double valueD, int figure){
		switch(figure){
		case  1: return decimalFormat01.format(valueD).toString();
		case  2: return decimalFormat02.format(valueD).toString();
		case  3: return decimalFormat03.format(valueD).toString();
		case  4: return decimalFormat04.format(valueD).toString();
		case  5: return decimalFormat05.format(valueD).toString();
		case  6: return decimalFormat06.format(valueD).toString();
		case  7: return decimalFormat07.format(valueD).toString();
		case  8: return decimalFormat08.format(valueD).toString();
		case  9: return decimalFormat09.format(valueD).toString();
		case 10: return decimalFormat10.format(valueD).toString();
		case 11: return decimalFormat11.format(valueD).toString();
		case 12: return decimalFormat12.format(valueD).toString();
		case 13: return decimalFormat13.format(valueD).toString();
		case 14: return decimalFormat14.format(valueD).toString();
		case 15: return decimalFormat15.format(valueD).toString();
		default:
			ErrorLog.println("FmtExponent:fmt place="+figure);
			return decimalFormat15.format(valueD).toString();
		}
	}
	
	/**
	 * The sign test checks for "E-". A minus sign on the mantissa alone does not match, so a value
	 * formatted as -1.5E003 becomes "-1.5e+003", while 1.5E-003 becomes "1.5e-003".
	 */
	public final static String fmt_1_11_E_plus_3(double valueD){
		String s = decimalFormat_1_11_e_3.format(valueD).toString();
		if(s.indexOf("E-")>0){
			// replaceAll takes a regex, but a lone "E" matches literally, and the formatted text
			// holds exactly one E.
			return s.replaceAll("E", "e");
		}else{
			return s.replaceAll("E", "e+");
		}
	}

}
