/*
 * Converts every .lem file in a user-chosen folder into a .dxf point file in a chosen output
 * folder. processDialog shows the reused dialog and checks both folders before any conversion.
 * process00 repeats those checks, then hands the file list to process01, which steps through the
 * files and updates the progress fields; process02 builds and writes one DXF per file from the
 * points that process03 reads and turns into heights according to the dialog options. The dialog
 * field is shared state that process00 and process03 read from, so processDialog must have created
 * it first, and every point also widens the caller's expandRect.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParseData;
import ixdefen.geometry.Point2s;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

public class LEMConvertToDxfAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "LEMからDXFへ変換";

    private LEMConvertToDxfDialog lemConvertToDxfDialog;

    public LEMConvertToDxfAction(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    @Override
    public boolean processDialog() {

        // Without a license this only shows a warning; the method carries on either way.
        if (!AppOpt.isLicenseOK()) {
            appMediator.showWarningDialog(MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータを改変します");
        }

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centered only once, then reused; later calls just
        // re-initialize it, so its settings come back to their initial state each time.
        if (lemConvertToDxfDialog == null) {
            lemConvertToDxfDialog = new LEMConvertToDxfDialog(MENU_NAME,
                    appMediator);
            lemConvertToDxfDialog.initialize();
            lemConvertToDxfDialog.pack();
            lemConvertToDxfDialog.setLocationToCenter(landFrame);
        } else {
            lemConvertToDxfDialog.initialize();
        }
        lemConvertToDxfDialog.setVisible(true);
        // Cancelling the dialog returns false before any folder is checked.
        if (!lemConvertToDxfDialog.isOK()) {
            return false;
        }

        //////////////////////
        // フォルダはある？
        String folderLem = lemConvertToDxfDialog.getFolderOpenLem();
        // A null path and an empty path are both rejected with the same message.
        if (folderLem == null || folderLem.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return false;
        }

        File fileFolderLem = new File(folderLem);
        if (!fileFolderLem.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folderLem + "]がありません");
            return false;
        }
        if (!fileFolderLem.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folderLem
                + "]はフォルダではありません");
            return false;
        }

        /////////////////////////////////////////
        // フォルダに LEM ファイルはある？
        File[] files = fileFolderLem.listFiles();
        // listFiles returns null when the path cannot be listed, so that case is treated the same
        // as an empty folder.
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + folderLem
                + "]にファイルがありません");
            return false;
        }

        ArrayList<File> alList = new ArrayList<>(files.length);
        for (int i = 0; i < files.length; i++) {
            // Only files whose extension matches "lem" are kept; subfolders and other files in the
            // folder are ignored.
            if (StringUtil.isSameExtension(files[i].getName(), "lem")) {
                alList.add(files[i]);
            }
        }
        if (alList.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + folderLem
                + "]に.lemファイルがありません");
            return false;
        }
        Object[] objects = alList.toArray();
        File[] lemFiles = new File[objects.length];
        System.arraycopy(objects, 0, lemFiles, 0, objects.length);

        /////////////////
        // 保存フォルダはある？
        String folderDxf = lemConvertToDxfDialog.getFolderSaveDxf();
        if (folderDxf == null || folderDxf.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return false;
        }

        File fileFolderDxf = new File(folderDxf);
        if (!fileFolderDxf.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folderDxf + "]がありません");
            return false;
        }
        if (!fileFolderDxf.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folderDxf
                + "]はフォルダではありません");
            return false;
        }

        return true;
    }

    /**
     * Every exit returns true, including the failed checks, which only show a warning. The folders
     * are read from the dialog again and rechecked, so a folder removed after the dialog closed is
     * still caught here.
     */
    @Override
    public boolean process00(CheckInfo firstInfo, CheckInfo secondInfo,
            Rect3d expandRect, GeoStateEdit ee) {

        //////////////////////
        // フォルダはある？
        String folderLem = lemConvertToDxfDialog.getFolderOpenLem();
        if (folderLem == null || folderLem.length() == 0) {
            appMediator.showWarningDialog("入力フォルダが指定されていません");
            return true;
        }

        File fileFolderLem = new File(folderLem);
        if (!fileFolderLem.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folderLem + "]がありません");
            return true;
        }
        if (!fileFolderLem.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folderLem
                + "]はフォルダではありません");
            return true;
        }

        /////////////////////////////////////////
        // フォルダに LEM ファイルはある？
        File[] files = fileFolderLem.listFiles();
        if (files == null || files.length == 0) {
            appMediator.showWarningDialog("フォルダ[" + folderLem
                + "]にファイルがありません");
            return true;
        }

        ArrayList<File> alList = new ArrayList<>(files.length);
        for (int i = 0; i < files.length; i++) {
            if (StringUtil.isSameExtension(files[i].getName(), "lem")) {
                alList.add(files[i]);
            }
        }
        if (alList.isEmpty()) {
            appMediator.showWarningDialog("フォルダ[" + folderLem
                + "]に.lemファイルがありません");
            return true;
        }
        Object[] objects = alList.toArray();
        File[] lemFiles = new File[objects.length];
        System.arraycopy(objects, 0, lemFiles, 0, objects.length);

        /////////////////
        // 保存フォルダはある？
        String folerDxf = lemConvertToDxfDialog.getFolderSaveDxf();
        if (folerDxf == null || folerDxf.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return true;
        }

        File fileFolderDxf = new File(folerDxf);
        if (!fileFolderDxf.exists()) {
            appMediator.showWarningDialog("フォルダ[" + folerDxf + "]がありません");
            return true;
        }
        if (!fileFolderDxf.isDirectory()) {
            appMediator.showWarningDialog("フォルダ[" + folerDxf
                + "]はフォルダではありません");
            return true;
        }

        process01(lemFiles, fileFolderDxf, firstInfo, secondInfo, expandRect);

        return true;
    }

    private void process01(File[] lemFiles, File folderDxf,
            CheckInfo firstInfo, CheckInfo secondInfo,
            Rect3d expandRect) {

        // These are inherited progress fields: the current count is zero-based while the label is
        // one-based, so the third of five files reads "3 / 5 name.lem".
        measureCountAll = lemFiles.length;
        for (int i = 0; i < lemFiles.length; i++) {
            measureCountCurrent = i;
            measureString0 = (i + 1) + " / " + lemFiles.length + " "
                    + lemFiles[i].getName();
            process02(lemFiles[i], folderDxf, firstInfo, secondInfo, expandRect);
        }
    }

    // LEMファイルからDXFファイルへ変換
    private void process02(File lemFile, File folderDxf,
            CheckInfo firstInfo, CheckInfo secondInfo,
            Rect3d expandRect) {

        // 点情報を取得
        Point3s point3s[] = process03(lemFile);
        // process03 returns null when the read fails, the sheet cannot be found, or no points are
        // left; that file is skipped and the loop moves on to the next file.
        if (point3s == null) {
            Chk.wrt("LEMConvertToDxfAction::process02 null point3s");
            return;
        }

        // 最大最小を
        Rect3d rect3d = new Rect3d();
        // rect3d bounds only this file and is handed to the DXF, while expandRect keeps growing
        // across every file in the run.
        for (int i = 0; i < point3s.length; i++) {
            rect3d.expand(point3s[i], false);
            expandRect.expand(point3s[i], false);
        }

        // The output name is the LEM file's body name plus ".dxf" in the output folder, so
        // "A01.lem" becomes "A01.dxf".
        String sheetName = StringUtil.getBodyName(lemFile.getName());
        File fileDxf = new File(folderDxf, sheetName + ".dxf");
        DXFData dxfData = new DXFData(rect3d, fileDxf.getName(), fileDxf.getAbsolutePath());
        // Each special code gets its own layer and every other point goes on layer "0", so each
        // layer must exist before points are added to it.
        dxfData.addLayer("0", 7, 0);
        dxfData.addLayer("-1111", 9, 0);
        dxfData.addLayer("-8888", 2, 0);
        dxfData.addLayer("-9999", 5, 0);
        
        for (int i = 0; i < point3s.length; i++ )
        {
            // The source holds the code string that process03 attached to the point, so the cast
            // relies on that string.
            String sname = (String)point3s[i].getSource();
            if (sname.compareTo("-1111") == 0 
                    || sname.compareTo("-8888") == 0
                    || sname.compareTo("-9999") == 0 ){
            } else {
                sname = "0";
            }
            dxfData.addPoint(point3s[i], sname);
        }
        
        // A success line is reported only when writeToFile returns true, together with the number
        // of points written.
        if (dxfData.writeToFile(dxfData.getFullName(), null, false, landReport)) {
            landReport.report(Reportable.REPORT, dxfData.getFullName() + "を保存しました 点数=" + point3s.length);
        }
        return;
    }
    
    private Point3s[] process03(File lemFile){
        
        // ランドコードに従ってデータを修正するかも知れない。
        boolean codeDo = lemConvertToDxfDialog.isCodeLandDo();
        lemConvertToDxfDialog.isCodeLandNot();
        boolean code9999_Not = lemConvertToDxfDialog.isCode9999Not();
        boolean code9999_Zero = lemConvertToDxfDialog.isCode9999Zero();
        boolean code9999_Just = lemConvertToDxfDialog.isCode9999Just();
        boolean code8888_Not = lemConvertToDxfDialog.isCode8888Not();
        boolean code8888_Zero = lemConvertToDxfDialog.isCode8888Zero();
        boolean code8888_Just = lemConvertToDxfDialog.isCode8888Just();
        
        // データを読み込み
        LEMParseData parseData = new LEMParseData();
        // Any read failure or missing point list ends the whole file with null.
        if (!parseData.readLemFile(lemFile, landReport)) {
            return null;
        }
        Point2s[] points2dAll = parseData.getPoint2s();
        if (points2dAll == null) {
            return null;
        }

        //////////////////////////////
        // 図郭が取れなければ変換しない
        String sheetName = LEMFileUtil.getSheetName(lemFile);
        Rect2d rect2d = LEMFileUtil.getSheetRect(lemFile, landReport);
        // Without both a sheet name and a sheet rectangle the file is not converted.
        if (sheetName == null || rect2d == null) {
            return null;
        }
        
        ArrayList<Point3s> alPoints = new ArrayList<>(points2dAll.length);
        for (int i = 0; i < points2dAll.length; i++) {
            // LEMファイルからデータをセット
            double x = points2dAll[i].x;
            double y = points2dAll[i].y;
            
            String pcode = (String)points2dAll[i].getSource();
            // Points coded -1111 are never added, whatever the options say.
            if (pcode.compareTo("-1111") == 0){
            } else if (pcode.compareTo("-9999") == 0){
                // The options are tested in order Not, Zero, Just: Not drops the point, and if
                // none of the three is set the point is also dropped.
                if (code9999_Not) {
                } else if (code9999_Zero) {
                    // Zero flattens the point to height 0 but keeps its code as the source, so it
                    // still lands on the -9999 layer.
                    alPoints.add(new Point3s(x, y, 0d, pcode));
                 } else if (code9999_Just) {
                   // Just uses the code on the same scale as land points, since -9999 / 10 =
                   // -999.9.
                   alPoints.add(new Point3s(x, y, -999.9, pcode));
                 }
            } else if (pcode.compareTo("-8888") == 0) {
                // The same order as for -9999 applies here: Not, then Zero, then Just, and the
                // point is dropped when none is set.
                if (code8888_Not) {
                } else if (code8888_Zero) {
                    alPoints.add(new Point3s(x, y, 0d, pcode));
                 } else if (code8888_Just) {
                   // Just follows the land-point scaling as well, since -8888 / 10 = -888.8.
                   alPoints.add(new Point3s(x, y, -888.8, pcode));
                 }                           
            } else {
                // 陸点です
                if (codeDo) {
                    // The code string itself is the height in tenths, so the code "1234" gives z =
                    // 123.4.
                    double z = StringUtil.parseDouble(pcode) / 10d;
                    alPoints.add(new Point3s(x, y, z, pcode));
                }
            }
            
        }

        // If every point was filtered out, null is returned so that no empty DXF is written.
        if (alPoints.isEmpty()) {
            return null;
        }

        // 配列へ移す
        Object[] objects = alPoints.toArray();
        Point3s[] point3s = new Point3s[objects.length];
        System.arraycopy(objects, 0, point3s, 0, objects.length);

        return point3s;
    }
    
    
}
