/*
 * Converts a folder of LEM grid files into a new set of LEM files cut to the sheet outlines of a
 * chosen map information level. processDialog shows a reusable dialog. Once the dialog is
 * accepted, process00 through process05 run as a fixed chain, and each step reads its settings
 * back from that same dialog object. process02 logs the settings, process03 checks the folders and
 * grid spacing, and process04 works out the output sheets from the combined extent of the inputs.
 * process05 reads, grids and saves one sheet at a time, and the outlines of the inputs and of each
 * saved sheet are added to inputInfo and outputInfo.
 */
package ixdefen.main.lem;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.lem.LEMFileUtil;
import ixdefen.file.lem.LEMReadUtil;
import ixdefen.file.lem.LEMSaveUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.geometry.RectGridXYUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.SheetUtil;

import org.jogamp.vecmath.Point3d;

/**
 * LEMの地図情報レベルを変更します。
 */
public class LEMToDifferentMapLevelAction extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /**
     * アクション名です。
     */
    private static final String MENU_NAME = "LEMの地図情報レベルを変更";

    /**
     * コンストラクタです。
     */
    public LEMToDifferentMapLevelAction(boolean proHide, AppMediator am) {
        super(MENU_NAME, proHide, am);
    }

    /**
     * このアクション固有のダイアログ処理を行います。
     */
    @Override
    public boolean processDialog() {
        // hasLicense is only ever set to true here and never cleared, so once a check passes it
        // stays set for this action instance. Without it the user must confirm working on partial
        // data, and declining cancels before the dialog appears.
        if (AppOpt.isLicenseOK())
            hasLicense = true;
        if (!hasLicense) {
            if (appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータしか改変しません") == false)
                return false;
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred over the land frame only on first use. Later
        // calls re-run initialize on the same instance, so its fields are refreshed while its size
        // and position are kept.
        if (lemToDifferentMapLevelDialog == null) {
            lemToDifferentMapLevelDialog = new LEMToDifferentMapLevelDialog(MENU_NAME, appMediator);
            lemToDifferentMapLevelDialog.initialize();
            lemToDifferentMapLevelDialog.pack();
            lemToDifferentMapLevelDialog.setLocationToCenter(landFrame);
        } else {
            lemToDifferentMapLevelDialog.initialize();
        }
        lemToDifferentMapLevelDialog.setVisible(true);
        // Returning false stops the chain here, which matters because every later step reads its
        // settings from this dialog.
        if (!lemToDifferentMapLevelDialog.isOK())
            return false;
        return true;
    }

    /**
     * ダイアログ以外で加えるチャックを処理を記述します。
     * 
     * @param inputInfo
     *            入力したチェックデータ
     * @param outputInfo
     *            出力したチェック結果
     */
    @Override
    public boolean process00(CheckInfo inputInfo, CheckInfo outputInfo, Rect3d selectedRect) {
        // Always returns true, even when a later step stops early; problems are reported through
        // landReport, not through this result.
        process01(inputInfo, outputInfo, selectedRect);
        return true;
    }

    /**
     * 次の処理へ渡します。
     * 
     * @param inputInfo
     *            入力したチェックデータ
     * @param outputInfo
     *            出力したチェック結果
     */
    public void process01(CheckInfo inputInfo, CheckInfo outputInfo, Rect3d selectedRect) {
        process02(inputInfo, outputInfo, selectedRect);
    }

    /**
     * ダイアログの設定を出力します。
     * 
     * @param inputInfo
     *            入力したチェックデータ
     * @param outputInfo
     *            出力したチェック結果
     */
    public void process02(CheckInfo inputInfo, CheckInfo outputInfo, Rect3d selectedRect) {
        // These values are only logged; later steps read them from the dialog again instead of
        // receiving these locals.
        double gridSize = lemToDifferentMapLevelDialog.getGridSize();
        landReport.report(Reportable.REPORT, "入力と出力のLEMのポイントの間隔（メートル） = " + gridSize);
        int coordSystemNumber = lemToDifferentMapLevelDialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);
        int mapLevel = lemToDifferentMapLevelDialog.getMapLevel();
        boolean mapLevel2500Four = lemToDifferentMapLevelDialog.getMapLevel2500Four();
        landReport.report(Reportable.REPORT, "地図情報レベル = " + mapLevel);
        landReport.report(Reportable.REPORT, "2500の4分割 = " + mapLevel2500Four);

        // 測量年と修正年
        String surveyDate = lemToDifferentMapLevelDialog.getSurveyDate();
        String modifyDate = lemToDifferentMapLevelDialog.getModifyDate();
        landReport.report(Reportable.REPORT, "測量年 = " + surveyDate);
        landReport.report(Reportable.REPORT, "修正年 = " + modifyDate);
        
        // 次へ
        process03(inputInfo, outputInfo, selectedRect);
    }

    /**
     * 入力と出力のフォルダを確認します。
     */
    public void process03(CheckInfo inputInfo, CheckInfo outputInfo, Rect3d selectedRect) {
        // 入力するLEM9のフォルダの存在確認
        String openLem = lemToDifferentMapLevelDialog.getOpenLem();
        // Each failed check reports a warning and returns. Nothing is read or written unless the
        // input folder exists and holds at least one .lem file, all grid spacings match, and the
        // output folder exists.
        if (openLem == null || openLem.length() == 0) {
            landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
            return;
        }
        File openDir = new File(openLem);
        if (!openDir.exists()) {
            landReport.report(Reportable.WARNING, openLem + " フォルダがありません");
            return;
        }
        if (!openDir.isDirectory()) {
            landReport.report(Reportable.WARNING, openLem + " はフォルダではありません");
            return;
        }

        // LEMファイルを列挙
        File[] files = LEMFileUtil.listupLemFiles(openDir, landReport);
        if (files == null || files.length == 0) {
            landReport.report(Reportable.WARNING, openLem + " フォルダに.lemファイルがありません");
            return;
        }

        // 全てのLEMの間隔がダイアログの値と同じでないとエラー
        double gridSize = lemToDifferentMapLevelDialog.getGridSize();
        boolean isOK = true;
        // Every file is checked before returning, so all mismatches are reported at once. With a
        // dialog spacing of 5.0, a file at 5.00005 passes (difference 0.00005), while a file at
        // 1.0 fails (difference 4.0).
        for (int i = 0; i < files.length; i++) {
            if (Math.abs(LEMFileUtil.getGridSize(files[i]) - gridSize) > 0.0001) {
                landReport.report(Reportable.WARNING, files[i].getAbsolutePath() + " ダイアログで指定されたグリッドの間隔(=" + gridSize + ")とは異なります");
                isOK = false;
            }
        }
        if (!isOK)
            return;

        // 出力LEM9のフォルダの存在確認
        String saveLem = lemToDifferentMapLevelDialog.getSaveLem();
        if (saveLem == null || saveLem.length() == 0) {
            landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
            return;
        }
        File saveDir = new File(saveLem);
        if (!saveDir.exists()) {
            landReport.report(Reportable.WARNING, saveLem + " フォルダがありません");
            return;
        }
        if (!saveDir.isDirectory()) {
            landReport.report(Reportable.WARNING, saveLem + " はフォルダではありません");
            return;
        }
        // 次へ
        process04(files, saveDir, inputInfo, outputInfo);
    }

    /**
     * Builds the list of output sheets covering the whole input extent and handles them in order,
     * updating the progress fields used by the progress display.
     */
    private void process04(File[] files, File saveDir, CheckInfo inputInfo, CheckInfo outputInfo) {
        // 入力するLEM9の矩形を追加しておく
        for (int i = 0; i < files.length; i++) {
            Rect2d rect2d = LEMFileUtil.getSheetRect(files[i], landReport);
            if (rect2d != null) {
                Polyline3d polyline3d = rect2d.createPolyline3d();
                Point3d point3d = rect2d.createPoint3d();
                inputInfo.addInfo(i + 1, "入力のLEMむ矩形 " + files[i].getName(), polyline3d, point3d, polyline3d);
            }
        }

        // 全体の範囲
        Rect2d rect2d = LEMFileUtil.getSheetRect(files, landReport);
        if (rect2d == null) {
            ErrorLog.println("LEMToDifferentMapLevelAction::process04 rect2d is null");
            return;
        }

        // 出力するLEMの座標系番号と地図情報レベル、2500の4分割の有無
        int coordSystemNumber = lemToDifferentMapLevelDialog.getCoordSystemNumber();
        int mapLevel = lemToDifferentMapLevelDialog.getMapLevel();
        boolean mapLevel2500Four = lemToDifferentMapLevelDialog.getMapLevel2500Four();
        // 作成するLEM9のリストを作成
        ArrayList sheetNames = new ArrayList(1000);
        ArrayList sheetRects = new ArrayList(1000);
        // The combined extent is shrunk by 0.001 on every side before the sheet search, so an
        // extent from 1000.0 to 2000.0 is passed as 1000.001 to 1999.999. The two lists are filled
        // in parallel, and size is the number of sheets found.
        int size = SheetUtil.calcSheetRect(coordSystemNumber, mapLevel, mapLevel2500Four, false, rect2d.minX + 0.001, rect2d.minY + 0.001,
                rect2d.maxX - 0.001, rect2d.maxY - 0.001, sheetNames, sheetRects, landReport);
        if (size == 0) {
            landReport.report(Reportable.WARNING, "全体の範囲から図郭が取得できませんでした");
            return;
        }
        Chk.wrt("LEMToDifferentMapLevelAction::process04 size = " + size);
        String[] sn = new String[size];
        Rect2d[] r2d = new Rect2d[size];
        // Copies the untyped lists into typed arrays; sn[i] and r2d[i] describe the same sheet.
        for (int i = 0; i < size; i++) {
            sn[i] = (String) sheetNames.get(i);
            r2d[i] = (Rect2d) sheetRects.get(i);
        }

        // 1つずつ処理
        measureCountAll = size;
        for (int i = 0; i < size; i++) {
            // Cancellation is checked only before each sheet. The sheet in progress therefore
            // finishes, and files already saved remain on disk.
            if (measureCanceled) {
                break;
            }
            measureCountCurrent = i;
            measureString1 = (i + 1) + " / " + size + " " + sn[i];
            process05(files, sn[i], r2d[i], saveDir, inputInfo, outputInfo);
            appMediator.showReportLastRow();
        }
    }

    /**
     * 入力のLEMから1つの図郭のLEM9を作成します。
     */
    private void process05(File[] files, String sheetName, Rect2d rect2d, File saveDir, CheckInfo inputInfo, CheckInfo outputInfo) {
        // 図郭内のポイントを読み込む
        Point3s[] point3s = LEMReadUtil.readLemFileToPoint3d(rect2d, files, true, false, false, 0.0, 0.0, landReport);
        // A sheet with no readable points is skipped with only a debug line, not a report warning,
        // and gets no output entry.
        if (point3s == null) {
            Chk.wrt("LEMToDifferentMapLevelAction::process05 point3s is null for " + sheetName);
            return;
        }
        Chk.wrt("LEMToDifferentMapLevelAction::process05 point3s.length = " + Fmt.insertComma(point3s.length));
        double gridSize = lemToDifferentMapLevelDialog.getGridSize();
        // The same spacing is used for both axes and matches the input, since process03 already
        // required every input file to have it.
        RectGridXY rectGridXy = RectGridXYUtil.createRectGridXy(point3s, gridSize, gridSize);
        // saveLem0 reports success through its boolean result. The survey and modify years are
        // read from the dialog again at this point.
        if (LEMSaveUtil.saveLem0(sheetName, rect2d, gridSize, // 図郭と間隔
                lemToDifferentMapLevelDialog.getSurveyDate(), // 測量年
                lemToDifferentMapLevelDialog.getModifyDate(), // 修正年
                null, null,
                null,
                rectGridXy, // グリッド
                false,
                null, null, 0.0,
                saveDir, appMediator.getLandReport())) {
            // 書き込みに成功した場合のみ出力リストに図郭を出力
            Polyline3d polyline3d = rect2d.createPolyline3d();
            Point3d point3d = rect2d.createPoint3d();
            // consecutiveConfirm is incremented only after a successful save, continuing from its
            // current value. Output entries are therefore numbered without gaps left by skipped or
            // failed sheets.
            consecutiveConfirm = consecutiveConfirm + 1;
            outputInfo.addInfo(consecutiveConfirm, "保存したLEM " + sheetName, polyline3d, point3d, polyline3d);
        }
    }

    /**
     * ダイアログです。
     */
    private LEMToDifferentMapLevelDialog lemToDifferentMapLevelDialog;
}
