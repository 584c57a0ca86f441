/*
 * Converts each TIN text file in a chosen folder using a PatchJGD correction grid read from a .out
 * file, and writes the corrected triangles, under the same file names, into an output folder.
 * processDialog shows the dialog and settles the license state. process00 then runs a straight
 * chain, process01 to process05, which checks the folders and the .out file and builds one
 * RectGridXY shared by all files. Each file then goes to process10 for horizontal correction or to
 * process20 for elevation correction. The dialog, the inherited hasLicense flag, the counters and
 * the measure fields are shared across these steps, so processDialog must have returned true
 * before process00 runs. For every file, the bounding box before conversion goes into checkInfo0
 * and the box after conversion into checkInfo1.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.out.OUTFileData;
import ixdefen.file.out.OUTFileDataUtil;
import ixdefen.file.out.OUTFileUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Geom1d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;

public class TINTxtPatchJgdTransform0Action extends WelraTroAction {
    
    private static final long serialVersionUID = 1L;
    
    private static final String MENU_NAME = "TIN(.txt)からTIN(.txt)(PatchJGD)";
    
    /**
     * Created on the first processDialog call and reused afterwards; process02 to process20 read
     * every setting from it, so it is null until processDialog has run.
     */
    private TINTxtPatchJgdTransform0Dialog tinTxtPatchJgdTransform0Dialog;

    /**
     * Number of decimal places kept after rounding the corrected coordinates.
     */
    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * hasLicense starts from the constructor argument; processDialog can later set it to true but
     * never back to false.
     */
    public TINTxtPatchJgdTransform0Action(boolean argHasLicense, AppMediator argAppMediator) {
        super(MENU_NAME, argAppMediator);
        hasLicense = argHasLicense;
    }

    @Override
    public boolean processDialog() {
        // A valid license option upgrades the flag even if the constructor was given false.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        if (!hasLicense) {
            // Declining the confirmation aborts the action before the dialog appears.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスがないので、一部の三角ポリゴンしか保存しません")) {
                return false;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // pack and centering happen only on first creation; later calls just re-run initialize so
        // the dialog shows fresh settings.
        if (tinTxtPatchJgdTransform0Dialog == null) {
            tinTxtPatchJgdTransform0Dialog = new TINTxtPatchJgdTransform0Dialog(MENU_NAME, appMediator);
            tinTxtPatchJgdTransform0Dialog.initialize();
            tinTxtPatchJgdTransform0Dialog.pack();
            tinTxtPatchJgdTransform0Dialog.setLocationToCenter(landFrame);
        } else {
            tinTxtPatchJgdTransform0Dialog.initialize();
        }
        tinTxtPatchJgdTransform0Dialog.setVisible(true);
        // Closing the dialog without OK returns false, so the processing steps are not run.
        if (!tinTxtPatchJgdTransform0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo0, CheckInfo checkInfo1, Rect3d checkRect3d) {
        process01(checkInfo0, checkInfo1);
        return true;
    }

    private void process01(CheckInfo checkInfo0, CheckInfo checkInfo1) {
        if (!hasLicense) {
            landReport.report(Reportable.WARNING,  menuName + " - ライセンスが設定されていません");
        }
        process02(checkInfo0, checkInfo1);
    }

    private void process02(CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // The two flags are only logged here; process04 and process05 read them again from the
        // dialog.
        boolean blnXY = tinTxtPatchJgdTransform0Dialog.isCorrectionCategoryXy();
        boolean blnZ = tinTxtPatchJgdTransform0Dialog.isCorrectionCategoryZz();
        
        landReport.report(Reportable.REPORT, "補正区分: 水平成分のみ = " + blnXY);
        landReport.report(Reportable.REPORT, "補正区分: 標高成分のみ = " + blnZ);
        process03(checkInfo0, checkInfo1);
    }
    
    private void process03(CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // Every check below either warns or logs and then returns, so one bad path stops the whole
        // run before any file is read.
        String stringOpenTxt = tinTxtPatchJgdTransform0Dialog.getOpenTxt();
        File openTxt = new File(stringOpenTxt);
        if (!openTxt.exists()) {
            appMediator.showWarningDialog(("フォルダ[" + stringOpenTxt + "]がありません"));
            return;
        }
        if (!openTxt.isDirectory()) {
            appMediator.showWarningDialog(("フォルダ[" + stringOpenTxt + "]はフォルダではありません"));
            return;
        }
        
        // A null or empty listing is treated the same way: the user is warned and nothing is
        // processed.
        File[] fileTxts = TXTFileUtil.listupTxtFiles(openTxt, landReport);
        if (fileTxts == null || fileTxts.length == 0) {
            appMediator.showWarningDialog(("フォルダ[" + stringOpenTxt + "]にファイルがありません"));
            return;
        }
        
        String stringOpenOut = tinTxtPatchJgdTransform0Dialog.getOpenOut();
        if (stringOpenOut == null || stringOpenOut.length() == 0) {
            ErrorLog.println("DMPatchJgdTransform0Action::process01 null stringOpenOut");
            return;
        }
        
        // Only existence is checked here; the file is parsed later, in process04.
        File openOut = new File(stringOpenOut);
        if (!openOut.exists()) {
            landReport.report(Reportable.WARNING, "参照する.outの" + openOut.getAbsolutePath() + "がありません");
            return;
        }
        
        String stringSaveTxt = tinTxtPatchJgdTransform0Dialog.getSaveTxt();
        File saveTxt = new File(stringSaveTxt);
        if (!saveTxt.exists()) {
            appMediator.showWarningDialog(("フォルダ[" + stringSaveTxt + "]がありません"));
            return;
        }
        if (!saveTxt.isDirectory()) {
            appMediator.showWarningDialog(("フォルダ[" + stringSaveTxt + "]はフォルダではありません"));
            return;
        }
        
        process04(fileTxts, openOut, saveTxt, checkInfo0, checkInfo1);
    }
    
    private void process04(File[] fileTxts, File openOut, File saveTxt, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        
        // The .out file is read once, and its grid is reused for every TIN file.
        OUTFileData outFileData = OUTFileDataUtil.readOutFile(openOut, landReport);
        if (outFileData == null) {
            ErrorLog.println("TINTxtPatchJgdTransform0Action::process04 null outFileData");
            return;
        }
        
        boolean blnXY = tinTxtPatchJgdTransform0Dialog.isCorrectionCategoryXy();
        boolean blnZ = tinTxtPatchJgdTransform0Dialog.isCorrectionCategoryZz();
        
        // Category 0 is accepted only for horizontal mode and 1 only for elevation mode; if both
        // dialog flags were true, one of these two checks would always fail and the method would
        // return.
        int iCorrectionCategory = outFileData.getCorrectionCategory();
        if (blnXY && iCorrectionCategory != 0) {
            landReport.report(Reportable.WARNING, openOut.getAbsolutePath() + " 補正区分は水平成分ではありません");
            return;
        }
        if (blnZ && iCorrectionCategory != 1) {
            landReport.report(Reportable.WARNING, openOut.getAbsolutePath() + " 補正区分は標高成分ではありません");
            return;
        }
        
        double doubleGridSize = tinTxtPatchJgdTransform0Dialog.getGridSize();
        // A null grid ends the run; the warning points to a mismatch between the dialog's grid
        // spacing and the point spacing in the .out file as a possible cause.
        RectGridXY rectGridXY = OUTFileDataUtil.createRectGridXy(outFileData, doubleGridSize, landReport);
        if (rectGridXY == null) {
            landReport.report(Reportable.WARNING, "ダイアログで指定されたグリッドの間隔と、.outファイルの点の間隔が異なるかもしれません");
            ErrorLog.println("TINTxtPatchJgdTransform0Action::process04 null rectGridXy");
            return;
        }
        
        appMediator.showReportLastRow();
        
        // Reset per run so the before/after entries in checkInfo0 and checkInfo1 are numbered from
        // 1.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;

        measureCountAll = fileTxts.length;
        for (int ii = 0; ii < fileTxts.length; ii++) {
            measureCountCurrent = ii;
            // Progress text, e.g. for ii = 2 of 10 files named a.txt it reads "3 / 10 a.txt".
            measureString0 = ((ii + 1) + " / " + fileTxts.length + " " + fileTxts[ii].getName());
            
            process05(fileTxts[ii], rectGridXY, saveTxt, checkInfo0, checkInfo1);
            // Cancellation is tested only after a file completes, so the current file is always
            // finished first.
            if (measureCanceled) {
                break;
            }
            
            appMediator.showReportLastRow();
        }
    }
    
    private void process05(File file, RectGridXY rectGridXY, File saveTxt, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        boolean blnXY = tinTxtPatchJgdTransform0Dialog.isCorrectionCategoryXy();
        boolean blnZ = tinTxtPatchJgdTransform0Dialog.isCorrectionCategoryZz();
        
        // Horizontal mode wins if both flags are set; with neither set, the file is skipped and
        // only an error line is logged.
        if (blnXY) {
            process10(file, rectGridXY, saveTxt, checkInfo0, checkInfo1);            
        } else if (blnZ) {
            process20(file, rectGridXY, saveTxt, checkInfo0, checkInfo1);
        } else {
            ErrorLog.println("TINTxtPatchJgdTransform0Action::process05 unknown");
        }
    }
    
    private void process10(File file, RectGridXY rectGridXY, File saveTxt, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        // A null result ends this file only; the loop in process04 moves on to the next file.
        TriPoint[] triPoint0 = TINTxtReader.createTriPointArray(file, landReport, true);
        if (triPoint0 == null) {
            return;
        }
        
        // 変換前の三角ポリゴンの範囲
        Rect3d rect3d0 = new Rect3d();
        rect3d0.expand(triPoint0);
        Polyline3d box30 = rect3d0.createPolyline3dBox1();
        Point3d point3000 = rect3d0.createPoint3d();

        // The before-range entry is recorded even if the conversion below later fails for this
        // file.
        consecutiveChecked++;
        checkInfo0.addInfo(consecutiveChecked, "変換前の範囲 " + file.getName(), box30, point3000, box30);
        
        Rect3d rect3d1 = new Rect3d();
        ArrayList<TriPoint> arrayList1 = new ArrayList<>(triPoint0.length);
        for (int ii = 0; ii < triPoint0.length; ii++) {
            TriPoint triPoint = triPoint0[ii];
            // Only x and y are passed in; each apex's z is copied unchanged into the new triangle.
            Point2d point0 = OUTFileUtil.transoformByPatchJGD_xy(triPoint.apex0.x, triPoint.apex0.y, rectGridXY, true);
            Point2d point1 = OUTFileUtil.transoformByPatchJGD_xy(triPoint.apex1.x, triPoint.apex1.y, rectGridXY, true);
            Point2d point2 = OUTFileUtil.transoformByPatchJGD_xy(triPoint.apex2.x, triPoint.apex2.y, rectGridXY, true);
            // One untransformable apex abandons the whole file, so no partial output is written
            // and no after-range entry is added.
            if (point0 == null || point1 == null || point2 == null) {
                ErrorLog.println("TINTxtPatchJgdTransform0Action::process10 point2d is null ii=" + ii);
                landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 変換先の座標が計算できません");
                return;
            }
            // Rounding happens before the area test, so the test judges exactly the coordinates
            // that will be written.
            point0.x = Geom1d.roundDecimal(point0.x, DECIMAL_PLACE_3);
            point0.y = Geom1d.roundDecimal(point0.y, DECIMAL_PLACE_3);
            point1.x = Geom1d.roundDecimal(point1.x, DECIMAL_PLACE_3);
            point1.y = Geom1d.roundDecimal(point1.y, DECIMAL_PLACE_3);
            point2.x = Geom1d.roundDecimal(point2.x, DECIMAL_PLACE_3);
            point2.y = Geom1d.roundDecimal(point2.y, DECIMAL_PLACE_3);

            // 補正するのは水平成分
            TriPoint triPoint2 = new TriPoint(
                    new Point3d(point0.x, point0.y, triPoint.apex0.z),
                    new Point3d(point1.x, point1.y, triPoint.apex1.z),
                    new Point3d(point2.x, point2.y, triPoint.apex2.z));
            
            // 面積が0以下の三角形は除く
            if (triPoint2.getArea3D() <= 0.0) {
                Chk.wrt("TINTxtPatchJgdTransform0Action::process10 zero area3d ii=" + ii);                
                // Dropped triangles are logged only through Chk and not reported, so the saved
                // count can be lower than the input count without a warning.
                continue;
            }

            arrayList1.add(triPoint2);
            // The after-range box is built only from the triangles that are kept.
            rect3d1.expand(triPoint2);
        }
        // If every triangle was dropped, no file is written and checkInfo1 gets no entry for this
        // input.
        if (arrayList1.size() == 0) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 変換できる三角ポリゴンがありません");
            return;
        }
        Polyline3d box31 = rect3d1.createPolyline3dBox1();
        Point3d point3001 = rect3d1.createPoint3d();

        consecutiveConfirm++;
        checkInfo1.addInfo(consecutiveConfirm, "変換後の範囲 " + file.getName(), box31, point3001, box31);

        // The output keeps the input file name inside the save folder.
        File saveTxtFile = new File(saveTxt, file.getName());
        TINTxtWriter triPolygonTxtWriter = new TINTxtWriter(arrayList1);
        // Without a license the writer is asked for the lower-version output.
        boolean blnLowerVersion = (!hasLicense);
        // The save report, with the triangle count in comma-grouped form, appears only when the
        // writer reports success.
        if (triPolygonTxtWriter.writeTxtFile(saveTxtFile.getAbsolutePath(), true, false, landReport, blnLowerVersion)) {
            landReport.reportSave(saveTxtFile, "三角ポリゴン数=" + Fmt.insertComma(arrayList1.size()));
        }
    }
    
    /**
     * Mirrors process10, but corrects the elevation: x and y stay as read, and only z is replaced
     * and rounded.
     */
    private void process20(File file, RectGridXY rectGridXY, File saveTxt, CheckInfo checkInfo0, CheckInfo checkInfo1) {
        TriPoint[] triPoint0 = TINTxtReader.createTriPointArray(file, landReport, true);
        if (triPoint0 == null) {
            return;
        }
        
        // Debug trace of the number of triangles read from the file.
        Chk.wrt("TINTxtPatchJgdTransform0Action::process20 triPoint0.length = " + triPoint0.length);
        
        // 変換前の三角ポリゴンの範囲
        Rect3d rect3d0 = new Rect3d();
        rect3d0.expand(triPoint0);
        Polyline3d box30 = rect3d0.createPolyline3dBox1();
        Point3d point3000 = rect3d0.createPoint3d();

        consecutiveChecked++;
        checkInfo0.addInfo(consecutiveChecked, "変換前の範囲 " + file.getName(), box30, point3000, box30);
        
        Rect3d rect3d1 = new Rect3d();
        ArrayList<TriPoint> arrayList1 = new ArrayList<>(triPoint0.length);
        for (int ii = 0; ii < triPoint0.length; ii++) {
            TriPoint triPoint = triPoint0[ii];
            // Each apex is passed with its full x, y and z; of the returned point only z is used
            // below.
            Point3d point0 = OUTFileUtil.transoformByPatchJGD_z(triPoint.apex0.x, triPoint.apex0.y, triPoint.apex0.z, rectGridXY, true);
            Point3d point1 = OUTFileUtil.transoformByPatchJGD_z(triPoint.apex1.x, triPoint.apex1.y, triPoint.apex1.z, rectGridXY, true);
            Point3d point2 = OUTFileUtil.transoformByPatchJGD_z(triPoint.apex2.x, triPoint.apex2.y, triPoint.apex2.z, rectGridXY, true);
            // As in process10, one failed apex skips the entire file.
            if (point0 == null || point1 == null || point2 == null) {
                ErrorLog.println("TINTxtPatchJgdTransform0Action::process20 point3d is null ii=" + ii);
                landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 変換先の座標が計算できません");
                return;
            }
            // Only z is rounded, since x and y are copied straight from the input apexes.
            point0.z = Geom1d.roundDecimal(point0.z, DECIMAL_PLACE_3);
            point1.z = Geom1d.roundDecimal(point1.z, DECIMAL_PLACE_3);
            point2.z = Geom1d.roundDecimal(point2.z, DECIMAL_PLACE_3);

            // 補正するのは標高成分
            TriPoint triPoint2 = new TriPoint(
                    new Point3d(triPoint.apex0.x, triPoint.apex0.y, point0.z),
                    new Point3d(triPoint.apex1.x, triPoint.apex1.y, point1.z),
                    new Point3d(triPoint.apex2.x, triPoint.apex2.y, point2.z));
            
            // 面積が0以下の三角形は除く
            if (triPoint2.getArea3D() <= 0.0) {
                Chk.wrt("TINTxtPatchJgdTransform0Action::process20 zero area3d ii=" + ii);                
                continue;
            }

            arrayList1.add(triPoint2);
            rect3d1.expand(triPoint2);
        }
        // An empty result leaves this file unwritten, while the run goes on to the next file.
        if (arrayList1.size() == 0) {
            landReport.report(Reportable.WARNING, file.getAbsolutePath() + " 変換できる三角ポリゴンがありません");
            return;
        }
        Polyline3d box31 = rect3d1.createPolyline3dBox1();
        Point3d point3001 = rect3d1.createPoint3d();

        consecutiveConfirm++;
        checkInfo1.addInfo(consecutiveConfirm, "変換後の範囲 " + file.getName(), box31, point3001, box31);
        
        // The output path is built the same way as in process10, keeping the input file name.
        File saveTxtFile = new File(saveTxt, file.getName());
        TINTxtWriter triPolygonTxtWriter = new TINTxtWriter(arrayList1);
        boolean blnLowerVersion = (!hasLicense);
        // The writer is called with the same arguments as in process10, so both modes write files
        // in the same form.
        if (triPolygonTxtWriter.writeTxtFile(saveTxtFile.getAbsolutePath(), true, false, landReport, blnLowerVersion)) {
            landReport.reportSave(saveTxtFile, "三角ポリゴン数=" + Fmt.insertComma(arrayList1.size()));
        }
    }
}
