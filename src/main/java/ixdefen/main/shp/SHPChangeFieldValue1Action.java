/*
 * For one shapefile or every shapefile in a folder, reads the shape and DBF data, overwrites a
 * chosen field with a given string in each live record whose numeric value is at or below a
 * threshold, and writes the result along with a copy of its projection file. processDialog or
 * processDialogForBatch builds the dialog once and reuses it. process00 then runs
 * processInputPath, which checks the paths and calls processFile for each shapefile, and
 * processFile calls processField01 when step 1 is enabled. Every parameter is read from the shared
 * dialog field, so one of the dialog methods must run before process00.
 */
package ixdefen.main.shp;

import java.io.File;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

public class SHPChangeFieldValue1Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /**
     * Used as the action name, the dialog title and the title of the license confirmation prompt.
     */
    private static final String MENU_NAME = "シェープのフィールド値を変更1";

    /**
     * Created on the first dialog call and then reused, so it keeps its state between runs; null
     * until processDialog or processDialogForBatch has run.
     */
    private SHPChangeFieldValue1Dialog shpChangeFieldValue1Dialog;

    /** コンストラクタ */
    public SHPChangeFieldValue1Action(boolean isLicenseOK, AppMediator appMediator) {
        super(MENU_NAME, appMediator);
        // The starting license state; processCheckLicense can only raise it to true.
        this.hasLicense = isLicenseOK;
    }
    
    /** ライセンスのチェック */
    private void processCheckLicense() {
        // Either option sets the license, and neither resets it to false, so a license granted
        // once stays granted for the life of this action.
        if (OptOpt.option_fukken_co_jp_20190201()) {
            this.hasLicense = true;
        }
        // オプションでライセンスを設定する
        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
    }

    @Override
    public boolean processDialog() {// ボタンを押した場合
        processCheckLicense();
        if (!hasLicense) {
            // If the user declines, returns false before the dialog is created or shown.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return false;
            }
        }
        // アプリケーション名
        String applicationTitle = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // 初回のみダイアログを生成する
        if (shpChangeFieldValue1Dialog == null) {
            // A null batch file marks the interactive case; the batch path passes its file here
            // instead.
            shpChangeFieldValue1Dialog = new SHPChangeFieldValue1Dialog(MENU_NAME, applicationTitle, null, appMediator);
            // 画面を初期化する
            shpChangeFieldValue1Dialog.initialize();
            shpChangeFieldValue1Dialog.pack();
            shpChangeFieldValue1Dialog.setLocationToCenter(landFrame); // フレームの中央に
        } else {
            // 画面を初期化する
            shpChangeFieldValue1Dialog.initialize();
        }
        shpChangeFieldValue1Dialog.setVisible(true);
        // The result depends only on whether OK was pressed, not on the parameters entered.
        if (!shpChangeFieldValue1Dialog.isOK()) {
            return false;
        }
        return true;// ダイアログでOKが押された場合
    }

    /**
     * Prepares the dialog from a batch file without a confirmation prompt and without showing it.
     * On later calls updateIni reloads the settings from batFile before initialize, because the
     * constructor only takes the batch file the first time.
     */
    public void processDialogForBatch(File batFile, Reportable landReport) {
        // ライセンスのチェック
        processCheckLicense();
        // アプリケーション名
        String applicationTitle = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // 初回のみダイアログを生成する
        if (shpChangeFieldValue1Dialog == null) {
            shpChangeFieldValue1Dialog = new SHPChangeFieldValue1Dialog(MENU_NAME, applicationTitle, batFile, appMediator);
            // 画面を初期化する
            shpChangeFieldValue1Dialog.initialize();
            shpChangeFieldValue1Dialog.pack();
            shpChangeFieldValue1Dialog.setLocationToCenter(landFrame); // フレームの中央に
        } else {
            shpChangeFieldValue1Dialog.updateIni(true, batFile);
            // 画面を初期化する
            shpChangeFieldValue1Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfoAtan, CheckInfo checkInfoDegree, Rect3d viewRect) {
        // Returns true even when processing stops early on a bad path or field; such problems are
        // only reported or shown as warnings.
        processWithLicenseCheck(checkInfoAtan, checkInfoDegree, viewRect);
        return true;
    }

    private void processWithLicenseCheck(CheckInfo checkInfoAtan, CheckInfo checkInfoDegree, Rect3d viewRect) {
        if (!hasLicense) {
            // A missing license only adds a warning here; processing still runs and the saving
            // step decides what is kept.
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        processInput(checkInfoAtan, checkInfoDegree, viewRect);
    }

    /** 入力ファイルの処理 */
    private void processInput(CheckInfo checkInfoAtan, CheckInfo checkInfoDegree, Rect3d viewRect) {
        // 入力の処理
        processInputPath(checkInfoAtan, checkInfoDegree, viewRect);
    }

    /** 画面のパラメータとファイルを取得する */
    private void processInputPath(CheckInfo checkInfoAtan, CheckInfo checkInfoDegree, Rect3d viewRect) {
        // 選択したフォルダまたはファイル(trueはファイルのとき)
        if (!shpChangeFieldValue1Dialog.isFileOrFolderFile()) {
            // 入力フォルダの処理
            String openShp = shpChangeFieldValue1Dialog.getOpenShp();
            // Folder mode: the open path must name an existing directory, and each check shows a
            // warning and stops.
            if (openShp == null || openShp.length() == 0) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }
            // 入力フォルダを設定する
            File inputFolder = new File(openShp);
            // 入力フォルダがなければエラーメッセージ
            if (!inputFolder.exists()) {
                appMediator.showWarningDialog("フォルダ[" + openShp + "]がありません");
                return;
            }
            if (!inputFolder.isDirectory()) {
                appMediator.showWarningDialog("フォルダ[" + openShp + "]はフォルダではありません");
                return;
            }
            // 入力フォルダ内のSHPファイルのリスト
            File inputFileArray[] = SHPUtil.listupShpFiles(inputFolder, landReport);
            // A null list ends the run without a further message here.
            if (inputFileArray == null) {
                return;
            }
            // 保存ファイル・フォルダ
            String saveShp = shpChangeFieldValue1Dialog.getSaveShp();
            // When no output folder is given, saveFolder stays null and new File(null, name)
            // becomes just the file name, which resolves against the working directory.
            File saveFolder = null;
            if (saveShp != null && saveShp.length() > 0) {
                saveFolder = new File(saveShp);
                if (!saveFolder.exists()) {
                    appMediator.showWarningDialog("SHP出力のフォルダ[" + saveFolder.getAbsolutePath() + "]がありません");
                    return;
                }
            }
            // Progress fields: the current index is zero-based while the label is one-based, so
            // with 3 files the first label reads "1 / 3 a.shp".
            measureCountAll = inputFileArray.length;
            for (int i = 0; i < inputFileArray.length; i++) {
                measureCountCurrent = i;
                measureString0 = (i + 1) + " / " + inputFileArray.length + " " + inputFileArray[i].getName();
                File shpFile = inputFileArray[i];
                // 保存ファイルを設定する
                File saveFile = new File(saveFolder, inputFileArray[i].getName());
                // ファイルの処理
                processFile(shpFile, saveFile, checkInfoAtan, checkInfoDegree, viewRect);
            } // for i
            // Cancellation is checked only once, after the loop has handled every file.
            if (measureCanceled) {
                return;
            }
        } else { // ファイルのとき
            // 入力ファイルの処理
            String openShp = shpChangeFieldValue1Dialog.getOpenShp();
            if (openShp == null || openShp.length() == 0) {
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }
            // 入力ファイルを設定する
            File shpFile = new File(openShp);
            // 入力ファイルがなければエラーメッセージ
            if (!shpFile.exists()) {
                appMediator.showWarningDialog("ファイル[" + openShp + "]がありません");
                return;
            }
            if (!shpFile.isFile()) {
                appMediator.showWarningDialog("ファイル[" + openShp + "]はファイルではありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力ファイル " + shpFile.getAbsolutePath());
            // 保存ファイル
            File saveFile = null;
            String saveShp = shpChangeFieldValue1Dialog.getSaveShp();
            if (saveShp != null && saveShp.length() > 0) {
                // Appends the extension when it is missing, so "out" becomes "out.shp".
                if (!StringUtil.isSameExtension(saveShp, "shp"))
                    saveShp += ".shp";
                // saveFile stays null when no save path was entered, and null is what processFile
                // passes on to the writer.
                saveFile = new File(saveShp);
            }
            // ファイルの処理
            processFile(shpFile, saveFile, checkInfoAtan, checkInfoDegree, viewRect);
        }
    }

    // 一つのシェープ＋DBFファイルを処理する
    private void processFile(File inputShpFile, File saveFile, CheckInfo checkInfoAtan,
            CheckInfo checkInfoDegree, Rect3d viewRect) {
        measureString1 = "リード " + inputShpFile.getAbsolutePath();
        // シェープファイルとDBFファイルを読み込む
        SHPData shpData = SHPReadUtil.readShapeFile(inputShpFile, landReport, appMediator.getLandFrame());
        // A null result means the read failed; the file is skipped without writing anything.
        if (shpData == null) {
            return;
        }
        // Only records still marked alive take part, and null means there are none.
        SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        if (shpRecord == null) {
            landReport.report(Reportable.WARNING, shpData.getFullName() + "にレコードがありません");
            return;
        }
        Chk.wrt("SHPChangeFieldValue1Action::process10 shpRecord.length = " + shpRecord.length);
        landReport.report(Reportable.REPORT, inputShpFile.getName() + " レコード数=" + Fmt.insertComma(shpRecord.length));
        appMediator.showReportLastRow();

        // The file is written only when a processing step reports a change.
        boolean isModified = false;
        // ================= 処理1 =======================================
        if (shpChangeFieldValue1Dialog.isProcess01()) {
            if (processField01(inputShpFile, shpData, shpRecord)) {
                isModified = true;
            }
        }
        // 変更があれば保存する
        if (isModified) {
            measureString1 = "保存 " + inputShpFile.getAbsolutePath();
            int recordCount = shpData.getRecordCountAlive();
            // Without a license the writer is called with isDiscardReport set to true.
            boolean isDiscardReport = !hasLicense;
            boolean isSuccessWriteShp = SHPWriteUtil.writeShpFile(shpData, saveFile, landReport,
                    "レコード数=" + Fmt.insertComma(recordCount), isDiscardReport);
            if (isSuccessWriteShp) {
                // The projection file is copied only after the shapefile write succeeds.
                PRJWriter.copyPrjFile(inputShpFile, saveFile, landReport);
            }
        }
        appMediator.showReportLastRow();
    }

    // 処理1: 条件に合うレコードのフィールドの値を変更する
    private boolean processField01(File inputShpFile, SHPData shpData, SHPRecord[] shpRecord) {
        // 条件設定
        String fieldNameA = shpChangeFieldValue1Dialog.getProcess01A();
        String valueToCompareB = shpChangeFieldValue1Dialog.getProcess01B();
        String valueToSet = shpChangeFieldValue1Dialog.getProcess01C();
        // Each check below reports the problem and returns false, which leaves the file unwritten.
        if (fieldNameA == null || fieldNameA.length() == 0) {
            landReport.report(Reportable.REPORT, "処理1のフィールド名が空白です");
            return false;
        }
        if (!shpData.hasFieldName(fieldNameA)) {
            landReport.report(Reportable.REPORT, inputShpFile.getAbsolutePath() + " 処理1のフィールド「" + fieldNameA + "」がありません");
            return false;
        }
        if (!StringUtil.isNumber(valueToCompareB)) {
            landReport.report(Reportable.REPORT, "処理1の値B=「" + valueToCompareB + "」が数値ではありません");
            return false;
        }
        // The threshold B is parsed only after isNumber has accepted the text.
        double valueB = StringUtil.parseDouble(valueToCompareB);
        // The field width is widened for valueToSet once, before any record is changed, so that
        // the new string fits in the DBF field.
        shpData.getDbfData().expandFieldLength(fieldNameA, valueToSet);
        int modifiedRecordCount = 0;
        for (int j = 0; j < shpRecord.length; j++) {
            // フィールドの値が値B以下なら変更する
            double fieldValueA = shpRecord[j].getAttributeDouble(fieldNameA);
            // The test is at or below B, so when B is 10 and the records hold 5, 10 and 12, the
            // first two get value C and the count is 2.
            if (fieldValueA <= valueB) {
                shpRecord[j].setAttributeString(fieldNameA, valueToSet);
                modifiedRecordCount++;
            }
        }
        landReport.report(Reportable.REPORT, inputShpFile.getAbsolutePath() + " " +
                "フィールド「" + fieldNameA + "」の数値が" + valueB + "以下なので変更したレコード数 = " + Fmt.insertComma(modifiedRecordCount));
        appMediator.showReportLastRow();
        // Returns true even when no record matched, so processFile still writes the file.
        return true;
    }

}
