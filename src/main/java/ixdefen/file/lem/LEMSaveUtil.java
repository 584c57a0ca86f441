/*
 * Writes an elevation mesh for one map-sheet cell as a pair of files: a fixed-layout .lem grid and
 * a .csv header describing it. saveLem0 forwards to saveLem1 with no inside-tiles. saveLem1 picks
 * both file suffixes from the pitch code, opens the two streams and hands them to saveLem2, and
 * deletes both files when no cell received a value. saveLem2 visits cell centres row by row from
 * the north edge and writes each one as a marker or as an elevation taken from a prioritized chain
 * of sources. checkIsOnTin scans the same centres for points the DEM TIN cannot give a height for,
 * and createTriPointTileWater builds a tile of small triangles around tagged points.
 */
package ixdefen.file.lem;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;

import ixdefen.check.PointChecker;
import ixdefen.geometry.BL2XY;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.RectGridXY;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileInside;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Degree;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/*
 *　標高メッシュ(LEM)
 */
public class LEMSaveUtil {
    /**
     * Suffixes for the .lem file, chosen in saveLem1 by pitch code; pitch code 6, for example,
     * yields "_5g.lem".
     */
    private final static String POST_OUTPUT_LEM_00250 = "_0.25g.lem";
    private final static String POST_OUTPUT_LEM_00500 = "_0.5g.lem";
    private final static String POST_OUTPUT_LEM_01000 = "_1g.lem";
    private final static String POST_OUTPUT_LEM_02000 = "_2g.lem";
    private final static String POST_OUTPUT_LEM_02500 = "_2.5g.lem";
    private final static String POST_OUTPUT_LEM_05000 = "_5g.lem";
    private final static String POST_OUTPUT_LEM_10000 = "_10g.lem";

    /**
     * Suffixes for the .csv header file; each is used with the .lem suffix of the same pitch code,
     * so a pair always shares its "_Ng" part.
     */
    private final static String POST_OUTPUT_CSV_00250 = "_0.25g.csv";
    private final static String POST_OUTPUT_CSV_00500 = "_0.5g.csv";
    private final static String POST_OUTPUT_CSV_01000 = "_1g.csv";
    private final static String POST_OUTPUT_CSV_02000 = "_2g.csv";
    private final static String POST_OUTPUT_CSV_02500 = "_2.5g.csv";
    private final static String POST_OUTPUT_CSV_05000 = "_5g.csv";
    private final static String POST_OUTPUT_CSV_10000 = "_10g.csv";
    
    // LEM CSV保存:処理
    // ----------------------------------
    // メソッド名対応表
    // 0:saveLem0
    // 1:saveLem1
    // 2:saveLem2
    // ----------------------------------
    public final static boolean saveLem0( String sheetName,
        Rect2d rect2dCell,
        double gridSize,
        String strYearOfSurvey,
        String strYearOfRevision,
        TriPointTile triPointTileRegion,
        TriPointTile triPointTileCnv,
        TriPointTile triPointTileWater,
        RectGridXY rectGridXY,
        boolean isAltitudeDouble,
        TriPointTile triPointTileDem,
        PointChecker pointChecker,
        double maxEdgeDistance,
        File file_path,
        Reportable reportable) {
        // Passes null for all three TriPointTileInside arguments, so saveLem2 falls back to the
        // triangle tests of the plain TriPointTile arguments for region, cnv and water.
        return saveLem1(sheetName,
            rect2dCell,
            gridSize,
            strYearOfSurvey,
            strYearOfRevision,
            triPointTileRegion,
            triPointTileCnv,
            triPointTileWater,
            null,
            null,
            null,
            rectGridXY,
            isAltitudeDouble,
            triPointTileDem,
            pointChecker,
            maxEdgeDistance,
            file_path,
            reportable);
    }

    /**
     * Returns true only when the files were opened and at least one cell got a value or a
     * cnv/water marker. An unsupported grid size, a file that cannot be opened, or an all-empty
     * grid all yield false.
     */
    public final static boolean saveLem1( String sheetName,
        Rect2d rect2dCell,
        double gridSize,
        String strYearOfSurvey,
        String strYearOfRevision,
        TriPointTile triPointTileRegion,
        TriPointTile triPointTileCnv,
        TriPointTile triPointTileWater,
        TriPointTileInside triPointTileInsideRegion,
        TriPointTileInside triPointTileInsideCnv,
        TriPointTileInside triPointTileInsideWater,
        RectGridXY rectGridXY,
        boolean isAltitudeDouble,
        TriPointTile triPointTileDem,
        PointChecker pointChecker,
        double maxEdgeDistance,
        File file_path,
        Reportable reportable) {
        Chk.wrt("LEMSaveUtil::saveLem1 sheetName = " + sheetName);
        Chk.wrt("LEMSaveUtil::saveLem1 sizeX = " + (rect2dCell.maxX - rect2dCell.minX));
        Chk.wrt("LEMSaveUtil::saveLem1 sizeY = " + (rect2dCell.maxY - rect2dCell.minY));
        Chk.wrt("LEMSaveUtil::saveLem1 gridSize = " + gridSize);
        // The pitch code drives both switches below. Only codes 0, 1, 2, 3, 5, 6 and 7 are
        // accepted; any other code logs the grid size and returns false before any file is
        // created.
        int pitchCode = LEMFileUtil.getPitchCodeFromGridSize(gridSize);

        String str_post_output_lem;
        String str_post_output_csv;
        switch (pitchCode) {
            case 0:
                str_post_output_lem = POST_OUTPUT_LEM_00250;
                break;
            case 1:
                str_post_output_lem = POST_OUTPUT_LEM_00500;
                break;
            case 2:
                str_post_output_lem = POST_OUTPUT_LEM_01000;
                break;
            case 3:
                str_post_output_lem = POST_OUTPUT_LEM_02000;
                break;
            case 5:
                str_post_output_lem = POST_OUTPUT_LEM_02500;
                break;
            case 6:
                str_post_output_lem = POST_OUTPUT_LEM_05000;
                break;
            case 7:
                str_post_output_lem = POST_OUTPUT_LEM_10000;
                break;
            default:
                ErrorLog.println("LEMSaveUtil::saveLem1 grid size " + gridSize);
                return false;
        }
        // Accepts exactly the same codes as the first switch, so once the first switch has passed,
        // this one always finds a matching .csv suffix.
        switch (pitchCode) {
            case 0:
                str_post_output_csv = POST_OUTPUT_CSV_00250;
                break;
            case 1:
                str_post_output_csv = POST_OUTPUT_CSV_00500;
                break;
            case 2:
                str_post_output_csv = POST_OUTPUT_CSV_01000;
                break;
            case 3:
                str_post_output_csv = POST_OUTPUT_CSV_02000;
                break;
            case 5:
                str_post_output_csv = POST_OUTPUT_CSV_02500;
                break;
            case 6:
                str_post_output_csv = POST_OUTPUT_CSV_05000;
                break;
            case 7:
                str_post_output_csv = POST_OUTPUT_CSV_10000;
                break;
            default:
                ErrorLog.println("LEMSaveUtil::saveLem1 grid size " + gridSize);
                return false;
        }

        // Both files go into the directory file_path under the lower-cased sheet name plus the
        // suffix; for example sheet "09AB12" with pitch code 6 gives "09ab12_5g.lem" and
        // "09ab12_5g.csv".
        File output_lem2 = new File(file_path, sheetName.toLowerCase() + str_post_output_lem);
        File output_lem5 = new File(file_path, sheetName.toLowerCase() + str_post_output_csv);
        boolean result = false;
        try {
            FileOutputStream fos_lem = new FileOutputStream(output_lem2);
            FileOutputStream fos_csv = new FileOutputStream(output_lem5);
            PrintStream ps_lem = new PrintStream(fos_lem);
            PrintStream ps_csv = new PrintStream(fos_csv);
            // The returned count covers only cells written as cnv, water or an elevation. Cells
            // written as -1111 (outside the region or without any value) are not counted.
            int count = saveLem2(sheetName,
                rect2dCell,
                gridSize,
                strYearOfSurvey,
                strYearOfRevision,
                triPointTileRegion,
                triPointTileCnv,
                triPointTileWater,
                triPointTileInsideRegion,
                triPointTileInsideCnv,
                triPointTileInsideWater,
                rectGridXY,
                isAltitudeDouble,
                triPointTileDem,
                pointChecker,
                maxEdgeDistance,
                ps_lem,
                ps_csv,
                output_lem2,
                output_lem5,
                reportable);
            // Both streams are closed before the count is examined, so the delete calls below act
            // on closed files.
            ps_lem.close();
            ps_csv.close();
            Chk.wrt("LEMSaveUtil::saveLem1 count = " + Fmt.insertComma(count));
            // A zero count means no cell carried data. Both files are removed so that no empty
            // mesh is left behind, and result stays false.
            if (count == 0) {
                output_lem2.delete();
                output_lem5.delete();
            } else {
                result = true;
            }
        } catch (FileNotFoundException fnf) {
            // reportable is optional; with null, a failure is only visible through the false
            // return. The message names the .lem path even when the .csv stream was the one that
            // failed to open.
            if (reportable != null) {
                reportable.report(Reportable.WARNING,
                    "ファイル" + output_lem2.getAbsolutePath() + "を開くことができません");
            }
            result = false;
        } catch (IOException ie) {
            if (reportable != null) {
                reportable.report(Reportable.WARNING,
                    "ファイル" + output_lem2.getAbsolutePath() + "の保存で何らかの問題が発生しました");
            }
            result = false;
        }
        return result;
    }

    // LEM CSV保存:本体
    // ----------------------------------
    // メソッド名対応表
    // 0:saveLem0
    // 1:saveLem1
    // 2:saveLem2
    // ----------------------------------
    private final static int saveLem2( String sheetName,
        Rect2d rect2dCell,
        double gridSize,
        String strYearOfSurvey,
        String strYearOfRevision,
        TriPointTile triPointTileRegion,
        TriPointTile triPointTileCnv,
        TriPointTile triPointTileWater,
        TriPointTileInside triPointTileInsideRegion,
        TriPointTileInside triPointTileInsideCnv,
        TriPointTileInside triPointTileInsideWater,
        RectGridXY rectGridXY,
        boolean isAltitudeDouble,
        TriPointTile triPointTileDem,
        PointChecker pointChecker,
        double maxEdgeDistance,
        PrintStream ps_lem,
        PrintStream ps_csv,
        File output_lem2,
        File output_lem5,
        Reportable reportable) {
        // Writes the whole .csv header first and then one .lem line per row, returning the number
        // of cells that carried data. The two streams must be open. rect2dCell is in
        // plane-rectangular metres, and gridSize must be positive because it divides the cell
        // size.
        if (triPointTileDem != null) {
            Chk.wrt("LEMSaveUtil::saveLem2 triPointTileDem.size() = " + Fmt.insertComma(triPointTileDem.size()));
        }
        // The first two characters of sheetName are taken as the plane rectangular coordinate
        // system number. A name shorter than two characters makes substring throw
        // StringIndexOutOfBoundsException.
        int system_of_plane_rectanglar_coordinates = StringUtil.parseInt(sheetName.substring(0, 2));

        double halfGrid = gridSize / 2;
        final double EPS = 0.00001;
        // EPS keeps a width that falls a hair short of a whole number of grids from losing a
        // point. For example, width 400 with gridSize 5 gives (400.00001)/5 = 80.000002, which
        // truncates to 80; without EPS a width of 399.9999999 would give 79.
        int xPointCount = (int) ((rect2dCell.maxX - rect2dCell.minX + EPS) / gridSize);
        int yPointCount = (int) ((rect2dCell.maxY - rect2dCell.minY + EPS) / gridSize);

        String[] strDegreeB = new String[4];
        String[] strDegreeL = new String[4];
        // Corners are filled in the order lower-left, lower-right, upper-right, upper-left,
        // matching the header lines written below.
        for (int i = 0; i < 4; i++) {
            switch (i) {
                case 0:
                    // minX, minYの緯度経度を逆算
                    BL2XY.calcBL(rect2dCell.minX, rect2dCell.minY, system_of_plane_rectanglar_coordinates);
                    break;
                case 1:
                    // maxX, minYの緯度経度を逆算
                    BL2XY.calcBL(rect2dCell.maxX, rect2dCell.minY, system_of_plane_rectanglar_coordinates);
                    break;
                case 2:
                    // maxX, maxYの緯度経度を逆算
                    BL2XY.calcBL(rect2dCell.maxX, rect2dCell.maxY, system_of_plane_rectanglar_coordinates);
                    break;
                case 3:
                    // minX, maxYの緯度経度を逆算
                    BL2XY.calcBL(rect2dCell.minX, rect2dCell.maxY, system_of_plane_rectanglar_coordinates);
                    break;
            }
            // calcBL leaves its result in the static fields radianB and radianL. They must be read
            // right after each call, before the next corner overwrites them.
            double radianB = BL2XY.radianB;
            double radianL = BL2XY.radianL;
            Degree degreeB = new Degree();
            Degree degreeL = new Degree();
            degreeB.setRadian(radianB);
            degreeL.setRadian(radianL);
            strDegreeB[i] = degreeB.getFormatDDMMSSdotSSS();
            strDegreeL[i] = degreeL.getFormatDDMMSSdotSSS();
        }

        if (strYearOfSurvey == null) {
            strYearOfSurvey = "";
        }
        if (strYearOfRevision == null) {
            strYearOfRevision = "";
        }
        ps_csv.println("測量年," + strYearOfSurvey);
        ps_csv.println("修正年," + strYearOfRevision);

        ps_csv.println("東西方向の点数," + xPointCount);
        ps_csv.println("南北方向の点数," + yPointCount);

        // A near-integer grid size is printed without decimals. For example, 5.0 gives intgrid 5,
        // the difference is 0 < EPS, and "5" is printed; 2.5 gives intgrid 2, the difference 0.5
        // fails the test, and "2.5" is printed.
        int intgrid = (int) (gridSize + EPS);
        if (Math.abs(gridSize - intgrid) < EPS) {
            ps_csv.println("東西方向のデータ間隔," + intgrid);
            ps_csv.println("南北方向のデータ間隔," + intgrid);
        } else {
            ps_csv.println("東西方向のデータ間隔," + gridSize);
            ps_csv.println("南北方向のデータ間隔," + gridSize);
        }

        ps_csv.println("区画左下の緯度," + strDegreeB[0]);
        ps_csv.println("区画左下の経度," + strDegreeL[0]);

        ps_csv.println("区画右下の緯度," + strDegreeB[1]);
        ps_csv.println("区画右下の経度," + strDegreeL[1]);

        ps_csv.println("区画右上の緯度," + strDegreeB[2]);
        ps_csv.println("区画右上の経度," + strDegreeL[2]);

        ps_csv.println("区画左上の緯度," + strDegreeB[3]);
        ps_csv.println("区画左上の経度," + strDegreeL[3]);

        ps_csv.println("図名," + sheetName.toLowerCase());

        // The record count equals the number of rows, because saveLem2 writes exactly one .lem
        // line per row below.
        ps_csv.println("記録レコード数," + yPointCount);
        ps_csv.println("平面直角座標系番号," + system_of_plane_rectanglar_coordinates);

        // Corners are written in integer centimetres, truncated toward zero; for example 1234.567
        // m gives 123456. Survey X is filled from the Y (north) value and survey Y from the X
        // (east) value, the same pairing checkIsOnTin uses in its messages.
        int minY_as_cm = (int) (rect2dCell.minY * 100.0);
        int minX_as_cm = (int) (rect2dCell.minX * 100.0);
        int maxY_as_cm = (int) (rect2dCell.maxY * 100.0);
        int maxX_as_cm = (int) (rect2dCell.maxX * 100.0);
        ps_csv.println("区画左下X座標," + minY_as_cm);
        ps_csv.println("区画左下Y座標," + minX_as_cm);
        ps_csv.println("区画右上X座標," + maxY_as_cm);
        ps_csv.println("区画右上Y座標," + maxX_as_cm);

        ps_csv.println("コメント,");

        // One flag line is written per row, and every flag is 1.
        for (int i = 0; i < yPointCount; i++) {
            ps_csv.println("レコード" + (i + 1) + "のフラグ,1");
        }

        Point3d point3dGrid = new Point3d();
        Point3d point3dNearestEdgePoint = new Point3d();
        ArrayList<Point3d > point3dAroundSearchGrid = new ArrayList<Point3d>(100);
        double[] point3dAroundAltiArray = null;

        int writeCount = 0;

        // Each .lem line starts with six spaces and the 1-based row number, followed by one
        // five-character-formatted field per column. Rows run from north to south, so row 1 is
        // nearest maxY.
        for (int i = 0; i < yPointCount; i++) {
            for (int j = 0; j < 6; j++) {
                ps_lem.print(' ');
            }
            ps_lem.print(Fmt.fmt(i + 1, 4));
            // Sampling is at cell centres. For example, maxY = 2000 with gridSize 5 gives yy =
            // 1997.5 for row 0 and 1992.5 for row 1; xx likewise starts at minX + 2.5.
            double yy = rect2dCell.maxY - halfGrid - gridSize * i;
            for (int j = 0; j < xPointCount; j++) {
                double xx = rect2dCell.minX + halfGrid + gridSize * j;
                point3dGrid.x = xx;
                point3dGrid.y = yy;
                boolean isWritten = false;
                // 区画外
                if (!isWritten) {
                    // For region, cnv and water alike, a non-null TriPointTileInside takes
                    // precedence and the plain TriPointTile is consulted only when it is null. If
                    // both are null the test is skipped entirely, so no cell is marked outside.
                    if (triPointTileInsideRegion != null) {
                        boolean isInside = triPointTileInsideRegion.isInsideStrictly(xx, yy);
                        // 区画境界線もoutside扱いとする
                        if (!isInside) {
                            ps_lem.print("-1111");
                            isWritten = true;
                        }
                    } else {
                        if (triPointTileRegion != null) {
                            boolean isInRegion = triPointTileRegion.isInTriangle(xx, yy);
                            if (!isInRegion) {
                                ps_lem.print("-1111");
                                isWritten = true;
                            }
                        }
                    }
                }
                // 強制的に中ぬき
                if (!isWritten) {
                    // The checks run in a fixed order: region, cnv, water, then elevation. A cell
                    // outside the region therefore gets -1111 even if it lies inside a cnv or
                    // water area.
                    if (triPointTileInsideCnv != null) {
                        boolean isInside = triPointTileInsideCnv.isInsideStrictly(xx, yy);
                        if (isInside) {
                            ps_lem.print("-9999");
                            isWritten = true;
                            writeCount++;
                        }
                    } else {
                        if (triPointTileCnv != null) {
                            boolean isInRegion = triPointTileCnv.isInTriangle(xx, yy);
                            if (isInRegion) {
                                ps_lem.print("-9999");
                                isWritten = true;
                                writeCount++;
                            }
                        }
                    }
                }
                // 水面
                if (!isWritten) {
                    if (triPointTileInsideWater != null) {
                        boolean isInside = triPointTileInsideWater.isInsideStrictly(xx, yy);
                        if (isInside) {
                            ps_lem.print("-8888");
                            isWritten = true;
                            writeCount++;
                        }
                    } else {
                        if (triPointTileWater != null) {
                            boolean isInRegion = triPointTileWater.isInTriangle(xx, yy);
                            if (isInRegion) {
                                ps_lem.print("-8888");
                                isWritten = true;
                                writeCount++;
                            }
                        }
                    }
                }
                // 補助点
                if (!isWritten) {
                    // Elevation sources are tried in order and the first that succeeds is written.
                    // With isAltitudeDouble true, only the exact grid lookup is tried, and the
                    // non-exact lookup on the next branch is skipped. After these come the TIN,
                    // then pointChecker, then the nearest DEM edge point.
                    if (rectGridXY != null && isAltitudeDouble && rectGridXY.getAltitudeJust(point3dGrid)) {
                        // The value printed is the z left in point3dGrid by the successful lookup.
                        // It is turned into text with Fmt.fmt(z, 1), parsed back, multiplied by
                        // ten and truncated, so a text of "12.3" is written as 123, in tenths of a
                        // metre.
                        ps_lem.print(Fmt.fmt((int) (StringUtil.parseDouble(Fmt.fmt(point3dGrid.z, 1)) * 10), 5));
                        isWritten = true;
                        writeCount++;
                    } else if (rectGridXY != null && !isAltitudeDouble && rectGridXY.getAltitude(point3dGrid, false, point3dAroundAltiArray)) {
                        ps_lem.print(Fmt.fmt((int) (StringUtil.parseDouble(Fmt.fmt(point3dGrid.z, 1)) * 10), 5));
                        isWritten = true;
                        writeCount++;
                    } else if (triPointTileDem != null && triPointTileDem.getElevationOnTin(point3dGrid)) {
                        // Only TIN values are clamped: anything below -111.0 is written as -1110,
                        // with a warning if reportable is present. Values from the other sources
                        // are written unclamped.
                        if (point3dGrid.z < -111.0) {
                            Chk.wrt("LEMSaveUtil::saveLem2　point3dGrid.z=" + point3dGrid.z + " < -111.0");
                            if (reportable != null) {
                                reportable.report(Reportable.WARNING,
                                    output_lem2.getAbsolutePath() +
                                    " TINからの標高値=" +
                                    point3dGrid.z +
                                    "は-111.0より低くなるので、-111.0mとして出力します");
                            }
                            point3dGrid.z = -111.0;
                        }
                        ps_lem.print(Fmt.fmt((int) (StringUtil.parseDouble(Fmt.fmt(point3dGrid.z, 1)) * 10), 5));
                        isWritten = true;
                        writeCount++;
                        // DEM直下値参照
                    } else if (pointChecker != null && pointChecker.getElevation(point3dGrid)) {
                        ps_lem.print(Fmt.fmt((int) (StringUtil.parseDouble(Fmt.fmt(point3dGrid.z, 1)) * 10), 5));
                        isWritten = true;
                        writeCount++;
                        // DEMエッジ周辺
                    } else if (maxEdgeDistance > 0 && triPointTileDem != null
                        && triPointTileDem.getNearestEdgePoint(point3dGrid.x, point3dGrid.y, maxEdgeDistance, point3dNearestEdgePoint)) {
                        ps_lem.print(
                            Fmt.fmt((int) (StringUtil.parseDouble(Fmt.fmt(point3dNearestEdgePoint.z, 1)) * 10), 5));
                        isWritten = true;
                        writeCount++;
                    }
                }
                // 値無し
                if (!isWritten) {
                    ps_lem.print("-1111");
                    isWritten = true;
                }
            }
            ps_lem.println();
        }
        // Saved-file notices are sent only when data was written, matching saveLem1, which deletes
        // both files when the count is zero.
        if (writeCount > 0) {
            if (reportable != null) {
                reportable.reportSave(output_lem2, null);
                reportable.reportSave(output_lem5, null);
            }
        }
        return writeCount;
    }

    // 区画内の格子点がTIN上にあるか検査
    // ----------------------------------
    // メソッド名対応表
    // 0:checkIsOnTin
    // ----------------------------------
    public final static int checkIsOnTin( String sheetName,
        Rect2d rect2dCell,
        double gridSize,
        TriPointTile triPointTileRegion,
        TriPointTile triPointTileDem,
        String strLandObject,
        CheckInfo checkInfo,
        Reportable reportable) {
        // Counts the cell centres that lie inside the region triangles but get no elevation from
        // the DEM TIN, using the same grid and EPS arithmetic as saveLem2. A null region or DEM
        // tile logs an error and returns 0, the same value as a clean result.
        Chk.wrt("LEMSaveUtil::checkIsOnTin sheetName = " + sheetName);
        Chk.wrt("LEMSaveUtil::checkIsOnTin sizeX = " + (rect2dCell.maxX - rect2dCell.minX));
        Chk.wrt("LEMSaveUtil::checkIsOnTin sizeY = " + (rect2dCell.maxY - rect2dCell.minY));
        Chk.wrt("LEMSaveUtil::checkIsOnTin gridSize = " + gridSize);
        if (triPointTileRegion == null) {
            ErrorLog.println("LEMSaveUtil::checkIsOnTin triPointTileRegion is null");
            return 0;
        }
        if (triPointTileDem == null) {
            ErrorLog.println("LEMSaveUtil::checkIsOnTin triPointTileDem is null");
            return 0;
        }

        double halfGrid = gridSize / 2;
        final double EPS = 0.00001;
        int xPointCount = (int) ((rect2dCell.maxX - rect2dCell.minX + EPS) / gridSize);
        int yPointCount = (int) ((rect2dCell.maxY - rect2dCell.minY + EPS) / gridSize);

        int errorCount = 0;

        Point3d point3dGrid = new Point3d();
        // The visiting order matches the .lem rows: north to south, then west to east.
        for (int i = 0; i < yPointCount; i++) {
            double yy = rect2dCell.maxY - halfGrid - gridSize * i;
            for (int j = 0; j < xPointCount; j++) {
                double xx = rect2dCell.minX + halfGrid + gridSize * j;
                // 区画内であればどこでも(水面を含む可能性あり)
                boolean isInRegion = triPointTileRegion.isInTriangle(xx, yy);
                if (isInRegion) {
                    point3dGrid.x = xx;
                    point3dGrid.y = yy;

                    // 包含TIN参照
                    boolean isGetElevationOnTin = triPointTileDem.getElevationOnTin(point3dGrid);
                    if (!isGetElevationOnTin) {
                        // The message lists survey X as the northing yy and survey Y as the
                        // easting xx, with each formatted through Fmt.fmt(value, 1).
                        String strMsg = strLandObject + " 測量X=" + Fmt.fmt(yy, 1);
                        strMsg += " 測量Y=" + Fmt.fmt(xx, 1);
                        // z is set to -999 for each failing point, and that same point is passed
                        // for both point arguments of addInfo.
                        Point3d errorPoint3d = new Point3d(xx, yy, -999);
                        // errorCount is incremented before addInfo, so entries are numbered from 1
                        // upward. checkInfo must be non-null as soon as any point fails.
                        errorCount++;
                        checkInfo.addInfo(errorCount, strMsg, errorPoint3d, errorPoint3d);
                    }
                }
            }
        }
        return errorCount;
    }

    public static TriPointTile createTriPointTileWater(
        Point3s[] stringArg_point3s0,
        double gridSize,
        String waterString) {
        // Returns a tile only when the array is non-null, every element's source is a String, and
        // at least one source equals waterString. A single null or non-String source aborts with
        // null.
        if (stringArg_point3s0 == null) {
            ErrorLog.println("LEMSaveUtil::createTriPointTileWater point3s0 is null");
            return null;
        }
        ArrayList<Point3s > waterArrayList = new ArrayList<Point3s>(stringArg_point3s0.length);
        for (int i = 0; i < stringArg_point3s0.length; i++) {
            Object obj = stringArg_point3s0[i].getSource();
            if (obj == null) {
                ErrorLog.println("LEMSaveUtil::createTriPointTileWater object is null");
                return null;
            }
            if (!(obj instanceof String)) {
                ErrorLog.println("LEMSaveUtil::createTriPointTileWater object is not String");
                return null;
            }
            String chkStr = (String) obj;
            // compareTo returning 0 means the strings are equal. waterString must be non-null when
            // the array has elements, since String.compareTo(null) throws NullPointerException.
            if (chkStr.compareTo(waterString) == 0) {
                waterArrayList.add(stringArg_point3s0[i]);
            }
        }
        // An empty input array also ends here, returning null, and saveLem2 treats a null water
        // tile as no water.
        if (waterArrayList.isEmpty()) {
            Chk.wrt("\"LEMSaveUtil::createTriPointTileWater stringArg = [" + waterString + "] no match");
            return null;
        }
        Point3s[] stringArg_point3s1 = Point3sUtil.systemArraycopy(waterArrayList);

        Chk.wrt(
            "\"LEMSaveUtil::createTriPointTileWater stringArg = [" + waterString + "] point3s1.length = " + Fmt.insertComma(stringArg_point3s1.length));

        // The triangle half-size scales with the grid: gridSize 5 gives EPS_XY = 0.5.
        double EPS_XY = gridSize / 10.0;

        // The tile bounds are expanded over the points themselves, not over the triangle corners,
        // which extend EPS_XY beyond them.
        Rect2d rect2dRegion = new Rect2d();
        rect2dRegion.expand(stringArg_point3s1);
        TriPointTile triPointTileWater = new TriPointTile(rect2dRegion, stringArg_point3s1.length);
        // Each point becomes one right triangle with corners (x-e, y-e), (x+e, y-e) and (x-e,
        // y+e), where e is EPS_XY, all at z = 0. The original point lies at the midpoint of the
        // hypotenuse; with e = 0.5 and point (10, 20), the corners are (9.5, 19.5), (10.5, 19.5)
        // and (9.5, 20.5).
        for (int ii = 0; ii < stringArg_point3s1.length; ++ii) {
            double x0 = stringArg_point3s1[ii].x - EPS_XY;
            double y0 = stringArg_point3s1[ii].y - EPS_XY;
            double x1 = stringArg_point3s1[ii].x + EPS_XY;
            double y1 = stringArg_point3s1[ii].y - EPS_XY;
            double x2 = stringArg_point3s1[ii].x - EPS_XY;
            double y2 = stringArg_point3s1[ii].y + EPS_XY;
            triPointTileWater.addTriangle(x0, y0, 0, x1, y1, 0, x2, y2, 0);
        }
        return triPointTileWater;
    }
}
