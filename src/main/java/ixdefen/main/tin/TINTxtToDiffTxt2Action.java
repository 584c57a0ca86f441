/*
 * Compares two folders of TIN text files by file name and writes, for each matched pair, the
 * triangles found only in one file into an "added" folder and those found only in the other into a
 * "deleted" folder. processDialog must run first: it checks the license, then shows and keeps the
 * dialog whose four folder paths process02 reads when process00 is called. process02 validates the
 * folders and pairs the files, process03 reads one pair and writes both results, and process04
 * computes each one-sided difference. Without a license the user may still proceed after
 * confirming, and every write is then made with the limited flag set.
 */
package ixdefen.main.tin;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TINTxtReader;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

public class TINTxtToDiffTxt2Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "TIN(.txt)とTIN(.txt)の追加・削除";

    /**
     * Created on the first call and reused afterwards; later calls only re-run initialize on it.
     * process02 reads it, so processDialog must have run before process00.
     */
    private TINTxtToDiffTxt2Dialog tinTxtToDiffTxt2Dialog;

    public TINTxtToDiffTxt2Action(boolean hasLicense, AppMediator mediator) {
        super(MENU_NAME, mediator);
        this.hasLicense = hasLicense;
    }

    @Override
    public boolean processDialog() {
        // The license is re-checked on each call, so one granted later sets hasLicense to true and
        // it then stays true. Declining the confirmation cancels the action.
        if (!this.hasLicense) {
            if (AppOpt.isLicenseOK()) {
                this.hasLicense = true;
            } else if (!this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスがないので、一部の三角ポリゴンしか保存しません")) {
                return false;
            }
        }
        LandFrame landFrame = this.appMediator.getLandFrame();

        if (this.tinTxtToDiffTxt2Dialog == null) {
            this.tinTxtToDiffTxt2Dialog = new TINTxtToDiffTxt2Dialog(MENU_NAME, this.appMediator);
            this.tinTxtToDiffTxt2Dialog.initialize();
            this.tinTxtToDiffTxt2Dialog.pack();
            this.tinTxtToDiffTxt2Dialog.setLocationToCenter(landFrame);
        } else {
            this.tinTxtToDiffTxt2Dialog.initialize();
        }

        this.tinTxtToDiffTxt2Dialog.setVisible(true);

        // Returns false when the dialog was not accepted, true otherwise.
        if (!this.tinTxtToDiffTxt2Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * The parameters are ignored, and the result is true even when process02 stops early on a bad
     * folder.
     */
    @Override
    public boolean process00(CheckInfo info, CheckInfo info1, Rect3d rect3d) {
        process02();
        return true;
    }

    private void process02() {
        // Each of the four folders must exist and be a directory. The first failure shows a
        // warning and stops before any file is listed or written, because output folders are never
        // created here.
        String path = this.tinTxtToDiffTxt2Dialog.getOpenTxt0();
        File targetDir = new File(path);
        if (!targetDir.exists()) {
            this.appMediator.showWarningDialog("フォルダ[" + targetDir + "]がありません");
            return;
        }
        if (!targetDir.isDirectory()) {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]はフォルダではありません");
            return;
        }
        path = this.tinTxtToDiffTxt2Dialog.getOpenTxt1();
        File referenceDir = new File(path);
        if (!referenceDir.exists()) {
            this.appMediator.showWarningDialog("フォルダ[" + referenceDir + "]がありません");
            return;
        }
        if (!referenceDir.isDirectory()) {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]はフォルダではありません");
            return;
        }
        path = this.tinTxtToDiffTxt2Dialog.getSaveTxt0();
        File addedDir = new File(path);
        if (!addedDir.exists()) {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]がありません");
            return;
        }
        if (!addedDir.isDirectory()) {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]はフォルダではありません");
            return;
        }
        path = this.tinTxtToDiffTxt2Dialog.getSaveTxt1();
        File deletedDir = new File(path);
        if (!deletedDir.exists()) {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]がありません");
            return;
        }
        if (!deletedDir.isDirectory()) {
            this.appMediator.showWarningDialog("フォルダ[" + path + "]はフォルダではありません");
            return;
        }
        File[] targetFiles;
        // A null listing from either input folder ends the whole run.
        if ((targetFiles = TXTFileUtil.listupTxtFiles(targetDir, this.landReport)) == null) {
            return;
        }
        File[] referenceFiles;
        if ((referenceFiles = TXTFileUtil.listupTxtFiles(referenceDir, this.landReport)) == null) {
            return;
        }
        // Progress uses a zero-based index with a one-based label, e.g. i = 2 of 10 files shows "3
        // / 10 name.txt". Cancellation is checked only at the start of each iteration, so the
        // current pair always finishes.
        this.measureCountAll = targetFiles.length;
        for (int i = 0; i < targetFiles.length; i++) {
            if (this.measureCanceled)
                break;
            this.measureCountCurrent = i;
            this.measureString0 = (i + 1 + " / " + targetFiles.length + " " + targetFiles[i].getName());

            boolean found = false;
            String name = targetFiles[i].getName();
            // Pair each target file with the reference file of the same name
            for (int j = 0; j < referenceFiles.length; j++) {
                // Names must match exactly, case included, and the first matching reference file
                // is used.
                if (name.compareTo(referenceFiles[j].getName()) == 0) {
                    process03(targetFiles[i], referenceFiles[j], addedDir, deletedDir);
                    found = true;
                    break;
                }
            }

            // Unmatched target files are reported as warnings and skipped. Reference files with no
            // target partner are not reported at all.
            if (!found) {
                this.landReport.report(Reportable.WARNING,
                        "対象の「" + targetFiles[i].getName() + "」と同じファイル名が参照のフォルダにありません");
            }

            this.appMediator.showReportLastRow();
        }if (this.measureCanceled)
            this.landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
    }

    private void process03(File targetFile, File referenceFile, File addedDir,
                           File deletedDir) {
        TriPoint[] targetPoints;
        // If either file cannot be read, the pair is skipped and its existing output files are
        // left untouched.
        if ((targetPoints = TINTxtReader.createTriPointArray(targetFile, this.landReport,
                true)) == null)
            return;
        TriPoint[] referencePoints;
        if ((referencePoints = TINTxtReader.createTriPointArray(referenceFile, this.landReport,
                true)) == null)
            return;

        // deletedList holds the triangles in the target with no identical triangle in the
        // reference, and addedList holds the reverse.
        ArrayList deletedList = process04(targetPoints, referencePoints);
        ArrayList addedList = process04(referencePoints, targetPoints);
        if (deletedList.isEmpty() && addedList.isEmpty())
            this.landReport.report(Reportable.GOODNEWS, targetFile.getName() + " 追加・削除はありません");
        // Outputs take the target file's name. When a list is empty, an existing file of that name
        // is deleted, so no result from an earlier run remains for this pair.
        File outFile = new File(addedDir, targetFile.getName());
        if (addedList.isEmpty()) {
            if (outFile.exists())
                outFile.delete();
        } else {
            TINTxtWriter writer = new TINTxtWriter(addedList);
            // Without a license the writer is told to limit its output, as the confirmation dialog
            // warned.
            boolean limited = !this.hasLicense;
            if (writer.writeTxtFile(outFile.getAbsolutePath(), true, false,
                    this.landReport, limited)) {
                this.landReport.reportSave(outFile, "追加分 三角ポリゴン数=" + Fmt.insertComma(addedList.size()));
            }
        }

        outFile = new File(deletedDir, targetFile.getName());
        if (deletedList.isEmpty()) {
            if (outFile.exists())
                outFile.delete();
        } else {
            TINTxtWriter writer = new TINTxtWriter(deletedList);
            boolean limited = !this.hasLicense;
            if (writer.writeTxtFile(outFile.getAbsolutePath(), true, false,
                    this.landReport, limited)) {
                this.landReport.reportSave(outFile, "削除分 三角ポリゴン数=" + Fmt.insertComma(deletedList.size()));
            }
        }
    }

    // Returns the triangles of points that have no identical triangle in otherPoints
    private ArrayList process04(TriPoint[] points, TriPoint[] otherPoints) {
        // otherPoints are indexed in a tile for lookup, and each triangle of points is tested
        // against it. Input order is kept and duplicates are each kept, e.g. points {A, B, A}
        // against other {B} gives [A, A].
        TriPointTile tile = TriPointTile.createTriPointTile(otherPoints);

        ArrayList list = new ArrayList(points.length);
        for (int i = 0; i < points.length; i++) {
            if (!tile.hasSameTriangle(points[i]))
                list.add(points[i]);
        }
        return list;
    }
}
