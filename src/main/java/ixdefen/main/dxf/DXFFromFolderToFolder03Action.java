/*
 * Reads either one DXF file or every file with a dxf extension in a folder, and writes each one
 * back out to a chosen file or folder. When the dialog option is on, it first flags with group
 * code 70 set to 1 every polyline of more than two vertices whose first and last vertices
 * coincide. processDialog or processDialogForBatch must run first, because they create the dialog
 * whose settings the process chain reads. process00 then calls process01 through process04 in
 * turn, and process04 calls process10 for each file. That chain shares the dialog, hasLicense,
 * landReport and the measure progress fields.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class DXFFromFolderToFolder03Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "DXFのポリラインを閉じる";

    /**
     * Created on the first processDialog or processDialogForBatch call and reused after that;
     * process02, process03 and process04 dereference it without a null check.
     */
    private DXFFromFolderToFolder03Dialog dxfFromFolderToFolder03Dialog;

    public DXFFromFolderToFolder03Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, hasLicense, appMediator);
    }

    /**
     * This method can only set hasLicense to true and never clears it, so a true value given to
     * the constructor stays true even when the license check fails.
     */
    private void processCheckLicense() {

        // ライセンスのチェック
        if (!AppOpt.isLicenseOK()) {
            return;
        }

        // ライセンスのチェックがOKの場合はライセンスがあるとする
        hasLicense = true;
    }

    @Override
    public boolean processDialog() {

        processCheckLicense();

        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return false;
            }
        }

        String dialogClassName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // Only the first call builds, packs and centers the dialog; later calls only re-initialize
        // it, so its size and position are kept.
        if (dxfFromFolderToFolder03Dialog == null) {
            dxfFromFolderToFolder03Dialog = new DXFFromFolderToFolder03Dialog(MENU_NAME, dialogClassName, null, appMediator);
            dxfFromFolderToFolder03Dialog.initialize();
            dxfFromFolderToFolder03Dialog.pack();
            dxfFromFolderToFolder03Dialog.setLocationToCenter(landFrame);
        }
        else {
            dxfFromFolderToFolder03Dialog.initialize();
        }

        dxfFromFolderToFolder03Dialog.setVisible(true);

        if (!dxfFromFolderToFolder03Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * Batch variant with no confirmation and no setVisible. The ini file goes to the constructor
     * on first use, and later calls pass it to updateIni before initialize.
     */
    public void processDialogForBatch(File iniFile, Reportable javaBatch) {

        processCheckLicense();

        String dialogClassName = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        if (dxfFromFolderToFolder03Dialog == null) {
            dxfFromFolderToFolder03Dialog = new DXFFromFolderToFolder03Dialog(MENU_NAME, dialogClassName, iniFile, appMediator);
            dxfFromFolderToFolder03Dialog.initialize();
            dxfFromFolderToFolder03Dialog.pack();
            dxfFromFolderToFolder03Dialog.setLocationToCenter(landFrame);
        }
        else {
            dxfFromFolderToFolder03Dialog.updateIni(true, iniFile);
            dxfFromFolderToFolder03Dialog.initialize();
        }
    }

    /* (非 Javadoc)
     * @see ixdefen.main.WelraTroAction#process00(ixdefen.util.CheckInfo, ixdefen.util.CheckInfo, ixdefen.geometry.Rect3d)
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo welraTroInfo, Rect3d boundingBox00) {

        // Always returns true, whatever the outcome; problems reach the user only through
        // landReport messages.
        process01(checkInfo, welraTroInfo, boundingBox00);

        return true;
    }

    private void process01(CheckInfo checkInfo, CheckInfo welraTroInfo, Rect3d boundingBox00) {

        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        process02(checkInfo, welraTroInfo, boundingBox00);
    }

    private void process02(CheckInfo checkInfo, CheckInfo welraTroInfo, Rect3d boundingBox00) {

        // This value is only reported here; process04 reads it again from the dialog for each
        // file.
        boolean isChecked = dxfFromFolderToFolder03Dialog.isSetGroupCode70One();
        landReport.report(Reportable.REPORT, "ポリラインを閉じる（グループコード70に1をセットする） = " + isChecked);

        process03(checkInfo, welraTroInfo, boundingBox00);
    }

    public void process03(CheckInfo checkInfo, CheckInfo welraTroInfo, Rect3d boundingBox00) {

        // 単一のファイルを処理する場合
        if (dxfFromFolderToFolder03Dialog.isFileOrFolderFile()) {

            String openFile = dxfFromFolderToFolder03Dialog.getOpenDxf();

            if (openFile == null || openFile.length() == 0) {
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
            File fileO = new File(openFile);
            if (!fileO.exists()) {
                landReport.report(Reportable.WARNING, openFile + " ファイルがありません");
                return;
            }
            if (!fileO.isFile()) {
                landReport.report(Reportable.WARNING, openFile + " ファイルではありません");
                return;
            }

            landReport.report(Reportable.REPORT, "入力ファイル " + fileO.getAbsolutePath());

            // 出力のDXFファイル
            String saveFile = dxfFromFolderToFolder03Dialog.getSaveDxf();
            // A save name without a dxf extension gets one appended, so "out" becomes "out.dxf".
            if (!StringUtil.isSameExtension(saveFile, "dxf")) {
                saveFile = saveFile + ".dxf";
            }
            File fileS = new File(saveFile);

            process04(fileO, fileS, checkInfo, welraTroInfo, boundingBox00);
        }

        // フォルダ内のファイルを全て処理する場合
        else {
            String openFolder = dxfFromFolderToFolder03Dialog.getOpenDxf();

            if (openFolder == null || openFolder.length() == 0) {
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            File openFolderF = new File(openFolder);
            if (!openFolderF.exists()) {
                landReport.report(Reportable.WARNING, openFolder + " フォルダがありません");
                return;
            }
            if (!openFolderF.isDirectory()) {
                landReport.report(Reportable.WARNING, openFolder + " フォルダではありません");
                return;
            }

            // listFiles returns null on an I/O error. The result also holds subfolders and other
            // files, which the extension filter below drops; subfolders are not searched.
            File[] fileArray = openFolderF.listFiles();
            if (fileArray == null || fileArray.length == 0) {
                landReport.report(Reportable.WARNING, openFolder + " フォルダにファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + openFolderF.getAbsolutePath());

            ArrayList<File> fileList = new ArrayList<>(fileArray.length);
            for (int i = 0; i < fileArray.length; i++) {
                if (StringUtil.isSameExtension(fileArray[i].getName(), "dxf")) {
                    fileList.add(fileArray[i]);
                }
            }
            if (fileList.isEmpty()) {
                landReport.report(Reportable.WARNING, openFolder + " フォルダには拡張子「.dxf」のファイルがありません");
                return;
            }
            // Files are processed in listFiles order, which the platform does not guarantee to be
            // sorted.
            Object[] fileOA = fileList.toArray();
            File[] fileOriginalArray = new File[fileOA.length];
            System.arraycopy(fileOA, 0, fileOriginalArray, 0, fileOA.length);

            String saveFolder = dxfFromFolderToFolder03Dialog.getSaveDxf();
            File saveFolderF = new File(saveFolder);
            // Only the output folder's existence is checked. Each output takes its input's name
            // inside this folder, so choosing the input folder overwrites the inputs.
            if (!saveFolderF.exists()) {
                landReport.report(Reportable.WARNING, saveFolderF.getAbsolutePath() + " DXF出力のフォルダがありません");
                return;
            }

            // Progress fields: for the third of five files, measureCountCurrent is 2 and
            // measureString0 reads "3 / 5 name.dxf".
            measureCountAll = fileOriginalArray.length;

            for (int i = 0; i < fileOriginalArray.length; i++) {
                // Cancellation is checked only between files, so a file already being processed is
                // finished and written.
                if (measureCanceled) {
                    break;
                }
                measureCountCurrent = i;
                measureString0 = (i + 1) + " / " + fileOriginalArray.length + " " + fileOriginalArray[i].getName();

                File fileS = new File(saveFolderF, fileOriginalArray[i].getName());

                process04(fileOriginalArray[i], fileS, checkInfo, welraTroInfo, boundingBox00);
            }

            if (measureCanceled) {

                // キャンセルされた場合
                return;
            }
        }
    }

    private void process04(File fileO, File fileS, CheckInfo checkInfo, CheckInfo welraTroInfo, Rect3d boundingBox00) {

        // A null read result skips this file: nothing is reported as opened, the bounding box is
        // not expanded and no output is written.
        DXFData dxfDataO = DXFReadUtil.readDxfFileWithoutDisplay(fileO, true, appMediator);
        if (dxfDataO == null) {
            return;
        }
        landReport.reportOpen(fileO);

        // バウンディングボックスの設定
        boundingBox00.expand(dxfDataO.getBoundingBox());

        // ポリラインを閉じる（グループコード70に1をセットする）
        boolean isSetGroupCode70One = dxfFromFolderToFolder03Dialog.isSetGroupCode70One();
        // The polylines are marked before the write below, so the saved file is written after any
        // change.
        if (isSetGroupCode70One) {
            process10(dxfDataO, checkInfo, welraTroInfo);
        }

        // 出力
        ArrayList[][] cadWelraTroInfo = null;
        // No extra info array is passed, and the license flag is inverted, so it is true only when
        // unlicensed.
        boolean isCadWelraTroInfo = !hasLicense;
        // The save is reported only when writeToFile returns true.
        if (dxfDataO.writeToFile(fileS.getAbsolutePath(), cadWelraTroInfo, isCadWelraTroInfo, landReport)) {
            landReport.reportSave(fileS);
        }
    }

    /**
     * Changes the polyline objects returned by getPolylineArray in place and reports three counts
     * for the file; a null array is reported and nothing else is done.
     */
    private void process10(DXFData dxfDataO, CheckInfo checkInfo, CheckInfo welraTroInfo) {

        DXFPolyline[] polylineArrayO = dxfDataO.getPolylineArray();
        if (polylineArrayO == null) {
            landReport.report(Reportable.ATTENTION, dxfDataO.getFullName() + "にはポリラインがありません");
            return;
        }

        int count0counter = 0;  // グループコード70に1をセットしたポリラインの数
        int count1counter = 0;  // 既にグループコード70が1のポリラインの数
        int countOpenClose = 0; // 閉じていないポリラインの数

        // グループコード70に1をセットする
        for (int i = 0; i < polylineArrayO.length; i++) {

            int count = polylineArrayO[i].getCount();
            // Polylines with two or fewer vertices are skipped and are not added to any of the
            // three counters.
            if (count <= 2) {
                continue;
            }

            double[] x = polylineArrayO[i].getX();
            double[] y = polylineArrayO[i].getY();
            double[] z = polylineArrayO[i].getZ();
            // Uses exact double equality with no tolerance: a first vertex of (0,0,0) and a last
            // of (0,0,0) counts as closed, but a last of (0,0,1e-9) counts as not closed.
            if (x[0] == x[count - 1] && y[0] == y[count - 1] && z[0] == z[count - 1]) {

                // 既に、グループコード70に1をセットするされている
                if (polylineArrayO[i].isGroupCode70_1()) {
                    count1counter++;
                }
                // セットする
                else {
                    polylineArrayO[i].setGroupCode70_1();
                    count0counter++;
                }
            }
            else {
                countOpenClose++;
            }
        }

        // The three reported counts add up to the number of polylines with more than two vertices.
        landReport.report(Reportable.REPORT, dxfDataO.getFullName() + " 閉じたポリラインで、グループコード70に1をセットしたポリラインの数 = " + Fmt.insertComma(count0counter));
        landReport.report(Reportable.REPORT, dxfDataO.getFullName() + " 閉じたポリラインで、グループコード70に1のポリラインの数 = " + Fmt.insertComma(count1counter));
        landReport.report(Reportable.REPORT, dxfDataO.getFullName() + " 閉じていないポリラインの数 = " + Fmt.insertComma(countOpenClose));
    }
}
