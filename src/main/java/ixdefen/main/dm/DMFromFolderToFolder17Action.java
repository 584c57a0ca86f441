/*
 * Converts DM survey files from an input folder between the old Japanese datum and JGD2000 (in the
 * direction chosen in the dialog), using a .par grid file, and writes the results into an output
 * folder. processDialog shows the dialog and checks its folders. process00 then runs process01,
 * which reads the dialog again, reports the settings and calls process02. process02 reads every
 * listed file once to build one combined bounding rectangle, and prepares the par grid over that
 * area in latitude and longitude. It then reads each file a second time in process03, which
 * transforms and writes it. The dialog field is shared state read by every step, so processDialog
 * must have run first.
 */
package ixdefen.main.dm;

import java.io.File;

import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMWriter;
import ixdefen.file.dm.DMWriterOption;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Tky2JgdPar;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;
import org.jogamp.vecmath.Point3d;

/**
 * <p>{@link DMFromFolderToFolder17Action}は、座標系変換のDM処理項目を実現するクラスです。
 */
public class DMFromFolderToFolder17Action extends WelraTroAction {
    /** serialVersionUID <br> */
    private static final long serialVersionUID = 1L;

    /** メニュー名称<br> */
    private static final String MENU_NAME = "日本測地系DM-世界測地系DM(par)";

    /** 座標変換のDM処理のダイアログ<br> */
    private DMFromFolderToFolder17Dialog dmFromFolderToFolder17Dialog;

    /**
     * コンストラクタです。
     * @param appMediator  アプリケーション・メディアタ<br>
     */
    public DMFromFolderToFolder17Action(AppMediator appMediator) {
        // MENU_NAME serves both as the action's display name and as the title of its confirmation
        // dialog.
        super(MENU_NAME, appMediator);
    }

    /**
     * このアクションのためのダイアログ処理を行います。
     * @return 処理が実行された時はtrue、ダイアログがキャンセルされた時はfalse<br>
     */
    @Override
    public boolean processDialog() {
        // ライセンス情報を設定<br>
        if (AppOpt.isLicenseOK() == true) {
            // This method only ever sets hasLicense to true and never back to false, so once a
            // license is seen, the warning below is skipped.
            hasLicense = true;
        }
        // ライセンスが設定されていない場合に、一部の要素が保存されないことを警告<br>
        if (hasLicense == false) {// ライセンスが設定されていない場合の処理<br>
            // 警告の表示<br>
            boolean isOk = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の要素が保存されません");
            // 警告がキャンセルされた時は処理しない<br>
            if (isOk == false) {
                // Declining the license warning cancels the whole action before the dialog is
                // shown.
                return false;
            }
        }
        // ＧＵＩフレームを取得<br>
        LandFrame landFrame = appMediator.getLandFrame();
        // 座標変換のDM処理のダイアログ<br>
        if (dmFromFolderToFolder17Dialog == null) {
            // The dialog is created on the first call only and kept in the field, so its settings
            // are still there for process01 to process03 after it closes.
            dmFromFolderToFolder17Dialog = new DMFromFolderToFolder17Dialog(MENU_NAME, appMediator);
            dmFromFolderToFolder17Dialog.initialize();
            dmFromFolderToFolder17Dialog.pack();
            // Packing and centering happen only when the dialog is first created; later runs only
            // call initialize before showing it again.
            dmFromFolderToFolder17Dialog.setLocationToCenter(landFrame);
        } else {
            dmFromFolderToFolder17Dialog.initialize();
        }
        dmFromFolderToFolder17Dialog.setVisible(true);
        // A cancelled dialog returns false so that no processing starts.
        if (dmFromFolderToFolder17Dialog.isOK() == false) {
            return false;
        }
        // 入力フォルダ名<br>
        String inputFolderName = dmFromFolderToFolder17Dialog.getOpenDm();
        // A null or empty folder name is rejected before a File is built from it.
        if ((inputFolderName == null) || (inputFolderName.length() == 0)) {
            appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }
        // 入力フォルダ
        File inputFolder = new File(inputFolderName);
        // 入力フォルダが存在することを確認<br>
        if (inputFolder.exists() == false) {
            appMediator.showWarningDialog("入力フォルダ[" + inputFolder + "]がありません");
            return false;
        }
        // 出力フォルダ名<br>
        String outputFolderName = dmFromFolderToFolder17Dialog.getSaveDm();
        if ((outputFolderName == null) || (outputFolderName.length() == 0)) {
            appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        // 出力フォルダ
        File outputFolder = new File(outputFolderName);
        // 出力フォルダが存在することを確認<br>
        if (outputFolder.exists() == false) {
            appMediator.showWarningDialog("出力フォルダ[" + outputFolder + "]がありません");
            return false;
        }
        // Returning true lets the caller go on to process00; the .par file is not checked here.
        return true;
    }

    /**
     * この処理項目から始めるマルチ処理を開始します。
     * @param info       追加情報<br>
     * @param subInfo    追加情報<br>
     * @param geoStateEdit 現在の状態と編集<br>
     * @return 常にtrue<br>
     */
    @Override
    public boolean process00(CheckInfo info, CheckInfo subInfo, GeoStateEdit geoStateEdit) {
        // マルチ処理基本クラスから初期化後に呼び出し（サブクラスで記述） 
        process01(info);
        // Always returns true, even when process01 stops early; problems are reported through
        // warning dialogs and the report instead.
        return true;
    }

    /**
     * この処理項目第01メインを処理します。<br>
     * @param info       追加情報<br>
     */
    private void process01(CheckInfo info) {
        // DM入力フォルダを準備<br>
        String openDmFolder = dmFromFolderToFolder17Dialog.getOpenDm();
        // The input folder is checked again here because process01 reads its values from the
        // dialog on its own rather than from processDialog.
        if ((openDmFolder == null) || (openDmFolder.length() == 0)) {
            appMediator.showWarningDialog("DM入力フォルダが指定されていません");
            return;
        }
        File inputDmFolder = new File(openDmFolder);
        if (inputDmFolder.exists() == false) {
            appMediator.showWarningDialog("DM入力フォルダ[" + openDmFolder + "]がありません");
            // 終了する<br>
            return;
        }
        // par入力ファイル<br>
        String parFilename = dmFromFolderToFolder17Dialog.getOpenPar();
        if ((parFilename == null) || (parFilename.length() == 0)) {
            appMediator.showWarningDialog(".par入力ファイルが指定されていません");
            // 終了する<br>
            return;
        }
        // Only the .par file name is checked here; whether the file can be used is decided by
        // initializePar in process02.
        File parFile = new File(parFilename);
        // DM出力フォルダを準備<br>
        File outputDmFolder = null;
        {
            // DM出力フォルダ名<br>
            String saveDmFolder = dmFromFolderToFolder17Dialog.getSaveDm();
            // A blank output name leaves outputDmFolder null, and the check below catches that
            // case.
            if ((saveDmFolder != null) && (saveDmFolder.length() > 0)) {
                outputDmFolder = new File(saveDmFolder);
                if (outputDmFolder.exists() == false) {
                    appMediator.showWarningDialog("DM出力フォルダ[" + outputDmFolder + "]がありません");
                    // 終了する<br>
                    return;
                }
            }
        }
        if (outputDmFolder == null) {
            appMediator.showWarningDialog("DM出力フォルダが指定されていません");
            // 終了する<br>
            return;
        }
        // DMの出力設定を準備<br>
        DMWriterOption dmWriterOption = dmFromFolderToFolder17Dialog.getDmWriterOption();
        // 報告クラスに入力フォルダを設定<br>
        landReport.report(Reportable.REPORT, "入力フォルダ " + inputDmFolder.getAbsolutePath());
        // 報告のタイトル<br>
        if (dmFromFolderToFolder17Dialog.isProcessOldNew() == true) {
            // 旧⇒新は、旧日本測地系ファイルから、新日本測地系ファイルへの変換<br>
            landReport.report(Reportable.REPORT, "日本測地系（旧日本測地系）から、世界測地系（日本測地系2000）へ");
        } else {
            // 新⇒旧<br>
            landReport.report(Reportable.REPORT, "世界測地系（日本測地系2000）から、日本測地系（旧日本測地系）へ");
        }
        // 報告クラスに出力フォルダを設定<br>
        landReport.report(Reportable.REPORT, "出力フォルダ " + outputDmFolder.getAbsolutePath());
        // 第02メイン<br>
        process02(inputDmFolder, parFile, dmWriterOption, outputDmFolder, info);
    }

    /**
     * この処理項目第02メインを処理します。<br>
     * @param inputDmFolder  DM入力フォルダ<br>
     * @param parFile     par入力ファイル<br>
     * @param dmWriterOption     DM出力設定<br>
     * @param outputDmFolder  DM出力フォルダ<br>
     * @param info          追加情報<br>
     */
    private void process02(File inputDmFolder, File parFile, DMWriterOption dmWriterOption, File outputDmFolder,
                           CheckInfo info) {
        // DM入力フォルダのDMファイルをリストアップ<br>
        File[] dmFiles = DMFileUtil.listupDmFiles(inputDmFolder, landReport);
        if (dmFiles == null) {
            landReport.report(Reportable.WARNING, inputDmFolder.getAbsolutePath() + "に.dmあるいは.kihがありません");
            return;
        }
        Tky2JgdPar tky2JgdPar = new Tky2JgdPar();
        // A failed par load ends the run with no extra warning here; initializePar is given
        // landReport to report on its own.
        if (tky2JgdPar.initializePar(parFile, landReport) == false) {
            return;
        }
        // DMファイル群を調べ、データ範囲を得る<br>
        Rect2d dmFolderRect2d = new Rect2d();
        {// DMファイル群を調べ、データ範囲を得る<br>
            // This first pass reads each file only to widen the combined rectangle. Files that
            // fail to load, or that have no bounds, are skipped. For example, files spanning x
            // 0..100 and x 50..300 give x 0..300.
            for (int i = 0; i < dmFiles.length; i++) {
                // DMファイルを読み込む<br>
                DMData dmData = DMReadAction.createDmData(dmFiles[i], appMediator);
                if (dmData == null) {
                    continue;
                }
                // 報告書に、読み込んだことを報告<br>
                landReport.reportOpen(dmFiles[i]);
                // 全体を展開<br>
                Rect2d dmFileRect2d = dmData.getBounding2D();
                if (dmFileRect2d != null) {
                    dmFolderRect2d.expand(dmFileRect2d);
                }
            }
            // 有効でない場合<br>
            if (dmFolderRect2d.isValid() == false) {
                // 終了する<br>
                landReport.report(Reportable.WARNING, "DMデータの範囲が特定できません");
                // If no file gave usable bounds, the rectangle stays invalid and nothing is
                // written.
                return;
            }
        }
        // 入力DM全体の幅と高さを報告<br>
        {// 入力DM全体の範囲を報告<br>
            // The combined rectangle is added to info as a check entry, giving its outline and a
            // point for display.
            Polyline3d dm3d = dmFolderRect2d.createPolyline3d();
            Point3d dm3dPoint3d = dmFolderRect2d.createPoint3d();
            // 範囲の文字列<br>
            String rangeStr = "入力DM全体の範囲";
            // 幅<br>
            rangeStr += " 東西=" + Fmt.fmt((dmFolderRect2d.maxX - dmFolderRect2d.minX), 1);
            // 高さ<br>
            rangeStr += " 南北=" + Fmt.fmt((dmFolderRect2d.maxY - dmFolderRect2d.minY), 1);
            // チェック数<br>
            consecutiveChecked++;
            // consecutiveChecked is incremented before use, so each added entry gets the next
            // number.
            info.addInfo(consecutiveChecked, rangeStr, dm3d, dm3dPoint3d, dm3d);
        }
        // 平面直角座標系番号<br>
        int coordSystemNumber = dmFromFolderToFolder17Dialog.getCoordSystemNumber();
        // DM全体の範囲を平面直角座標系番号BLへ逆算<br>
        dmFolderRect2d.transformToBL(coordSystemNumber);
        // par転換器を平面直角座標系範囲で初期化<br>
        if (tky2JgdPar.initializeRectGridBL(dmFolderRect2d.minY, dmFolderRect2d.minX,
                        dmFolderRect2d.maxY, dmFolderRect2d.maxX) == false) {
            // 終了する<br>
            landReport.report(Reportable.WARNING, parFile.getAbsolutePath() + "とDMとの範囲のマッチングができません");
            // transformToBL changes the rectangle in place, so its fields no longer hold the plane
            // values reported above. The grid is set up from them with the Y values passed before
            // the X values. If the .par data and the DM area cannot be matched, the run ends
            // before any file is written.
            return;
        }
        // 計測数を準備<br>
        measureCountAll = dmFiles.length;
        // DMファイル群を処理<br>
        for (int i = 0; i < dmFiles.length; i++) {
            // 計測番号<br>
            measureCountCurrent = i;
            // ステータスバーに番号を表示<br>
            measureString0 = (i + 1) + " / " + dmFiles.length + "  " + dmFiles[i].getName();
            // 報告書の処理中のファイル名を初期化<br>
            landReport.report(Reportable.SEPARATOR, null);
            // 第03メイン<br>
            process03(dmFiles[i], tky2JgdPar, dmWriterOption, outputDmFolder);
            // 報告書の画面表示を更新<br>
            appMediator.showReportLastRow();
            // キャンセルされた場合は停止<br>
            if (measureCanceled == true) {
                // Cancellation is checked only after a file is done, so the current file always
                // finishes. processCheckInfo still runs after a break.
                break;
            }
        }
        // 警告情報を処理<br>
        tky2JgdPar.processCheckInfo(coordSystemNumber, info);
    }

    /**
     * この処理項目第03メインを処理します。<br>
     * @param dmFile   DMファイル<br>
     * @param tky2JgdPar par転換器<br>
     * @param dmWriterOption     DM出力設定<br>
     * @param outputDmFolder  DM出力フォルダ<br>
     */
    private void process03(File dmFile, Tky2JgdPar tky2JgdPar, DMWriterOption dmWriterOption,
                           File outputDmFolder) {
        // DMファイルを読み込む<br>
        DMData dmData = DMReadAction.createDmData(dmFile, appMediator);
        // A file that cannot be read produces no output, and the loop in process02 moves on to the
        // next one.
        if (dmData == null) {
            return;
        }
        // 報告書に、読み込んだことを報告<br>
        landReport.reportOpen(dmFile);
        // Tky2Jgd変換<br>
        dmData.transformByTky2Jgd(tky2JgdPar, dmFromFolderToFolder17Dialog.isProcessOldNew(),
                    dmFromFolderToFolder17Dialog.getCoordSystemNumber(), landReport);
        // 入力DMが拡張DMか
        boolean isJgdDm = dmData.isFromExtendDm();
        // At most one of these flags can become true: the .dm option is read only for old-to-new,
        // and the .kih option only for new-to-old.
        boolean isExtensionToDm = false;
        boolean isExtensionToKih = false;
        if (dmFromFolderToFolder17Dialog.isProcessOldNew() == true) {// 変換が旧⇒新の場合<br>
            // 出力ファイルが拡張子.dmか
            isExtensionToDm = dmFromFolderToFolder17Dialog.isExtensionToDm();
        } else {// 変換が新⇒旧の場合<br>
            // 出力ファイルが拡張子.kihか
            isExtensionToKih = dmFromFolderToFolder17Dialog.isExtensionToKih();
        }
        // The output keeps the input's base name and extension unless an option overrides the
        // extension. For example, map01.kih converted old-to-new with the .dm option becomes
        // map01.dm in the output folder.
        String outputFilenameWithoutExtension = StringUtil.getBodyName(dmFile.getName());
        String outputFilenameExtension = StringUtil.getExtension(dmFile.getName());
        if (isExtensionToDm == true) {// .dmを指定した場合<br>
            outputFilenameExtension = "dm";
        } else if (isExtensionToKih == true) {// .kihを指定した場合<br>
            outputFilenameExtension = "kih";
        }
        // 出力DMファイル<br>
        File outputDmFile = new File(outputDmFolder, outputFilenameWithoutExtension + "." + outputFilenameExtension);
        // 座標高度レコードの使用<br>
        boolean isUse = dmData.getContourIs3DRecord();
        // 点座標レコードの使用<br>
        boolean isUsePointRecord = dmData.getPointHasCoordRecord();
        // 標高点を０で埋める<br>
        boolean isFillPointWith0 = dmData.getTypicalPointZero();
        // 属性値のスペース<br>
        boolean isAttributeValueWithSpace = dmData.getAttributeValueSpace();
        // DM書き込みクラスを準備<br>
        DMWriter dmWriter = new DMWriter(dmData, isUse, isUsePointRecord, isFillPointWith0, isAttributeValueWithSpace);
        // 開始<br>
        dmWriter.setUp();
        // DMデータを出力<br>
        try {
            // The second argument is 1 when the input was an extended DM and 0 otherwise. A false
            // result skips the save report.
            if (dmWriter.writeDmFile(outputDmFile.getAbsolutePath(), isJgdDm ? 1 : 0,
                    landReport, false) == false) {
                // 出力できなかった時は終了<br>
                return;
            }
            // 報告書に、保存を報告<br>
            landReport.reportSave(outputDmFile);
        }
        catch (IncorrectFormatException e) {
            // Format and parsing errors only print a stack trace and skip this file; process02
            // goes on with the next file.
            e.printStackTrace();
            return;
        }
        catch (ParsingErrorException e) {
            e.printStackTrace();
            return;
        }
        catch (OutOfMemoryError e) {
            // メモリ不足で処理を中断した時の処理<br>
            System.gc();
            // 報告、処理しているファイル名を初期化<br>
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            // 報告書
            landReport.report(Reportable.SEPARATOR, null);
            // 画面表示<br>
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            // After running out of memory, this file is abandoned, but process02 still goes on to
            // the next file unless the run has been cancelled.
            return;
        }
    }
}
