/*
 * Re-saves every DM file found in a chosen input folder into a chosen output folder, writing each
 * one with the options picked in a dialog. processDialog checks the license, shows a dialog that
 * is kept in a field and reused, and validates both paths. process00 then runs process01, which
 * checks the paths again, reports the chosen options and hands off to process02. process02 loops
 * over the listed files, updating the inherited progress fields, and process04 reads, writes and
 * reports each file. processDialog must run before process00, because process01 reads the dialog
 * field.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

public class DMFromFolderToFolder1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    private static final String MENU_NAME = "全て三次元座標レコードで保存";

    private DMFromFolderToFolder1Dialog dmFromFolderToFolder1Dialog;

    public DMFromFolderToFolder1Action(AppMediator appMediator) {
        super(MENU_NAME, appMediator);
    }

    @Override
    public boolean processDialog() {

        // Without a license the dialog is never opened and the action stops with a warning.
        if (!AppOpt.isLicenseOK()) {
            // 入力受付ダイアログを開くかの判断
            String dialogTitle = MENU_NAME;
            String msg = "ライセンスが設定されていないので、この機能は使えません";
            appMediator.showWarningDialog(dialogTitle, msg);
            return false;
        }

        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred over the main frame only on first use; later
        // calls reuse it and only call initialize again.
        if (dmFromFolderToFolder1Dialog == null) {
            dmFromFolderToFolder1Dialog = new DMFromFolderToFolder1Dialog(
                    MENU_NAME, appMediator);
            dmFromFolderToFolder1Dialog.initialize();
            dmFromFolderToFolder1Dialog.pack();
            dmFromFolderToFolder1Dialog.setLocationToCenter(landFrame);
        } else {
            dmFromFolderToFolder1Dialog.initialize();
        }
        dmFromFolderToFolder1Dialog.setVisible(true); // ここまで入力受付

        // ダイアログでOKのか否か
        if (!dmFromFolderToFolder1Dialog.isOK()) {
            return false;
        }

        // 入力フォルダ
        String openDm = dmFromFolderToFolder1Dialog.getOpenDm();
        // Empty or missing paths end the action here, before process00 runs; only exists() is
        // checked, so a plain file also passes as a folder.
        if (openDm == null || openDm.length() == 0) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }

        File openDmFile = new File(openDm);
        if (!openDmFile.exists()) {
            appMediator.showWarningDialog("入力フォルダ[" + openDmFile + "]がありません");
            return false;
        }

        // 出力ファイル
        String saveDm = dmFromFolderToFolder1Dialog.getSaveDm();
        if (saveDm == null || saveDm.length() == 0) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        File saveDmFile = new File(saveDm);
        if (!saveDmFile.exists()) {
            appMediator.showWarningDialog("出力フォルダ[" + saveDmFile + "]がありません");
            return false;
        }

        return true;
    }

    /**
     * Ignores its three arguments and always returns true, even when process01 stops on a warning.
     */
    @Override
    public boolean process00(CheckInfo orgInfo2, CheckInfo dstInfo2,
            GeoStateEdit geoStateEdit) {

        process01();

        return true;
    }

    private void process01() {
        // The checks from processDialog are repeated on the dialog's current values; each failure
        // shows a warning and returns before any file is touched.
        String openDm = dmFromFolderToFolder1Dialog.getOpenDm();
        if (openDm == null || openDm.length() == 0) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }

        File openDmFile = new File(openDm);
        if (!openDmFile.exists()) {
            appMediator.showWarningDialog("ファイル[" + openDm + "]がありません");
            return;
        }

        File saveDmFolder = null;
        String saveDm = dmFromFolderToFolder1Dialog.getSaveDm();
        if (saveDm != null && saveDm.length() > 0) {
            saveDmFolder = new File(saveDm);
            if (!saveDmFolder.exists()) {
                appMediator.showWarningDialog("フォルダ[" + saveDmFolder
                        + "]がありません");
                return;
            }
        }

        // saveDmFolder stays null only when the output path is null or empty, since a non-empty
        // path that does not exist has already returned above.
        if (saveDmFolder == null) {
            appMediator.showWarningDialog("出力フォルダが指定されていません");
            return;
        }

        DMWriterOption dmWriterOption = dmFromFolderToFolder1Dialog.getDmWriterOption();

        // The input folder, the four DMWriterOption flags and the output folder are reported
        // before any file is processed.
        landReport.report(Reportable.REPORT, "入力フォルダ "
                + openDmFile.getAbsolutePath());

        landReport.report(Reportable.REPORT, "□「地域分類」を空白にする  = "
                + dmWriterOption.isRegionClassificationSpace);

        landReport.report(Reportable.REPORT, "□「情報分類」を空白にする  = "
                + dmWriterOption.isInformationClassificationSpace);

        landReport.report(Reportable.REPORT, "□面(E1)線(E2)円(E3)円弧(E4)方向(E6)は全て三次元座標レコードにする  = "
                + dmWriterOption.isCoordinate3DRecord);

        landReport.report(Reportable.REPORT, "□注記(E7)の「属性数値」に「0」を出力する  = "
                + dmWriterOption.isAnnotationAttributeValueIsZero);

        landReport.report(Reportable.REPORT, "出力フォルダ "
                + saveDmFolder.getAbsolutePath());

        process02(openDmFile, dmWriterOption, saveDmFolder);
        appMediator.showReportLastRow();
    }

    private void process02(File openDmFolder, DMWriterOption dmWriterOption, File saveDmFolder) {
        // A null result is reported as a folder with no .dm or .kih files; a non-null empty array
        // simply runs the loop zero times without a warning.
        File[] fileArray = DMFileUtil.listupDmFiles(openDmFolder, landReport);
        if (fileArray == null) {
            landReport.report(Reportable.WARNING,
                    openDmFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
            return;
        }

        // measureCountCurrent is zero-based while the label is one-based: for the second of five
        // files the label reads "2 / 5  name".
        measureCountAll = fileArray.length;
        for (int fileNo = 0; fileNo < fileArray.length; fileNo++) {
            measureCountCurrent = fileNo;
            measureString0 = (fileNo + 1) + " / " + fileArray.length + "  " + fileArray[fileNo].getName();
            landReport.report(Reportable.SEPARATOR, null);

            process03(fileArray[fileNo], dmWriterOption, saveDmFolder);

            // Cancellation is checked only after a file is finished, so the current file completes
            // before the loop stops.
            if (measureCanceled) {
                break;
            }
        }
    }

    private void process03(File openDmFile, DMWriterOption dmWriterOption, File saveDmFolder) {
        process04(openDmFile, dmWriterOption, saveDmFolder);
        appMediator.showReportLastRow();
    }

    private void process04(File openDmFile, DMWriterOption dmWriterOption, File saveDmFolder) {
        // A file that cannot be read is skipped without a report from this method, and the loop
        // moves on.
        DMData dmData = DMReadAction.createDmData(openDmFile, appMediator);
        if (dmData == null) {
            return;
        }
        // The output keeps the input's file name and is placed in the output folder.
        File saveDmFile = new File(saveDmFolder, openDmFile.getName());

        DMWriter dmWriter = new DMWriter(dmData, false, false, true, true);
        dmWriter.setUp();

        try {
            // withLicense is passed as 1 only when isFromExtendDm() is true, otherwise 0.
            int withLicense = 0;
            if (dmData.isFromExtendDm()) {
                withLicense = 1;
            }
            // A false return skips the success report and leaves the edit count unchanged.
            if (!dmWriter.writeDmFile(saveDmFile.getAbsolutePath(), withLicense, dmWriterOption, landReport, false)) {
                return;
            }

            // 保存出来たら
            landReport.report(Reportable.REPORT,
                    "ファイル[" + saveDmFile.getAbsolutePath() + "]を保存しました");
            // After a successful write the edit count is reset and the edit status shown by the
            // application is refreshed.
            dmData.resetEditCount();
            appMediator.updateEditStatus();
            return;

        } catch (IncorrectFormatException ex1) {
            ex1.printStackTrace();
        } catch (ParsingErrorException ex2) {
            ex2.printStackTrace();
        } catch (OutOfMemoryError outOfMemoryError) {
            System.gc();
            landReport.report(Reportable.WARNING,  "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
    }

}
