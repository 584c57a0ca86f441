/*
 * Static helpers for decimal-degree values: a debug print split into degrees, minutes and seconds,
 * a parser for packed DDMMSS or DDDMMSS digit strings, and a wrap into the range -180 to 180. The
 * parser logs invalid input and returns 0.0, which a caller cannot tell apart from a real zero
 * angle.
 */
package ixdefen.util;

/** 
 * 角度ユーティリティ
 */
public class DegreeUtil {
    /**
     * 角度の文字列を出力する。<br>
     */
    public static void checkWrite(double degree) {
        double aDeg = degree;
        // The Degree double constructor takes seconds, which is why the value is multiplied by
        // 3600.
        Degree bDeg = new Degree(aDeg*3600.0);
        String wline = "DegreeUtil::checkWrite" +  
                                " " + bDeg.getDegree() + "度";
        wline += " " + bDeg.getMinute() + "分";
        wline += " " + bDeg.getSecond() + "秒";
        Chk.wrt(wline);
    }
    /**
     * 度分秒文字列(数字)を角度に変換して返す。
     */
    public static double parseDDMMSS(String dst) {
        if (dst == null) {
            ErrorLog.println("Degree::parseDDMMSS string is null");
            return 0.0;
        }
        int lent = dst.length();
        if (lent < 6) {
            ErrorLog.println("Degree::parseDDMMSS lenght=" + lent + " for " + dst);
            return 0.0;
        }
        int pos = dst.indexOf('.');
        String sdeg = null;
        String smin = null;
        String ssec = null;
        // The dot position picks the layout: at 6 it means two-digit degrees, at 7 three-digit
        // degrees. For example, "353036.5" gives 35, 30 and 36.5, which is about 35.51014.
        if (pos == 6) {
            sdeg = dst.substring(0, 2);
            smin = dst.substring(2, 4);
            ssec = dst.substring(4, lent);
        } else if (pos == 7) {
            sdeg = dst.substring(0, 3);
            smin = dst.substring(3, 5);
            ssec = dst.substring(5, lent);
        } else if (pos >= 0) {
            ErrorLog.println("Degree::parseDDMMSS not support " + dst);
            return 0.0;
        } else {                // pos < 0
            // Without a dot, the length alone decides the layout; for example, "1393000" gives 139
            // + 30/60 = 139.5.
            if (lent == 6) {
                sdeg = dst.substring(0, 2);
                smin = dst.substring(2, 4);
                ssec = dst.substring(4, lent);
            } else if (lent == 7) {
                sdeg = dst.substring(0, 3);
                smin = dst.substring(3, 5);
                ssec = dst.substring(5, lent);
            } else {
                ErrorLog.println("Degree::parseDDMMSS lenght=" + lent + " for " + dst);
                return 0.0;
            }
        }
        return (double)StringUtil.parseInt(sdeg)
                    + (double)StringUtil.parseInt(smin)/60.0
                    + StringUtil.parseDouble(ssec)/3600.0;
    }
    
    // -180度から180度の範囲に直す
    public static final double get_from_minus_180_to_180(double degree) {
        // The recursion adds or subtracts 360 until the value is in range; for example, 540 gives
        // 180 and -190 gives 170. Both -180 and 180 are returned unchanged.
        if (-180.0 <= degree && degree <= 180.0) {
            return degree;
        } else if (degree <= -180.0) {
            return get_from_minus_180_to_180(degree + 360.0);
        } else if (degree >= 180.0) {
            return get_from_minus_180_to_180(degree - 360.0);
        } else {
            // Reached only by NaN, because every comparison above is false for it.
            ErrorLog.println("DegreeUtil::get_from_minus_180_to_180 degree = " + degree);
            return 0.0;
        }
    }
}
