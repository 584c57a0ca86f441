/*
 * Builds a TriPointChecker from triangle arrays, either from one array or by merging per-sheet
 * arrays into a single set. The merge pairs each sheet's rectangle with its triangles to decide
 * which ones to keep. It uses the checker's hasSameTriangle to keep a triangle that crosses a
 * sheet border only once, then returns the checker's contents.
 */
package ixdefen.check;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.TriPoint;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class TriPointCheckerUtil {
    static public TriPointChecker createTriPointChecker(TriPoint[] triPoint) {
        // Null or empty input is logged and gives null instead of an empty checker.
        if (triPoint == null || triPoint.length == 0) {
            ErrorLog.println("TriPointCheckerUtil::createTriPointChecker null triPoint");
            return null;
        }

        //範囲を計算
        Rect2d rect2d = new Rect2d();
        // The extent covers every triangle, so the grid spans the whole input.
        rect2d.expand(triPoint);

        TriPointChecker triPointChecker = new TriPointChecker(rect2d, triPoint.length);

        for (int ii = 0; ii < triPoint.length; ii++) {
            triPointChecker.addTriPoint(triPoint[ii]);
        }
        return triPointChecker;
    }

    static public TriPoint[] mergeFromSheetTin(Rect2d[] rect2d0, TriPoint[][] triPoint0) {

        // A missing array of either kind gives null; null entries inside the arrays are skipped
        // below.
        if (rect2d0 == null) {
            return null;
        }
        if (triPoint0 == null) {
            return null;
        }
        Chk.wrt("TriPointCheckerUtil::mergeFromSheetTin rect2d0.length=" + rect2d0.length);
        Chk.wrt("TriPointCheckerUtil::mergeFromSheetTin triPoint0.length=" + triPoint0.length);

        //範囲を計算
        Rect2d rect2d = new Rect2d();

        // The grid extent is the union of all non-null sheet rectangles.
        for (int ii = 0; ii < rect2d0.length; ii++) {
            if (rect2d0[ii] == null) {
                continue;
            }
            rect2d.expand(rect2d0[ii]);
        }
        int count = 0;
        // The capacity counts the triangles of every non-null array, including those whose sheet
        // rectangle is null and which are skipped later.
        for (int ii = 0; ii < triPoint0.length; ii++) {
            if (triPoint0[ii] == null) {
                continue;
            }
            count += triPoint0[ii].length;
        }
        Chk.wrt("TriPointCheckerUtil::mergeFromSheetTin count=" + count);
        TriPointChecker triPointChecker = new TriPointChecker(rect2d, count);

        for (int ii = 0; ii < triPoint0.length; ii++) {
            // A sheet rectangle and its triangle array share an index, and a sheet is skipped if
            // either of them is null.
            Rect2d rect2d1 = rect2d0[ii];
            if (rect2d1 == null) {
                continue;
            }
            TriPoint[] triPoint1 = triPoint0[ii];

            if (triPoint1 == null) {
                continue;
            }
            Chk.wrt("TriPointCheckerUtil::mergeFromSheetTin ii=" + ii + "/" + triPoint0.length +
                         " triPoint1.length=" + triPoint1.length);

            for (int jj = 0; jj < triPoint1.length; jj++) {
                //内部判定がtrueなら無条件に追加
                if (rect2d1.isInsideOn(triPoint1[jj])) {
                    // Triangles lying inside their own sheet are added without a duplicate check.
                    triPointChecker.addTriPoint(triPoint1[jj]);
                } else {
                    //どこかが交わっている場合
                    if (rect2d1.isOutsideMayBe(triPoint1[jj])) {
                        // A triangle that the rectangle marks as probably outside is dropped
                        // before the exact intersection test.
                        continue;
                    }
                    if (triPoint1[jj].isIntersectRect(rect2d1, false)) {
                        // A border-crossing triangle may also come from a neighbouring sheet, so
                        // it is added only if no triangle with the same coordinates is already in
                        // the checker.
                        if (!triPointChecker.hasSameTriangle(triPoint1[jj])) {
                            triPointChecker.addTriPoint(triPoint1[jj]);
                        }
                    }
                }
            }
        }
        //TriPointの配列を返す
        TriPoint[] triPoint2 = triPointChecker.getTriPointAll();
        if (triPoint2 == null) {
            Chk.wrt("TriPointCheckerUtil::mergeFromSheetTin triPoint2 is null");
        }
        else {
            Chk.wrt("TriPointCheckerUtil::mergeFromSheetTin triPoint.length = " + Fmt.insertComma(triPoint2.length));
        }
        return triPoint2;
    }

}
