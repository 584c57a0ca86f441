/*
 * Reads shapefiles into SHPData and extracts points from them. getPoint3dFromFile first checks
 * each file's header rectangle and shape type. It reads only the Z-type files whose rectangle
 * meets the query rectangle, and collects every vertex that lies inside that rectangle.
 * readShapeFile is the single-file reader that both other methods go through, and it returns null
 * when the reader reports a cancel. readShpFile reads either one file or every shapefile listed in
 * a folder, and reports each opened file to the Reportable.
 */
package ixdefen.file.shp;

import java.awt.Component;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JFrame;

import ixdefen.geometry.Rect2d;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * SHP さまざまな読み込みルーチン
 */
public class SHPReadUtil {

    //------------------------------------------------------------
    //  Rect2d 点群データ
    //------------------------------------------------------------

    /**
     * rect2d内の点群データを得る
     *
     * @param shpFiles
     * @param rect2d
     * @param foko
     * @return
     */
    public static Point3d[] getPoint3dFromFile(
            File[] shpFiles,
            Rect2d rect2d,
            Reportable foko,
            Component component
    ) {

        // Returns null, not an empty array, both here when there are no input files and at the end
        // when no point matches.
        if (shpFiles == null || shpFiles.length == 0) {
            return null;
        }
        ArrayList<Point3d> pointArray
                = new ArrayList<>(1_000_000);

        for (int idx = 0; idx < shpFiles.length; idx++) {

            // The rectangle and type are read before the full file, so files with no bounding
            // rectangle, or lying wholly outside rect2d, are skipped without loading their
            // records.
            Rect2d shpRect2d = SHPReader.readShpRect(shpFiles[idx]);
            if (shpRect2d == null || !shpRect2d.isIntersect(rect2d)) {
                continue;
            }

            int shpType = SHPReader.readShpType(shpFiles[idx]);

            // Only the four Z types listed are read; any other type falls out of the switch, and
            // that file contributes nothing.
            switch (shpType) {
                case 11:    //  点（z）
                case 13:    //  ポリライン（z）
                case 15:    //  ポリゴン（z）
                case 18:    //  マルチポイント（z）
                    SHPData shpData = readShapeFile(shpFiles[idx], foko, component);
                    if (shpData == null) {
                        break;
                    }
                    SHPElem[] shpElemArray = shpData.getElemArray();
                    if (shpElemArray == null) {
                        break;
                    }

                    boolean isPloygon = shpData.isPolygon();

                    // Elements that are neither SHPPoint nor SHPPolyline are ignored. The bounds
                    // tests are inclusive on all four sides, so a point lying exactly on an edge
                    // of rect2d is kept.
                    for (int idxElem = 0; idxElem < shpElemArray.length; idxElem++) {
                        if (shpElemArray[idxElem] instanceof SHPPoint) {
                            SHPPoint shpPoint = (SHPPoint) shpElemArray[idxElem];
                            double ptX = shpPoint.getCoordX();
                            double ptY = shpPoint.getCoordY();
                            if (!(rect2d.minX <= ptX && ptX <= rect2d.maxX && rect2d.minY <= ptY && ptY <= rect2d.maxY)) {
                                continue;
                            }
                            double ptZ = shpPoint.getCoordZ();
                            pointArray.add(new Point3d(ptX, ptY, ptZ));
                        } else if (shpElemArray[idxElem] instanceof SHPPolyline) {
                            SHPPolyline shpPolyline = (SHPPolyline) shpElemArray[idxElem];
                            int nPt = shpPolyline.getCount();
                            double[] xs = shpPolyline.getX();
                            double[] ys = shpPolyline.getY();
                            double[] zs = shpPolyline.getZ();
                            // For polygon data the last vertex is skipped, so a closed ring's
                            // repeated start vertex is not added twice; e.g. with a count of 5, at
                            // most the first 4 vertices are added.
                            if (isPloygon) {
                                nPt--;
                            }
                            for (int idxPt = 0; idxPt < nPt; idxPt++) {
                                if (!(rect2d.minX <= xs[idxPt] && xs[idxPt] <= rect2d.maxX && rect2d.minY <= ys[idxPt] && ys[idxPt] <= rect2d.maxY)) {
                                    continue;
                                }
                                pointArray.add(new Point3d(xs[idxPt], ys[idxPt], zs[idxPt]));
                            }
                        }
                    }
            }
        }
        if (pointArray.isEmpty()) {
            return null;
        }
        // Copies the list through an Object array into a typed Point3d array.
        Object[] pointObj = pointArray.toArray();
        Point3d[] point = new Point3d[pointObj.length];
        System.arraycopy(pointObj, 0, point, 0, pointObj.length);
        return point;
    }

    //------------------------------------------------------------

    /**
     * 1つのSHPファイルを読む
     *
     * @param shapeFile
     * @param reportable
     * @param component
     * @return
     */
    public static final SHPData readShapeFile(
            File shapeFile,
            Reportable reportable,
            Component component) {
        SHPReader sHPReader = new SHPReader();
        SHPData shpData
                = sHPReader.readShpFile(
                        shapeFile.getAbsolutePath(),
                        shapeFile.getName(),
                        null,
                        null,
                        reportable,
                        false,
                        component);
        // A cancel during reading discards whatever SHPData was produced, so callers see null both
        // for a failed read and for a canceled one.
        if (sHPReader.isCanceled()) {
            return null;
        }
        return shpData;
    }

    //------------------------------------------------------------

    /**
     * シェープファイルを読み込み SHPData[] を生成する
     *
     *
     * @param isSingleFile
     * @param fileOrFolder
     * @param reportable
     * @param jFrameParent
     * @return
     */
    public static SHPData[] readShpFile(
            boolean isSingleFile,
            File fileOrFolder,
            Reportable reportable,
            JFrame jFrameParent
    ) {
        if (fileOrFolder == null) {
            ErrorLog.println("SHPReadUtil::readShpFile fileOrFolder is null");
            return null;
        }

        if (isSingleFile) {
            // 単一ファイルモード : 1つのファイルのみを読み込む。
            File shapeFile = fileOrFolder;
            // A null read returns before reportOpen, so only a successfully read file is reported
            // as opened.
            SHPData shpData = SHPReadUtil.readShapeFile(shapeFile, reportable, jFrameParent);
            if (shpData == null) {
                return null;
            }
            reportable.reportOpen(shapeFile, null);
            return new SHPData[]{shpData};

        } else {
            // フォルダモード : フォルダ配下のシェープファイルをすべて読み込み配列で返す
            File folder = fileOrFolder;
            if (!folder.exists()) {
                reportable.report(Reportable.WARNING, folder.getAbsolutePath() + " フォルダがありません");
                return null;
            }
            File[] shapeFiles = SHPUtil.listupShpFiles(folder, reportable);
            if (shapeFiles == null) {
                return null;
            }
            SHPData[] shpData = new SHPData[shapeFiles.length];
            // The first file that fails or is canceled aborts the whole folder and returns null.
            // Files read before it are dropped, even though they were already reported as opened.
            for (int idx = 0; idx < shapeFiles.length; idx++) {
                shpData[idx] = SHPReadUtil.readShapeFile(shapeFiles[idx], reportable, jFrameParent);
                if (shpData[idx] == null) {
                    return null;
                }
                reportable.reportOpen(shapeFiles[idx], null);
            }
            return shpData;
        }
    }

}
