/*
 * Removes spike noise from a delimited point file. It reads X, Y and Z from chosen columns, splits
 * the XY extent into a square grid of tiles and builds a dense network per tile. It then flags
 * each node whose neighbours, all or nearly all, lie below it (or above it in downward mode) at a
 * slope steeper than a set angle. process02 gathers options and paths from the dialog, process03
 * runs one file through reading, judging (process04 to process06) and saving, and the save methods
 * write the original rows split by judgement plus a shapefile of lines from each needle to its
 * neighbours. Per-point state lives in a DataSet stored as each point's source, so process04 must
 * install it before judging or saving, and a point keeps the first judgement it gets.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.file.txt.TXTReadPointUtil;
import ixdefen.file.txt.TXTSavePointUtil;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Point3sUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
 * ＣＳＶのノイズを除去する（針）
 */
public class CSVFilteringNoise1Action extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    /** メニュー名称 */
    private static final String MENU_NAME = "CSVのノイズを除去(針)"; //$NON-NLS-1$

    /** 分割範囲 1/100 */
    private static final double SCALINE_RATIO_100 = 100.0;

    /** 分割範囲 1/010 */
    private static final double SCALINE_RATIO_010 = 10.0;

    /** 分割範囲 1/001 */
    private static final double SCALINE_RATIO_001 = 1.0;

    /** 点数 タイルあたり */
    private static final int POINT_NUMBER_PER_TILE = 100000;

    /** 参照する点数 （周囲） * 点数 */
    private static final double RATIO_REFER_NEXT = 0.1;

    /** 状態 未処理 */
    private static final int STATUS_YET = 0;

    /** 状態 針ではない */
    private static final int STATUS_NOT_NEEDLE = 1;

    /** 状態 針である */
    private static final int STATUS_IS_NEEDLE = 2;

    /**
     * Field name of the single numeric shapefile attribute, which holds how many neighbour lines a
     * needle record carries.
     */
    private static final String SHAPE_FILED_POINT_COUNT = "点数"; //$NON-NLS-1$

    /**
     * Created on first use by processDialog or processDialogForBatch and reused afterwards; every
     * later step reads its options from it, so it must exist before process02 runs.
     */
    private CSVFilteringNoise1Dialog csvFilteringNoise1Dialog = null;

    /** コンストラクタ */
    public CSVFilteringNoise1Action(boolean debug, AppMediator appMediator) {

        super(MENU_NAME, debug, appMediator);
    }

    /**
     * ライセンスチェック
     */
    private void processCheckLicense() {

        // Both checks only ever set hasLicense to true; nothing here clears it, so a flag set by
        // an earlier call stays set.
        if (OptOpt.optionAerotech()) {
            hasLicense = true;
        }

        if (AppOpt.isLicenseOK()) {

            hasLicense = true;
        }
        return;
    }

    /**
     * オプション指定等を行う
     *
     * @return true OK, false NG
     */
    @Override
    public boolean processDialog() {

        // Without a licence the user may still go on; the saving steps hand hasLicense to the
        // writers, and this prompt warns that part of the data is then not saved.
        processCheckLicense();
        if (!hasLicense) {
            boolean yes = appMediator.showConfirmDialog(
                    MENU_NAME,
                    "ライセンスが設定されていないので、一部のデータが保存されません"); //$NON-NLS-1$
            if (!yes) {
                return false;
            }
        }

        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred only once; later calls just run initialize again
        // to refresh its fields.
        if (csvFilteringNoise1Dialog == null) {
            csvFilteringNoise1Dialog = new CSVFilteringNoise1Dialog(MENU_NAME,
                    className, null, appMediator);
            csvFilteringNoise1Dialog.initialize();
            csvFilteringNoise1Dialog.pack();
            csvFilteringNoise1Dialog.setLocationToCenter(landFrame);

        } else {
            csvFilteringNoise1Dialog.initialize();
        }

        // 画面のモーダル表示　ＯＫボタンを押すと閉じる

        csvFilteringNoise1Dialog.setVisible(true);
        // setVisible blocks while the modal dialog is open, so isOK is read only after the user
        // has closed it.
        if (!csvFilteringNoise1Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * setting settings when batch mode.
     *
     * @param inputFolder
     *        input folder
     * @param landReport
     *        report interface.
     */
    public void processDialogForBatch(File inputFolder, Reportable landReport) {

        // ライセンスチェック
        processCheckLicense();

        // Batch mode never shows the dialog; it only prepares it so process02 can read its
        // settings, and a reused dialog first gets the input folder through updateIni before
        // initialize.
        String className = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
        if (csvFilteringNoise1Dialog == null) {
            csvFilteringNoise1Dialog = new CSVFilteringNoise1Dialog(MENU_NAME,
                    className, inputFolder, appMediator);
            csvFilteringNoise1Dialog.initialize();
            csvFilteringNoise1Dialog.pack();
            csvFilteringNoise1Dialog.setLocationToCenter(landFrame);
        } else {
            csvFilteringNoise1Dialog.updateIni(true, inputFolder);
            csvFilteringNoise1Dialog.initialize();
        }
    }

    /**
     * 処理０
     *
     * @param checkInfoGreen
     *        チェック用緑バッファ
     * @param checkInfoBlue
     *        チェック用青バッファ
     * @return true 受理, false 棄却
     */
    @Override
    public boolean process00(CheckInfo checkInfoGreen,
            CheckInfo checkInfoBlue, Rect3d rect3dTarget) {

        // Always reports acceptance, even when later steps stop early on bad input or
        // cancellation.
        process01(checkInfoGreen, checkInfoBlue, rect3dTarget);
        return true;
    }

    /**
     * 処理１
     */
    public void process01(CheckInfo checkInfoGreen, CheckInfo checkInfoBlue,
            Rect3d rect3dTarget) {

        // A missing licence only adds a warning to the report; processing still goes on.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName//
                    + " - ライセンスが設定されていません");
        }

        process02(checkInfoGreen, checkInfoBlue, rect3dTarget);
    }

    /**
     * 処理２
     */
    public void process02(CheckInfo checkInfoGreen, CheckInfo checkInfoBlue,
            Rect3d rect3dTarget) {

        String strMsg = null;

        // The interval choice is only reported here; process05 reads the same option again to pick
        // the network mesh size.
        if (csvFilteringNoise1Dialog.isPointInterval00010()) {
            strMsg = "ポイントのおおよその間隔 = 1cm前後（地上レーザスキャナ、MMS）";
        } else if (csvFilteringNoise1Dialog.isPointInterval00100()) {
            strMsg = "ポイントのおおよその間隔 = 10cm前後（ドローンの画像）";
        } else {
            strMsg = "ポイントのおおよその間隔 = 1m前後か、それ以上";
        }
        landReport.report(Reportable.REPORT, strMsg);

        boolean holdLower = csvFilteringNoise1Dialog.isHoldLower();
        strMsg = "同一XY座標でのZ値の採り方 = " + (holdLower ? "低い方" : "高い方");
        landReport.report(Reportable.REPORT, strMsg);

        double angleDegree = csvFilteringNoise1Dialog.getAngleDegree();
        strMsg = "傾斜角（度） = " + angleDegree;
        landReport.report(Reportable.REPORT, strMsg);

        // Same three-way choice that process06 applies to each node; if none of the three options
        // is set, the run stops here before any file is read.
        if (csvFilteringNoise1Dialog.isJudgeAll()) {
            landReport.report(Reportable.REPORT, "針の判定　全点");
        } else if (csvFilteringNoise1Dialog.isJudgeMinusOne()) {
            landReport.report(Reportable.REPORT, "針の判定　全点-1");
        } else {
            if (csvFilteringNoise1Dialog.isJudgeMinusTwo()) {
                landReport.report(Reportable.REPORT, "針の判定　全点-2");
            } else {
                // Logged only; the user sees no dialog for this case.
                ErrorLog.println("CSVFilteringNoise1Action::process02 unknown needle"); //$NON-NLS-1$
                return;
            }
        }

        landReport.report(Reportable.REPORT, "確認リストへ針の多角錐を表示 = "//
                        + csvFilteringNoise1Dialog.isOptionShowConfirm());

        // ファイルの確認

        if (!csvFilteringNoise1Dialog.isFileOrFolderFile()) {

            // フォルダのファイルをすべて処理する

            String dirname = csvFilteringNoise1Dialog.getOpenCsv();
            // Folder mode: getOpenCsv holds a folder path here, and every matching file in it is
            // processed with output names derived from each input name.
            if (dirname == null || dirname.length() == 0) {
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }

            File dir = new File(dirname);
            if (!dir.exists()) {
                appMediator.showWarningDialog(
                        "フォルダ[" + dir + "]がありません");
                return;
            }

            if (!dir.isDirectory()) {
                appMediator.showWarningDialog(
                        "フォルダ[" + dir + "]はフォルダではありません");
                return;
            }

            // listFiles returns null on an I/O error, which is handled the same as an empty
            // folder.
            File[] files = dir.listFiles();

            // フォルダにファイルがあるか

            if (files == null || files.length == 0) {
                appMediator.showWarningDialog(
                        "フォルダ[" + dir + "]に.las"
                                + "ファイルがありません");
                return;
            }

            landReport.report(Reportable.REPORT, //
                    "入力フォルダ " + dir.getAbsolutePath());

            // 拡張子の選択

            String cmdExten = "csv";

            // The checks run in the order csv, txt, dat, so if several report true the last one
            // wins; with none true the default csv stays.
            if (csvFilteringNoise1Dialog.isExtensionCsv()) {
                cmdExten = "csv";
            }
            if (csvFilteringNoise1Dialog.isExtensionTxt()) {
                cmdExten = "txt";
            }
            if (csvFilteringNoise1Dialog.isExtensionDat()) {
                cmdExten = "dat";
            }

            // 拡張子が一致するファイルを選ぶ

            List<File> files0 = new ArrayList<File>(files.length);
            for (int ii = 0; ii < files.length; ii++) {
                if (StringUtil.isSameExtension(files[ii].getName(), cmdExten)) {
                    files0.add(files[ii]);
                }
            }
            if (files0.isEmpty()) {
                appMediator.showWarningDialog(
                        "フォルダ[" + dir.getName() + "]には"//
                                + "拡張子" + cmdExten + "のファイル"//
                                + "がありません");
                return;
            }

            // Copies the list into a plain File array; files1 keeps the order that listFiles
            // returned.
            Object[] objs = files0.toArray();
            File[] files1 = new File[objs.length];
            System.arraycopy(
                    objs, 0,
                    files1, 0, objs.length);

            // Each of the three output folders is optional: an empty setting leaves its File null
            // and process03 then skips that output. A folder that is entered must already exist
            // and be a directory, or the whole run stops before any file is read.
            File dirPyra = null;
            String cmdDirPyra = csvFilteringNoise1Dialog.getSaveShpPyramid();
            if (cmdDirPyra != null && cmdDirPyra.length() > 0) {

                dirPyra = new File(cmdDirPyra);
                if (!dirPyra.exists()) {
                    appMediator.showWarningDialog(
                            "フォルダ[" + cmdDirPyra + "]がありません");
                    return;
                }
                if (!dirPyra.isDirectory()) {
                    appMediator.showWarningDialog(
                            "フォルダ[" + cmdDirPyra + "]はフォルダではありません");
                    return;
                }

                landReport.report(Reportable.REPORT, //
                        "シェープファイル出力フォルダ " + dirPyra.getAbsolutePath());
            }

            File dirNormal = null;
            String cmdDirNormal = csvFilteringNoise1Dialog.getSaveCsvNormal();
            if (cmdDirNormal != null && cmdDirNormal.length() > 0) {

                dirNormal = new File(cmdDirNormal);
                if (!dirNormal.exists()) {
                    appMediator.showWarningDialog(
                            "フォルダ[" + cmdDirNormal + "]がありません");
                    return;
                }
                if (!dirNormal.isDirectory()) {
                    appMediator.showWarningDialog(
                            "フォルダ[" + cmdDirNormal + "]はフォルダではありません");
                    return;
                }

                landReport.report(Reportable.REPORT, //
                        "LAS出力フォルダ " + dirNormal.getAbsolutePath());
            }

            File dirNeedle = null;
            String cmdDirNeedle = csvFilteringNoise1Dialog.getSaveCsvNeedle();
            if (cmdDirNeedle != null && cmdDirNeedle.length() > 0) {

                dirNeedle = new File(cmdDirNeedle);
                if (!dirNeedle.exists()) {
                    appMediator.showWarningDialog(
                            "フォルダ[" + cmdDirNeedle + "]がありません");
                    return;
                }
                if (!dirNeedle.isDirectory()) {
                    appMediator.showWarningDialog(
                            "フォルダ[" + cmdDirNeedle + "]はフォルダではありません");
                    return;
                }

                landReport.report(Reportable.REPORT, //
                        "LAS出力フォルダ " + dirNeedle.getAbsolutePath());
            }

            // 条件に合った全ファイルをループ

            for (int ii = 0; ii < files1.length; ii++) {

                // Progress prefix such as "2 / 5 sample.csv " for the second of five files.
                String stringLog = (ii + 1) + " / " + files1.length + " "//
                        + files1[ii].getName() + " ";

                String ascName = files1[ii].getName();
                String alsBody = StringUtil.getBodyName(files1[ii].getName());

                // Normal and needle files keep the input file name inside their folders, so if
                // either folder is the input folder the output path equals the input file itself.
                File filePointNormal = null;
                if (dirNormal != null) {
                    filePointNormal = new File(dirNormal, ascName);
                }

                File filePointNeedle = null;
                if (dirNeedle != null) {
                    filePointNeedle = new File(dirNeedle, ascName);
                }

                // The shapefile takes the body name plus ".shp", so an input "a.csv" gives
                // "a.shp".
                File fileDxfPyramid = null;
                if (dirPyra != null) {
                    fileDxfPyramid = new File(dirPyra, alsBody + ".shp");
                }

                process03(
                        stringLog,
                        files1[ii],
                        filePointNormal,
                        filePointNeedle,
                        fileDxfPyramid,
                        checkInfoGreen,
                        checkInfoBlue);

                // Cancellation is checked only between files here; a cancel during a file also
                // makes process03 return before that file's saves.
                System.gc();

                // キャンセルの確認

                if (measureCanceled) {
                    break;
                }
            }
            return;
        }

        // ファイルの指定がある場合は
        // フォルダの指定は無視される

        String openCsv = csvFilteringNoise1Dialog.getOpenCsv();

        // Single-file mode: getOpenCsv now holds a file path, and the output settings are full
        // file paths rather than folders.
        if (openCsv == null || openCsv.length() == 0) {

            appMediator.showWarningDialog(
                    "入力ファイルが指定されていません");
            return;
        }

        File csvFile = new File(openCsv);
        if (!csvFile.exists()) {
            appMediator.showWarningDialog(
                    csvFile.getAbsolutePath() + "がありません");
            return;
        }

        File filePointNormal = null;
        String saveCsvNormal = csvFilteringNoise1Dialog.getSaveCsvNormal();
        if (saveCsvNormal != null && saveCsvNormal.length() > 0) {

            // Normal and needle outputs get ".csv" only when the name has no extension at all, so
            // "out.txt" stays as it is; the shapefile name below instead gets ".shp" whenever its
            // extension differs, so "out.dat" becomes "out.dat.shp".
            if (!StringUtil.hasExtension(saveCsvNormal)) {
                saveCsvNormal += ".csv";
            }

            filePointNormal = new File(saveCsvNormal);
        }

        File filePointNeedle = null;
        String saveCsvNeedle = csvFilteringNoise1Dialog.getSaveCsvNeedle();
        if (saveCsvNeedle != null && saveCsvNeedle.length() > 0) {

            if (!StringUtil.hasExtension(saveCsvNeedle)) {
                saveCsvNeedle += ".csv";
            }

            filePointNeedle = new File(saveCsvNeedle);
        }

        File fileDxfPyramid = null;
        String saveShpPyramid = csvFilteringNoise1Dialog.getSaveShpPyramid();

        if (saveShpPyramid != null && saveShpPyramid.length() > 0) {
            if (!StringUtil.isSameExtension(saveShpPyramid, "shp")) {
                saveShpPyramid += ".shp";
            }
            fileDxfPyramid = new File(saveShpPyramid);
        }

        String stringLog = csvFile.getName() + " ";

        process03(
                stringLog,
                csvFile,
                filePointNormal,
                filePointNeedle,
                fileDxfPyramid,
                checkInfoGreen,
                checkInfoBlue);
    }

    /** 処理３ */
    private void process03(
            String stringLog,
            File csvFile,
            File filePointNormal,
            File filePointNeedle,
            File fileDxfPyramid,
            CheckInfo checkInfoGreen,
            CheckInfo checkInfoBlue) {

        landReport.report(Reportable.REPORT,
                csvFile.getAbsolutePath() + "..."); //$NON-NLS-1$

        // Reads X, Y and Z from the dialog's column indexes after the header rows; process04 casts
        // each returned point's source to String, so the reader must leave the raw text row there.
        Point3s[] point3s0 = TXTReadPointUtil.readPointFile0(
                csvFile,
                csvFilteringNoise1Dialog.getColumnIndexX(),
                csvFilteringNoise1Dialog.getColumnIndexY(),
                csvFilteringNoise1Dialog.getColumnIndexZ(),
                true,
                0.,
                csvFilteringNoise1Dialog.getHeaderRow(),
                this,
                landReport);
        // A null result ends this file with nothing written.
        if (point3s0 == null) {
            return;
        }

        process04(
                stringLog,
                csvFile,
                point3s0,
                checkInfoGreen,
                checkInfoBlue);

        // On cancel no output is written for this file, even for points already judged.
        if (measureCanceled) {
            return;
        }

        // Both CSV saves walk the same array; a point goes to exactly one of the two files, and
        // unjudged points count as normal.
        processSaveCsv(
                csvFile,
                point3s0,
                STATUS_NOT_NEEDLE,
                filePointNormal);

        processSaveCsv(
                csvFile,
                point3s0,
                STATUS_IS_NEEDLE,
                filePointNeedle);

        // The shapefile draws only points whose DataSet got a neighbour array, which process06
        // sets only for needles.
        processSaveShp(
                point3s0,
                fileDxfPyramid);

        appMediator.showReportLastRow();
    }

    /** 処理４ */
    private void process04(
            String stringLog,
            File csvFile,
            Point3s[] point3s0,
            CheckInfo checkInfoGreen,
            CheckInfo checkInfoBlue) {

        // 各点の元の行を DataSet に置き換える

        Chk.wrt("CSVFilteringNoise1Action::process04 point3s0.length = " + Fmt.insertComma(point3s0.length));

        // From here on each point's source is a DataSet that keeps the original row, so a status
        // and the needle's neighbours can be attached without losing the text to be saved.
        for (int ii = 0; ii < point3s0.length; ii++) {
            String str = (String) point3s0[ii].getSource();
            DataSet dataSet = new DataSet(str);
            point3s0[ii].setSource(dataSet);
        }

        // 全頂点の範囲

        Rect3d rect3dAll = new Rect3d();
        // rect3dAll is the bounding box of all points, and the tiles below cover it exactly.
        rect3dAll.expand(point3s0);

        // 何分割にするか

        int count0 = point3s0.length / POINT_NUMBER_PER_TILE;
        Chk.wrt("CSVFilteringNoise1Action::process04 count0 = " + count0);
        // The grid side is floor(sqrt(count0 + 1) + 1), so the grid is never smaller than 2 by 2.
        // Example: 50,000 points give count0 = 0 and count3 = 2, which is 4 tiles; 1,000,000
        // points give count0 = 10, sqrt(11) is about 3.32, so count3 = 4 and there are 16 tiles.
        int count3 = (int) (Math.sqrt(count0 + 1) + 1.0);
        Chk.wrt("CSVFilteringNoise1Action::process04 count3 = " + count3);
        double delX = (rect3dAll.maxX - rect3dAll.minX) / count3;
        double delY = (rect3dAll.maxY - rect3dAll.minY) / count3;
        
        int count1 = 0;
        
        // Progress counts tiles, one per inner loop pass, against the total of count3 * count3.
        measureCountAll = count3 * count3;
        measureCountCurrent = 0L;

        // 分割ループ

        for (int yy = 0; yy < count3; yy++) {
            for (int xx = 0; xx < count3; xx++) {

                count1++;

                measureString0 = csvFile.getName()
                        + " 分割処理　" + count1
                        + " / " + count3 * count3;

                measureCountCurrent++;

                // Tile bounds are the box minimum plus whole multiples of the step, so the last
                // column and row end at the box maximum up to rounding.
                Rect2d rect2d = new Rect2d(
                        //
                        rect3dAll.minX + delX * xx,
                        rect3dAll.minY + delY * yy,
                        rect3dAll.minX + delX * (xx + 1),
                        rect3dAll.minY + delY * (yy + 1));

                Polyline3d line3dRect = rect2d.createPolyline3d();
                // Every tile outline goes into the green check list, numbered from 1, including
                // tiles that later turn out empty.
                checkInfoGreen.addInfo(
                        count1,
                        "分割の範囲",
                        line3dRect,
                        rect2d.createPoint3d(),
                        line3dRect);

                // 領域を少し広くする

                Rect2d rect2dExpand = new Rect2d(
                        //
                        rect2d.minX - delX * RATIO_REFER_NEXT,
                        rect2d.minY - delY * RATIO_REFER_NEXT,
                        rect2d.maxX + delX * RATIO_REFER_NEXT,
                        rect2d.maxY + delY * RATIO_REFER_NEXT);

                // Each tile gathers its points from a box grown by RATIO_REFER_NEXT of the step on
                // every side; a 100 m tile takes 10 m extra all round. Nodes near the tile edge
                // thus still get neighbours from outside, while only nodes inside the tile proper
                // are judged in process06. Each tile scans the full point array.
                ArrayList<Point3s> listPoint3sSmall = new ArrayList<Point3s>(
                        point3s0.length);
                for (int ii = 0; ii < point3s0.length; ii++) {
                    if (rect2dExpand.isInside(//
                            point3s0[ii].getX(),
                            point3s0[ii].getY())) {
                        listPoint3sSmall.add(point3s0[ii]);
                    }
                }

                // Empty tiles are skipped without building a network.
                if (listPoint3sSmall.isEmpty()) {
                    continue;
                }

                Point3s[] point3s1 = Point3sUtil.systemArraycopy(
                        listPoint3sSmall);

                // 分割された範囲で針を判定する

                Chk.wrt("CSVFilteringNoise1Action::process04 xx=" + xx + " yy=" + yy + " lanPoint1.length=" + Fmt.insertComma(point3s1.length));

                process05(
                        rect2d,
                        point3s1,
                        checkInfoBlue);

            } // for xx
        } // for yy
    }

    /**
     * @param rect2dSmall
     *        格子の範囲
     */
    private void process05(
            Rect2d rect2dSmall,
            Point3s[] point3s,
            CheckInfo checkInfoBlue) {

        Chk.wrt("CSVFilteringNoise1Action::process05 point3s.length=" + Fmt.insertComma(point3s.length));

        // Four or fewer points are not judged; they stay unjudged unless they sit on a border
        // shared with another tile, and unjudged points are saved as normal.
        if (point3s.length <= 4) {
            return;
        }

        // 高密度網を作成する

        double meshSize = SCALINE_RATIO_100;

        // The mesh size is 100, 10 or 1 according to the chosen point interval; it is passed along
        // with the hold-lower choice that the report describes as how Z is taken at a shared XY
        // position.
        if (csvFilteringNoise1Dialog.isPointInterval00010()) {
            meshSize = SCALINE_RATIO_100;
        } else if (csvFilteringNoise1Dialog.isPointInterval00100()) {
            meshSize = SCALINE_RATIO_010;
        } else {
            meshSize = SCALINE_RATIO_001;
        }

        NetWork netWork = Point3sUtil.createNetWorkHighDensity(
                point3s,
                meshSize,
                csvFilteringNoise1Dialog.isHoldLower(),
                "",
                appMediator.getLandFrame());

        // A null network leaves the whole tile unjudged.
        if (netWork == null) {
            ErrorLog.println("CSVFilteringNoise1Action::process05 null netWork"); //$NON-NLS-1$
            return;
        }

        // 上下の判定

        boolean upward = csvFilteringNoise1Dialog.isUpwardDownwardUpward();

        // 角度

        double angleDegree = csvFilteringNoise1Dialog.getAngleDegree();

        // 高密度網の判定ノードをすべてループ

        NetNode[] netNode_T1 = netWork.getNetNodeArray();
        // Every node of the tile's network, margin included, goes to process06, which drops those
        // outside the tile proper.
        for (int ii = 0; ii < netNode_T1.length; ii++) {

            process06(
                    rect2dSmall,
                    netNode_T1[ii],
                    upward,
                    angleDegree,
                    checkInfoBlue);

        }
    }

    /**
     * 針か否かの判定
     *
     * @param rect2dSmall
     *        領域
     * @param netNode0
     *        注目するノード
     * @param upward
     *        上方か下方か
     * @param angleDegree
     *        角度
     * @param checkInfoBlue
     *        チェック用バッファ
     */
    private void process06(
            Rect2d rect2dSmall,
            NetNode netNode0,
            boolean upward,
            double angleDegree,
            CheckInfo checkInfoBlue) {

        // 領域の選択

        double xx = netNode0.getCoordX();
        double yy = netNode0.getCoordY();

        // The bounds are inclusive on all sides, so a node exactly on a border shared by two tiles
        // passes in both; the status check below lets only the first tile judge it.
        if (rect2dSmall.minX <= xx && xx <= rect2dSmall.maxX //
                && rect2dSmall.minY <= yy && yy <= rect2dSmall.maxY) {

            // 領域内
        } else {
            return;
        }

        Object object0 = netNode0.getSource();
        if (object0 == null) {
            ErrorLog.println("CSVFilteringNoise1Action::process06 null object"); //$NON-NLS-1$
            return;
        }

        if (!(object0 instanceof Point3s)) {
            ErrorLog.println("CSVFilteringNoise1Action::process06 object is not Point3s"); //$NON-NLS-1$
            return;
        }

        Point3s point3s0 = (Point3s) object0;

        // The node's source is expected to be one of the input points, whose own source is the
        // DataSet set in process04; judging writes straight into that shared object, so the save
        // steps see the result.
        DataSet dataSet = (DataSet) point3s0.getSource();

        if (dataSet.status != STATUS_YET) {

            // 判定済み

            return;
        }

        // 隣接するノードのリストアップ

        NetNode[] netNode_T = netNode0.getOppositeNode();

        // A node with no neighbours is logged and left unjudged.
        if (netNode_T == null) {
            ErrorLog.println("CSVFilteringNoise1Action::process06 null netNode1"); //$NON-NLS-1$
            return;
        }

        if (netNode_T.length == 0) {
            ErrorLog.println("CSVFilteringNoise1Action::process06 null netNode1"); //$NON-NLS-1$
            return;
        }

        // countTrue counts neighbours that lie on the required side in Z and are steeper than
        // angleDegree; neighbours identical to the node are skipped but still count in
        // netNode_T.length.
        int countTrue = 0;

        // 隣接するノードをループ

        for (int ii = 0; ii < netNode_T.length; ii++) {

            // 自身と同じオブジェクトの比較

            if (netNode_T[ii] == netNode0) {
                Chk.wrt("CSVFilteringNoise1Action::process06 netNode1 same netNode0"); //$NON-NLS-1$

                continue;
            }

            // 隣接する下方かチェック

            double dz = netNode0.getCoordZ() - netNode_T[ii].getCoordZ();
            // Upward mode keeps only neighbours strictly lower than the node (dz > 0), and
            // downward mode only strictly higher ones; level neighbours never count.
            if (upward) {
                if (dz <= 0.) {
                    continue;
                }
            } else {
                if (dz >= 0.) {
                    continue;
                }
            }

            // 角度のチェック

            double dx = netNode0.getCoordX() - netNode_T[ii].getCoordX();
            double dy = netNode0.getCoordY() - netNode_T[ii].getCoordY();
            double dd = Math.sqrt(dx * dx + dy * dy);

            // A neighbour at the same XY but a different height is skipped rather than treated as
            // a 90 degree slope.
            if (dd == 0.) {
                Chk.wrt("CSVFilteringNoise1Action::process06 dd is zero"); //$NON-NLS-1$
                continue;
            }

            // 角度　ラジアン

            double angleRadian = Math.atan2(dz, dd);

            // 角度　度

            double degreeReal = Math.toDegrees(angleRadian);

            // 指定角度より急な隣接点を数える

            if (upward) {
                // With dd > 0, atan2(dz, dd) gives the slope from the neighbour to the node,
                // between -90 and 90 degrees. Example: dz = 2 and dd = 1 give about 63.4 degrees,
                // which counts for a 45 degree setting; dz = 1 and dd = 2 give about 26.6 and do
                // not. Downward mode negates the angle so the same threshold applies to drops.
                if (degreeReal <= angleDegree) {
                    continue;
                }
            } else {
                if (-degreeReal <= angleDegree) {
                    continue;
                }
            }
            countTrue++;
        }

        // 針判定

        if (csvFilteringNoise1Dialog.isJudgeAll()) {

            // 全部針

            if (countTrue < netNode_T.length) {
                // Judge all: a single neighbour that fails the test makes the node not a needle.
                dataSet.status = STATUS_NOT_NEEDLE;
                return;

            }
        } else if (csvFilteringNoise1Dialog.isJudgeMinusOne()) {

            // 一点例外

            if (countTrue < netNode_T.length - 1 || countTrue <= netNode_T.length / 2) {
                // All but one: countTrue must reach length - 1 and also exceed half the
                // neighbours. With 6 neighbours, 5 suffice; with 2 neighbours the half rule still
                // demands both, since 1 <= 2 / 2.
                dataSet.status = STATUS_NOT_NEEDLE;
                return;
            }
        } else {

            // 二点例外

            if (csvFilteringNoise1Dialog.isJudgeMinusTwo()) {

                // All but two: with 6 neighbours, 4 suffice (4 >= 4 and 4 > 3); with 4 neighbours
                // the half rule raises the need to 3, since 2 <= 4 / 2.
                if (countTrue < netNode_T.length - 2 || countTrue <= netNode_T.length / 2) {
                    dataSet.status = STATUS_NOT_NEEDLE;
                    return;
                }
            } else {
                // With no judging option set, the node stays unjudged.
                ErrorLog.println("CSVFilteringNoise1Action::process06 unknown"); //$NON-NLS-1$
                return;
            }
        }

        // ここまでくると針である

        dataSet.status = STATUS_IS_NEEDLE;

        // 針のノードを多角錐用に配列にセット

        Point3d[] point3d = new Point3d[netNode_T.length];
        // The whole neighbour ring is stored, including neighbours that failed the test;
        // processSaveShp later draws one line from the point to each of them.
        for (int ii = 0; ii < netNode_T.length; ii++) {

            point3d[ii] = new Point3d(
                    netNode_T[ii].getCoordX(),
                    netNode_T[ii].getCoordY(),
                    netNode_T[ii].getCoordZ());
        }

        // A non-null point3d marks a needle for processSaveShp; nodes judged not to be needles
        // return earlier and keep null.
        dataSet.point3d = point3d;

        // 確認リストへ追加

        if (csvFilteringNoise1Dialog.isOptionShowConfirm()) {

            Point3d coordNode = new Point3d(
                    netNode0.getX(),
                    netNode0.getY(),
                    netNode0.getZ());

            // One number per needle, incremented before its lines are added, so all lines of this
            // needle share it in the blue list.
            consecutiveConfirm++;

            for (int ii = 0; ii < netNode_T.length; ii++) {

                double dx = netNode0.getCoordX() - netNode_T[ii].getCoordX();
                double dy = netNode0.getCoordY() - netNode_T[ii].getCoordY();
                double dd = Math.sqrt(dx * dx + dy * dy);

                double dz = netNode0.getCoordZ() - netNode_T[ii].getCoordZ();

                // 角度　ラジアン

                double angleRadian = Math.atan2(dz, dd);

                // 角度　度

                double degreeReal = Math.toDegrees(angleRadian);

                Polyline3d line3dTemp = new Polyline3d(2);
                line3dTemp.add(
                        netNode0.getX(),
                        netNode0.getY(),
                        netNode0.getZ());

                line3dTemp.add(
                        netNode_T[ii].getX(),
                        netNode_T[ii].getY(),
                        netNode_T[ii].getZ());

                // Each line runs from the needle to one neighbour and is labelled with its
                // position and slope, such as "針のポイント 2/6 63.4度", using the same slope formula as
                // the judging loop.
                String stringLable = "針のポイント " + (ii + 1) + "/" + netNode_T.length + " " + Fmt.fmt(degreeReal, 1) + "度";

                checkInfoBlue.addInfo(//
                        consecutiveConfirm,
                        stringLable,
                        line3dTemp,
                        coordNode,
                        line3dTemp);

            } // for ii
        }
    }

    /**
     * ＣＳＶファイルの保存
     *
     * @param filePointSystem
     *        変換前点群ファイル
     * @param point3s0
     *        点列
     * @param typeSave
     *        保存する点の状態
     * @param fileAscOut
     *        出力点群ファイル
     */
    private void processSaveCsv(
            File filePointSystem,
            Point3s[] point3s0,
            int typeSave,
            File fileAscOut) {

        // A null target means this output was not requested.
        if (fileAscOut == null) {
            return;
        }

        // 保存する点の抽出

        ArrayList<Point3s> list1Point3s = new ArrayList<Point3s>(point3s0.length);
        for (int ii = 0; ii < point3s0.length; ii++) {

            DataSet dataSet = (DataSet) point3s0[ii].getSource();

            // Only points whose status equals typeSave are written. A point still at STATUS_YET
            // was never judged and also goes to the normal file.
            if (dataSet.status == typeSave
                    || (typeSave == STATUS_NOT_NEEDLE && dataSet.status == STATUS_YET)) {

                list1Point3s.add(point3s0[ii]);

            }
        }

        // If no points match, no file is written for this status.
        if (list1Point3s.isEmpty()) {
            return;
        }

        Point3s[] point3s1 = Point3sUtil.systemArraycopy(list1Point3s);

        // ヘッダーの準備

        int csvHeaderRow = csvFilteringNoise1Dialog.getHeaderRow();

        String[] sourceHeader = null;
        // Header lines are copied from the input only when the dialog gives a positive header row
        // count; otherwise sourceHeader stays null for the writer.
        if (csvHeaderRow > 0) {

            sourceHeader = TXTFileUtil.readTxtFileHeader(
                    filePointSystem,
                    csvHeaderRow,
                    landReport);

        }

        // Rows are written as their original text, so every input column survives unchanged and in
        // input order.
        String[] sourceRow = new String[point3s1.length];

        for (int ii = 0; ii < point3s1.length; ii++) {

            DataSet dataSet = (DataSet) point3s1[ii].getSource();

            sourceRow[ii] = dataSet.sringRow;

        }

        // Progress label shown while the writer runs.
        measureString0 = "保存 " + fileAscOut.getAbsolutePath() + " ..."; //$NON-NLS-1$

        // hasLicense is handed on to the writer; the licence prompt warns that without a licence
        // part of the data is not saved.
        TXTSavePointUtil.saveTxtFile(
                sourceHeader,
                sourceRow,
                fileAscOut,
                hasLicense,
                this,
                landReport);

        appMediator.showReportLastRow();
    }

    /**
     * シェープファイルの保存
     *
     * @param point3s0
     *        点列
     * @param fileDxf
     *        出力シェープファイル
     */
    private void processSaveShp(
            Point3s[] point3s0,
            File fileDxf) {

        if (fileDxf == null) {
            return;
        }

        // 属性項目

        String[] fieldNames = new String[1];

        char[] fieldTypes = new char[1];

        int[] fieldLengths = new int[1];

        int[] sequentialDecimals = null;
        int[] dimensions = null;
        int[] angleType = null;

        // 点数

        fieldNames[0] = SHAPE_FILED_POINT_COUNT;
        // One numeric attribute, three characters wide, so neighbour counts up to 999 fit.
        fieldTypes[0] = 'N';
        fieldLengths[0] = 3;

        SHPData shpData = new SHPData(
                13,
                fileDxf.getName(),
                fileDxf.getAbsolutePath(),
                fieldNames,
                fieldTypes,
                fieldLengths,
                sequentialDecimals,
                dimensions,
                angleType,
                landReport);
        // The record set is made editable before any record is created or added.
        shpData.setEditable();

        int count1 = 0;

        // 針ごとにレコードを作成

        for (int ii = 0; ii < point3s0.length; ii++) {

            DataSet dataSet = (DataSet) point3s0[ii].getSource();

            // Points without a stored neighbour ring, which means every non-needle, are skipped.
            if (dataSet.point3d == null) {
                continue;
            }

            Point3d[] point3d = dataSet.point3d;

            // One record per needle holds its neighbour count and one two-point polyline per
            // neighbour; a needle with 6 neighbours gives six lines fanning out from its tip.
            SHPRecord shpRecord = shpData.createNewRecord();

            // 点数

            shpRecord.setAttributeInt(
                    SHAPE_FILED_POINT_COUNT,
                    point3d.length);

            for (int jj = 0; jj < point3d.length; jj++) {

                Polyline3d line3d = new Polyline3d(2);

                line3d.add(
                        point3s0[ii].getX(),
                        point3s0[ii].getY(),
                        point3s0[ii].getZ());

                line3d.add(
                        point3d[jj].x,
                        point3d[jj].y,
                        point3d[jj].z);

                SHPPolyline elementShp = new SHPPolyline(
                        line3d,
                        true,
                        false,
                        shpRecord);

                shpRecord.addElement(elementShp);

            }

            // count1 counts the needle records, and the file is written only when it is above
            // zero.
            shpData.addRecord(shpRecord);
            count1++;
        }

        // 保存

        if (count1 > 0) {

            // An unlicensed run passes version4 = true to the writer.
            boolean version4 = !hasLicense;

            SHPWriteUtil.writeShpFile(
                    shpData,
                    fileDxf,
                    landReport,
                    "レコード数=" + Fmt.insertComma(count1), // sourceInfo,
                    version4);
        }
    }

    /** ＤＡＴＡセット */
    private class DataSet {

        /** 元の取得点の　ＣＳＶの一行 */
        final String sringRow;

        /** 状況 */
        int status = STATUS_YET;

        /** 注目する格子の周囲の点群の点 */
        Point3d[] point3d = null;

        /** コンストラクタ */
        DataSet(String stringRowIn) {

            // sringRow is final and set only here, while status starts at STATUS_YET and point3d
            // at null; process06 changes each of them at most once per point.
            sringRow = stringRowIn;
        }
    }
}
