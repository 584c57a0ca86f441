/*
 * Converts between latitude/longitude in degrees and mesh codes with a 4-digit first level, a
 * 6-digit second level and an 8-digit third level, each level adding finer row and column digits.
 * Point methods compute a code by successive truncation. Range methods sample a grid of points
 * whose spacing is never wider than the target cell, collect the codes in a set to drop duplicates
 * and return them sorted. createMesh goes the other way, turning a code back into its cell bounds,
 * and createBlMeshCode chains the range and parse steps for level 3. getRect2d unions parsed cells
 * into one rectangle with longitude as x and latitude as y.
 */
package ixdefen.geometry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.StringUtil;

/*
	B=Latitude 緯度
	L=Longitude 経度
 */
public class BLMeshCodeUtil {

    /**
     * Takes x/y bounds plus a number handed to BL2XYUtil.calcBLDegree, and yields level-3 meshes
     * over the converted range; any meshDegreeNumber other than 3 gives null from the overload
     * below.
     */
    public static final BLMeshCode[] createBlMeshCode(
            double minX, double minY, double maxX, double maxY,
            int px_degreeNumber_meshCodeNumber,
            int meshDegreeNumber,
            boolean hasHiphen) {

        Rect2d xyMeshRect2d = new Rect2d(minX, minY, maxX, maxY);
        Rect2d meshRect2d = BL2XYUtil.calcBLDegree(xyMeshRect2d, px_degreeNumber_meshCodeNumber);
        // The converted Y bounds are passed as latitude (B) and the X bounds as longitude (L), to
        // match the B-first parameter order of the overload.
        return createBlMeshCode(meshRect2d.minY, meshRect2d.minX, meshRect2d.maxY, meshRect2d.maxX, meshDegreeNumber, hasHiphen);

    }

    /*
		degreeNumber	 1=1次メッシュ 2=2次メッシュ 3=3次メッシュ
     */
    public static final BLMeshCode[] createBlMeshCode(
            double minB, double minL, double maxB, double maxL, int degreeNumber, boolean hasHiphen) {

        // Only level 3 is handled here; levels 1 and 2 fall to the default branch, which logs and
        // returns null.
        switch (degreeNumber) {
            case 3: // 3次メッシュ 
                // The codes come back sorted and de-duplicated, so the result holds one mesh per
                // distinct cell touched, in code order.
                String[] meshCodes = getThirdMeshCode(minB, minL, maxB, maxL, hasHiphen);
                if (meshCodes == null) {
                    ErrorLog.println("BLMeshCodeUtil::createBlMeshCode string is null");
                    return null;
                }
                BLMeshCode[] bm = new BLMeshCode[meshCodes.length];
                for (int ii = 0; ii < meshCodes.length; ii++) {
                    Chk.wrt("BLMeshCodeUtil::createBlMeshCode ii=" + ii + " " + meshCodes[ii]);
                    // A code that createMesh cannot parse leaves null in that slot of the array.
                    bm[ii] = createMesh(meshCodes[ii]);
                }

                return bm;

            default:
                ErrorLog.println("BLMeshCodeUtil::createBlMeshCode degreeNumber = " + degreeNumber);
                return null;
        }
    }

    /**
     * Parses a 4, 6 or 8 digit code, hyphens ignored, into a mesh of level 1, 2 or 3; any other
     * length returns null. minB and minL hold the south-west corner. That corner is passed as the
     * minimum, and the corner plus one cell as the maximum. Example:
     * "5339-45-12" gives B = 53×40/60 + 4×5/60 + 1×30/3600 = 35.675 and L = 139 + 5×7.5/60 +
     * 2×45/3600 = 139.65.
     */
    public final static BLMeshCode createMesh(String meshCode) {

        String code = StringUtil.removeAny(meshCode, '-');
        if (code == null || code.length() == 0) {

            ErrorLog.println("BLMeshCodeUtil::createMesh meshCode is null");
            return null;
        }
        // Lengths under 4 return null here, lengths 5, 7 and 9 return null through Chk.wrt below,
        // and lengths over 9 return null through ErrorLog.
        int degreeLength = code.length();
        if (degreeLength < 4) {

            Chk.wrt("BLMeshCodeUtil::createMesh length=" + degreeLength + " [" + code + "]");
            return null;
        }

        // １次・・・４桁  
        double minB, minL;
        double degreeB = StringUtil.parseDouble(code.substring(0, 2));
        // The first two digits are latitude times 1.5, so each unit is 40 minutes: 53 gives 35.333
        // degrees.
        minB = degreeB * 40.0 / 60.0;
        degreeB = StringUtil.parseDouble(code.substring(2, 4));
        // Digits three and four are longitude minus 100: 39 gives 139 degrees.
        minL = 100.0 + degreeB;

        if (degreeLength == 4) {
            // BLMeshCode takes longitude before latitude, minimum corner before maximum; a level-1
            // cell is 1 degree of longitude by 40 minutes of latitude.
            return new BLMeshCode(1, code, minL, minB, minL + 1.0, minB + 40.0 / 60.0);
        }

        if (degreeLength == 5) {
            Chk.wrt("BLMeshCodeUtil::createMesh length=" + degreeLength + " [" + code + "]");
            return null;
        }


        // ２次・・・６桁
        degreeB = StringUtil.parseDouble(code.substring(4, 5));
        // Digit five counts 5-minute rows inside the 40-minute cell, and digit six counts
        // 7.5-minute columns inside the 1-degree cell, an 8-by-8 split.
        minB = minB + degreeB * 5.0 / 60.0;

        degreeB = StringUtil.parseDouble(code.substring(5, 6));
        minL = minL + degreeB * 7.5 / 60.0;
        if (degreeLength == 6) {
            return new BLMeshCode(2, code, minL, minB, minL + 7.5 / 60.0, minB + 5.0 / 60.0);
        }
        if (degreeLength == 7) {
            Chk.wrt("BLMeshCodeUtil::createMesh length=" + degreeLength + " [" + code + "]");
            return null;
        }

        // ３次・・・８桁
        // ３次メッシュは左下原点
        degreeB = StringUtil.parseDouble(code.substring(6, 7));
        // Digits seven and eight split the level-2 cell again, into 10 rows of 30 seconds and 10
        // columns of 45 seconds.
        minB = minB + degreeB * 30.0 / 3600.0;
        double degreeL = StringUtil.parseDouble(code.substring(7, 8));
        minL = minL + degreeL * 45.0 / 3600.0;
        if (degreeLength == 8) {
            return new BLMeshCode(3, code, minL, minB, minL + 45.0 / 3600.0, minB + 30.0 / 3600.0);
        }

        if (degreeLength == 9) {
            Chk.wrt("BLMeshCodeUtil::createMesh length=" + degreeLength + " [" + code + "]");
            return null;
        }else{
            ErrorLog.println("BLMeshCodeUtil::createMesh meshCode = " + code + "]");
            return null;
        }
    }

    /**
     * Truncates latitude×1.5 and longitude−100 to whole numbers: b=35.68 and l=139.66 give 53 and
     * 39, hence "5339". The int casts truncate toward zero, so this equals the floor only for
     * non-negative values.
     */
    public static String getFirstMeshCode(double b, double l) {

        int degreeB, degreeL;
        degreeB = (int) (b * 1.5); // 緯度
        degreeL = (int) (l - 100.0); // 経度

        return Fmt.fmtZero(degreeB, 2) + Fmt.fmtZero(degreeL, 2);
    }

    /**
     * Samples the range at most 5 minutes of latitude and 7.5 minutes of longitude apart, edges
     * included, and returns the distinct level-1 codes sorted. For 35.0–35.5 degrees of latitude,
     * 30 minutes gives nB = 7 intervals of about 4.29 minutes and 8 sample rows.
     */
    public static String[] getFirstMeshCode(double minB, double minL, double maxB, double maxL) {
        double yyyLength = (maxB - minB) * 60.0;
        double langLength = (maxL - minL) * 60.0;

        double minutesDeltaB = 5.0; // 緯度
        double minutesDeltaL = 7.5; // 経度
        int nB, nL;
        // The +1 keeps the real spacing, range/nB, at or below the nominal step, even when the
        // range is an exact multiple of it.
        nB = (int) (yyyLength / minutesDeltaB) + 1;
        nL = (int) (langLength / minutesDeltaL) + 1;

        double deltaB = yyyLength / (double) nB / 60.0;
        double deltaL = langLength / (double) nL / 60.0;
        HashSet hsb = new HashSet(nB * nL);
        double vb, vl;
        // The inclusive bounds put the last sample on maxB and maxL, up to rounding, so the cells
        // on the far edge are collected too.
        for (int ii = 0; ii <= nB; ii++) {
            vb = minB + deltaB * ii;
            for (int jj = 0; jj <= nL; jj++) {
                vl = minL + deltaL * jj;
                hsb.add(BLMeshCodeUtil.getFirstMeshCode(vb, vl));
            }
        }
        // The set can only be empty when the loops take no sample, which needs a reversed range;
        // the caller then gets null rather than an empty array.
        if (hsb.isEmpty()) {
            ErrorLog.println("BLMeshCodeUtil::getFirstMeshCode empty hashSet");
            return null;
        }
        // HashSet => Array copy
        Object[] obj = hsb.toArray();
        String[] sa = new String[obj.length];
        System.arraycopy(obj, 0, sa, 0, obj.length);
        // Sorting gives a fixed order independent of HashSet iteration order.
        Arrays.sort(sa);
        return sa;
    }

    /**
     * Finds the minutes left inside the level-1 cell, 0–40 for latitude and 0–60 for longitude,
     * and divides them by the 5 and 7.5 minute cell sizes. For b=35.68 and l=139.66, 20.8 and 39.6
     * minutes give digits 4 and 5: "5339-45" with the hyphen, "533945" without it.
     */
    public static String getSecondMeshCode(double b, double l, boolean hasHiphen) {
        int degreeB, degreeL, secondB, secondL;
        double minuteB, minuteL;
        double pinpointB, pinpointL;
        degreeB = (int) (b * 1.5); // 緯度
        degreeL = (int) (l - 100.0); // 経度

        pinpointB = b - (double) degreeB / 1.5;
        pinpointL = l - 100.0 - degreeL;
        minuteB = pinpointB * 60.0;
        minuteL = pinpointL * 60.0;
        // Out-of-range minutes are only logged through Chk.wrt; the digits are still computed from
        // them.
        if ((minuteB < 0.0) || (40.0 < minuteB)) {
            Chk.wrt("BLMeshCodeUtil::getSecondMeshCode secondB=" + minuteB + " degreeB=" + b);
        }
        if ((minuteL < 0.0) || (60.0 < minuteL)) {
            Chk.wrt("BLMeshCodeUtil::getSecondMeshCode secondL=" + minuteL + " degreeB=" + b);
        }

        secondB = (int) (minuteB / 5.0);
        secondL = (int) (minuteL / 7.5);
        if (hasHiphen) {
            return Fmt.fmtZero(degreeB, 2) + Fmt.fmtZero(degreeL, 2)
                    + "-" + Fmt.fmtZero(secondB, 1) + Fmt.fmtZero(secondL, 1);
        } else {
            return Fmt.fmtZero(degreeB, 2) + Fmt.fmtZero(degreeL, 2)
                    + Fmt.fmtZero(secondB, 1) + Fmt.fmtZero(secondL, 1);
        }
    }

    /**
     * Uses the same sampling as the level-1 range method, but the spacing never exceeds one
     * level-2 cell (5 by 7.5 minutes), and the hyphen flag is passed to each code.
     */
    public static String[] getSecondMeshCode(double minB, double minL, double maxB, double maxL, boolean hasHiphen) {

        double yyyLength = (maxB - minB) * 60.0;
        double langLength = (maxL - minL) * 60.0;
        double minutesDeltaB = 5.0; // 緯度
        double minutesDeltaL = 7.5; // 経度
        int nB, nL;
        nB = (int) (yyyLength / minutesDeltaB) + 1;
        nL = (int) (langLength / minutesDeltaL) + 1;

        double deltaB = yyyLength / (double) nB / 60.0;
        double deltaL = langLength / (double) nL / 60.0;
        HashSet hsb = new HashSet(nB * nL);
        double vb, vl;
        for (int ii = 0; ii <= nB; ii++) {
            vb = minB + deltaB * ii;
            for (int jj = 0; jj <= nL; jj++) {
                vl = minL + deltaL * jj;
                hsb.add(BLMeshCodeUtil.getSecondMeshCode(vb, vl, hasHiphen));
            }
        }
        if (hsb.isEmpty()) {
            ErrorLog.println("BLMeshCodeUtil::getSecondMeshCode empty hashSet");
            return null;
        }

        // HashSet => Array copy
        Object[] obj = hsb.toArray();
        String[] sa = new String[obj.length];
        System.arraycopy(obj, 0, sa, 0, obj.length);
        Arrays.sort(sa);
        return sa;
    }

    /*
		B->b, L->lに相当する。
     */
    public static String getThirdMeshCode(double b, double l, boolean hasHiphen) {
        // Extends the level-2 calculation: after the 5 and 7.5 minute cell index is taken out, the
        // remaining minutes are divided by 0.5 (30 seconds) and 0.75 (45 seconds). For b=35.68 and
        // l=139.66, 20.8 − 4×5 = 0.8 gives 1 and 39.6 − 5×7.5 = 2.1 gives 2, hence "5339-45-12".
        int degreeB, degreeL;
        double minuteB, minuteL;
        double minute2B, minute2L;
        double secondB1, secondL1, secondB2, secondL2;
        degreeB = (int) (b * 1.5); // 緯度
        degreeL = (int) (l - 100.0); // 経度

        secondB1 = b - ((double) degreeB) / 1.5;
        secondL1 = l - 100.0 - degreeL;
        minute2B = secondB1 * 60.0;
        minute2L = secondL1 * 60.0;

        if ((minute2B < 0.0) || (40.0 < minute2B)) {
            Chk.wrt("BLMeshCodeUtil::getThirdMeshCode secondB2=" + minute2B + " degreeB=" + b);
        }
        if ((minute2L < 0.0) || (60.0 < minute2L)) {
            Chk.wrt("BLMeshCodeUtil::getThirdMeshCode secondL2=" + minute2L + " degreeB=" + b);
        }

        // minuteB and minuteL are doubles that hold truncated cell indices; they are cast back to
        // int for formatting.
        minuteB = (int) (minute2B / 5.0);
        minuteL = (int) (minute2L / 7.5);
        // 40/8 and 60/8 are the 5 and 7.5 minute level-2 cell sizes, so these lines subtract the
        // start of the level-2 cell.
        secondB2 = minute2B - minuteB * 40.0 / 8;
        secondL2 = minute2L - minuteL * 60.0 / 8;

        int thirdB = (int) (secondB2 / (0.5));
        int thirdL = (int) (secondL2 / (0.75));

        if (hasHiphen) {
            return Fmt.fmtZero(degreeB, 2) + Fmt.fmtZero(degreeL, 2)
                    + "-" + Fmt.fmtZero((int) minuteB, 1) + Fmt.fmtZero((int) minuteL, 1)
                    + "-" + Fmt.fmtZero(thirdB, 1) + Fmt.fmtZero(thirdL, 1);
        } else {
            return Fmt.fmtZero(degreeB, 2) + Fmt.fmtZero(degreeL, 2)
                    + Fmt.fmtZero((int) minuteB, 1) + Fmt.fmtZero((int) minuteL, 1)
                    + Fmt.fmtZero(thirdB, 1) + Fmt.fmtZero(thirdL, 1);
        }
    }

    // 三次メッシュコードを取得するメソッド
    public static String[] getThirdMeshCode(double minB, double minL, double maxB, double maxL, boolean hasHiphen) {

        // Lengths here are in tenths of a minute (degrees×600), so the 0.5 and 0.75 steps are 3
        // and 4.5 seconds, one tenth of a level-3 cell each way. For a 0.01 degree latitude span,
        // 6 units give nB = 13 and a spacing near 2.77 seconds.
        double yyyLength = (maxB - minB) * 600.0;
        double langLength = (maxL - minL) * 600.0;

        double secondDeltaB = 0.5; // 緯度
        double secondDeltaL = 0.75; // 経度
        int nB, nL;
        nB = (int) (yyyLength / secondDeltaB) + 1;
        nL = (int) (langLength / secondDeltaL) + 1;

        double deltaB = yyyLength / (double) nB / 600.0;
        double deltaL = langLength / (double) nL / 600.0;

        HashSet hsb = new HashSet(nB * nL);
        double vb, vl;
        for (int ii = 0; ii <= nB; ii++) {
            vb = minB + deltaB * ii;
            for (int jj = 0; jj <= nL; jj++) {
                vl = minL + deltaL * jj;
                hsb.add(BLMeshCodeUtil.getThirdMeshCode(vb, vl, hasHiphen));
            }
        }
        if (hsb.isEmpty()) {
            ErrorLog.println("BLMeshCodeUtil::getThirdMeshCode empty hashSet");
            return null;
        }

        // HashSet => Array copy
        Object[] obj = hsb.toArray();
        String[] sa = new String[obj.length];
        System.arraycopy(obj, 0, sa, 0, obj.length);
        Arrays.sort(sa);

        return sa;
    }

    /**
     * Copies a list of BLMeshCode into a typed array and returns null for an empty list;
     * System.arraycopy throws ArrayStoreException if an element is not a BLMeshCode.
     */
    public static BLMeshCode[] systemArraycopy(ArrayList al) {
        if (al.isEmpty()) {
            return null;
        }
        Object[] obj = al.toArray(); // ArrayList => Array
        BLMeshCode[] bm = new BLMeshCode[obj.length]; // Objectの作成
        System.arraycopy(obj, 0, bm, 0, obj.length); // Array copy
        return bm;
    }

    /**
     * Grows one rectangle over every mesh, with longitude as x and latitude as y. A null array
     * gives null, and an empty array returns the rectangle as the no-argument constructor left it.
     */
    public static Rect2d getRect2d(BLMeshCode[] blMeshCode) {
        if (blMeshCode == null) {
            ErrorLog.println("BLMeshCodeUtil::getRect2d blMeshCode is null");
            return null;
        }
        Rect2d r2 = new Rect2d();
        for (int ii = 0; ii < blMeshCode.length; ii++) {
            r2.expand(blMeshCode[ii].getMinL(), blMeshCode[ii].getMinB(),
                    blMeshCode[ii].getMaxL(), blMeshCode[ii].getMaxB());
        }
        Chk.wrt("BLMeshCodeUtil::getRect2d rect2d.minX = " + r2.minX);
        Chk.wrt("BLMeshCodeUtil::getRect2d rect2d.maxX = " + r2.maxX);
        Chk.wrt("BLMeshCodeUtil::getRect2d rect2d.minY = " + r2.minY);
        Chk.wrt("BLMeshCodeUtil::getRect2d rect2d.maxY = " + r2.maxY);
        return r2;
    }
}
