/*
 * Collects the fixed names and numbers the gc6 code shares: equipment labels, version and box file
 * names, archive root and extensions, folder and XML root names per scale, triangle counts per
 * level and square image pixel counts, together with static helpers. The helpers build file names
 * from a rectangle or from a name and number, turn a level index into an ortho image side length
 * or an enlargement factor, and build a tile offset pattern. They read only the constants here,
 * log or trace through ErrorLog and Chk, and each call returns a new value.
 */
package ixdefen.file.gc6;

import ixdefen.geometry.Rect2d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

public class GC6Define {

    /**
     * These five labels are public static and not final, so any caller can reassign them while the
     * program runs.
     */
    public static String MEASURING_EQUIPMENNT_TERRESTRIAL_LASER_SCANNER = "地上レーザスキャナ";
    public static String MEASURING_EQUIPMENNT_MOBIL_MAPPING_SYSTEM = "モービルマッピングシステム";
    public static String MEASURING_EQUIPMENNT_DRONE_PHOTO = "ドローン(写真)";
    public static String MEASURING_EQUIPMENNT_MISC = "その他";
    public static String MEASURING_EQUIPMENNT_ORTHO = "オルソ画像";

    public static final int GC6_VERSION_0 = 0;
    public static final String VERSION_FILE_NAME = "version.int";

    public static final int SIZE_PER_TILE = 512;
    public static final String ZIP_ROOT_NAME = "GC6";

    /**
     * Names follow TIN_<kind>_<scale>_0 with a zero-padded five-digit scale running 02500, 01000,
     * 00500, 00250, 00100, 00050, 00025, 00010, 00005; the DETAIL and CLIP groups cover all nine,
     * and the XML_ROOT_STRING suffixes use the same series.
     */
    static final String FOLDER_TIN_DETAIL_02500_0 = "TIN_DETAIL_02500_0";
    static final String FOLDER_TIN_DETAIL_01000_0 = "TIN_DETAIL_01000_0";
    static final String FOLDER_TIN_DETAIL_00500_0 = "TIN_DETAIL_00500_0";
    static final String FOLDER_TIN_DETAIL_00250_0 = "TIN_DETAIL_00250_0";
    static final String FOLDER_TIN_DETAIL_00100_0 = "TIN_DETAIL_00100_0";
    static final String FOLDER_TIN_DETAIL_00050_0 = "TIN_DETAIL_00050_0";
    static final String FOLDER_TIN_DETAIL_00025_0 = "TIN_DETAIL_00025_0";
    static final String FOLDER_TIN_DETAIL_00010_0 = "TIN_DETAIL_00010_0";
    static final String FOLDER_TIN_DETAIL_00005_0 = "TIN_DETAIL_00005_0";

    static final String FOLDER_TIN_CLIP_02500_0 = "TIN_CLIP_02500_0";
    static final String FOLDER_TIN_CLIP_01000_0 = "TIN_CLIP_01000_0";
    static final String FOLDER_TIN_CLIP_00500_0 = "TIN_CLIP_00500_0";
    static final String FOLDER_TIN_CLIP_00250_0 = "TIN_CLIP_00250_0";
    static final String FOLDER_TIN_CLIP_00100_0 = "TIN_CLIP_00100_0";
    static final String FOLDER_TIN_CLIP_00050_0 = "TIN_CLIP_00050_0";
    static final String FOLDER_TIN_CLIP_00025_0 = "TIN_CLIP_00025_0";
    static final String FOLDER_TIN_CLIP_00010_0 = "TIN_CLIP_00010_0";
    static final String FOLDER_TIN_CLIP_00005_0 = "TIN_CLIP_00005_0";

    /**
     * ROUGH has a single name, at the 02500 scale only.
     */
    static final String FOLDER_TIN_ROUGH_02500_0 = "TIN_ROUGH_02500_0";

    /**
     * Ortho names insert a four-digit image size after the scale; the eight groups run 1024, 0512,
     * 0256, 0128, 0064, 0032, 0016, 0008, each half the last, giving 8 x 9 = 72 names.
     */
    static final String FOLDER_ORTHO_02500_1024_0 = "ORTHO_02500_1024_0";
    static final String FOLDER_ORTHO_01000_1024_0 = "ORTHO_01000_1024_0";
    static final String FOLDER_ORTHO_00500_1024_0 = "ORTHO_00500_1024_0";
    static final String FOLDER_ORTHO_00250_1024_0 = "ORTHO_00250_1024_0";
    static final String FOLDER_ORTHO_00100_1024_0 = "ORTHO_00100_1024_0";
    static final String FOLDER_ORTHO_00050_1024_0 = "ORTHO_00050_1024_0";
    static final String FOLDER_ORTHO_00025_1024_0 = "ORTHO_00025_1024_0";
    static final String FOLDER_ORTHO_00010_1024_0 = "ORTHO_00010_1024_0";
    static final String FOLDER_ORTHO_00005_1024_0 = "ORTHO_00005_1024_0";

    static final String FOLDER_ORTHO_02500_0512_0 = "ORTHO_02500_0512_0";
    static final String FOLDER_ORTHO_01000_0512_0 = "ORTHO_01000_0512_0";
    static final String FOLDER_ORTHO_00500_0512_0 = "ORTHO_00500_0512_0";
    static final String FOLDER_ORTHO_00250_0512_0 = "ORTHO_00250_0512_0";
    static final String FOLDER_ORTHO_00100_0512_0 = "ORTHO_00100_0512_0";
    static final String FOLDER_ORTHO_00050_0512_0 = "ORTHO_00050_0512_0";
    static final String FOLDER_ORTHO_00025_0512_0 = "ORTHO_00025_0512_0";
    static final String FOLDER_ORTHO_00010_0512_0 = "ORTHO_00010_0512_0";
    static final String FOLDER_ORTHO_00005_0512_0 = "ORTHO_00005_0512_0";

    static final String FOLDER_ORTHO_02500_0256_0 = "ORTHO_02500_0256_0";
    static final String FOLDER_ORTHO_01000_0256_0 = "ORTHO_01000_0256_0";
    static final String FOLDER_ORTHO_00500_0256_0 = "ORTHO_00500_0256_0";
    static final String FOLDER_ORTHO_00250_0256_0 = "ORTHO_00250_0256_0";
    static final String FOLDER_ORTHO_00100_0256_0 = "ORTHO_00100_0256_0";
    static final String FOLDER_ORTHO_00050_0256_0 = "ORTHO_00050_0256_0";
    static final String FOLDER_ORTHO_00025_0256_0 = "ORTHO_00025_0256_0";
    static final String FOLDER_ORTHO_00010_0256_0 = "ORTHO_00010_0256_0";
    static final String FOLDER_ORTHO_00005_0256_0 = "ORTHO_00005_0256_0";

    static final String FOLDER_ORTHO_02500_0128_0 = "ORTHO_02500_0128_0";
    static final String FOLDER_ORTHO_01000_0128_0 = "ORTHO_01000_0128_0";
    static final String FOLDER_ORTHO_00500_0128_0 = "ORTHO_00500_0128_0";
    static final String FOLDER_ORTHO_00250_0128_0 = "ORTHO_00250_0128_0";
    static final String FOLDER_ORTHO_00100_0128_0 = "ORTHO_00100_0128_0";
    static final String FOLDER_ORTHO_00050_0128_0 = "ORTHO_00050_0128_0";
    static final String FOLDER_ORTHO_00025_0128_0 = "ORTHO_00025_0128_0";
    static final String FOLDER_ORTHO_00010_0128_0 = "ORTHO_00010_0128_0";
    static final String FOLDER_ORTHO_00005_0128_0 = "ORTHO_00005_0128_0";

    static final String FOLDER_ORTHO_02500_0064_0 = "ORTHO_02500_0064_0";
    static final String FOLDER_ORTHO_01000_0064_0 = "ORTHO_01000_0064_0";
    static final String FOLDER_ORTHO_00500_0064_0 = "ORTHO_00500_0064_0";
    static final String FOLDER_ORTHO_00250_0064_0 = "ORTHO_00250_0064_0";
    static final String FOLDER_ORTHO_00100_0064_0 = "ORTHO_00100_0064_0";
    static final String FOLDER_ORTHO_00050_0064_0 = "ORTHO_00050_0064_0";
    static final String FOLDER_ORTHO_00025_0064_0 = "ORTHO_00025_0064_0";
    static final String FOLDER_ORTHO_00010_0064_0 = "ORTHO_00010_0064_0";
    static final String FOLDER_ORTHO_00005_0064_0 = "ORTHO_00005_0064_0";

    static final String FOLDER_ORTHO_02500_0032_0 = "ORTHO_02500_0032_0";
    static final String FOLDER_ORTHO_01000_0032_0 = "ORTHO_01000_0032_0";
    static final String FOLDER_ORTHO_00500_0032_0 = "ORTHO_00500_0032_0";
    static final String FOLDER_ORTHO_00250_0032_0 = "ORTHO_00250_0032_0";
    static final String FOLDER_ORTHO_00100_0032_0 = "ORTHO_00100_0032_0";
    static final String FOLDER_ORTHO_00050_0032_0 = "ORTHO_00050_0032_0";
    static final String FOLDER_ORTHO_00025_0032_0 = "ORTHO_00025_0032_0";
    static final String FOLDER_ORTHO_00010_0032_0 = "ORTHO_00010_0032_0";
    static final String FOLDER_ORTHO_00005_0032_0 = "ORTHO_00005_0032_0";

    static final String FOLDER_ORTHO_02500_0016_0 = "ORTHO_02500_0016_0";
    static final String FOLDER_ORTHO_01000_0016_0 = "ORTHO_01000_0016_0";
    static final String FOLDER_ORTHO_00500_0016_0 = "ORTHO_00500_0016_0";
    static final String FOLDER_ORTHO_00250_0016_0 = "ORTHO_00250_0016_0";
    static final String FOLDER_ORTHO_00100_0016_0 = "ORTHO_00100_0016_0";
    static final String FOLDER_ORTHO_00050_0016_0 = "ORTHO_00050_0016_0";
    static final String FOLDER_ORTHO_00025_0016_0 = "ORTHO_00025_0016_0";
    static final String FOLDER_ORTHO_00010_0016_0 = "ORTHO_00010_0016_0";
    static final String FOLDER_ORTHO_00005_0016_0 = "ORTHO_00005_0016_0";

    static final String FOLDER_ORTHO_02500_0008_0 = "ORTHO_02500_0008_0";
    static final String FOLDER_ORTHO_01000_0008_0 = "ORTHO_01000_0008_0";
    static final String FOLDER_ORTHO_00500_0008_0 = "ORTHO_00500_0008_0";
    static final String FOLDER_ORTHO_00250_0008_0 = "ORTHO_00250_0008_0";
    static final String FOLDER_ORTHO_00100_0008_0 = "ORTHO_00100_0008_0";
    static final String FOLDER_ORTHO_00050_0008_0 = "ORTHO_00050_0008_0";
    static final String FOLDER_ORTHO_00025_0008_0 = "ORTHO_00025_0008_0";
    static final String FOLDER_ORTHO_00010_0008_0 = "ORTHO_00010_0008_0";
    static final String FOLDER_ORTHO_00005_0008_0 = "ORTHO_00005_0008_0";

    static final int ORTHO_IMAGE_SIZE_MIN = 16;

    static final String XML_ROOT_STRING_02500 = "図郭02500";
    static final String XML_ROOT_STRING_01000 = "図郭01000";
    static final String XML_ROOT_STRING_00500 = "図郭00500";
    static final String XML_ROOT_STRING_00250 = "図郭00250";
    static final String XML_ROOT_STRING_00100 = "図郭00100";
    static final String XML_ROOT_STRING_00050 = "図郭00050";
    static final String XML_ROOT_STRING_00025 = "図郭00025";
    static final String XML_ROOT_STRING_00010 = "図郭00010";
    static final String XML_ROOT_STRING_00005 = "図郭00005";

    public static final String BOX_FILE_NAME = "whole.box";
    /**
     * createFileNameBase appends this after an underscore, so a postfix "p" becomes "p_base".
     */
    static final String BASE_POSTFIX_NAME = "base";

    /**
     * Each count is four times the one before (2048 x 4 = 8192, up to 131072 x 4 = 524288); its
     * indices 0 to 4 are the triangle level indices bounded below.
     */
    public static final int[] TRIANGLE_COUNT = { 2048, 8192, 32768, 131072, 524288 };

    /**
     * -1 means no level; MAX is derived from the array length, so it is 4 now and follows
     * TRIANGLE_COUNT if entries are added or removed.
     */
    static final int TRIIANGLE_LEVEL_INDEX_NOT = -1;
    static final int TRIIANGLE_LEVEL_INDEX_MIN = 0;
    static final int TRIIANGLE_LEVEL_INDEX_MAX = TRIANGLE_COUNT.length - 1;

    /**
     * Entries are pixel counts of square images, not side lengths: sides double from 32 to 512,
     * and getOrthoImageSize512 takes the square root to recover the side for an index 0 to 4.
     */
    static final int[] ORTOHO_IMAGE_SIZE_512 = {
            32 * 32, // 32を起点として
            64 * 64,
            128 * 128,
            256 * 256,
            512 * 512
    };

    /**
     * Same layout one doubling higher, with sides 64 to 1024, read through getOrthoImageSize1024.
     */
    static final int[] ORTOHO_IMAGE_SIZE_1024 = {
            64 * 64, // 64を起点として
            128 * 128,
            256 * 256,
            512 * 512,
            1024 * 1024
    };

    static final String EXTENSION_ZIP_TIN = "tin";
    public static final String EXTENSION_ZIP_JPG = "jpg";

    static int RATIO_Z_FROM_MIN_Z = 32;

    /**
     * Joins minX, minY, maxX and maxY, each passed through Fmt.fmt with 3, in that order with
     * underscores between, so rectangles with equal bounds give the same name.
     */
    static String createFileName0(Rect2d rect2d) {
        return Fmt.fmt(rect2d.minX, 3) + "_" + Fmt.fmt(rect2d.minY, 3) + "_" + Fmt.fmt(rect2d.maxX, 3) + "_"
                + Fmt.fmt(rect2d.maxY, 3);
    }

    /**
     * A range name "R" with seqno 7 gives "R_7"; the number is not padded, so 7 and 10 give names
     * of different length.
     */
    static String createFileName1(String rangeName, int seqno) { return rangeName + "_" + seqno; }

    static String createFileNameBase(String terianglePostfix) { return terianglePostfix + "_" + BASE_POSTFIX_NAME; }

    /**
     * Returns the side length for a level index: index 0 gives sqrt(1024) = 32 and index 4 gives
     * 512. An index outside 0 to 4 is logged and answered with 32, the smallest side, instead of
     * throwing.
     */
    static int getOrthoImageSize512(int index) {
        if (index < 0 || index >= ORTOHO_IMAGE_SIZE_512.length) {
            ErrorLog.println("GC6Define::getOrthoImageSize256 index=" + index);
            return 32;
        }
        // Adding 0.1 before the cast keeps truncation from dropping to one less should the root
        // come out a little under the whole number; for 65536 it gives (int) 256.1 = 256.
        return (int) (Math.sqrt(ORTOHO_IMAGE_SIZE_512[index]) + 0.1);
    }

    /**
     * Index 0 gives 64 and index 4 gives 1024; an out-of-range index is logged and yields 64, the
     * smallest side in this table.
     */
    static int getOrthoImageSize1024(int index) {
        if (index < 0 || index >= ORTOHO_IMAGE_SIZE_1024.length) {
            ErrorLog.println("GC6Define::getOrthoImageSize1024 index=" + index);
            return 64;
        }
        return (int) (Math.sqrt(ORTOHO_IMAGE_SIZE_1024[index]) + 0.1);
    }

    /**
     * Grows linearly with distance below the top level: the top index, a negative index, or a
     * ratio of 1.0 or less all give 1.0, and each step down in index adds expandingRatio - 1.0.
     */
    static double getEnlargementFactor(double expandingRatio, int index) {
        if (expandingRatio <= 1.0) {
            return 1.0;
        }
        if (index < 0) {
            return 1.0;
        }

        if (index == TRIIANGLE_LEVEL_INDEX_MAX) {
            return 1.0;
        }

        // With expandingRatio 1.5 and index 2: parameterA = 0.5, x = 4 - 2 = 2, y = 0.5 x 2 + 1 =
        // 2.0; index 3 gives 1.5 and index 0 gives 3.0.
        double parameterA = expandingRatio - 1.0;
        double x = TRIIANGLE_LEVEL_INDEX_MAX - index;
        double y = parameterA * x + 1.0;

        Chk.wrt("GC6Define::getEnlargementFactor expandingRatio=" + expandingRatio + " index=" + index + " parameterA"
                + parameterA + " x=" + x + " y=" + y);

        return y;
    }

    /**
     * Builds a fresh array on each call, so callers may change it: entry 0 stays 0 and every other
     * entry rises by 2 per unit of powerOfTwo. With powerOfTwo 2 the base {0, 1, 3, ..., 21}
     * becomes {0, 5, 7, ..., 25}; zero or a negative value returns the base unchanged.
     */
    static int[] getTilePattern(int powerOfTwo) {
        int[] ret = { 0, 1, 3, 5, 7, 9, 11, 13, 15, 17, 19, 21 };
        for (int twoPower = 0; twoPower < powerOfTwo; twoPower++) {
            for (int index = 1; index < ret.length; index++) {
                ret[index] += 2;
            }
        }
        return ret;
    }

}
