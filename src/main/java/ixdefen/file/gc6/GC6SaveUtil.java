/*
 * Saves a TIN to a GC6 file in one call: the box of triPoint0 sizes a GC6Data from GC6DataUtil,
 * both point arrays are attached to it, and saveGc6File0 writes the file with the ortho data,
 * footer and triangle count.
 */
package ixdefen.file.gc6;

import java.io.File;

import ixdefen.file.ortho.OrthoData;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.swing.MeasurableAction;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class GC6SaveUtil {

    private static final int MAP_LEVEL_02500 = 2500;
    private static final int MAP_LEVEL_01000 = 1000;
    private static final int MAP_LEVEL_00500 = 500;
    private static final int MAP_LEVEL_00250 = 250;
    private static final int MAP_LEVEL_00100 = 100;
    private static final int MAP_LEVEL_00050 = 50;
    private static final int MAP_LEVEL_00025 = 25;
    private static final int MAP_LEVEL_00010 = 10;

    /**
     * TINのみのGC6形式を保存する
     *
     * @param triPoint0    対象TIN
     * @param triPoint2    TINに対応する中心点の配列
     * @param triangleCnt  元のTIN三角ポリゴンの数
     * @param outputFile   出力する対象ファイル
     * @return 成功/失敗
     */
    public static boolean saveGc6TinOnly(TriPoint[] triPoint0, TriPoint[] triPoint2, OrthoData orthoData,
            String footer,
            int level, int triangleCnt, File outputFile, MeasurableAction measurableAction, Reportable reportable) {
        Chk.wrt("GC6SaveUtil::saveGc6TinOnly triPoint.length = " + Fmt.insertComma(triPoint0.length));

        // Only triPoint0 sets the bounds; triPoint2 is not included.
        Rect3d whole = new Rect3d();
        whole.expand(triPoint0);

        GC6Data gc6Data = GC6DataUtil.createGC6DataForSave(outputFile, whole, level, triangleCnt, reportable);
        // A null GC6Data is logged and ends the save with false before any write is attempted.
        if (gc6Data == null) {
            ErrorLog.println("GC6SaveUtil::saveGc6TinOnly gc6Data is null");
            return false;
        }
        gc6Data.setTriPointForSave(triPoint0, triPoint2);

        boolean isSuccess = gc6Data.saveGc6File0(outputFile, orthoData, footer, triangleCnt, measurableAction,
                reportable);
        if (isSuccess) {
            // The report counts triPoint0.length with commas inserted, not triangleCnt, and is
            // sent only when the write returned true.
            reportable.reportSave(outputFile, "三角ポリゴン数=" + Fmt.insertComma(triPoint0.length));
        }

        return isSuccess;
    }
}
