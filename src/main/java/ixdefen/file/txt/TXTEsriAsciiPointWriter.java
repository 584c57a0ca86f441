/*
 * Turns scattered 3D points into a regular elevation grid and writes it as an ESRI ASCII grid text
 * file, either as a BL grid or as an XY grid. Each variant runs in three steps. The *0 method
 * builds the grid with one pitch dp on both axes. The *1 method opens the file and reports the
 * save. The private *2 method writes the header and the cell rows and returns how many cells held
 * a valid elevation. The BL path fixes the decimals at 12 for coordinates and 3 for elevations,
 * while the XY path takes both from the caller.
 */
package ixdefen.file.txt;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintStream;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridBLUtil;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class TXTEsriAsciiPointWriter {
    private final static int DECIMAL_PLACE_DEGREE_12 = 12;
    private final static int DECIMAL_PLACE_ELEVATION_3 = 3;
    private final static char SPACE = ' ';

    /**
     * Grids the points with the same pitch dp along both axes and hands the grid to
     * processSaveBl1. If grid creation returns null, it writes only an error log line and returns
     * false.
     */
    public boolean processSaveBl0(double dp, Point3d[] point3ds, boolean left_bottom,
            File file, Reportable reportable) {
        Rect2d rect2d = new Rect2d();
        rect2d.expand(point3ds);

        RectGridBL rectGridBl = RectGridBLUtil.createRectGridBl(point3ds, dp, dp);
        if (rectGridBl == null) {
            ErrorLog.println("TXTEsriAsciiPointWriter::processSaveBl0 rectGridBl is null");
            return false;
        }
        return processSaveBl1(rectGridBl, left_bottom, file, reportable);
    }

    /**
     * Opens the file, creating or truncating it, and writes it through processSaveBl2. The saved
     * file is reported with the valid-cell count, which gets thousand separators. If the file
     * cannot be opened, it warns and returns false. The finally block closes the stream on both
     * paths.
     */
    public boolean processSaveBl1(RectGridBL rectGridBl, boolean left_bottom,
            File file, Reportable reportable) {
        PrintStream ps = null;

        try {

            FileOutputStream fos = new FileOutputStream(file);
            ps = new PrintStream(fos);
            // The grid is written while this message is built, so the file content is complete
            // before reportSave is called.
            reportable.reportSave(file, "標高値が有効な点数="
                    + Fmt.insertComma(processSaveBl2(left_bottom, rectGridBl, ps, reportable)));

        }
        catch (FileNotFoundException ex) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "を開くことができません");
            }
            return false;
        }
        finally {
            if (ps != null) {
                ps.close();
            }
        }
        return true;
    }

    /**
     * Writes the six header lines, then one text line per grid row, and returns the number of
     * cells written with a real elevation.
     */
    private int processSaveBl2(boolean left_bottom, RectGridBL rectGridBl,
            PrintStream ps, Reportable reportable) {
        int ii;
        int jj;

        int ncells_l0 = rectGridBl.getNumberL();
        int ncells_b0 = rectGridBl.getNumberB();
        double dp_b = rectGridBl.getPitchB();

        Rect3d rect3d = rectGridBl.getRect3d();
        int count = 0;

        ps.println("NCOLS " + ncells_l0);
        ps.println("NROWS " + ncells_b0);
        // Corner mode shifts the lower-left cell centre by half a cell. For example, with minX
        // 139.0 and pitch 0.001, XLLCORNER is 138.9995. Centre mode writes the minimum unchanged.
        // The B pitch supplies both shifts and CELLSIZE.
        double dp_b_min_2 = 0.5 * dp_b;
        if (left_bottom) {
            ps.println("XLLCORNER " + Fmt.fmt(rect3d.minX - dp_b_min_2, DECIMAL_PLACE_DEGREE_12));
        }
        else {
            ps.println("XLLCENTER " + Fmt.fmt(rect3d.minX, DECIMAL_PLACE_DEGREE_12));
        }
        if (left_bottom) {
            ps.println("YLLCORNER  " + Fmt.fmt(rect3d.minY - dp_b_min_2, DECIMAL_PLACE_DEGREE_12));
        }
        else {
            ps.println("YLLCENTER " + Fmt.fmt(rect3d.minY, DECIMAL_PLACE_DEGREE_12));
        }
        ps.println("CELLSIZE " + Fmt.fmt(dp_b, DECIMAL_PLACE_DEGREE_12));
        ps.println("NODATA_VALUE " + TXTEsriAsciiUtil.NODATA_VALUE_MINUS_9999_STRING);

        // rows are written from the top (largest B) down
        for (ii = ncells_b0 - 1; 0 <= ii; ii--) {
            for (jj = 0; jj < ncells_l0; jj++) {
                // The BL grid is called with the B (row) index first and the L (column) index
                // second.
                double elevation = rectGridBl.getAltitude(ii, jj);
                // elevations at or below -999 are treated as missing
                if (-999.0 < elevation) {
                    ps.print(Fmt.fmt(elevation, DECIMAL_PLACE_ELEVATION_3));
                    count++;
                }
                else {
                    ps.print(TXTEsriAsciiUtil.NODATA_VALUE_MINUS_9999_STRING);
                }
                // Values are separated by single spaces with no trailing space, and the last
                // column ends the line, so three columns give "a b c".
                if (jj == (ncells_l0 - 1)) {
                    ps.println();
                }
                else {
                    ps.print(SPACE);
                }
            }
        }
        return count;
    }

    /**
     * Same flow as processSaveBl0 for an XY grid, except that the caller sets the decimals for
     * coordinates (decimal_place_gxy) and for elevations (decimal_place_altitude).
     */
    public boolean processSaveXy0(double dp, Point3d[] point3ds, boolean left_bottom,
            int decimal_place_gxy, int decimal_place_altitude,
            File file, Reportable reportable) {
        Rect2d rect2d = new Rect2d();
        rect2d.expand(point3ds);

        RectGridXY rectGridXy = RectGridXYUtil.createRectGridXy(point3ds, dp, dp);
        if (rectGridXy == null) {
            ErrorLog.println("TXTEsriAsciiPointWriter::processSaveXy0 rectGridXy is null");
            return false;
        }

        return processSaveXy1(rectGridXy, left_bottom,
                decimal_place_gxy, decimal_place_altitude, file, reportable);
    }

    /**
     * Opens the file and reports the valid-cell count as processSaveBl1 does. It returns false
     * with a warning if the file cannot be opened.
     */
    public boolean processSaveXy1(RectGridXY rectGridXy, boolean left_bottom,
            int decimal_place_gxy, int decimal_place_altitude,
            File file, Reportable reportable) {
        PrintStream ps = null;

        try {

            FileOutputStream fos = new FileOutputStream(file);
            ps = new PrintStream(fos);
            reportable.reportSave(file, "標高値が有効な点数="
                    + Fmt.insertComma(processSaveXy2(left_bottom,
                    rectGridXy, decimal_place_gxy, decimal_place_altitude, ps, reportable)));

        }
        catch (FileNotFoundException ex) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING, "ファイル" + file.getAbsolutePath() + "を開くことができません");
            }
            return false;
        }
        finally {
            if (ps != null) {
                ps.close();
            }
        }
        return true;
    }

    /**
     * Writes the same header and row layout as processSaveBl2, using the caller's decimal
     * settings.
     */
    private int processSaveXy2(boolean left_bottom, RectGridXY rectGridXy,
            int decimal_place_gxy, int decimal_place_altitude,
            PrintStream ps, Reportable reportable) {
        int ii;
        int jj;

        int ncells_x = rectGridXy.getNumberX();
        int ncells_y = rectGridXy.getNumberY();
        double dp_x = rectGridXy.getPitchX();

        Rect2d rect2d = rectGridXy.getRect2d();
        int count = 0;

        ps.println("NCOLS " + ncells_x);
        ps.println("NROWS " + ncells_y);
        // Half the X pitch supplies both corner shifts, and the X pitch alone gives CELLSIZE.
        double dp_x_min_2 = 0.5 * dp_x;
        if (left_bottom) {
            ps.println("XLLCORNER " + Fmt.fmt(rect2d.minX - dp_x_min_2, decimal_place_gxy));
        }
        else {
            ps.println("XLLCENTER " + Fmt.fmt(rect2d.minX, decimal_place_gxy));
        }
        if (left_bottom) {
            ps.println("YLLCORNER  " + Fmt.fmt(rect2d.minY - dp_x_min_2, decimal_place_gxy));
        }
        else {
            ps.println("YLLCENTER " + Fmt.fmt(rect2d.minY, decimal_place_gxy));
        }
        ps.println("CELLSIZE " + Fmt.fmt(dp_x, decimal_place_gxy));

        // The marker is formatted once and reused for the header and for every missing cell, so
        // both carry identical text.
        String noDataString = Fmt.fmt(
                TXTEsriAsciiUtil.NODATA_VALUE_MINUS_9999_DOUBLE, decimal_place_altitude);
        ps.println("NODATA_VALUE " + noDataString);

        // rows are written from the top (largest Y) down
        for (ii = ncells_y - 1; 0 <= ii; ii--) {
            for (jj = 0; jj < ncells_x; jj++) {
                // Unlike the BL grid, getAltitude here takes the X (column) index first and the Y
                // (row) index second.
                double elevation = rectGridXy.getAltitude(jj, ii);
                // elevations at or below -999 are treated as missing
                if (-999.0 < elevation) {
                    ps.print(Fmt.fmt(elevation, decimal_place_altitude));
                    count++;
                }
                else {
                    ps.print(noDataString);
                }
                if (jj == (ncells_x - 1)) {
                    ps.println();
                }
                else {
                    ps.print(SPACE);
                }
            }
        }
        return count;
    }
}
