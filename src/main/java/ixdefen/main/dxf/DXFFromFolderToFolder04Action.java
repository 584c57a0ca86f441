/*
 * Rewrites DXF data so that every line shorter than 1200 is stretched to exactly 1200 along its
 * own direction, keeping its midpoint, for either one chosen file or every .dxf file directly
 * inside a chosen folder. processDialog shows the settings dialog, or processDialogForBatch
 * prepares it without showing it. Either one must run before process00, because the later steps
 * read the input path, the output path and the options from that dialog. process00 then passes
 * control through process01, process02 and process03 to process04 once per file, and process04
 * calls process10 for the geometry. The license flag decides whether the write runs in test mode.
 */
package ixdefen.main.dxf;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLine;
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

/**
 * フォルダ内にある複数の DXF データのラインを変更するアクションクラスです。
 */
public class DXFFromFolderToFolder04Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /**
     * The same text is the action's menu name and the dialog's title.
     */
    private static final String MENU_NAME = "DXFのラインを変更";

    /**
     * ラインを伸ばす長さ (1200m) です。
     */
    private static final double DISTANCE_1200 = 1200.0;

    /**
     * フォルダ内にある複数の DXF データのラインを変更するダイアログです。
     */
    private DXFFromFolderToFolder04Dialog dxfFromFolderToFolder04Dialog;

    /**
     * フォルダ内にある複数の DXF データのラインを変更するアクションクラスのコンストラクタです。
     *
     * @param enabled 使用可能の場合に true
     * @param appMediator アプリのメディエータ
     */
    public DXFFromFolderToFolder04Action(final boolean enabled, final AppMediator appMediator) {
        super(MENU_NAME, enabled, appMediator);
    } // DXFFromFolderToFolder04Action

    /**
     * ライセンスチェックをします。
     */
    private void processCheckLicense() {

        // The flag is only ever set to true here, so once a license is found it stays recorded for
        // later runs of this action.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        } // ifEnd ライセンスあり

    } // processCheckLicense

    /**
     * このアクションにあるダイアログを処理します。
     *
     * @return OK の場合に true
     */
    @Override
    public boolean processDialog() {

        // ライセンスチェック
        processCheckLicense();

        if (hasLicense == false) {

            // Without a license the user is told that only part of the data will be saved, and
            // declining stops the action before any dialog is built.
            if (appMediator.showConfirmDialog( //
                "DXFのラインを変更", "ライセンスが設定されていないので、一部のデータしか保存しません") == false) {
                return false;
            } // ifEnd 確認でキャンセルされた場合
        } // ifEnd ライセンスがない

        // --------------------
        // ダイアログを出す準備

        // クラス名
        String className = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();

        // ウィンドウがないとき
        if (dxfFromFolderToFolder04Dialog == null) {
            // The dialog is built once with no preset path and centred on the frame, and later
            // calls only reinitialize it, so the same window and position are reused.
            dxfFromFolderToFolder04Dialog = new DXFFromFolderToFolder04Dialog( //
                MENU_NAME, className, null, appMediator);

            dxfFromFolderToFolder04Dialog.initialize();
            dxfFromFolderToFolder04Dialog.pack();
            dxfFromFolderToFolder04Dialog.setLocationToCenter(landFrame);

        } // ifEnd ウィンドウがないとき

        // ウィンドウがあるとき
        else {
            dxfFromFolderToFolder04Dialog.initialize();
        } // if ウィンドウがあるとき

        dxfFromFolderToFolder04Dialog.setVisible(true);

        // isOK tells whether the user confirmed the settings, and false cancels the whole action.
        if (dxfFromFolderToFolder04Dialog.isOK() == false) {
            return false;
        } // ifEnd ダイアログでキャンセルされた場合

        return true;

    } // processDialog

    /**
     * ダイアログを準備して処理します。<br>
     * 連続実行用です。
     *
     * @param open ダイアログのオープン。ファイルまたはフォルダ
     * @param appReport アプリレポートクラス
     */
    public void processDialogForBatch( //
    /*no check*/final File open, final Reportable appReport) {

        // ライセンスチェック
        processCheckLicense();

        // クラス名
        String className = Util.getClassName();

        final LandFrame landFrame = appMediator.getLandFrame();

        // ウィンドウがないとき
        if (dxfFromFolderToFolder04Dialog == null) {
            // In batch mode the given file or folder is passed to the constructor on first
            // creation.
            dxfFromFolderToFolder04Dialog = new DXFFromFolderToFolder04Dialog( //
                MENU_NAME, className, open, appMediator);

            dxfFromFolderToFolder04Dialog.initialize();
            dxfFromFolderToFolder04Dialog.pack();
            dxfFromFolderToFolder04Dialog.setLocationToCenter(landFrame);

        } // ifEnd ウィンドウがないとき

        // ウィンドウがあるとき
        else {
            // On later batch runs updateIni hands the new path to the existing dialog before
            // initialize, so the next steps read this run's path.
            dxfFromFolderToFolder04Dialog.updateIni(true, open);
            dxfFromFolderToFolder04Dialog.initialize();
        } // if ウィンドウがあるとき

        // ダイアログは表示しない

    } // processDialogForBatch

    /**
     * すべてのチェックを実行します。
     *
     * @param checkAllData すべてのデータのチェックの結果を累積していくクラス
     * @param checkOneFile 1ファイルごとのデータのチェックの結果を累積していくクラス。ファイル別出力用
     * @param bbox このチェックの対象範囲
     * @return true 処理が正常に終わった場合
     */
    @Override
    public boolean process00( //
    /*no check*/final CheckInfo checkAllData, final CheckInfo checkOneFile, final Rect3d bbox) {

        // The result is always true, because problems are reported through landReport rather than
        // returned.
        process01(checkAllData, checkOneFile, bbox);

        return true;

    } // process00

    /**
     * ライセンスのチェックをします。<br>
     * このアクションは実行可能です。ライセンスがない場合は操作を制限します。
     *
     * @param checkAllData すべてのデータのチェックの結果を累積していくクラス
     * @param checkOneFile 1ファイルごとのデータのチェックの結果を累積していくクラス。ファイル別出力用
     * @param bbox このチェックの対象範囲
     */
    private void process01( //
    /*no check*/final CheckInfo checkAllData, final CheckInfo checkOneFile, final Rect3d bbox) {

        // ライセンスがない場合
        if (hasLicense == false) {
            // A missing license only adds a warning here, and the run continues; the limit is
            // applied when saving in process04.
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        } // ifEnd ライセンスがない

        process02(checkAllData, checkOneFile, bbox);

    } // process01

    /**
     * ラインを処理します。
     *
     * @param checkAllData すべてのデータのチェックの結果を累積していくクラス
     * @param checkOneFile 1ファイルごとのデータのチェックの結果を累積していくクラス。ファイル別出力用
     * @param bbox このチェックの対象範囲
     */
    private void process02( //
    /*no check*/final CheckInfo checkAllData, final CheckInfo checkOneFile, final Rect3d bbox) {

        // The option is only logged here, and process04 reads it from the dialog again for each
        // file.
        boolean y1200Meter = dxfFromFolderToFolder04Dialog.isSetLength001200meter();
        landReport.report(Reportable.REPORT, "ラインの長さを1200mに伸ばす = " + y1200Meter);

        process03(checkAllData, checkOneFile, bbox);

    } // process02

    /**
     * 設定されたファイルまたはフォルダを処理します。
     *
     * @param checkAllData checkAllData
     * @param checkOneFile checkOneFile
     * @param bbox bbox
     */
    public void process03( //
    /*no check*/final CheckInfo checkAllData, final CheckInfo checkOneFile, final Rect3d bbox) {

        // フォルダ選択の場合
        if (dxfFromFolderToFolder04Dialog.isFileOrFolderFile() == false) {

            // This branch is folder mode, where the open path must be an existing directory.
            String open = dxfFromFolderToFolder04Dialog.getOpenDxf();

            if ((open == null) || (open.length() == 0)) {
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            } // ifEnd open == null

            File inputFile = new File(open);

            if (inputFile.exists() == false) {
                landReport.report(Reportable.WARNING, open + " フォルダがありません");
                return;
            } // ifEnd inputFile.exists() == false

            if (inputFile.isDirectory() == false) {
                landReport.report(Reportable.WARNING, open + " フォルダではありません");
                return;
            } // ifEnd inputFile.isDirectory() == false

            // listFiles gives null on an I/O error, and both null and an empty folder end with the
            // same warning.
            File[] files = inputFile.listFiles();

            if ((files == null) || (files.length == 0)) {
                landReport.report(Reportable.WARNING, open + " フォルダにファイルがありません");
                return;
            } // ifEnd files == null

            landReport.report(Reportable.REPORT, "入力フォルダ " + inputFile.getAbsolutePath());

            // 拡張子が dxf のファイルだけの配列をつくる
            ArrayList dxfFileArrayList = new ArrayList(files.length);

            // Only the folder's direct entries are checked, so subfolders are not searched.
            for (int i = 0; i < files.length; i++) {

                // 拡張子チェック-dxf
                if (StringUtil.isSameExtension(files[i].getName(), "dxf")) {
                    dxfFileArrayList.add(files[i]);
                } // ifEnd 拡張子dxf
            } // for_End

            if (dxfFileArrayList.isEmpty()) {
                landReport.report(Reportable.WARNING, open + " フォルダには拡張子「.dxf」のファイルがありません");
                return;
            } // ifEnd

            // 一度配列にしてからループを回す

            Object[] objectFiles = dxfFileArrayList.toArray();
            // The untyped ArrayList only yields Object[], so its elements are copied into a File[]
            // for the loop.
            File[] inputDxfFiles = new File[objectFiles.length];
            System.arraycopy(objectFiles, 0, inputDxfFiles, 0, objectFiles.length);

            // 保存
            String outputDxfFolderPath = dxfFromFolderToFolder04Dialog.getSaveDxf();

            // In folder mode the save path is taken as the output folder, which must already
            // exist.
            File outputDxfFolder = new File(outputDxfFolderPath);

            if (outputDxfFolder.exists() == false) {
                landReport.report(Reportable.WARNING, outputDxfFolder.getAbsolutePath()
                    + " DXF出力のフォルダがありません");
                return;
            } // ifEnd 出力フォルダがない

            // The progress fields hold the total, the zero-based index and a label, for example "3
            // / 10 a.dxf" when i is 2 of 10.
            measureCountAll = inputDxfFiles.length;

            for (int i = 0; i < inputDxfFiles.length; i++) {

                // Cancellation is checked only between files, so a file that has started is
                // processed to the end.
                if (measureCanceled) {
                    return;
                } // ifEnd

                measureCountCurrent = i;

                measureString0 = (i + 1) + " / " + inputDxfFiles.length + " "
                    + inputDxfFiles[i].getName();

                // Each output file takes its input's name inside the output folder.
                File outputDxfFile = new File(outputDxfFolder, inputDxfFiles[i].getName());
                process04(inputDxfFiles[i], outputDxfFile, checkAllData, checkOneFile, bbox);
            } // for_End インポートファイルの数

            if (measureCanceled) {
                return;
            } // ifEnd

        } // ifEnd フォルダ選択の場合
        // ファイル選択の場合
        else {

            // This branch is file mode, where the open path must be an existing regular file.
            String open = dxfFromFolderToFolder04Dialog.getOpenDxf();

            if ((open == null) || (open.length() == 0)) {
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            } // ifEnd // open == null

            File inputDxfFile = new File(open);

            if (inputDxfFile.exists() == false) {
                landReport.report(Reportable.WARNING, open + " ファイルがありません");
                return;
            } // ifEnd

            if (inputDxfFile.isFile() == false) {
                landReport.report(Reportable.WARNING, open + " ファイルではありません");
                return;
            } // ifEnd

            landReport.report(Reportable.REPORT, "入力ファイル " + inputDxfFile.getAbsolutePath());

            // 保存
            String outputDxfFileName = dxfFromFolderToFolder04Dialog.getSaveDxf();

            // A save name without a dxf extension gets ".dxf" added, so "out" becomes "out.dxf"
            // and "out.txt" becomes "out.txt.dxf".
            if (StringUtil.isSameExtension(outputDxfFileName, "dxf") == false) {
                outputDxfFileName = outputDxfFileName + ".dxf";
            } // ifEnd 拡張子がない場合、dxfを付ける

            File outputDxfFile = new File(outputDxfFileName);
            process04(inputDxfFile, outputDxfFile, checkAllData, checkOneFile, bbox);
        } // ifEnd ファイル選択の場合

    } // process03

    /**
     * 読み込んだ DXFData を処理します。
     *
     * @param inputDxfFile 入力ファイル
     * @param outputDxfFile 出力ファイル
     * @param checkAllData checkAllData
     * @param checkOneFile checkOneFile
     * @param bbox bbox
     */
    private void process04( //
    /*no check*/final File inputDxfFile, final File outputDxfFile, //
    /*no check*/final CheckInfo checkAllData, final CheckInfo checkOneFile, final Rect3d bbox) {

        // 読み込み
        final DXFData dxfData = DXFReadUtil.readDxfFileWithoutDisplay( //
            inputDxfFile, true, //
            appMediator);

        // A file that reads as null is skipped without any report here, and nothing is written for
        // it.
        if (dxfData == null) {
            return;
        } // ifEnd

        landReport.reportOpen(inputDxfFile);

        // The shared bbox grows by each file's bounding box, so in folder mode it covers all files
        // read so far.
        bbox.expand(dxfData.getBoundingBox());

        // When the option is off, the file is still written back, only without changes to its
        // lines.
        if (dxfFromFolderToFolder04Dialog.isSetLength001200meter()) {
            process10(dxfData, checkAllData, checkOneFile);
        } // ifEnd 長さ1200mにする場合

        ArrayList[][] errorArray = null;

        // 保存
        boolean isTest = (hasLicense == false);

        boolean isSave = dxfData.writeToFile( //
            outputDxfFile.getAbsolutePath(), errorArray, isTest, landReport);

        // The save is reported only when writeToFile returns true.
        if (isSave) {
            landReport.reportSave(outputDxfFile);
        } // ifEnd ファイル保存できた場合

    } // process04

    /**
     * 1200m より短いラインを、中心を保ったまま長さ1200mに伸ばします。
     *
     * @param dxfData 処理する対象
     * @param checkAllData checkAllData
     * @param checkOneFile checkOneFile
     */
    private void process10( //
    /*no check*/final DXFData dxfData, final CheckInfo checkAllData, final CheckInfo checkOneFile) {

        // 読んだファイルのラインを取り出す
        DXFLine[] lineArray = dxfData.getLineArray();

        if (lineArray == null) {
            // A file with no line array gets an attention note and is still saved by process04.
            landReport.report(Reportable.ATTENTION, dxfData.getFullName() + "にはラインがありません");
            return;
        } // ifEnd lineArray == null

        // カウント

        int countL1200m = 0; // 変更した線の数
        // Zero-length lines fall into neither counter.
        int countG1200m = 0; // 変更してない線の数

        for (int i = 0; i < lineArray.length; i++) {

            // Only X and Y are read and changed, so the length is measured in plan and the Z
            // values stay as they are.
            double initX = lineArray[i].getInitX();
            double initY = lineArray[i].getInitY();
            double termX = lineArray[i].getTermX();
            double termY = lineArray[i].getTermY();

            // 元のラインが1200m以上なら変更しない。短ければ長さ1200mにする
            // 長さ
            final double x = termX - initX;
            final double y = termY - initY;
            // The plan length is the Pythagorean length of the vector from start point to end
            // point.
            final double length = Math.sqrt((x * x) + (y * y));

            // ラインの長さがゼロ
            if (length <= 0) {
                // A zero-length line has no direction and would divide by zero in the scale, so it
                // is only warned about and left unchanged.
                landReport.report(Reportable.WARNING, dxfData.getFullName()
                    + " 水平方向の長さがゼロのラインがあります");
            } // if
            else if (length >= DISTANCE_1200) {
                // Lines already 1200 or longer are counted and kept as they are.
                countG1200m++;
            } // ifEnd 1200 m 以上
            else {
                countL1200m++;

                // Example: (0,0)-(300,400) has length 500, giving scale 2.4 and vector (720,960).
                // Around the centre (150,200) the new ends are (-210,-280) and (510,680), which
                // are 1200 apart.
                double scale = DISTANCE_1200 / length;

                // 伸ばして1200 m にする
                double x1200m = x * scale;
                double y1200m = y * scale;

                // 中心点
                double cre = (initX + termX) / 2;
                double cim = (initY + termY) / 2;

                // 始点の座標
                double newInitX = cre - x1200m / 2;
                // Each new end lies half the stretched vector away from the midpoint, so the
                // start-to-end direction is kept.
                double newInitY = cim - y1200m / 2;

                // 終点の座標
                double newTermX = cre + x1200m / 2;
                double newTermY = cim + y1200m / 2;

                // The setters edit the line objects taken from the array, and process04 then
                // writes dxfData.
                lineArray[i].setInitX(newInitX);
                lineArray[i].setInitY(newInitY);
                lineArray[i].setTermX(newTermX);
                lineArray[i].setTermY(newTermY);

            } // if 1200 m 未満

        } // for_End lineArray.length

        // Each file reports its own two counts, with comma grouping.
        landReport.report(Reportable.REPORT, dxfData.getFullName() + " 長さを1200mに変更したラインの数 = "
            + Fmt.insertComma(countL1200m));

        landReport.report(Reportable.REPORT, dxfData.getFullName() + " 変更なしのラインの数 = "
            + Fmt.insertComma(countG1200m));

    } // process10

} // DXFFromFolderToFolder04Action
