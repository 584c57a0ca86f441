/*
 * NODATA marker for ESRI ASCII grids, given as text and as a number.
 */
package ixdefen.file.txt;

public class TXTEsriAsciiUtil {
    public final static String NODATA_VALUE_MINUS_9999_STRING = "-9999";
    public final static double NODATA_VALUE_MINUS_9999_DOUBLE = -9999.0;
}
