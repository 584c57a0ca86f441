/*
 * Reads every .lem elevation sheet in a chosen folder, shifts the height of each valid point using
 * a grid built from a parameter file, and writes the corrected sheets to an output folder.
 * processDialog shows the settings dialog first. process00 then runs process01 through process05
 * in a chain, where each step reports its settings and checks its inputs before calling the next.
 * The dialog is the shared source of the folders, coordinate system number, transform direction
 * and dates, and the fields move_max_z and move_min_z collect the extremes of the height shift
 * over all files of one run. Each saved sheet adds an input box to checkInfo and an output box to
 * confirmInfo.
 */
package ixdefen.main.lem;

import java.io.File;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMParseData;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.file.par.PARFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridBL;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

/**
 * LEMからLEM(標高補正)の実行クラス
 *
 */
public class LEMPatchJgdTransform1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュー名称 */
    private static final String MENU_NAME = "LEMからLEM(標高補正)";

    /** ダイアログ */
    private LEMPatchJgdTransform1Dialog lemPatchJgdTransform1Dialog;

    /**
     * Largest height shift (new z minus old z) seen in the current run. If no point is transformed
     * it stays at negative infinity and is reported that way.
     */
    private double move_max_z = Double.NEGATIVE_INFINITY;

    /**
     * Smallest height shift seen in the current run, kept the same way as move_max_z and starting
     * at positive infinity.
     */
    private double move_min_z = Double.POSITIVE_INFINITY;

    /**
     * コンストラクタ
     *
     * @param isHidden 隠しメニューかどうか<br>
     *                 true : 隠しメニュー
     * @param appMediator 本アプリケーションのメディエータ
     */
    public LEMPatchJgdTransform1Action(boolean isHidden, AppMediator appMediator) {
        super(MENU_NAME, isHidden, appMediator);
    }

    /**
     * ダイアログによる初期設定
     * 
     * @return OKボタンを押した場合はtrue OKボタンを押さずダイアログを閉じた場合はfalse
     */
    @Override
    public boolean processDialog() {
        // hasLicense is only ever set to true here and never reset, so once a license check passes
        // it stays true for this action instance.
        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
        // Without a license the user must accept a notice to go on; declining ends the action
        // before the settings dialog opens.
        if (!this.hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME,
                    "ライセンスがないので、一部の情報を改変します")) {
                return false;
            }
        }
        LandFrame frame = appMediator.getLandFrame();
        // The dialog is built, packed and centered only once and then reused; later calls only
        // reinitialize its fields.
        if (lemPatchJgdTransform1Dialog == null) {

            lemPatchJgdTransform1Dialog = new LEMPatchJgdTransform1Dialog(MENU_NAME, appMediator);
            lemPatchJgdTransform1Dialog.initialize();
            lemPatchJgdTransform1Dialog.pack();

            lemPatchJgdTransform1Dialog.setLocationToCenter(frame);
        } else {
            lemPatchJgdTransform1Dialog.initialize();
        }
        lemPatchJgdTransform1Dialog.setVisible(true);
        // Any way of closing the dialog other than OK yields false.
        if (!lemPatchJgdTransform1Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * 結果を元に処理実行
     * 
     * @param checkInfo 本アプリケーションでチェック対象オブジェクトを画面に表示するための情報
     * @param confirmInfo 本アプリケーションで最終確認対象オブジェクトを画面に表示するための情報
     * @param workRect メッシュコードの範囲を物理的に表す立法体（z軸は0の面）
     * @return 処理を実行したらtrue, 何もしなかったらfalse(Point3s用)
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo confirmInfo,
            Rect3d workRect) {
        // Always returns true, even when a later step stops early on a missing folder or file and
        // nothing is written.
        process01(checkInfo, confirmInfo);
        return true;
    }

    /**
     * 解析処理1<br>
     * LEMからLEM
     *
     * @param checkInfo 本アプリケーションでチェック対象オブジェクトを画面に表示するための情報
     * @param confirmInfo 本アプリケーションで最終確認対象オブジェクトを画面に表示するための情報
     */
    private void process01(CheckInfo checkInfo, CheckInfo confirmInfo) {
        if (!this.hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        // Resetting the extremes here, before process02, makes the values reported at the end
        // cover only the files of this run.
        move_max_z = Double.NEGATIVE_INFINITY;
        move_min_z = Double.POSITIVE_INFINITY;
        process02(checkInfo, confirmInfo);
    }

    /**
     * 解析処理02<br>
     * 
     * @param checkInfo 本アプリケーションでチェック対象オブジェクトを画面に表示するための情報
     * @param confirmInfo 本アプリケーションで最終確認対象オブジェクトを画面に表示するための情報
     */
    private void process02(CheckInfo checkInfo, CheckInfo confirmInfo) {
        int coordSystemNumber = lemPatchJgdTransform1Dialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
        boolean isTransformForward = lemPatchJgdTransform1Dialog.isTransformForward();
        boolean isTransformBackword = lemPatchJgdTransform1Dialog.isTransformBackword();
        landReport.report(Reportable.REPORT, "変換 順変換 = " + isTransformForward);
        landReport.report(Reportable.REPORT, "変換 逆変換 = " + isTransformBackword);

        String surveyDate = lemPatchJgdTransform1Dialog.getSurveyDate();
        String modifyDate = lemPatchJgdTransform1Dialog.getModifyDate();

        landReport.report(Reportable.REPORT, "測量年 = " + surveyDate);
        landReport.report(Reportable.REPORT, "修正年 = " + modifyDate);

        process03(checkInfo, confirmInfo);

        // Reported after all files are handled. If no point had z above -111.0, or every file
        // failed before its first transform, these print as -Infinity and Infinity.
        landReport.report(Reportable.REPORT, "変動量の最高値 = " + this.move_max_z);
        landReport.report(Reportable.REPORT, "変動量の最低値 = " + this.move_min_z);
    }

    /**
     * 解析処理03
     * LEM(.lem)入力フォルダの解析
     * 
     * @param checkInfo 本アプリケーションでチェック対象オブジェクトを画面に表示するための情報
     * @param confirmInfo 本アプリケーションで最終確認対象オブジェクトを画面に表示するための情報
     */
    private void process03(CheckInfo checkInfo, CheckInfo confirmInfo) {
        // 入力フォルダ
        String openLem = lemPatchJgdTransform1Dialog.getOpenLem();
        File folder = new File(openLem);
        // 入力フォルダ存在確認
        if (!folder.exists()) {
            landReport.report(Reportable.WARNING, openLem + " フォルダがありません");
            return;
        }
        if (!folder.isDirectory()) {
            landReport.report(Reportable.WARNING, openLem + " はフォルダではありません");
            return;
        }

        // .lemファイルの一覧を取得
        File lemFiles[] = LEMFileUtil.listupLemFiles(folder, landReport);
        // A missing input folder, an empty .lem list, a missing parameter file or a missing output
        // folder each stops the run with a warning, before anything is written.
        if (lemFiles == null || lemFiles.length == 0) {
            landReport.report(Reportable.WARNING, openLem + " フォルダに.lemファイルがありません");
            return;
        }
        landReport.report(Reportable.REPORT, "LEM(.lem)入力フォルダ = " + folder.getAbsolutePath());

        // パラメータファイル
        String openPar = lemPatchJgdTransform1Dialog.getOpenPar();
        if (openPar == null || openPar.length() == 0) {
            landReport.report(Reportable.WARNING, "パラメータファイルが指定されていません");
            return;
        }

        // The parameter file is only checked for existence here; it is read in process04.
        File parFile = new File(openPar);
        // 入力ファイル存在確認
        if (!parFile.exists()) {
            landReport.report(Reportable.WARNING, parFile.getAbsolutePath() + " がありません");
            return;
        }
        landReport.report(Reportable.REPORT, "パラメータファイル = " + parFile.getAbsolutePath());

        // 出力フォルダ
        String saveLem = lemPatchJgdTransform1Dialog.getSaveLem();
        File saveFolder = new File(saveLem);
        // 出力フォルダ存在確認
        if (!saveFolder.exists()) {
            landReport.report(Reportable.WARNING, saveLem + " 出力フォルダがありません");
            return;
        }
        if (!saveFolder.isDirectory()) {
            landReport.report(Reportable.WARNING, saveLem + "　はフォルダではありません");
            return;
        }
        landReport.report(Reportable.REPORT, "LEM(.lem)出力フォルダ = " + saveFolder.getAbsolutePath());
        appMediator.showReportLastRow();

        process04(lemFiles, parFile, saveFolder, checkInfo, confirmInfo);
    }

    /**
     * 解析処理04
     * LEM(.lem)入力フォルダの解析
     * 
     * @param lemFiles  LEM(.lem)ファイル配列
     * @param parFile パラメータファイル
     * @param saveFolder 出力フォルダ
     * @param checkInfo 本アプリケーションでチェック対象オブジェクトを画面に表示するための情報
     * @param confirmInfo 本アプリケーションで最終確認対象オブジェクトを画面に表示するための情報
     */
    private void process04(
            File lemFiles[], File parFile, File saveFolder, CheckInfo checkInfo,
            CheckInfo confirmInfo) {

        // BLMeshCode配列
        BLMeshCode blMeshCodes[] = PARFileUtil.readParFile_h(parFile, landReport);
        // A null result from reading the parameter file ends the run before any LEM file is
        // touched.
        if (blMeshCodes == null) {
            return;
        }

        // One grid built from the parameter file is shared by every LEM file in the loop below.
        RectGridBL rectGridBl_h = PARFileUtil.createRectGridBl_z(blMeshCodes);
        if (rectGridBl_h == null) {
            ErrorLog.println("LEMPatchJgdTransform1Action::process04 rectGridBl_z is null");
            return;
        }

        appMediator.showReportLastRow();

        // The counters start at zero so the first checkInfo and confirmInfo entries get number 1,
        // because process05 increments them before adding.
        this.consecutiveChecked = 0;
        this.consecutiveConfirm = 0;

        int totalPointCount = 0;
        this.measureCountAll = lemFiles.length;
        for (int ii = 0; ii < lemFiles.length; ii++) {
            this.measureCountCurrent = ii;
            // measureCountCurrent is zero based, while this text shows a one-based position; for
            // example, the third of ten files reads "3 / 10 " followed by the file name.
            measureString0 = (ii + 1) + " / " + lemFiles.length + " " + lemFiles[ii].getName();
            int pointCount = process05(
                    lemFiles[ii], rectGridBl_h, saveFolder, checkInfo, confirmInfo);
            // Cancellation is checked only after a file returns, so the file in progress is
            // finished first, and no total is reported after a cancel.
            if (measureCanceled) {
                break;
            }
            // A file that fails returns -1 and is left out of the total, and the loop still goes
            // on to the next file.
            if (pointCount > 0) {
                totalPointCount += pointCount;
            }
            if (measureCanceled) {
                break;
            }
            appMediator.showReportLastRow();
            // Garbage collection and a memory status update run after each file, once that file's
            // point array is no longer referenced.
            System.gc();
            appMediator.updateMemoryStatus();
        }
        if (measureCanceled) {
            return;
        }
        if (totalPointCount > 0) {
            landReport.report(Reportable.REPORT, "保存した点の総数 = " + Fmt.insertComma(totalPointCount));
        }
    }

    /**
     * 解析処理05
     * 
     * @param lemFile LEMファイル
     * @param rectGridBl_z LEM範囲を含むBL単位のグリッド
     * @param saveFolder 出力フォルダ
     * @param checkInfo 本アプリケーションでチェック対象オブジェクトを画面に表示するための情報
     * @param confirmInfo 本アプリケーションで最終確認対象オブジェクトを画面に表示するための情報
     * 
     * @return 標高を補正した点の数。入力不良の場合はマイナス
     */
    private int process05(
            File lemFile, RectGridBL rectGridBl_z, File saveFolder,
            CheckInfo checkInfo, CheckInfo confirmInfo) {
        // 平面直角座標系番号
        int coordSystemNumber = lemPatchJgdTransform1Dialog.getCoordSystemNumber();
        boolean isTransformForward = lemPatchJgdTransform1Dialog.isTransformForward();
        lemPatchJgdTransform1Dialog.isTransformBackword();

        // These two fill values are passed to the reader. Both lie below the -111.0 cutoff used in
        // the loop, so points carrying them keep their z unchanged.
        double z_nodata = -888.8;
        double z_default_value = -999.9;

        // LEM内の点群集合をPoint3s配列で取得
        Point3s[] point3s = LEMParseData.readLemFileToPoint3s(
                lemFile, true, true, true, z_nodata, z_default_value, landReport);
        if (point3s == null) {
            ErrorLog.println("LEMPatchJgdTransform1Action::process05 null point3s");
            return -1;
        }

        Rect3d rect3d_input_max = new Rect3d();
        // The input bounds are taken before the loop because the loop overwrites z in place;
        // expanding afterwards would give the corrected bounds instead.
        rect3d_input_max.expand(point3s);

        int pointCount = 0;
        for (int ii = 0; ii < point3s.length; ii++) {
            double x = point3s[ii].x;
            double y = point3s[ii].y;
            double z = point3s[ii].z;
            // Only points with z above -111.0 are transformed and counted. For example, a point at
            // 25.3 is shifted, while one at -888.8 is left as it is.
            if (z > -111.0) {
                Point3d point3d = PARFileUtil.transoform_z(
                        x, y, z, coordSystemNumber, rectGridBl_z, isTransformForward);
                // A single point that cannot be transformed aborts the whole file: nothing is
                // saved and -1 is returned. Shifts already recorded from earlier points of this
                // file stay in move_max_z and move_min_z.
                if (point3d == null) {
                    ErrorLog.println(
                            "LEMPatchJgdTransform1Action::process05 point3d is null ii=" + ii);
                    landReport.report(Reportable.WARNING,
                            lemFile.getAbsolutePath() + " 変換先の座標が計算できません");
                    landReport.report(Reportable.WARNING,
                            "　平面著角座標系番号 = " + coordSystemNumber + "　の設定が原因かもしれません");
                    return -1;
                }

                // The shift is the new z minus the old z. For example, 12.40 becoming 12.55 gives
                // 0.15, which then widens the run-wide maximum and minimum as needed.
                double move_z = point3d.z - point3s[ii].z;
                if (move_z > this.move_max_z) {
                    this.move_max_z = move_z;
                }
                if (move_z < this.move_min_z) {
                    this.move_min_z = move_z;
                }

                // Only z is replaced; x and y stay as read from the input, even though
                // transoform_z returns a full point.
                point3s[ii].z = point3d.z;
                pointCount++;
            }
        }

        // The bounds after correction feed the confirmInfo box, while the bounds taken before the
        // loop feed checkInfo.
        Rect3d rect3d_input_after = new Rect3d();
        rect3d_input_after.expand(point3s);

        // The grid spacing read from the file is used as both the cell width and the cell height
        // when the XY grid is built from the corrected points.
        double sheetSize = LEMFileUtil.getGridSize(lemFile);

        RectGridXY rectGridXy = RectGridXYUtil.createRectGridXy(point3s, sheetSize, sheetSize);

        String sheetName = LEMFileUtil.getSheetName(lemFile);
        // Sheet name, extent and grid size are taken from the input file and the two dates from
        // the dialog. Two tile sets are built from the corrected points, using the marker strings
        // shown.
        boolean success = LEMSaveUtil.saveLem0(
                sheetName, LEMFileUtil.getSheetRect(lemFile, landReport), sheetSize,
                lemPatchJgdTransform1Dialog.getSurveyDate(),
                lemPatchJgdTransform1Dialog.getModifyDate(),
                null, // comment
                LEMSaveUtil.createTriPointTileWater(point3s, sheetSize, "-9999"),
                LEMSaveUtil.createTriPointTileWater(point3s, sheetSize, "-8888"),
                rectGridXy, true, null, null, 0.0,
                saveFolder, appMediator.getLandReport());

        // Check and confirm entries are added only when the save succeeded, so a failed save
        // leaves no boxes on screen.
        if (success) {
            Polyline3d polyline3d_input_max = rect3d_input_max.createPolyline3dBox1();
            Point3d point3d_input_max = rect3d_input_max.createPoint3d();
            consecutiveChecked++;
            checkInfo.addInfo(consecutiveChecked,
                    "入力 " + sheetName,
                    polyline3d_input_max,  // box
                    point3d_input_max, // point
                    polyline3d_input_max); // distance
        }
        if (success) {
            Polyline3d polyline3d_input_after = rect3d_input_after.createPolyline3dBox1();
            Point3d point3d_input_after = rect3d_input_after.createPoint3d();
            consecutiveConfirm++;
            confirmInfo.addInfo(consecutiveConfirm,
                    "出力 " + sheetName + "ｚ値を調整した点数="
                            + Fmt.insertComma(pointCount),
                    polyline3d_input_after,  // box
                    point3d_input_after, // point
                    polyline3d_input_after); // distance
        }
        // The count is returned whether or not the save succeeded, so the total in process04 also
        // includes points of sheets that failed to save.
        return pointCount;
    }
}
