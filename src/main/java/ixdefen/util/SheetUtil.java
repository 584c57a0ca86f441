/*
 * Converts between survey coordinates and hierarchical sheet numbers on a grid anchored at the
 * coordinate origin. calcSheetRectFromPoint builds a name from one point and fills that sheet's
 * rectangle. calcSheetRect covers a range by passing the centre of each grid cell to it.
 * getSheetRect and getSheetRectSub parse a name back into its rectangle, finding the band letter
 * by counting from the end of the name. Parameters named coordY carry east–west values and coordX
 * north–south ones; they land in Rect2d minX/maxX and minY/maxY. hasSheetName stores what it finds
 * in two static fields, which getMapLevel and getSheetName read back afterwards.
 */
package ixdefen.util;

import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.geometry.Rect2d;

/**
 * 図郭
 *
 */
public class SheetUtil {
    /**
     * hasxxx()でtrueのとき有効
     * 見つかった名前の図面レベル
     */
    private static int singleMapLevel;

    /**
     * hasxxx()でtrueのとき有効
     * 見つかった名前の図面名
     */
    private static String singleSheetName;

    /**
     * true:「公共測量-作業規程の準則」による
     */
    static final boolean GENERAL_STANDARD_OF_OPERATION_SPECIFICATIONS_FOR_PUBLIC_SURVEYS = true;

    /**
     * Array form of the range search. It runs the list form on two fresh lists and pairs entry i
     * of names with entry i of rects. The pairs are returned sorted by SheetSet's own ordering. A
     * count of zero or less gives null, never an empty array. That covers an unsupported level, a
     * range whose second corner is south or west of the first, and a range where every cell was
     * refused. The initial capacity of 1000 is only a starting size and does not limit the result.
     */
    public static final SheetSet[] calcSheetRect(int sheetState, int in_mapLevel,
                                                 boolean in_part4For2500, boolean in_wide1000,
                                                 double coordY1, double coordX1, double coordY2, double coordX2,
                                                 Reportable reportable) {
        ArrayList<String> names = new ArrayList<String>(1000);
        ArrayList<Rect2d> rects = new ArrayList<Rect2d>(1000);
        int retval = calcSheetRect(sheetState, in_mapLevel, in_part4For2500, in_wide1000, coordY1, coordX1, coordY2, coordX2, names, rects, reportable);
        // Every zero-result case ends here, so callers must test for null before using the array.
        if (retval <= 0) {
            return null;
        }
        SheetSet[] sets = new SheetSet[retval];
        for (int i = 0; i < retval; i++) {
            sets[i] = new SheetSet(names.get(i), rects.get(i));
        }
        // Arrays.sort on an object array relies on SheetSet being Comparable. The returned order
        // therefore comes from SheetSet, not from the row-by-row scan that filled the lists.
        Arrays.sort(sets);
        return sets;
    }

    /**
     @param coordY1:南北座標だが東西座標
     @param coordX1:東西座標だが南北座標
     @param coordY2:南北座標だが東西座標
     @param coordX2:東西座標だが南北座標
     */
    public static final int calcSheetRect(int sheetState, int in_mapLevel,
                                          boolean part4For2500, boolean in_wide1000,
                                          double coordY1, double coordX1, double coordY2, double coordX2,
                                          ArrayList<String> names, ArrayList<Rect2d> rects, Reportable reportable) {
        // Fills names and rects as parallel lists and returns their shared size. Both lists are
        // cleared first, so their earlier content is lost even when the level is refused. Corner 1
        // is expected to be south-west and corner 2 north-east; otherwise the loops below never
        // run and the result is 0. Cells are aligned on the origin and sized for the requested
        // level, so each cell matches at most one sheet from calcSheetRectFromPoint.
        names.clear();
        rects.clear();

        int nx = 0, ny = 0;
        double width_sheet, height_sheet; // 図郭サイズ m

        // Sheet width (east–west) and height (north–south) in metres for each level, always in a
        // 4:3 ratio. in_wide1000 turns 1000 into 1000 by 750. part4For2500 turns 2500 into its
        // quarter, also 1000 by 750. These are the same cell sizes that calcSheetRectFromPoint
        // produces under those flags. An unknown level is logged and gives 0, with the lists
        // already empty.
        switch (in_mapLevel) {
        case 500:
            width_sheet = 400;
            height_sheet = 300;
            break;
        case 250:
            width_sheet = 200;
            height_sheet = 150;
            break;
        case 1000:
            width_sheet = 800;
            height_sheet = 600;
            if (in_wide1000) {
                width_sheet = 1000;
                height_sheet = 750;
            }
            break;
        case 2500:
            width_sheet = 2000;
            height_sheet = 1500;
            if (part4For2500) {
                width_sheet = 1000;
                height_sheet = 750;
            }
            break;
        case 5000:
            width_sheet = 4000;
            height_sheet = 3000;
            break;
        case 10000:
            width_sheet = 8000;
            height_sheet = 6000;
            break;
        case 25000:
            width_sheet = 20000;
            height_sheet = 15000;
            break;
        case 100:
            width_sheet = 80;
            height_sheet = 60;
            break;
        case 50:
            width_sheet = 40;
            height_sheet = 30;
            break;
        case 25:
            width_sheet = 20;
            height_sheet = 15;
            break;
        case 10:
            width_sheet = 8;
            height_sheet = 6;
            break;
        case 5:
            width_sheet = 4;
            height_sheet = 3;
            break;
        default:
            ErrorLog.println("SheetUtil::calcSheetRect mapLevel=" + in_mapLevel);
            return 0;
        }

        // 図郭単位の範囲
        int stat_x0 = 0, stat_y0 = 0, stat_x1 = 0, stat_y1 = 0;

        // 座標1を含む図郭の番号を求める
        nx = 0;
        ny = 0;
        // Floor division by sheet width, which keeps cell indices continuous across zero. Positive
        // values truncate: at level 500, coordY1 = 900 gives 900 / 400 → 2, the cell 800–1200.
        // Negative values take the magnitude and step one further west: coordY1 = −100 gives −(0)
        // − 1 = −1, the cell −400–0. A value of exactly zero stays in cell 0.
        if (coordY1 > 0) {
            nx = (int) (coordY1 / width_sheet);
        } else if (coordY1 < 0) {
            nx = -(int) (Math.abs(coordY1) / width_sheet) - 1;
        }
        stat_x0 = nx;

        // Same rule north–south with the sheet height. At level 500, coordX1 = 450 gives 450 / 300
        // → 1, the cell 300–600; coordX1 = −450 gives −(1) − 1 = −2, the cell −600 to −300.
        if (coordX1 > 0) {
            ny = (int) (coordX1 / height_sheet);
        } else if (coordX1 < 0) {
            ny = -(int) (Math.abs(coordX1) / height_sheet) - 1;
        }
        stat_y0 = ny;

        // 座標2を含む図郭の番号を求める
        nx = 0;
        ny = 0;
        // Corner 2 uses the identical formula, so the two index pairs bound an inclusive block of
        // cells.
        if (coordY2 > 0) {
            nx = (int) (coordY2 / width_sheet);
        } else if (coordY2 < 0) {
            nx = -(int) (Math.abs(coordY2) / width_sheet) - 1;
        }
        stat_x1 = nx;

        if (coordX2 > 0) {
            ny = (int) (coordX2 / height_sheet);
        } else if (coordX2 < 0) {
            ny = -(int) (Math.abs(coordX2) / height_sheet) - 1;
        }
        stat_y1 = ny;

        // The centre of each cell is sent instead of a corner. The point then lies strictly inside
        // one sheet, and the truncating divisions in calcSheetRectFromPoint cannot tip it into a
        // neighbour at a shared edge. Example at level 500 with corners (100, 100) and (900, 500):
        // ix runs 0..2 and iy runs 0..1. That makes six centres, from (200, 150) to (1000, 450),
        // visited row by row from south to north and west to east within each row.
        double halfWidth = width_sheet / 2;
        double halfHeight = height_sheet / 2;
        for (int iy = stat_y0; iy <= stat_y1; iy++) {
            double coordX = iy * height_sheet + halfHeight;
            for (int ix = stat_x0; ix <= stat_x1; ix++) {
                double coordY = ix * width_sheet + halfWidth;
                // A new Rect2d is needed for each cell because rects keeps the reference, and a
                // reused object would overwrite earlier entries.
                Rect2d rect_sub = new Rect2d();
                String name_sub = calcSheetRectFromPoint(sheetState, in_mapLevel, part4For2500, in_wide1000, coordY, coordX, rect_sub, reportable);
                // A null name means the centre fell outside the lettered bands or the level was
                // refused; such cells are skipped. The returned count can therefore be smaller
                // than the number of cells scanned.
                if (name_sub != null) {
                    names.add(name_sub);
                    rects.add(rect_sub);
                }
            }
        }
        return names.size();
    }

    /**
     図番と図郭(南北座標、東西座標)を返す
     @return null：該当しないときnullを返す
     */
    public static final String calcSheetRectFromPoint(int sheetState,int in_mapLevel,
                                                      boolean in_part4For2500, boolean in_wide1000,
                                                      double coordY, double coordX, Rect2d rect_result, Reportable reportable) {
        // Builds the name piece by piece from coarse to fine and narrows rect_result in place at
        // each step. On success rect_result holds the final sheet. On a null return it may be left
        // half-filled from the steps already done. This first switch also lets 50 and 10 through,
        // but the finer switches below have no branch for them, so those two levels end in null
        // after logging.
        switch (in_mapLevel) {
        case 500:
        case 250:
        case 100:
        case 50:
        case 25:
        case 10:
        case 5:
        case 1000:
        case 2500:
        case 5000:
        case 10000:
        case 25000:
            break;
        default:
            ErrorLog.println("SheetUtil::calcSheetRect mapLevel=" + in_mapLevel);
            return null;
        }

        StringBuffer name = new StringBuffer();

        int index_sub;

        // Optional prefix from sheetState: 1 to 9 get a leading zero (9 → "09"), 10 and above are
        // appended as written (12 → "12"), and zero or negative add nothing. getSheetRectSub finds
        // the band letter by counting from the end, so the prefix length does not disturb
        // decoding.
        if (sheetState > 0) {
            if (sheetState <= 9) {
                name.append("0" + sheetState);
            } else {
                name.append(sheetState);
            }
        }

        // North of the origin the band is coordX / 30000 truncated. Index 0 is J (0–30000) and
        // each step north moves one letter back, to A at index 9 (270000–300000). Example: coordX
        // = 45000 gives index 1, letter I, minY 30000 and maxY 60000. From 300000 northward no
        // letter applies: a warning goes to reportable if given, otherwise to ErrorLog, and null
        // is returned.
        if (coordX >= 0) {
            // 原点から北へ30km単位
            index_sub = (int) (coordX / (30 * 1000));
            switch (index_sub) {
            case 0:
                name.append("J");
                break;
            case 1:
                name.append("I");
                break;
            case 2:
                name.append("H");
                break;
            case 3:
                name.append("G");
                break;
            case 4:
                name.append("F");
                break;
            case 5:
                name.append("E");
                break;
            case 6:
                name.append("D");
                break;
            case 7:
                name.append("C");
                break;
            case 8:
                name.append("B");
                break;
            case 9:
                name.append("A");
                break;
            default:
                if (reportable != null) {
                    reportable.report(Reportable.WARNING,
                                      "測量X座標(南北)=" + coordX + "は平面直角座標系の範囲外です");
                } else {
                    ErrorLog.println("SheetUtil::calcSheetRect coordY=" + coordX);
                }
                return null;
            }
            // 北 南北区分{'J', 'I', 'H', 'G', 'F', 'E', 'D', 'C', 'B', 'A'}

            rect_result.minY = index_sub * (30 * 1000);
            rect_result.maxY = (index_sub + 1) * (30 * 1000);
        } else {
            // 原点から南へ30km単位
            index_sub = (int) (Math.abs(coordX) / (30 * 1000));
            switch (index_sub) {
            case 0:
                name.append("K");
                break;
            case 1:
                name.append("L");
                break;
            case 2:
                name.append("M");
                break;
            case 3:
                name.append("N");
                break;
            case 4:
                name.append("O");
                break;
            case 5:
                name.append("P");
                break;
            case 6:
                name.append("Q");
                break;
            case 7:
                name.append("R");
                break;
            case 8:
                name.append("S");
                break;
            case 9:
                name.append("T");
                break;
            case 10:
                name.append("U");
                break;
            case 11:
                name.append("V");
                break;
            case 12:
                name.append("W");
                break;
            case 13:
                name.append("X");
                break;
            case 14:
                name.append("Y");
                break;
            case 15:
                name.append("Z");
                break;
            default:
                if (reportable != null) {
                    reportable.report(Reportable.WARNING,
                                      "測量X座標(南北)=" + coordX + "は平面直角座標系の範囲外です");
                } else {
                    ErrorLog.println("SheetUtil::calcSheetRect coordY=" + coordX);
                }
                return null;
            }
            // 南 南北区分{'K', 'L', 'M', 'N', 'O', 'P', 'Q', 'R', 'S', 'T', 'U', 'V', 'W', 'X', 'Y', 'Z'}

            rect_result.minY = (-index_sub - 1) * (30 * 1000);
            rect_result.maxY = (-index_sub) * (30 * 1000);
        }
        // 東西
        if (coordY >= 0) {
            index_sub = (int) (coordY / (40 * 1000));
            switch (index_sub) {
            case 0:
                name.append("E");
                break;
            case 1:
                name.append("F");
                break;
            case 2:
                name.append("G");
                break;
            case 3:
                name.append("H");
                break;
            case 4:
                name.append("I");
                break;
            case 5:
                name.append("J");
                break;
            case 6:
                name.append("K");
                break;
            default:
                if (reportable != null) {
                    reportable.report(Reportable.WARNING,
                                      "測量Y座標(東西)=" + coordY + "は平面直角座標系の範囲外です");
                } else {
                    ErrorLog.println("SheetUtil::calcSheetRect coordX=" + coordY);
                }
                return null;
            }
            // 東 東西区分{'E', 'F', 'G', 'H', 'I', 'J', 'K'}

            rect_result.minX = index_sub * (40 * 1000);
            rect_result.maxX = (index_sub + 1) * (40 * 1000);
        } else {
            // Example: coordY = −50000 has magnitude index 1, letter C, minX −80000 and maxX
            // −40000. West of −160000 the warning path returns null.
            index_sub = (int) (Math.abs(coordY) / (40 * 1000));
            switch (index_sub) {
            case 0:
                name.append("D");
                break;
            case 1:
                name.append("C");
                break;
            case 2:
                name.append("B");
                break;
            case 3:
                name.append("A");
                break;
            default:
                if (reportable != null) {
                    reportable.report(Reportable.WARNING,
                                      "測量Y座標(東西)=" + coordY + "は平面直角座標系の範囲外です");
                } else {
                    ErrorLog.println("SheetUtil::calcSheetRect coordX=" + coordY);
                }
                return null;
            }
            // 西 東西区分{'D', 'C', 'B', 'A'}

            rect_result.minX = (-index_sub - 1) * (40 * 1000);
            rect_result.maxX = (-index_sub) * (40 * 1000);
        }

        // Level 25000 splits the 40 by 30 km band cell into a 2 by 2 of 20 by 15 km. The digits
        // are 3 south-west, 4 south-east, 1 north-west and 2 north-east. Example: remainder
        // (25000, 5000) gives indexX 1 and indexY 0, so "4" is appended and the rectangle is
        // shifted 20000 east. This level returns here with no 5000 digits in its name.
        if (in_mapLevel == 25000) {
            double remainderCoord_x = coordY - rect_result.minX;
            double remainderCoord_y = coordX - rect_result.minY;
            int indexX = (int) (remainderCoord_x / (4 * 5000));
            int indexY = (int) (remainderCoord_y / (3 * 5000));
            if (indexX == 0 && indexY == 0) {
                name.append(3);
            } else if (indexX == 0 && indexY == 1) {
                name.append(1);
            } else if (indexX == 1 && indexY == 0) {
                name.append(4);
            } else if (indexX == 1 && indexY == 1) {
                name.append(2);
            } else {
                ErrorLog.println("SheetUtil::calcSheetRect level 25000 indexX=" + indexX + " indexY=" + indexY);
                return null;
            }
            rect_result.minX += (4 * 5000) * indexX;
            rect_result.minY += (3 * 5000) * indexY;
            rect_result.maxX = rect_result.minX + (4 * 5000);
            rect_result.maxY = rect_result.minY + (3 * 5000);
            return name.toString();
        }

        // Level 10000 uses a 5 by 5 grid of 8 by 6 km cells. The row digit is 4 − indexY, so 0 is
        // the northern row. The column letter runs A in the west to E in the east. Example:
        // remainder (10000, 20000) gives indexX 1 (B) and indexY 3 (digit 1), so "1B" is appended
        // and the rectangle is 8000–16000 by 18000–24000 from the band corner. indexY stays within
        // 0–4 because the remainder is under 30000.
        if (in_mapLevel == 10000) {
            double remainderCoord_x = coordY - rect_result.minX;
            double remainderCoord_y = coordX - rect_result.minY;
            int indexX = (int) (remainderCoord_x / 8000);
            int indexY = (int) (remainderCoord_y / 6000);
            name.append(4 - indexY);
            switch (indexX) {
            case 0:
                name.append("A");
                break; // 東西区分
            case 1:
                name.append("B");
                break;
            case 2:
                name.append("C");
                break;
            case 3:
                name.append("D");
                break;
            case 4:
                name.append("E");
                break;
            default: // 範囲外
                ErrorLog.println("SheetUtil::calcSheetRect level 10000 indexX=" + indexX);
                return null;
            }
            rect_result.minX += 8000 * indexX;
            rect_result.minY += 6000 * indexY;
            rect_result.maxX = rect_result.minX + 8000;
            rect_result.maxY = rect_result.minY + 6000;
            return name.toString();
        }

        // 5000の区分
        double remainderCoord_x = coordY - rect_result.minX;
        double remainderCoord_y = coordX - rect_result.minY;
        int indexX = (int) (remainderCoord_x / 4000);
        int indexY = (int) (remainderCoord_y / 3000);
        if (indexX < 0) {
            indexX = 0;
        }
        if (indexX > 9) {
            indexX = 9;
        }
        if (indexY < 0) {
            indexY = 0;
        }
        if (indexY > 9) {
            indexY = 9;
        }

        name.append(9 - indexY);
        name.append(indexX);

        rect_result.minX += 4000 * indexX;
        rect_result.minY += 3000 * indexY;
        rect_result.maxX = rect_result.minX + 4000;
        rect_result.maxY = rect_result.minY + 3000;

        // The remainders are now measured from the corner of the 5000 sheet. The 1000 and 2500
        // branches read these values directly, and the finer branches divide them again.
        remainderCoord_x = coordY - rect_result.minX;
        remainderCoord_y = coordX - rect_result.minY;

        switch (in_mapLevel) {
        case 500:
        case 250:
        case 100:
        case 50:
        case 25:
        case 10:
        case 5:
            // Levels 500, 100, 25 and 5 first find a 500 sheet. Level 250 splits the 5000 sheet
            // directly into a 20 by 20 grid. Levels 50 and 10 fall to the default, which logs and
            // returns null.
            switch (in_mapLevel) {
            case 500:
            case 100:
            case 25:
            case 5:
                //remainderCoord:4000 indexX:10 indexY:10
                indexX = (int) (remainderCoord_x / 400);
                indexY = (int) (remainderCoord_y / 300);
                if (indexX < 0) {
                    indexX = 0;
                }
                if (indexX > 9) {
                    indexX = 9;
                }
                if (indexY < 0) {
                    indexY = 0;
                }
                if (indexY > 9) {
                    indexY = 9;
                }
                name.append(9 - indexY);
                name.append(indexX);
                rect_result.minX += 400 * indexX;
                rect_result.minY += 300 * indexY;
                rect_result.maxX = rect_result.minX + 400;
                rect_result.maxY = rect_result.minY + 300;
                break;
            case 250:
                //remainderCoord:4000 indexX:20 indexY:20
                indexX = (int) (remainderCoord_x / 200);
                indexY = (int) (remainderCoord_y / 150);
                if (indexX < 0) {
                    Chk.wrt("SheetUtil::calcSheetRect 250 indexX=" + indexX);
                    indexX = 0;
                }
                if (indexX > 19) {
                    Chk.wrt("SheetUtil::calcSheetRect 250 indexX=" + indexX);
                    indexX = 19;
                }
                if (indexY < 0) {
                    Chk.wrt("SheetUtil::calcSheetRect 250 indexY=" + indexY);
                    indexY = 0;
                }
                if (indexY > 19) {
                    Chk.wrt("SheetUtil::calcSheetRect 250 indexY=" + indexY);
                    indexY = 19;
                }

                // Row letters run from T at indexY 0 (south) back to A at indexY 19 (north). In
                // the example, indexY 2 appends R.
                switch (indexY) {
                case 0:
                    name.append('T');
                    break;
                case 1:
                    name.append('S');
                    break;
                case 2:
                    name.append('R');
                    break;
                case 3:
                    name.append('Q');
                    break;
                case 4:
                    name.append('P');
                    break;
                case 5:
                    name.append('O');
                    break;
                case 6:
                    name.append('N');
                    break;
                case 7:
                    name.append('M');
                    break;
                case 8:
                    name.append('L');
                    break;
                case 9:
                    name.append('K');
                    break;
                case 10:
                    name.append('J');
                    break;
                case 11:
                    name.append('I');
                    break;
                case 12:
                    name.append('H');
                    break;
                case 13:
                    name.append('G');
                    break;
                case 14:
                    name.append('F');
                    break;
                case 15:
                    name.append('E');
                    break;
                case 16:
                    name.append('D');
                    break;
                case 17:
                    name.append('C');
                    break;
                case 18:
                    name.append('B');
                    break;
                case 19:
                    name.append('A');
                    break;
                }

                // Column letters run from A at indexX 0 (west) to T at indexX 19 (east). In the
                // example, indexX 5 appends F, so the name ends in "RF" and the sheet is 9000–9200
                // by 3300–3450.
                switch (indexX) {
                case 0:
                    name.append('A');
                    break;
                case 1:
                    name.append('B');
                    break;
                case 2:
                    name.append('C');
                    break;
                case 3:
                    name.append('D');
                    break;
                case 4:
                    name.append('E');
                    break;
                case 5:
                    name.append('F');
                    break;
                case 6:
                    name.append('G');
                    break;
                case 7:
                    name.append('H');
                    break;
                case 8:
                    name.append('I');
                    break;
                case 9:
                    name.append('J');
                    break;
                case 10:
                    name.append('K');
                    break;
                case 11:
                    name.append('L');
                    break;
                case 12:
                    name.append('M');
                    break;
                case 13:
                    name.append('N');
                    break;
                case 14:
                    name.append('O');
                    break;
                case 15:
                    name.append('P');
                    break;
                case 16:
                    name.append('Q');
                    break;
                case 17:
                    name.append('R');
                    break;
                case 18:
                    name.append('S');
                    break;
                case 19:
                    name.append('T');
                    break;
                }

                rect_result.minX += 200 * indexX;
                rect_result.minY += 150 * indexY;
                rect_result.maxX = rect_result.minX + 200;
                rect_result.maxY = rect_result.minY + 150;
                break;
            default:
                ErrorLog.println("SheetUtil::calcSheetRectFromPoint not yet defined map level "
                                 + in_mapLevel);
                return null;
            }

            // 100、25、5は上で求めた500の図郭をさらに分割する(getSheetRectSubの逆)
            remainderCoord_x = coordY - rect_result.minX;
            remainderCoord_y = coordX - rect_result.minY;
            switch (in_mapLevel) {
            case 100:
                //remainderCoord:400 indexX:5 indexY:5 南北区分は北から0-4、東西区分は西からA-E
                indexX = Math.max(0, Math.min(4, (int) (remainderCoord_x / 80)));
                indexY = Math.max(0, Math.min(4, (int) (remainderCoord_y / 60)));
                name.append(4 - indexY);
                name.append((char) ('A' + indexX));
                rect_result.minX += 80 * indexX;
                rect_result.minY += 60 * indexY;
                rect_result.maxX = rect_result.minX + 80;
                rect_result.maxY = rect_result.minY + 60;
                break;
            case 25:
            case 5:
                // 50の区分 remainderCoord:400 indexX:10 indexY:10
                indexX = Math.max(0, Math.min(9, (int) (remainderCoord_x / 40)));
                indexY = Math.max(0, Math.min(9, (int) (remainderCoord_y / 30)));
                name.append(9 - indexY);
                name.append(indexX);
                rect_result.minX += 40 * indexX;
                rect_result.minY += 30 * indexY;
                remainderCoord_x = coordY - rect_result.minX;
                remainderCoord_y = coordX - rect_result.minY;
                if (in_mapLevel == 25) {
                    // 4分割 remainderCoord:40 indexX:2 indexY:2 (1:北西 2:北東 3:南西 4:南東)
                    indexX = Math.max(0, Math.min(1, (int) (remainderCoord_x / 20)));
                    indexY = Math.max(0, Math.min(1, (int) (remainderCoord_y / 15)));
                    name.append(3 + indexX - 2 * indexY);
                    rect_result.minX += 20 * indexX;
                    rect_result.minY += 15 * indexY;
                    rect_result.maxX = rect_result.minX + 20;
                    rect_result.maxY = rect_result.minY + 15;
                } else {
                    // 5の区分 remainderCoord:40 indexX:10 indexY:10
                    indexX = Math.max(0, Math.min(9, (int) (remainderCoord_x / 4)));
                    indexY = Math.max(0, Math.min(9, (int) (remainderCoord_y / 3)));
                    name.append(9 - indexY);
                    name.append(indexX);
                    rect_result.minX += 4 * indexX;
                    rect_result.minY += 3 * indexY;
                    rect_result.maxX = rect_result.minX + 4;
                    rect_result.maxY = rect_result.minY + 3;
                }
                break;
            }
            return name.toString();
        case 1000:

            // Standard 1000 sheets form a 5 by 5 grid of 800 by 600 m inside the 5000 sheet. The
            // row digit is 4 − indexY and the column letter runs A–E. Example: point (9000, 3300)
            // has 5000-sheet remainder (1000, 300), so indexX 1 gives B and indexY 0 gives digit
            // 4. The name is JE824B and the sheet is 8800–9600 by 3000–3600.
            if (!in_wide1000) {
                indexX = (int) (remainderCoord_x / (4 * 200));
                indexY = (int) (remainderCoord_y / (3 * 200));
                name.append(4 - indexY);
                switch (indexX) {
                case 0:
                    name.append("A");
                    break; // 東西区分
                case 1:
                    name.append("B");
                    break;
                case 2:
                    name.append("C");
                    break;
                case 3:
                    name.append("D");
                    break;
                case 4:
                    name.append("E");
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::calcSheetRect level 1000 indexX=" + indexX);
                    return null;
                }
                rect_result.minX += 4 * 200 * indexX;
                rect_result.minY += 3 * 200 * indexY;
                rect_result.maxX = rect_result.minX + (4 * 200);
                rect_result.maxY = rect_result.minY + (3 * 200);
                break;
            }

            // Wide 1000 sheets form a 4 by 4 grid of 1000 by 750 m, named with two digits: row 3 −
            // indexY and column indexX. Example: remainder (1000, 300) gives "31", a sheet of
            // 9000–10000 by 3000–3750. A final digit rather than a letter is how getSheetRectSub
            // tells this form apart.
            indexX = (int) (remainderCoord_x / (4 * 250));
            indexY = (int) (remainderCoord_y / (3 * 250));
            name.append(3 - indexY);
            switch (indexX) {
            case 0:
                name.append("0");
                break; // 東西区分
            case 1:
                name.append("1");
                break;
            case 2:
                name.append("2");
                break;
            case 3:
                name.append("3");
                break;
            default: // 範囲外
                ErrorLog.println("SheetUtil::calcSheetRect level 1000 4x4 indexX=" + indexX);
                return null;
            }
            rect_result.minX += 4 * 250 * indexX;
            rect_result.minY += 3 * 250 * indexY;
            rect_result.maxX = rect_result.minX + (4 * 250);
            rect_result.maxY = rect_result.minY + (3 * 250);
            break;
        case 2500:
            // Level 2500 quarters the 5000 sheet into 2000 by 1500 m, numbered 3 south-west, 1
            // north-west, 4 south-east and 2 north-east. A quotient of 2 on either axis is
            // accepted here and grouped with 1. Example: remainder (1000, 300) gives (0, 0), so
            // "3" is appended, naming JE823.
            indexX = (int) (remainderCoord_x / (4 * 500));
            indexY = (int) (remainderCoord_y / (3 * 500));
            // 4分割の区分番号を求める
            if (indexX == 0 && indexY == 0) {
                name.append(3);
            }
            else if (indexX == 0 && indexY == 1 || indexX == 0 && indexY == 2) {
                name.append(1);
            }
            else if (indexX == 1 && indexY == 0 || indexX == 2 && indexY == 0) {
                name.append(4);
            }
            else if (indexX == 1 && indexY == 1 || indexX == 2 && indexY == 2 || indexX == 1 && indexY == 2
                     || indexX == 2 && indexY == 1) {
                name.append(2);
            }
            else {
                ErrorLog.println("SheetUtil::calcSheetRect level 2500 indexX=" + indexX
                                 + " indexY=" + indexY);
                return null;
            }

            // The clamp comes after the digit has been chosen, so the name is unaffected and only
            // the rectangle shift below uses the clamped 1. Each clamp is reported through
            // Chk.wrt.
            if (indexX == 2) {
                Chk.wrt("SheetUtil::calcSheetRect indexX from 2 to 1");
                indexX = 1;
            }
            if (indexY == 2) {
                Chk.wrt("SheetUtil::calcSheetRect indexY from 2 to 1");
                indexY = 1;
            }

            // 座標を得る
            rect_result.minX += 4 * 500 * indexX;
            rect_result.minY += 3 * 500 * indexY;
            rect_result.maxX = rect_result.minX + (4 * 500);
            rect_result.maxY = rect_result.minY + (3 * 500);

            // With part4For2500 the 2500 sheet is quartered again into 1000 by 750 m with the same
            // 3/1/4/2 numbering. This matches the size calcSheetRect uses for that flag. Example:
            // inside JE823 (8000–10000 by 3000–4500), point (9000, 3300) has remainder (1000,
            // 300). That gives indexX 1 and indexY 0, so "4" is appended. The name is JE8234 and
            // the sheet is 9000–10000 by 3000–3750.
            if (in_part4For2500) {
                remainderCoord_x = coordY - rect_result.minX;
                remainderCoord_y = coordX - rect_result.minY;
                indexX = (int) (remainderCoord_x / (2 * 500));
                indexY = (int) (remainderCoord_y / (3 * 250));
                if (indexX == 0 && indexY == 0) {
                    name.append(3);
                }
                else if (indexX == 0 && indexY == 1) {
                    name.append(1);
                }
                else if (indexX == 1 && indexY == 0) {
                    name.append(4);
                }
                else if (indexX == 1 && indexY == 1) {
                    name.append(2);
                }
                else {
                    ErrorLog.println("SheetUtil::calcSheetRect part4For2500 indexX=" + indexX
                                     + " indexY=" + indexY);
                    return null;
                }
                // 座標を得る
                rect_result.minX += 2 * 500 * indexX;
                rect_result.minY += 3 * 250 * indexY;
                rect_result.maxX = rect_result.minX + (2 * 500);
                rect_result.maxY = rect_result.minY + (3 * 250);
            }
            break;
        }
        // Exit for the 1000 and 2500 branches, which leave through break.
        return name.toString();
    }

    /**
     * Tries the levels in the order shown and returns the first rectangle that decodes. The order
     * matters because getSheetRectSub finds the band letter by counting from the end, so one
     * string can be read at several levels. Example: for "09JE82", levels 250, 500 and 1000 read
     * '0' as the band letter and 2500 reads '9', so all four fail. Level 5000 reads JE82 and
     * returns 8000–12000 by 3000–6000. The quiet flag silences only some of the failure logs.
     */
    public static final Rect2d getSheetRectMultiple(String name) {
        int[] levels = new int[] { 250, 500, 1000, 2500, 5000, 10000 };
        for (int i = 0; i < levels.length; i++) {
            Rect2d rect = getSheetRect(name, levels[i], true);
            if (rect != null) {
                return rect;
            }
        }
        return null;
    }

    /**
     2500の4分割を求める
     @param logIfNull true:nullを返すときエラーログを出す */
    public static final Rect2d getSheetRect2500Four(String string0, boolean logIfNull) {
        // Accepts names of 6, 8 or 10 characters and keeps the last six. For example, "09JE8234"
        // becomes "JE8234", and a 10-character name drops its first four. Any other length returns
        // null, logged only when logIfNull is set. The first five kept characters are decoded as a
        // 2500 sheet and the sixth picks one of its quarters.
        String string2500;
        char charLast;
        int length10 = string0.length();
        int length50 = 6;
        if (length10 == 6) {
            string2500 = string0;
        } else if (length10 == 8) {
            string2500 = string0.substring(2, 8);
        } else if (length10 == 10) {
            string2500 = string0.substring(4, 10);
        } else {
            if (logIfNull) {
                ErrorLog.println("SheetUtil::getSheetRect2500Four length0=" + length10 + " string0=["
                                 + string0 + "]");
            }
            return null;
        }

        String string1 = string2500.substring(0, length50 - 1);
        // This decode uses the non-quiet form, so a bad 2500 part is logged by getSheetRectSub
        // even when logIfNull is false.
        Rect2d rect2500 = getSheetRect(string1, 2500);
        if (rect2500 == null) {
            if (logIfNull) {
                ErrorLog.println("SheetUtil::getSheetRect2500Four string1=[" + string1 + "]");
            }
            return null;
        }
        double sx = rect2500.minX;
        double sy = rect2500.minY;
        double ex = rect2500.maxX;
        double ey = rect2500.maxY;
        // The midpoints split the 2500 sheet into four 1000 by 750 m quarters. The digit follows
        // the numbering of calcSheetRectFromPoint: 1 north-west, 2 north-east, 3 south-west, 4
        // south-east. Example: for JE8234 the sheet JE823 is 8000–10000 by 3000–4500 with
        // midpoints 9000 and 3750, so '4' gives 9000–10000 by 3000–3750. That is the same
        // rectangle the point search produced.
        double midX = (rect2500.minX + rect2500.maxX) / 2;
        double midY = (rect2500.minY + rect2500.maxY) / 2;

        charLast = string2500.charAt(length50 - 1);
        switch (charLast) {
        case '1':
            return new Rect2d(sx, midY, midX, ey);
        case '2':
            return new Rect2d(midX, midY, ex, ey);
        case '3':
            return new Rect2d(sx, sy, midX, midY);
        case '4':
            return new Rect2d(midX, sy, ex, midY);
        default: // 範囲外
            if (logIfNull) {
                ErrorLog.println("SheetUtil::getSheetRect2500Four charLast=" + charLast + " string0=["
                                 + string0 + "]");
            }
            return null;
        }
    }

    /**
     @param mapLevel:25000 10000 5000 2500 1000 500 250
     */
    public static final Rect2d getSheetRect(String name, int mapLevel) {
        // Non-quiet shorthand, so every decoding failure can reach ErrorLog.
        return getSheetRect(name, mapLevel, false);
    }

    /**
     @param mapLevel:25000 10000 5000 2500 1000 500 250
     */
    public static final Rect2d getSheetRect(String name, int mapLevel, boolean quiet) {
        // A null name is logged whatever quiet says. The name is upper-cased before the suffix
        // test, so the ignore-case comparisons also match the upper-case forms. Names of five
        // characters or fewer skip the suffix test. At most one suffix is removed, tried in the
        // order shown.
        if (name == null) {
            ErrorLog.println("SheetUtil::getSheetRect null string");
            return null;
        }
        name = name.toUpperCase();
        int length0 = name.length();
        if (length0 > 5) {
            // Examples: "09je82_con" becomes "09JE82_CON" and loses "_CON" to leave "09JE82";
            // "JE82_0.5G" loses its five-character tail to leave "JE82". Removing the suffix
            // matters because decoding counts back from the end of the string.
            String string3 = name.substring(length0 - 3, length0); // _1g _2g _5g
            String string4 = name.substring(length0 - 4, length0); // _10g
            String string5 = name.substring(length0 - 5, length0); // _0.5g
            if (string3.compareToIgnoreCase("_1g") == 0
                || string3.compareToIgnoreCase("_2g") == 0
                || string3.compareToIgnoreCase("_5g") == 0) {
                name = name.substring(0, length0 - 3);
            } else if (string4.compareToIgnoreCase("_10g") == 0) {
                name = name.substring(0, length0 - 4);
            } else if (string5.compareToIgnoreCase("_0.5g") == 0) {
                name = name.substring(0, length0 - 5);
            } else if (string4.compareToIgnoreCase("_CON") == 0) {
                name = name.substring(0, length0 - 4);
            }
        }
        return getSheetRectSub(name, mapLevel, quiet);
    }

    /**
     @param mapLevel:25000 10000 5000 2500 1000 500 250
     */
    private static final Rect2d getSheetRectSub(String name0, int mapLevel, boolean quiet) {
        // The band letter sits at a fixed distance from the end of the name, so any leading prefix
        // such as a two-digit state is ignored. It is 6 characters back for 500, 250 and 1000, 5
        // for 2500, 4 for 5000 and 10000, 3 for 25000, 8 for 100 and 50, 9 for 25, and 10 for 10
        // and 5. Example: "09LD35" at level 5000 gives
        // index 2, the 'L'. A name too short for its level gives a negative index and null.
        int length0 = name0.length();
        int index = 0;
        switch (mapLevel) {
        case 500:
            index = length0 - 6;
            break;
        case 250:
            index = length0 - 6;
            break;
        case 1000:
            index = length0 - 6;
            break;
        case 2500:
            index = length0 - 5;
            break;
        case 5000:
            index = length0 - 4;
            break;
        case 10000:
            index = length0 - 4;
            break;
        case 25000:
            index = length0 - 3;
            break;
        case 100:
        case 50:
            index = length0 - 8;
            break;
        case 25:
            index = length0 - 9;
            break;
        case 10:
        case 5:
            index = length0 - 10;
            break;
        default:
            ErrorLog.println("SheetUtil::getSheetRectSub mapLevel=" + mapLevel);
            return null;
        }
        // A name too short for its level ends here. quiet governs this log, the band-letter log
        // and a few others; most of the later failures log regardless.
        if (index < 0) {
            if (!quiet) {
                ErrorLog.println("SheetUtil::getSheetRectSub name=[" + name0 + "] mapLevel="
                                 + mapLevel);
            }
            return null;
        }

        Rect2d rect = new Rect2d();
        String name = name0.toUpperCase(); // 図番のアルファベットを大文字にする

        // The band letter fixes the south edge of a 30 km band. A starts at 270000 and each later
        // letter is 30000 further south, through J at 0 down to Z at −480000. This inverts the
        // north and south tables of calcSheetRectFromPoint.
        switch (name.charAt(index)) {
        case 'A':
            rect.minY = 270000;
            break;
        case 'B':
            rect.minY = 240000;
            break;
        case 'C':
            rect.minY = 210000;
            break;
        case 'D':
            rect.minY = 180000;
            break;
        case 'E':
            rect.minY = 150000;
            break;
        case 'F':
            rect.minY = 120000;
            break;
        case 'G':
            rect.minY = 90000;
            break;
        case 'H':
            rect.minY = 60000;
            break;
        case 'I':
            rect.minY = 30000;
            break;
        case 'J':
            rect.minY = 0;
            break;
        case 'K':
            rect.minY = -30000;
            break;
        case 'L':
            rect.minY = -60000;
            break;
        case 'M':
            rect.minY = -90000;
            break;
        case 'N':
            rect.minY = -120000;
            break;
        case 'O':
            rect.minY = -150000;
            break;
        case 'P':
            rect.minY = -180000;
            break;
        case 'Q':
            rect.minY = -210000;
            break;
        case 'R':
            rect.minY = -240000;
            break;
        case 'S':
            rect.minY = -270000;
            break;
        case 'T':
            rect.minY = -300000;
            break;
        case 'U':
            rect.minY = -330000;
            break;
        case 'V':
            rect.minY = -360000;
            break;
        case 'W':
            rect.minY = -390000;
            break;
        case 'X':
            rect.minY = -420000;
            break;
        case 'Y':
            rect.minY = -450000;
            break;
        case 'Z':
            rect.minY = -480000;
            break;
        default:
            if (!quiet) {
                ErrorLog.println("SheetUtil::getSheetRectSub Y [" + name.charAt(index)
                                 + "] name0=[" + name0 + "] mapLevel=" + mapLevel);
            }
            return null;
        }

        rect.maxY = rect.minY + 30000;
        // The east–west letter fixes the west edge in 40 km steps: A at −160000, E at 0, K at
        // 240000. The rectangle is now the full 40 by 30 km band cell. From here on each ++index
        // moves one character further along the name.
        switch (name.charAt(++index)) {
        case 'A':
            rect.minX = -160000;
            break;
        case 'B':
            rect.minX = -120000;
            break;
        case 'C':
            rect.minX = -80000;
            break;
        case 'D':
            rect.minX = -40000;
            break;
        case 'E':
            rect.minX = 0;
            break;
        case 'F':
            rect.minX = 40000;
            break;
        case 'G':
            rect.minX = 80000;
            break;
        case 'H':
            rect.minX = 120000;
            break;
        case 'I':
            rect.minX = 160000;
            break;
        case 'J':
            rect.minX = 200000;
            break;
        case 'K':
            rect.minX = 240000;
            break;
        default:
            ErrorLog.println("SheetUtil::getSheetRectSub X [" + name.charAt(index) + "] index=" + index);
            return null;
        }
        rect.maxX = rect.minX + 40000;

        // 25000
        if (mapLevel == 25000) {
            // Quarters of 20 by 15 km: '1' moves north, '2' moves north and east, '3' stays
            // south-west and '4' moves east. Example: "JE4" gives 20000–40000 by 0–15000.
            switch (name.charAt(++index)) {
            case '1':
                rect.minY += 15000;
                break;
            case '2':
                rect.minX += 20000;
                rect.minY += 15000;
                break;
            case '3':
                break;
            case '4':
                rect.minX += 20000;
                break;
            default: // 範囲外
                ErrorLog.println("SheetUtil::getSheetRectSub 25000 [" + name.charAt(index) + "]");
                return null;
            }
            rect.maxX = rect.minX + 20000;
            rect.maxY = rect.minY + 15000;
            return rect;
        }

        // 10000
        if (mapLevel == 10000) {
            // Looks two characters ahead, at the last character of a 10000 name, to pick the form.
            // A letter A–E means a 5 by 5 grid of 8 by 6 km with row digit 0–4 from the north. A
            // digit 0–3 means a 4 by 4 grid of 10 by 7.5 km with row digit 0–3 from the north.
            // Anything else returns null.
            switch (name.charAt(index + 2)) {
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':

                // Example: "JE1B" has row '1', which adds 18000, and column B, which adds 8000.
                // That gives 8000–16000 by 18000–24000, the cell calcSheetRectFromPoint names for
                // remainder (10000, 20000).
                switch (name.charAt(++index)) {
                case '0':
                    rect.minY += 24 * 1000;
                    break; // 南北区分
                case '1':
                    rect.minY += 18 * 1000;
                    break;
                case '2':
                    rect.minY += 12 * 1000;
                    break;
                case '3':
                    rect.minY += 6 * 1000;
                    break;
                case '4':
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub Y 10000 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxY = rect.minY + 6 * 1000;

                // 東西区分を求める
                switch (name.charAt(++index)) {
                case 'A':
                    break;
                case 'B':
                    rect.minX += 8 * 1000;
                    break;
                case 'C':
                    rect.minX += 16 * 1000;
                    break;
                case 'D':
                    rect.minX += 24 * 1000;
                    break;
                case 'E':
                    rect.minX += 32 * 1000;
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub X 10000 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxX = rect.minX + 8 * 1000;
                return rect;

            case '0':
            case '1':
            case '2':
            case '3':

                // 4x4分割
                switch (name.charAt(++index)) {
                case '0':
                    rect.minY += 3 * 7500;
                    break; // 南北区分
                case '1':
                    rect.minY += 2 * 7500;
                    break;
                case '2':
                    rect.minY += 7500;
                    break;
                case '3':
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub Y 10000 4x4 [" + name.charAt(index)
                                     + "]");
                    return null;
                }
                rect.maxY = rect.minY + 7500;

                // 東西区分を求める
                switch (name.charAt(++index)) {
                case '0':
                    break;
                case '1':
                    rect.minX += 10 * 1000;
                    break;
                case '2':
                    rect.minX += 20 * 1000;
                    break;
                case '3':
                    rect.minX += 30 * 1000;
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub X 10000 4x4 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxX = rect.minX + 10 * 1000;
                return rect;

            default:
                ErrorLog.println("SheetUtil::getSheetRectSub 10000 [" + name.charAt(index + 2) + "]");
                return null;
            }
        }

        // 5000
        switch (name.charAt(++index)) {
        case '0':
            rect.minY += 3 * 9 * 1000;
            break; // 南北区分
        case '1':
            rect.minY += 3 * 8 * 1000;
            break;
        case '2':
            rect.minY += 3 * 7 * 1000;
            break;
        case '3':
            rect.minY += 3 * 6 * 1000;
            break;
        case '4':
            rect.minY += 3 * 5 * 1000;
            break;
        case '5':
            rect.minY += 3 * 4 * 1000;
            break;
        case '6':
            rect.minY += 3 * 3 * 1000;
            break;
        case '7':
            rect.minY += 3 * 2 * 1000;
            break;
        case '8':
            rect.minY += 3 * 1 * 1000;
            break;
        case '9':
            break;
        default: // 範囲外
            ErrorLog.println("SheetUtil::getSheetRectSub Y 5000 [" + name.charAt(index) + "] name1=["
                             + name + "] index=" + index);
            return null;
        }
        rect.maxY = rect.minY + 3 * 1 * 1000;
        switch (name.charAt(++index)) {
        case '0':
            rect.minX += 4 * 0 * 1000;
            break; // 東西区分
        case '1':
            rect.minX += 4 * 1 * 1000;
            break;
        case '2':
            rect.minX += 4 * 2 * 1000;
            break;
        case '3':
            rect.minX += 4 * 3 * 1000;
            break;
        case '4':
            rect.minX += 4 * 4 * 1000;
            break;
        case '5':
            rect.minX += 4 * 5 * 1000;
            break;
        case '6':
            rect.minX += 4 * 6 * 1000;
            break;
        case '7':
            rect.minX += 4 * 7 * 1000;
            break;
        case '8':
            rect.minX += 4 * 8 * 1000;
            break;
        case '9':
            rect.minX += 4 * 9 * 1000;
            break;
        default: // 範囲外
            ErrorLog.println("SheetUtil::getSheetRectSub X 5000 [" + name.charAt(index) + "]");
            return null;
        }
        rect.maxX = rect.minX + 4 * 1 * 1000;

        if (mapLevel == 5000) {
            return rect;
        }
        // 2500
        if (mapLevel == 2500) {
            // Quarter digits of 2000 by 1500 m: '1' north-west, '2' north-east, '3' south-west,
            // '4' south-east. Example: "JE823" gives 8000–10000 by 3000–4500.
            switch (name.charAt(++index)) {
            case '1':
                rect.minY += (3 * 500);
                break;
            case '2':
                rect.minX += (4 * 500);
                rect.minY += (3 * 500);
                break;
            case '3':
                break;
            case '4':
                rect.minX += (4 * 500);
                break;
            default: // 範囲外
                ErrorLog.println("SheetUtil::getSheetRectSub 2500 [" + name.charAt(index) + "]");
                return null;
            }
            rect.maxX = rect.minX + (4 * 500);
            rect.maxY = rect.minY + (3 * 500);
            return rect;
        }

        // 1000
        if (mapLevel == 1000) {
            // As at 10000, the character two ahead picks the form. A letter A–E means 800 by 600 m
            // cells with row digit 0 (north) to 4. A digit 0–3 means wide 1000 by 750 m cells with
            // row digit 0 (north) to 3.
            switch (name.charAt(index + 2)) {
            case 'A':
            case 'B':
            case 'C':
            case 'D':
            case 'E':
                // Example: "JE824B" has row '4', which adds nothing, and column B, which adds 800.
                // That gives 8800–9600 by 3000–3600, the sheet the point side names for (9000,
                // 3300).
                switch (name.charAt(++index)) {
                case '0':
                    rect.minY += (3 * 4 * 200);
                    break; // 南北区分
                case '1':
                    rect.minY += (3 * 3 * 200);
                    break;
                case '2':
                    rect.minY += (3 * 2 * 200);
                    break;
                case '3':
                    rect.minY += (3 * 200);
                    break;
                case '4':
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub Y 1000 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxY = rect.minY + (3 * 200);

                // 東西区分を求める
                switch (name.charAt(++index)) {
                case 'A':
                    break;
                case 'B':
                    rect.minX += (4 * 1 * 200);
                    break;
                case 'C':
                    rect.minX += (4 * 2 * 200);
                    break;
                case 'D':
                    rect.minX += (4 * 3 * 200);
                    break;
                case 'E':
                    rect.minX += (4 * 4 * 200);
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub X 1000 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxX = rect.minX + 4 * 200;
                return rect;
            case '0':
            case '1':
            case '2':
            case '3':
                // Example: "JE8231" has row '3', which adds nothing, and column '1', which adds
                // 1000. That gives 9000–10000 by 3000–3750.
                switch (name.charAt(++index)) {
                case '0':
                    rect.minY += 3 * 3 * 250;
                    break; // 南北区分
                case '1':
                    rect.minY += 3 * 2 * 250;
                    break;
                case '2':
                    rect.minY += 3 * 1 * 250;
                    break;
                case '3':
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub Y 1000 4x4 [" + name.charAt(index)
                                     + "]");
                    return null;
                }
                rect.maxY = rect.minY + (3 * 250);

                // 東西区分を求める
                switch (name.charAt(++index)) {
                case '0':
                    break;
                case '1':
                    rect.minX += (4 * 1 * 250);
                    break;
                case '2':
                    rect.minX += (4 * 2 * 250);
                    break;
                case '3':
                    rect.minX += (4 * 3 * 250);
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub X 1000 4x4 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxX = rect.minX + (4 * 250);
                return rect;
            default:
                ErrorLog.println("SheetUtil::getSheetRectSub 1000 [" + name.charAt(index + 2) + "]");
                return null;
            }
        }

        // 500
        if (mapLevel == 500) {
            // 500 sheets sit in a 10 by 10 grid inside the 5000 sheet. Row digit d adds 300 × (9 −
            // d) and column digit d adds 400 × d. Example: "JE8282" gives 8800–9200 by 3300–3600.
            // In this block only the column failure honours quiet.
            switch (name.charAt(++index)) {
            case '0':
                rect.minY += (3 * 9 * 100);
                break;
            case '1':
                rect.minY += (3 * 8 * 100);
                break;
            case '2':
                rect.minY += (3 * 7 * 100);
                break;
            case '3':
                rect.minY += (3 * 6 * 100);
                break;
            case '4':
                rect.minY += (3 * 5 * 100);
                break;
            case '5':
                rect.minY += (3 * 4 * 100);
                break;
            case '6':
                rect.minY += (3 * 3 * 100);
                break;
            case '7':
                rect.minY += (3 * 2 * 100);
                break;
            case '8':
                rect.minY += (3 * 1 * 100);
                break;
            case '9':
                break;
            default:
                ErrorLog.println("SheetUtil::getSheetRectSub Y 500 [" + name.charAt(index) + "]");
                return null;
            }
            rect.maxY = rect.minY + (3 * 1 * 100);
            switch (name.charAt(++index)) {
            case '0':
                rect.minX += (4 * 0 * 100);
                break;
            case '1':
                rect.minX += (4 * 1 * 100);
                break;
            case '2':
                rect.minX += (4 * 2 * 100);
                break;
            case '3':
                rect.minX += (4 * 3 * 100);
                break;
            case '4':
                rect.minX += (4 * 4 * 100);
                break;
            case '5':
                rect.minX += (4 * 5 * 100);
                break;
            case '6':
                rect.minX += (4 * 6 * 100);
                break;
            case '7':
                rect.minX += (4 * 7 * 100);
                break;
            case '8':
                rect.minX += (4 * 8 * 100);
                break;
            case '9':
                rect.minX += (4 * 9 * 100);
                break;
            default:
                if (!quiet) {
                    ErrorLog.println("SheetUtil::getSheetRectSub X 500 [" + name.charAt(index) + "]");
                }
                return null;
            }
            rect.maxX = rect.minX + (4 * 1 * 100);
            return rect;
        }

        // 250
        if (mapLevel == 250) {
            // Level 250 reads two letters straight after the 5000 digits. The row runs A (north,
            // +2850) to T (south, +0) in 150 m steps, and the column runs A (west) to T (east) in
            // 200 m steps. Example: "JE82RF" adds 300 and 1000, giving 9000–9200 by 3300–3450,
            // which matches the point-side example. Here only the row failure honours quiet.
            switch (name.charAt(++index)) {
            case 'A':
                rect.minY += (150 * 19);
                break;
            case 'B':
                rect.minY += (150 * 18);
                break;
            case 'C':
                rect.minY += (150 * 17);
                break;
            case 'D':
                rect.minY += (150 * 16);
                break;
            case 'E':
                rect.minY += (150 * 15);
                break;
            case 'F':
                rect.minY += (150 * 14);
                break;
            case 'G':
                rect.minY += (150 * 13);
                break;
            case 'H':
                rect.minY += (150 * 12);
                break;
            case 'I':
                rect.minY += (150 * 11);
                break;
            case 'J':
                rect.minY += (150 * 10);
                break;
            case 'K':
                rect.minY += (150 * 9);
                break;
            case 'L':
                rect.minY += (150 * 8);
                break;
            case 'M':
                rect.minY += (150 * 7);
                break;
            case 'N':
                rect.minY += (150 * 6);
                break;
            case 'O':
                rect.minY += (150 * 5);
                break;
            case 'P':
                rect.minY += (150 * 4);
                break;
            case 'Q':
                rect.minY += (150 * 3);
                break;
            case 'R':
                rect.minY += (150 * 2);
                break;
            case 'S':
                rect.minY += (150);
                break;
            case 'T':
                rect.minY += (0);
                break;
            default: // 範囲外
                if (!quiet) {
                    ErrorLog.println("SheetUtil::getSheetRectSub Y 250 [" + name.charAt(index) + "]");
                }
                return null;
            }

            switch (name.charAt(++index)) {
            case 'A':
                rect.minX += (0);
                break;
            case 'B':
                rect.minX += (20 * 10);
                break;
            case 'C':
                rect.minX += (20 * 2 * 10);
                break;
            case 'D':
                rect.minX += (20 * 3 * 10);
                break;
            case 'E':
                rect.minX += (20 * 4 * 10);
                break;
            case 'F':
                rect.minX += (20 * 5 * 10);
                break;
            case 'G':
                rect.minX += (20 * 6 * 10);
                break;
            case 'H':
                rect.minX += (20 * 7 * 10);
                break;
            case 'I':
                rect.minX += (20 * 8 * 10);
                break;
            case 'J':
                rect.minX += (20 * 9 * 10);
                break;
            case 'K':
                rect.minX += (20 * 10 * 10);
                break;
            case 'L':
                rect.minX += (20 * 11 * 10);
                break;
            case 'M':
                rect.minX += (20 * 12 * 10);
                break;
            case 'N':
                rect.minX += (20 * 13 * 10);
                break;
            case 'O':
                rect.minX += (20 * 14 * 10);
                break;
            case 'P':
                rect.minX += (20 * 15 * 10);
                break;
            case 'Q':
                rect.minX += (20 * 16 * 10);
                break;
            case 'R':
                rect.minX += (20 * 17 * 10);
                break;
            case 'S':
                rect.minX += (20 * 18 * 10);
                break;
            case 'T':
                rect.minX += (20 * 19 * 10);
                break;
            default: // 範囲外
                ErrorLog.println("SheetUtil::getSheetRectSub X 250 [" + name.charAt(index) + "]");
                return null;
            }
            rect.maxX = rect.minX + (20 * 10);
            rect.maxY = rect.minY + (15 * 10);
            return rect;
        }

        // 500以下の細分
        if (mapLevel == 500 || mapLevel == 250 || mapLevel == 100 || mapLevel == 50 || mapLevel == 25 || mapLevel == 10 || mapLevel == 5) {
            // For 100, 50, 25, 10 and 5, the two digits after the 5000 pair locate a 500 sheet
            // exactly as the 500 branch does, and the remaining characters narrow it further.
            switch (name.charAt(++index)) {
            case '0':
                rect.minY += (3 * 9 * 100);
                break;
            case '1':
                rect.minY += (3 * 8 * 100);
                break;
            case '2':
                rect.minY += (3 * 7 * 100);
                break;
            case '3':
                rect.minY += (3 * 6 * 100);
                break;
            case '4':
                rect.minY += (3 * 5 * 100);
                break;
            case '5':
                rect.minY += (3 * 4 * 100);
                break;
            case '6':
                rect.minY += (3 * 3 * 100);
                break;
            case '7':
                rect.minY += (3 * 2 * 100);
                break;
            case '8':
                rect.minY += (3 * 1 * 100);
                break;
            case '9':
                break;
            default:
                ErrorLog.println("SheetUtil::getSheetRectSub Y 500 [" + name.charAt(index) + "]");
                return null;
            }
            rect.maxY = rect.minY + (3 * 1 * 100);
            switch (name.charAt(++index)) {
            case '0':
                break;
            case '1':
                rect.minX += (4 * 1 * 100);
                break;
            case '2':
                rect.minX += (4 * 2 * 100);
                break;
            case '3':
                rect.minX += (4 * 3 * 100);
                break;
            case '4':
                rect.minX += (4 * 4 * 100);
                break;
            case '5':
                rect.minX += (4 * 5 * 100);
                break;
            case '6':
                rect.minX += (4 * 6 * 100);
                break;
            case '7':
                rect.minX += (4 * 7 * 100);
                break;
            case '8':
                rect.minX += (4 * 8 * 100);
                break;
            case '9':
                rect.minX += (4 * 9 * 100);
                break;
            default:
                ErrorLog.println("SheetUtil::getSheetRectSub X 500 [" + name.charAt(index) + "]");
                return null;
            }
            rect.maxX = rect.minX + (4 * 1 * 100);
            if (mapLevel == 500) {
                return rect;
            }
            if (mapLevel == 250) {
                switch (name.charAt(++index)) {
                case 'A':
                    rect.minY += (150 * 19);
                    break;
                case 'B':
                    rect.minY += (150 * 18);
                    break;
                case 'C':
                    rect.minY += (150 * 17);
                    break;
                case 'D':
                    rect.minY += (150 * 16);
                    break;
                case 'E':
                    rect.minY += (150 * 15);
                    break;
                case 'F':
                    rect.minY += (150 * 14);
                    break;
                case 'G':
                    rect.minY += (150 * 13);
                    break;
                case 'H':
                    rect.minY += (150 * 12);
                    break;
                case 'I':
                    rect.minY += (150 * 11);
                    break;
                case 'J':
                    rect.minY += (150 * 10);
                    break;
                case 'K':
                    rect.minY += (150 * 9);
                    break;
                case 'L':
                    rect.minY += (150 * 8);
                    break;
                case 'M':
                    rect.minY += (150 * 7);
                    break;
                case 'N':
                    rect.minY += (150 * 6);
                    break;
                case 'O':
                    rect.minY += (150 * 5);
                    break;
                case 'P':
                    rect.minY += (150 * 4);
                    break;
                case 'Q':
                    rect.minY += (150 * 3);
                    break;
                case 'R':
                    rect.minY += (150 * 2);
                    break;
                case 'S':
                    rect.minY += (150);
                    break;
                case 'T':
                    rect.minY += (0);
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub Y 250 [" + name.charAt(index) + "]");
                    return null;
                }

                switch (name.charAt(++index)) {
                case 'A':
                    rect.minX += (0);
                    break;
                case 'B':
                    rect.minX += (20 * 10);
                    break;
                case 'C':
                    rect.minX += (20 * 2 * 10);
                    break;
                case 'D':
                    rect.minX += (20 * 3 * 10);
                    break;
                case 'E':
                    rect.minX += (20 * 4 * 10);
                    break;
                case 'F':
                    rect.minX += (20 * 5 * 10);
                    break;
                case 'G':
                    rect.minX += (20 * 6 * 10);
                    break;
                case 'H':
                    rect.minX += (20 * 7 * 10);
                    break;
                case 'I':
                    rect.minX += (20 * 8 * 10);
                    break;
                case 'J':
                    rect.minX += (20 * 9 * 10);
                    break;
                case 'K':
                    rect.minX += (20 * 10 * 10);
                    break;
                case 'L':
                    rect.minX += (20 * 11 * 10);
                    break;
                case 'M':
                    rect.minX += (20 * 12 * 10);
                    break;
                case 'N':
                    rect.minX += (20 * 13 * 10);
                    break;
                case 'O':
                    rect.minX += (20 * 14 * 10);
                    break;
                case 'P':
                    rect.minX += (20 * 15 * 10);
                    break;
                case 'Q':
                    rect.minX += (20 * 16 * 10);
                    break;
                case 'R':
                    rect.minX += (20 * 17 * 10);
                    break;
                case 'S':
                    rect.minX += (20 * 18 * 10);
                    break;
                case 'T':
                    rect.minX += (20 * 19 * 10);
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub X 250 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxX = rect.minX + (20 * 10);
                rect.maxY = rect.minY + (15 * 10);
                return rect;
            }
            // 100
            if (mapLevel == 100) {
                // Level 100: row digit 0 (north) adds 240 and 4 adds nothing; column letters A–E
                // add 80 each. Example: "JE82824C" inside JE8282 adds 0 and 160, giving 8960–9040
                // by 3300–3360.
                switch (name.charAt(++index)) {
                case '0':
                    rect.minY += (6 * 4 * 10);
                    break; // 南北区分
                case '1':
                    rect.minY += (6 * 3 * 10);
                    break;
                case '2':
                    rect.minY += (6 * 2 * 10);
                    break;
                case '3':
                    rect.minY += (6 * 1 * 10);
                    break;
                case '4':
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub Y 100 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxY = rect.minY + (6 * 1 * 10);
                switch (name.charAt(++index)) {
                case 'A':
                    break;
                case 'B':
                    rect.minX += (8 * 10);
                    break;
                case 'C':
                    rect.minX += (8 * 2 * 10);
                    break;
                case 'D':
                    rect.minX += (8 * 3 * 10);
                    break;
                case 'E':
                    rect.minX += (8 * 4 * 10);
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub X 100 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxX = rect.minX + (8 * 1 * 10);
                return rect;
            }
            // 50
            if (mapLevel == 50 || mapLevel == 25 || mapLevel == 10 || mapLevel == 5) { 
                // Levels 50, 25, 10 and 5 share a 10 by 10 grid of 40 by 30 m inside the 500
                // sheet. Row digit d adds 30 × (9 − d) and column digit d adds 40 × d. Level 50
                // stops after this pair.
                switch (name.charAt(++index)) {
                case '0':
                    rect.minY += (9 * 30);
                    break;
                case '1':
                    rect.minY += (8 * 30);
                    break;
                case '2':
                    rect.minY += (7 * 30);
                    break;
                case '3':
                    rect.minY += (6 * 30);
                    break;
                case '4':
                    rect.minY += (5 * 30);
                    break;
                case '5':
                    rect.minY += (4 * 30);
                    break;
                case '6':
                    rect.minY += (3 * 30);
                    break;
                case '7':
                    rect.minY += (2 * 30);
                    break;
                case '8':
                    rect.minY += (1 * 30);
                    break;
                case '9':
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub Y 50 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxY = rect.minY + (30);
                switch (name.charAt(++index)) {
                case '0':
                    break;
                case '1':
                    rect.minX += (4 * 10);
                    break;
                case '2':
                    rect.minX += (4 * 2 * 10);
                    break;
                case '3':
                    rect.minX += (4 * 3 * 10);
                    break;
                case '4':
                    rect.minX += (4 * 4 * 10);
                    break;
                case '5':
                    rect.minX += (4 * 5 * 10);
                    break;
                case '6':
                    rect.minX += (4 * 6 * 10);
                    break;
                case '7':
                    rect.minX += (4 * 7 * 10);
                    break;
                case '8':
                    rect.minX += (4 * 8 * 10);
                    break;
                case '9':
                    rect.minX += (4 * 9 * 10);
                    break;
                default: // 範囲外
                    ErrorLog.println("SheetUtil::getSheetRectSub X 50 [" + name.charAt(index) + "]");
                    return null;
                }
                rect.maxX = rect.minX + (4 * 1 * 10);
                if (mapLevel == 50) {
                    return rect;
                }
                // 25
                if (mapLevel == 25) {
                    // Quarters of 20 by 15 m, numbered like the 25000 and 2500 quarters: '1'
                    // north-west, '2' north-east, '3' south-west, '4' south-east.
                    switch (name.charAt(++index)) {
                    case '1':
                        rect.minY += (15);
                        break; // 南北区分
                    case '2':
                        rect.minX += (20);
                        rect.minY += (15);
                        break;
                    case '3':
                        break;
                    case '4':
                        rect.minX += (20);
                        break;
                    default: // 範囲外
                        ErrorLog.println("SheetUtil::getSheetRectSub 25 [" + name.charAt(index) + "]");
                        return null;
                    }
                    rect.maxX = rect.minX + (20);
                    rect.maxY = rect.minY + (15);
                    return rect;
                }
                // 10
                if (mapLevel == 10) {
                    // Level 10 splits the 40 by 30 m cell into a 5 by 5 grid of 8 by 6 m. Row
                    // digit 0 (north) adds 24, and column letters A–E add 8 each.
                    switch (name.charAt(++index)) {
                    case '0':
                        rect.minY += 24;
                        break; // 南北区分
                    case '1':
                        rect.minY += 18;
                        break;
                    case '2':
                        rect.minY += 12;
                        break;
                    case '3':
                        rect.minY += (6);
                        break;
                    case '4':
                        break;
                    default: // 範囲外
                        ErrorLog.println("SheetUtil::getSheetRectSub Y 100 [" + name.charAt(index) + "]");
                        return null;
                    }
                    rect.maxY = rect.minY + (6);

                    switch (name.charAt(++index)) {
                    case 'A':
                        break; // 東西区分
                    case 'B':
                        rect.minX += (8);
                        break;
                    case 'C':
                        rect.minX += (16);
                        break;
                    case 'D':
                        rect.minX += (24);
                        break;
                    case 'E':
                        rect.minX += (32);
                        break;
                    default: // 範囲外
                        ErrorLog.println("SheetUtil::getSheetRectSub X 100 [" + name.charAt(index) + "]");
                        return null;
                    }
                    rect.maxX = rect.minX + 8;
                    return rect;
                } // 10

                // 5
                if (mapLevel == 5) {
                    // Level 5 splits the 40 by 30 m cell into a 10 by 10 grid of 4 by 3 m. Row
                    // digit d adds 3 × (9 − d) and column digit d adds 4 × d. This is the inverse
                    // of the final digit pair the point side appends.
                    switch (name.charAt(++index)) {
                    case '0':
                        rect.minY += (9 * 3);
                        break;
                    case '1':
                        rect.minY += (8 * 3);
                        break;
                    case '2':
                        rect.minY += (7 * 3);
                        break;
                    case '3':
                        rect.minY += (6 * 3);
                        break;
                    case '4':
                        rect.minY += (5 * 3);
                        break;
                    case '5':
                        rect.minY += (4 * 3);
                        break;
                    case '6':
                        rect.minY += (3 * 3);
                        break;
                    case '7':
                        rect.minY += (2 * 3);
                        break;
                    case '8':
                        rect.minY += (1 * 3);
                        break;
                    case '9':
                        break;
                    default: // 範囲外
                        ErrorLog.println("SheetUtil::getSheetRectSub Y 50 [" + name.charAt(index) + "]");
                        return null;
                    }
                    rect.maxY = rect.minY + (3);

                    switch (name.charAt(++index)) {
                    case '0':
                        break;
                    case '1':
                        rect.minX += (1 * 4);
                        break;
                    case '2':
                        rect.minX += (4 * 2);
                        break;
                    case '3':
                        rect.minX += (4 * 3);
                        break;
                    case '4':
                        rect.minX += (4 * 4);
                        break;
                    case '5':
                        rect.minX += (4 * 5);
                        break;
                    case '6':
                        rect.minX += (4 * 6);
                        break;
                    case '7':
                        rect.minX += (4 * 7);
                        break;
                    case '8':
                        rect.minX += (4 * 8);
                        break;
                    case '9':
                        rect.minX += (4 * 9);
                        break;
                    default: // 範囲外
                        ErrorLog.println("SheetUtil::getSheetRectSub X 50 [" + name.charAt(index) + "]");
                        return null;
                    }
                    rect.maxX = rect.minX + (1 * 4);
                    return rect;
                } // 5
            }
        }
        ErrorLog.println("SheetUtil::getSheetRectSub unknown mapLevel=" + mapLevel);
        return null;
    }

    /**
     0500図番と図郭(南北座標、東西座標)を返す
     */
    public static final Rect2d getSheetRect0500(String string0) {
        // Logs the input through Chk.wrt, passes it through StringUtil.removeAny with '-', then
        // slides a six-character window along it. A window of two letters followed by four digits
        // gets "01" prepended and is decoded at level 500. The first window that decodes wins, and
        // a matching window that fails to decode does not stop the scan. Example: "abje8234.dwg"
        // first matches at "je8234" and yields 9600–10000 by 4800–5100.
        Chk.wrt("SheetUtil::getSheetRect0500 string0=[" + string0 + "]");
        string0 = StringUtil.removeAny(string0, '-');
        int length10 = string0.length();
        int length50;
        char char0, char1, char2, char3, char4, char5;
        int state1;

        String string1;
        length50 = 5;
        state1 = 0;
        // The loop runs length − 5 times, with window starts from 0 to length − 6. i only counts
        // the passes. Input shorter than six characters skips the loop and returns null.
        for (int i = length50; i < length10; i++) {
            char0 = string0.charAt(state1 + 0);
            char1 = string0.charAt(state1 + 1);
            char2 = string0.charAt(state1 + 2);
            char3 = string0.charAt(state1 + 3);
            char4 = string0.charAt(state1 + 4);
            char5 = string0.charAt(state1 + 5);
            if ((Character.isLowerCase(char0) || Character.isUpperCase(char0))
                && (Character.isLowerCase(char1) || Character.isUpperCase(char1))
                && Character.isDigit(char2)
                && Character.isDigit(char3)
                && Character.isDigit(char4) && Character.isDigit(char5)) {
                // The added "01" sits before the band letter, which getSheetRectSub finds by
                // counting from the end, so it does not change the rectangle.
                string1 = "01" + string0.substring(state1, state1 + length50 + 1);
                Rect2d rect = getSheetRect(string1, 500);
                if (rect != null) {
                    return rect;
                }
            }
            state1++;
        }
        Chk.wrt("SheetUtil::getSheetRect0500 return null string1=[" + string0 + "]");
        return null;
    }

    /**
     2500図番と図郭(南北座標、東西座標)を返す
     */
    public static final Rect2d getSheetRect2500(String string0) {
        // Same scan as getSheetRect0500 with a five-character window of two letters and three
        // digits, decoded at level 2500. The last digit must be a quarter digit 1–4 or the decode
        // fails and the scan moves on. Example: "plan je823" first matches at "je823" and yields
        // 8000–10000 by 3000–4500. Input shorter than five characters returns null.
        string0 = StringUtil.removeAny(string0, '-');
        int length10 = string0.length();
        int length50;
        char char0, char1, char2, char3, char4;
        int state1;
        String string1;
        length50 = 4;
        state1 = 0;
        for (int i = length50; i < length10; i++) {
            char0 = string0.charAt(state1 + 0);
            char1 = string0.charAt(state1 + 1);
            char2 = string0.charAt(state1 + 2);
            char3 = string0.charAt(state1 + 3);
            char4 = string0.charAt(state1 + 4);
            if ((Character.isLowerCase(char0) || Character.isUpperCase(char0))
                && (Character.isLowerCase(char1) || Character.isUpperCase(char1))
                && Character.isDigit(char2)
                && Character.isDigit(char3)
                && Character.isDigit(char4)) {
                string1 = "01" + string0.substring(state1, state1 + length50 + 1);
                Rect2d rect = getSheetRect(string1, 2500);
                if (rect != null) {
                    return rect;
                }
            }
            state1++;
        }
        Chk.wrt("SheetUtil::getSheetRect2500 return null string1=[" + string0 + "]");
        return null;
    }

    /**
     0500, 図郭、2500, 5000図番のどれかが含まれているときtrue要求のあったMapLevelで
     その図面名を取得
     */
    public static final boolean hasSheetName(String buffer) {
        // Finds the first position holding two band letters followed by two digits, then
        // classifies what follows. On success it sets singleMapLevel and singleSheetName and
        // returns true. A false return leaves both fields as a previous call set them. Example:
        // "MAP-JE82" is first matched at "JE82"; nothing after it qualifies, so the result is
        // level 5000 and the name "JE82".
        if (buffer == null)
            return false;
        int length10 = buffer.length();
        if (length10 < 4)
            return false;
        int index = 0;
        // The first letter must be A–T and the second A–H (see isBase), so names in other bands
        // are not found. The loop bound leaves room for the two letters and the first digit pair,
        // and the helpers return false wherever the text runs out.
        for (; index < length10 - 3; ++index) {
            if (isBase(buffer, index) && is5000or500(buffer, index + 2))
                break;
        }
        if (index >= length10 - 3) {
            return false;
        }
        // 500or5000
        if (is5000or500(buffer, index + 4)) {
            // 50or100
            if (is5000or500(buffer, index + 6)) {
                // After the second digit pair, a third digit pair means 50 (8 characters). A digit
                // 0–4 followed by a letter A–E means 100 (8 characters). A lone digit 1–4 means
                // 250 (7 characters). Anything else leaves a 500 name of 6 characters.
                singleMapLevel = 50;
                singleSheetName = buffer.substring(index, index + 8);
            } else if (is1000(buffer, index + 6)) {
                singleMapLevel = 100;
                singleSheetName = buffer.substring(index, index + 8);
            } else if (is2500(buffer, index + 6)) {
                singleMapLevel = 250;
                singleSheetName = buffer.substring(index, index + 7);
            } else {
                singleMapLevel = 500;
                singleSheetName = buffer.substring(index, index + 6);
            }
        } else if (is1000(buffer, index + 4)) {
            // Without a second digit pair, a digit 0–4 followed by a letter A–E gives 1000
            // ("JE824B"). A digit 1–4 gives 2500 ("JE823"). Otherwise the name is the bare 5000
            // prefix. The digit-pair test runs first, so "JE8213" is read as 500, not 2500.
            singleMapLevel = 1000;
            singleSheetName = buffer.substring(index, index + 6);
        } else if (is2500(buffer, index + 4)) {
            singleMapLevel = 2500;
            singleSheetName = buffer.substring(index, index + 5);
        } else {
            singleMapLevel = 5000;
            singleSheetName = buffer.substring(index, index + 4);
        }
        return true;
    }

    /**
     * Checks the length first so that probing near the end of the text returns false instead of
     * throwing. Both letters are accepted in either case.
     */
    private static final boolean isBase(String buffer, int index) {
        if (buffer.length() < index + 2)
            return false;
        char ch0 = buffer.charAt(index);
        if (('A' <= ch0 && ch0 <= 'T') || ('a' <= ch0 && ch0 <= 't')) {
            ch0 = buffer.charAt(index + 1);
            if (('A' <= ch0 && ch0 <= 'H') || ('a' <= ch0 && ch0 <= 'h')) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only for two ASCII digits starting at index, and false when fewer than two characters
     * remain.
     */
    private static final boolean is5000or500(String buffer, int index) {
        if (buffer.length() < index + 2)
            return false;
        char char1 = buffer.charAt(index + 0);
        char char2 = buffer.charAt(index + 1);
        if ('0' <= char1 && char1 <= '9' && '0' <= char2 && char2 <= '9') {
            return true;
        }
        return false;
    }

    /**
     * One character in 1–4, the range of quarter digits.
     */
    private static final boolean is2500(String buffer, int index) {
        if (buffer.length() < index + 1)
            return false;
        char char1 = buffer.charAt(index + 0);
        if ('1' <= char1 && char1 <= '4') {
            return true;
        }
        return false;
    }

    /**
     * A digit 0–4 followed by a letter A–E in either case, the form of a standard 1000 suffix such
     * as "4B".
     */
    private static final boolean is1000(String buffer, int index) {
        if (buffer.length() < index + 2)
            return false;
        char char1 = buffer.charAt(index + 0);
        if ('0' <= char1 && char1 <= '4') {
            char char2 = buffer.charAt(index + 1);
            if (('A' <= char2 && char2 <= 'E') || ('a' <= char2 && char2 <= 'e')) {
                return true;
            }
        }
        return false;
    }

    /**
     0500, 図郭、2500, 5000図番のどれかが含まれているときtrue要求のあったMapLevelでその図面名を見つけた時、その図面レベルを取得する
     */
    public static final int getMapLevel() {
        // Holds the level from the most recent true return of hasSheetName. It stays 0 until one
        // occurs, and the field is shared by every caller.
        return singleMapLevel;
    }

    /**
     0500, 図郭、2500, 5000図番のどれかが含まれているときtrue要求のあったMapLevelでその図面名を取得
     */
    public static final String getSheetName() {
        // Name from the most recent true return of hasSheetName, taken as a substring of the
        // searched text in its original case. It is null until one occurs.
        return singleSheetName;
    }

    /**
     * East–west sheet size in metres for the standard layout, matching the first table of
     * calcSheetRect. There are no flags, so 1000 always gives 800 and 2500 gives 2000. An unknown
     * level is logged and falls back to 2000.
     */
    public static final double getWidth(int mapLevel) {
        switch (mapLevel) {
        case 500:
            return 400;
        case 250:
            return 200;
        case 1000:
            return 800;
        case 2500:
            return 2000;
        case 5000:
            return 4000;
        case 10000:
            return 8000;
        case 100:
            return 80;
        case 50:
            return 40;
        case 25:
            return 20;
        case 10:
            return 8;
        case 5:
            return 4;
        case 25000:
            return 20000;
        }
        ErrorLog.println("SheetUtil::getWidth mapLevel=" + mapLevel);
        return 2000;
    }

    /**
     * North–south size in metres, always three quarters of getWidth for the same level. An unknown
     * level is logged and falls back to 1500.
     */
    public static final double getHeight(int mapLevel) {
        switch (mapLevel) {
        case 500:
            return 300;
        case 250:
            return 150;
        case 1000:
            return 600;
        case 2500:
            return 1500;
        case 5000:
            return 3000;
        case 10000:
            return 6000;
        case 100:
            return 60;
        case 50:
            return 30;
        case 25:
            return 15;
        case 10:
            return 6;
        case 5:
            return 3;
        case 25000:
            return 15000;
        }
        ErrorLog.println("SheetUtil::getHeight mapLevel=" + mapLevel);
        return 1500;
    }
}
