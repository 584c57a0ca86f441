/*
 * Scans a folder's .txt files and reads every point of each file to record its point count and
 * bounding box. Files yielding no points are dropped. Helpers then operate on the resulting array:
 * they list its files, merge all boxes into one, and pick the entries whose XY box meets a given
 * rectangle. Every helper returns null rather than an empty array when nothing qualifies.
 */
package ixdefen.file.txt;

import java.io.File;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class TXTFileRectInfoUtil {
    /**
     * Returns null, with a warning when reportable is set, both when no .txt list is obtained and
     * when no file has a point. Otherwise it returns the kept entries in listing order.
     */
    public static TXTFileRectInfo[] createTxtFileRectInfo0(File folder,
            int inx, int iny, int inz,
            boolean check_line_number, int decimal_place,
            MeasurableAction act, Reportable reportable) {
        File[] fi = TXTFileUtil.listupTxtFiles(folder, reportable);
        if (fi == null) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, folder.getAbsolutePath() + " .txtファイルがありません");
            }
            return null;
        }
        ArrayList<TXTFileRectInfo> aLtxtRectlst = new ArrayList<>(fi.length);

        TXTFileRectInfo rectInfo;

        int ii;
        // measureCountCurrent is the number of files finished before the current one. With 4
        // files, the last shows current 3 and the label "4 / 4 name".
        act.measureCountAll = fi.length;
        for (ii = 0; ii < fi.length; ii++) {
            act.measureCountCurrent = ii;
            act.measureString1 = (ii + 1) + " / " + fi.length + " " + fi[ii].getName();

            rectInfo = createTxtFileRectInfo1(fi[ii],
                    inx, iny, inz, check_line_number, decimal_place, act, reportable);
            if (rectInfo != null) {
                Chk.wrt("TXTFileRectInfoUtil::createTxtFileRectInfo0 ii="
                        + ii + " count=" + Fmt.insertComma(rectInfo.getCount()));
                aLtxtRectlst.add(rectInfo);
            }
        }
        if (aLtxtRectlst.isEmpty()) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, folder.getAbsolutePath() + " 該当するファイルがありません");
            }
            return null;
        }
        return systemArraycopy(aLtxtRectlst);
    }

    /**
     * Reads the whole file only to count points and grow the box, passing inx, iny, inz and the
     * other settings to the reader unchanged. A file that yields zero points returns null, so the
     * caller drops it.
     */
    public static TXTFileRectInfo createTxtFileRectInfo1(File file,
            int inx, int iny, int inz,
            boolean check_line_number,
            int decimal_place,
            MeasurableAction act, Reportable reportable) {
        TXTFileRectInfo txtFileRectInfo = new TXTFileRectInfo(file);

        TXTReadPointUtil.readPointFileToPointProcessable(file,
                inx, iny, inz,
                check_line_number,
                0.0,
                decimal_place,
                act, txtFileRectInfo, reportable);

        if (txtFileRectInfo.getCount() <= 0) {
            return null;
        }
        return txtFileRectInfo;
    }

    /**
     * toArray yields Object[], so the entries are copied into a typed array. An empty list gives
     * null instead of a zero-length array.
     */
    public static TXTFileRectInfo[] systemArraycopy(ArrayList<TXTFileRectInfo> aLtxtRectlst) {
        if (aLtxtRectlst.isEmpty()) {
            return null;
        }

        Object[] oo = aLtxtRectlst.toArray();

        TXTFileRectInfo[] txtFileRectInfoary = new TXTFileRectInfo[oo.length];
        System.arraycopy(oo, 0, txtFileRectInfoary, 0, oo.length);

        return txtFileRectInfoary;
    }

    /**
     * Returns the files in input order. Null or empty input logs an error and returns null.
     */
    public static File[] getFile(TXTFileRectInfo[] txtFileRectInfo0) {
        if (txtFileRectInfo0 == null || txtFileRectInfo0.length == 0) {
            ErrorLog.println("TXTFileRectInfoUtil::getFile txtFileRectInfo is null");
            return null;
        }
        File[] file = new File[txtFileRectInfo0.length];

        int ii;
        for (ii = 0; ii < txtFileRectInfo0.length; ii++) {
            file[ii] = txtFileRectInfo0[ii].getFile();
        }
        return file;
    }

    /**
     * Merges the boxes of all entries into a new box. It returns null with a log line if the
     * merged box fails isValid.
     */
    public static Rect3d getRect3d(TXTFileRectInfo[] txtFileRectInfo0) {
        if (txtFileRectInfo0 == null || txtFileRectInfo0.length == 0) {
            ErrorLog.println("TXTFileRectInfoUtil::getRect3d txtFileRectInfo is null");
            return null;
        }
        Rect3d rect3d0 = new Rect3d();
        Rect3d rect3d1;
        int ii;
        for (ii = 0; ii < txtFileRectInfo0.length; ii++) {
            rect3d1 = txtFileRectInfo0[ii].getRect3d();
            rect3d0.expand(rect3d1);
        }

        if (!rect3d0.isValid()) {
            ErrorLog.println("TXTFileRectInfoUtil::getRect3d rect3d0 is not valid");
            return null;
        }
        return rect3d0;
    }

    /**
     * Keeps, in input order, the entries whose XY box passes isIntersect with rect2d and also has
     * a non-null intersection. It returns null when nothing matches or the input is null or empty.
     */
    public static TXTFileRectInfo[] selectTinTxtRectInfo(TXTFileRectInfo[] txtFileRectInfo0, Rect2d rect2d) {

        if (txtFileRectInfo0 == null || txtFileRectInfo0.length == 0) {
            ErrorLog.println("TXTFileRectInfoUtil::selectTinTxtRectInfo txtFileRectInfo0 is null");
            return null;
        }
        ArrayList<TXTFileRectInfo> al = new ArrayList<>(txtFileRectInfo0.length);
        Rect2d workRect2d;
        int ii;

        for (ii = 0; ii < txtFileRectInfo0.length; ii++) {
            workRect2d = txtFileRectInfo0[ii].getRect2d();

            if (rect2d.isIntersect(workRect2d)) {

                if (rect2d.getIntersection(workRect2d) != null) {
                    al.add(txtFileRectInfo0[ii]);
                }
            }
        }
        if (al.isEmpty()) {
            return null;
        }
        return systemArraycopy(al);
    }

    /**
     * Returns the files of the selected entries in the same order, or null when none is selected.
     */
    public static File[] selectTouchedFile(TXTFileRectInfo[] txtFileRectInfo0, Rect2d rect2d) {
        TXTFileRectInfo[] txtFileRectInfoSelected = selectTinTxtRectInfo(txtFileRectInfo0, rect2d);
        if (txtFileRectInfoSelected == null) {
            return null;
        }
        File[] touchedFiles = new File[txtFileRectInfoSelected.length];
        int ii;
        for (ii = 0; ii < txtFileRectInfoSelected.length; ii++) {
            touchedFiles[ii] = txtFileRectInfoSelected[ii].getFile();
        }
        return touchedFiles;
    }
}
