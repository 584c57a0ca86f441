/*
 * Rotates the direction (E6) elements of the chosen class codes in every DM file of an input
 * folder by one angle, and saves each file under the same name in an output folder. processDialog
 * sets the inherited hasLicense flag and, without a license, asks for confirmation before showing
 * the reused dialog. process00 passes through process01 to process02, which validates the dialog's
 * values, reports them and starts the file loop in process03. process04 reads one file, rotates
 * the matching elements, records their polylines before and after rotation in the two CheckInfo
 * objects, and saves the file. processDialog must run before process00, because process02 reads
 * the dialog field.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMWriteUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class DMFromFolderToFolder20Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "方向(E6)を回転";

    private DMFromFolderToFolder20Dialog dmFromFolderToFolder20Dialog;

    public DMFromFolderToFolder20Action(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    @Override
    public boolean processDialog() {

        // hasLicense is only ever set to true here, never back to false.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        // Without a license the user may still go on after confirming; declining the confirmation
        // ends the action before the dialog opens.
        if (!hasLicense) {
            // 入力受付ダイアログを開くかの判断
            String dialogTitle = MENU_NAME;
            String msg = "ライセンスが設定されていないので、一部のデータしか保存しません";
            if (!appMediator.showConfirmDialog(dialogTitle, msg)) {
                return false;
            }
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use; later runs reuse it after
        // calling initialize.
        if (dmFromFolderToFolder20Dialog == null) {
            dmFromFolderToFolder20Dialog = new DMFromFolderToFolder20Dialog(MENU_NAME, appMediator);
            dmFromFolderToFolder20Dialog.initialize();
            dmFromFolderToFolder20Dialog.pack();
            dmFromFolderToFolder20Dialog.setLocationToCenter(landFrame);
        } else {
            dmFromFolderToFolder20Dialog.initialize();
        }
        dmFromFolderToFolder20Dialog.setVisible(true); // ここまで入力受付

        // ダイアログでOKのか否か
        if (!dmFromFolderToFolder20Dialog.isOK()) {
            return false;
        }

        // Paths and class codes are not checked here; process02 checks them once processing has
        // started.
        return true;
    }

    @Override
    public boolean process00(CheckInfo orgInfo2, CheckInfo dstInfo2, Rect3d cancelBounds) {

        process01(orgInfo2, dstInfo2, cancelBounds);

        return true;
    }

    private void process01(CheckInfo orgInfo2, CheckInfo dstInfo2, Rect3d cancelBounds) {
        process02(orgInfo2, dstInfo2);
    }

    private void process02(CheckInfo orgInfo2, CheckInfo dstInfo2) {
        // Checks run in this order: input folder, its file list, class codes, output folder; the
        // first failure shows a warning or writes a report line and returns before any file is
        // written.
        String openDm = dmFromFolderToFolder20Dialog.getOpenDm();
        if (openDm == null || openDm.length() == 0) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }
        File openDmFolder = new File(openDm);
        if (!openDmFolder.exists()) {
            appMediator.showWarningDialog("入力フォルダがありません " + openDm);
            return;
        }

        File[] fileArray = DMFileUtil.listupDmFiles(openDmFolder, landReport);
        if (fileArray == null) {
            landReport.report(Reportable.WARNING,
                    openDmFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
            return;
        }
        // A non-null empty array passes this check; no element then matches in process04, so every
        // file is re-saved without rotation.
        int[] classCodeArray = dmFromFolderToFolder20Dialog.getClassCodes();
        if (classCodeArray == null) {
            appMediator.showWarningDialog("分類コードが指定されていません");
            return;
        }

        String saveDm = dmFromFolderToFolder20Dialog.getSaveDm();
        if (saveDm == null || saveDm.length() == 0) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }
        File saveDmFolder = new File(saveDm);
        if (!saveDmFolder.exists()) {
            appMediator.showWarningDialog("出フォルダが有りません" + saveDmFolder);
            return;
        }

        landReport.report(Reportable.REPORT, "入力フォルダ " + openDmFolder.getAbsolutePath());

        landReport.report(Reportable.REPORT, "分類コード");
        // Each chosen class code is listed with the name returned by DMInfo.getCodeName.
        for (int j = 0; j < classCodeArray.length; j++) {
            String classKind = DMInfo.getCodeName(classCodeArray[j], true, true);
            landReport.report(Reportable.REPORT, " " + classCodeArray[j] + " " + classKind);
        }

        // The angle stays in degrees here and is converted to radians once per file in process04.
        double rotationAngleDegree = dmFromFolderToFolder20Dialog.getRotateAngleDegree();
        landReport.report(Reportable.REPORT, "回転角度 = " + rotationAngleDegree);

        landReport.report(Reportable.REPORT, "出力フォルダ " + saveDmFolder.getAbsolutePath());

        process03(fileArray, classCodeArray, rotationAngleDegree, saveDmFolder, orgInfo2, dstInfo2);
    }

    private void process03(File[] fileArray, int[] classCodeArray,
            double rotationAngleDegree, File saveDmFolder,
            CheckInfo orgInfo2, CheckInfo dstInfo2) {

        // Progress works as in the other folder loops: a zero-based current count, a one-based
        // label such as "3 / 10  name", and a cancel check after each file.
        measureCountAll = fileArray.length;
        for (int fileNo = 0; fileNo < fileArray.length; fileNo++) {
            measureCountCurrent = fileNo;
            measureString0 = (fileNo + 1) + " / " + fileArray.length + "  " + fileArray[fileNo].getName();
            landReport.report(Reportable.SEPARATOR, null);

            process04(fileArray[fileNo], classCodeArray, rotationAngleDegree,
                    saveDmFolder, orgInfo2, dstInfo2);

            if (measureCanceled) {
                break;
            }
        }
    }

    private void process04(File openDmFile, int[] classCodeArray,
            double rotationAngleDegree, File saveDmFolder,
            CheckInfo orgInfo2, CheckInfo dstInfo2) {
        Chk.wrt("DMFromFolderToFolder20Action::process04 fileName "
                + openDmFile.getName());

        DMData dmData = DMReadAction.createDmData(openDmFile, appMediator);
        // An unreadable file gets a warning line and is skipped, and the loop goes on.
        if (dmData == null) {
            landReport.report(Reportable.WARNING, openDmFile.getAbsolutePath() + " リードできません");
            return;
        }

        DMDirection[] dmDirectionArray;
        dmDirectionArray = dmData.getDmDirectionArray();

        // The reported element count is 0 when the array is null.
        landReport.reportOpen(openDmFile,
                "方向(E6)の要素数=" + Fmt.insertComma(dmDirectionArray == null ? 0 : dmDirectionArray.length));

        // For example, 90 degrees gives about 1.5708 radians, the value passed to rotateAny for
        // every matching element of this file.
        double rad = Math.toRadians(rotationAngleDegree);

        if (dmDirectionArray != null && dmDirectionArray.length > 0) {

            // 回転した方向(E6)の数
            int rotationCount = 0;
            if (dmDirectionArray != null) {
                for (int j = 0; j < dmDirectionArray.length; j++) {
                    // Linear search of the chosen codes; elements with any other code are left as
                    // read but are still saved.
                    int classCode = dmDirectionArray[j].getClassCode();
                    boolean classCheck = false;
                    for (int k = 0; k < classCodeArray.length; k++) {
                        if (classCode == classCodeArray[k]) {
                            classCheck = true;
                            break;
                        }
                    }
                    if (!classCheck) {
                        continue;
                    }
                    // 回転させる前
                    Polyline3d[] orgPL = dmDirectionArray[j].createPolyline3d();
                    if (orgPL != null) {
                        for (int i = 0; i < orgPL.length; i++) {
                            Point3d point = orgPL[i].getFirstPoint();
                            // Entries are numbered rotationCount + 1, starting at 1, and dstInfo2
                            // uses the same number, so before and after entries of one element
                            // pair up; an element with several polylines gives several entries
                            // with that number.
                            orgInfo2.addInfo(rotationCount + 1, openDmFile.getName()
                                    + " 分類コード=" + dmDirectionArray[j].getClassCode()
                                    + " 角度=" + dmDirectionArray[j].getAngleDegree(),
                                    orgPL[i], point, orgPL[i]);
                        }
                    }
                    // ラジアンで回転
                    dmDirectionArray[j].rotateAny(rad);
                    // 回転させた後
                    Polyline3d[] rotPL = dmDirectionArray[j].createPolyline3d();
                    if (rotPL != null) {
                        for (int i = 0; i < rotPL.length; i++) {
                            Point3d point = rotPL[i].getFirstPoint();
                            dstInfo2.addInfo(rotationCount + 1, openDmFile.getName()
                                    + " 分類コード=" + dmDirectionArray[j].getClassCode()
                                    + " 角度=" + dmDirectionArray[j].getAngleDegree(),
                                    rotPL[i], point, rotPL[i]);
                        }
                    }
                    // Counts elements, not polylines, and only those whose class code matched.
                    rotationCount++;
                }
            }
            landReport.report(Reportable.REPORT, "回転した方向(E6)の数 = " + Fmt.insertComma(rotationCount));
        }

        // Saving happens even when the file has no direction elements or none matched; hasLicense
        // is passed on to the writer.
        DMWriteUtil.saveDmfile(dmData, new File(saveDmFolder, openDmFile.getName()),
                hasLicense, landReport);
    }
}
