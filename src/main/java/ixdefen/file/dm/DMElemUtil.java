/*
 * Static helpers for DM elements: taking a reference point or a Polyline3d from a polyline or
 * tuple element, copying a list into a DMElem array, ordering elements by figure kind, and
 * converting between a four-character YYMM string and a YYYY-MM year-month string. The methods
 * share no state and do not depend on each other, and most of them signal unusable input by
 * returning null, logging through ErrorLog in several cases.
 */
package ixdefen.file.dm;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.SortInt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/* ---------------------------------------------------------------- */
/**
 *    DMElemのユーティリティ
 */
/* ---------------------------------------------------------------- */
public class DMElemUtil {
	//=================================================================
	//	createPoint3dForCheckedList
	//=================================================================
	public static Point3d createPoint3dForCheckedList(DMElem elem) {
		// Polylines give their reference point with the false flag and tuples give their own
		// reference point; any other element kind is logged and yields null.
		if (elem instanceof DMPolyline) {
			DMPolyline pline = (DMPolyline)elem;
			return pline.getReferPoint(false);
		} else if (elem instanceof DMTuple) {
			DMTuple tuple = (DMTuple)elem;
			return tuple.getReferPoint();
		} else {
			ErrorLog.println("DMElemUtil::createPoint3dForCheckedList unknown "+elem.toString());
			return null;
		}
	}

	//=================================================================
	//	createPolyline3dForCheckedList
	//=================================================================
	public static Polyline3d createPolyline3dForCheckedList(DMElem elem) {
		// Only polylines produce a Polyline3d; every other element kind, tuples included, returns
		// null without logging.
		if (elem instanceof DMPolyline) {
			DMPolyline pline = (DMPolyline)elem;
			return pline.createPolyline3d();
		} else {
			return null;
		}
	}

	//=================================================================
	//	systemArraycopy
	//=================================================================
	public static DMElem[] systemArraycopy(ArrayList array) {
		// An empty list gives null rather than a zero-length array, so callers must check for
		// null. System.arraycopy checks each element's type, so a list holding an object that is
		// not a DMElem throws ArrayStoreException.
		if (array.isEmpty()) return null;
		Object[] _array = array.toArray();
		DMElem[] elemArray = new DMElem[_array.length];
		System.arraycopy(_array, 0, elemArray, 0, _array.length);
		return elemArray;
	}

	//=================================================================
	//	sortByFigureKind
	//=================================================================
	public static DMElem[] sortByFigureKind(DMElem[] elemArray) {
		// Null or empty input gives null.
		if (elemArray == null || elemArray.length == 0) return null;
		if (elemArray.length == 0) {
			DMElem[] returnArray = new DMElem[1];
			returnArray[0] = elemArray[0];
			return returnArray;
		} else {
			int count = elemArray.length;
			// Each element is wrapped in a SortInt keyed by its figure kind so that Arrays.sort
			// can order the elements by that key, and the element is unwrapped again afterwards.
			// Arrays.sort on objects is stable, so elements whose keys compare equal keep their
			// input order.
			SortInt[] sortArray = new SortInt[count];
			for (int ii=0; ii<count; ii++) {
				int figureKind = elemArray[ii].getFigureKind();
				sortArray[ii] = new SortInt(figureKind,elemArray[ii]);
			}
			Arrays.sort(sortArray);

			DMElem[] returnArray = new DMElem[count];
			for (int ii=0; ii<count; ii++) {
				returnArray[ii] = (DMElem)sortArray[ii].getObject();
			}
			// Debug trace of the resulting order, one line per element.
			for (int ii=0; ii<returnArray.length; ii++) {
				Chk.wrt("DMElemUtil::sortByFigureKind ii="+ii+" figureKind = "+returnArray[ii].getFigureKind());
			}
			return returnArray;
		}
	}

	//=================================================================
	//	get_xs_gYearMonth 4ケタのYYMMから2009-11の形式を求める
	//=================================================================
	public static String get_xs_gYearMonth(String stringYYMM) {
		if (stringYYMM==null) {
			ErrorLog.println("DMElemUtil::get_xs_gYearMonth stringYYMM is null");
			return null;
		}
		// Only exactly four characters are accepted. All-space or all-zero input means no date and
		// returns null without logging.
		if (stringYYMM.length() != 4) {
			ErrorLog.println("DMElemUtil::get_xs_gYearMonth length is not four "+stringYYMM);
			return null;
		}
		if (StringUtil.isSpaceAll(stringYYMM)) return null;
		if (stringYYMM.compareTo("0000")==0) return null;

		// The century is always taken as 20: '0911' becomes '20' + '09' + '-' + '11' = '2009-11',
		// and '9912' becomes '2099-12'.
		String ret = "20" + stringYYMM.substring(0,2);
		ret = ret + "-";
		ret = ret + stringYYMM.substring(2,4);
		return ret;
	}

	//=================================================================
	//	get_xs_gYearMonth_invers 2009-11から0911を求める
	//=================================================================
	public static String get_xs_gYearMonth_invers(String string_xs_YearMonth) {
		if (string_xs_YearMonth==null) {
			ErrorLog.println("DMElemUtil::get_xs_gYearMonth_invers string_xs_YearMonth is null");
			return null;
		}
		// The input must be at least seven characters long, with its first hyphen at index 4.
		// Characters after index 6 are ignored.
		if (string_xs_YearMonth.length() < 7) {
			ErrorLog.println("DMElemUtil::get_xs_gYearMonth_invers few length for string_xs_YearMonth = [" + string_xs_YearMonth +"]");
			return null;
		}
		int index = string_xs_YearMonth.indexOf("-");
		if (index < 0) {
			ErrorLog.println("DMElemUtil::get_xs_gYearMonth_invers no hyphen for string_xs_YearMonth = [" + string_xs_YearMonth +"]");
			return null;
		}
		if (index != 4) {
			ErrorLog.println("DMElemUtil::get_xs_gYearMonth_invers index is not four for string_xs_YearMonth = [" + string_xs_YearMonth +"]");
			return null;
		}
		// Takes the last two year digits and the two month digits, so '2009-11' gives '09' + '11'
		// = '0911'.
		return string_xs_YearMonth.substring(2,4) + string_xs_YearMonth.substring(5,7);
	}

}

/* [EOF] */
