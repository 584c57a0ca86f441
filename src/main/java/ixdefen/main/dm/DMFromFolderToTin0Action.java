/*
 * Builds one TIN text file for each DM (.dm/.kih) sheet in an input folder, using neighbouring
 * sheets so triangles near a sheet edge are built from data on both sides. processDialog or
 * processDialogForBatch first prepares the shared dialog, whose settings are read throughout the
 * run. process00 then runs a chain: process02 checks the folders and logs the settings, and
 * process10 reads every file once to record its sheet rectangle and a 9999/9-only flag in DataSet
 * entries. process20 then walks those entries, calling process21 to feed every sheet meeting the
 * offset-grown rectangle into a TINCreator and clip the result to the sheet, and
 * process22/process23 to split and write it. DMData is loaded lazily into each DataSet and
 * released after every sheet, while the measure fields and measureCanceled carry progress and
 * cancellation to and from the base action.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMTinPriorityCsv;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointClipRect;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.tin.TINCreateInfo;
import ixdefen.tin.TINCreator;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** TIN作成(一括)の処理
 *         
 */
public class DMFromFolderToTin0Action extends WelraTroAction {
    /** serialVersionUID */
    private static final long serialVersionUID = 1L;
    /** 名前 */
    private static final String MENU_NAME = "TIN作成(一括)";
    /** ダイアログ コンストラクタ時にファイルが無いのでnullで作成し実行時に作成する */
    private DMFromFolderToTin0Dialog dmFromFolderToTin0Dialog;
    /** TIN作成の対象外とする分類コード */
    private static final int CLASS_CODE_8173 = 8173;
    /** 小数点以下3桁 */
    private static final int DECIMAL_PLACE_3 = 3;
    /** 三角ポリゴンを入れるタイル1つ当たりの数 */
    private static final int POLYGON_PER_TILE = 1_000;
    /** 辺をチェックするためのタイル1つ当たりの辺数 */
    private static final int SEGMENT_PER_TILE = 10;
    /** 面、等高線の向きを強制的に時計回りにするか? */
    private static final boolean IS_CONTOUR_CLOCKWIZE = true;
    /** 全て回転するか? */
    private static final boolean IS_ROTATE_ALL = false;

    /**
     ** コンストラクタ
     * @param isUIAction GUI利用か?
     * @param appMediator 本体の機能
     */
    public DMFromFolderToTin0Action(
        boolean isUIAction,
        AppMediator appMediator) {
        // The dialog is not built here; processDialog or processDialogForBatch creates it on first
        // use and then reuses it.
        super(
            MENU_NAME,
            isUIAction,
            appMediator);
    }//DMFromFolderToTin0Action

    /**
     ** ライセンス有るか?
     */
    private void processCheckLicense() {
        // This method only ever sets the flag to true and never clears it, so a passed check stays
        // in effect for this action instance.
        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
    }//processCheckLicense

    /**
     ** 入力
     * @return true=OKを押した
     * @see ixdefen.main.WelraTroAction#processDialog()
     */
    @Override
    public boolean processDialog() {
        // Without a license the user may still go on after confirming; the flag is later passed to
        // the TIN writer as isNoLicense, and process01 logs a warning.
        processCheckLicense();
        if (!this.hasLicense) {
            if (!this.appMediator.showConfirmDialog(
                MENU_NAME,
                "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return false;
            }
        }
        String className = Util.getClassName();
        LandFrame landFrame = this.appMediator.getLandFrame();
        // The dialog is created, packed and centred only once; on later calls it is only
        // reinitialized, so its size and position are kept.
        if (this.dmFromFolderToTin0Dialog == null) {
            this.dmFromFolderToTin0Dialog =
                new DMFromFolderToTin0Dialog(
                    MENU_NAME,
                    className,
                    null,
                    appMediator);
            this.dmFromFolderToTin0Dialog.initialize();
            this.dmFromFolderToTin0Dialog.pack();
            this.dmFromFolderToTin0Dialog.setLocationToCenter(landFrame);
        } else {
            this.dmFromFolderToTin0Dialog.initialize();
        }
        // If the user does not confirm the dialog, false is returned and none of the process
        // methods run.
        this.dmFromFolderToTin0Dialog.setVisible(true);
        if (!this.dmFromFolderToTin0Dialog.isOK()) {
            return false;
        }
        //入力 .dmフォルダ
        String folderOpenDm = this.dmFromFolderToTin0Dialog.getOpenDm();
        // An empty or null path is rejected before any File is built, so new File is never given
        // an empty name here.
        if ((folderOpenDm == null) || (folderOpenDm.length() == 0)) {
            this.appMediator.showWarningDialog("入力ファイルが指定されていません");
            return false;
        }
        File fileOpenDm = new File(folderOpenDm);
        if (!fileOpenDm.exists()) {
            this.appMediator.showWarningDialog(
                "入力フォルダ[" + fileOpenDm + "]がありません");
            return false;
        }
        String saveTin = this.dmFromFolderToTin0Dialog.getSaveTin();
        if ((saveTin == null) || (saveTin.length() == 0)) {
            this.appMediator.showWarningDialog("出力ファイルが指定されていません");
            return false;
        }
        File fileSaveTin = new File(saveTin);
        // The output folder must already exist; nothing in this class creates it, and every TIN
        // file is later written inside it.
        if (!fileSaveTin.exists()) {
            this.appMediator.showWarningDialog(
                "出力フォルダ[" + fileSaveTin + "]がありません");
            return false;
        }
        return true;
    }//processDialog

    /**
     ** 一括処理用入力
     * @param batchFile 処理フォルダ
     * @param reportable レポート出力
     */
    public void processDialogForBatch(
        File batchFile,
        Reportable reportable) {
        // The batch path shows no license prompt and no dialog; on the first call batchFile goes
        // to the constructor, otherwise updateIni(true, batchFile) runs before initialize so the
        // reused dialog is reset from it.
        processCheckLicense();
        String className = Util.getClassName();
        LandFrame landFrame = this.appMediator.getLandFrame();
        if (this.dmFromFolderToTin0Dialog == null) {
            this.dmFromFolderToTin0Dialog =
                new DMFromFolderToTin0Dialog(
                    MENU_NAME,
                    className,
                    batchFile,
                    appMediator);
            this.dmFromFolderToTin0Dialog.initialize();
            this.dmFromFolderToTin0Dialog.pack();
            this.dmFromFolderToTin0Dialog.setLocationToCenter(landFrame);
        } else {
            this.dmFromFolderToTin0Dialog.updateIni(true, batchFile);
            this.dmFromFolderToTin0Dialog.initialize();
        }
    }//processDialogForBatch

    /**
     ** Process 1 （オーバーライドする）
     * @param undo 図郭の順次確認用 またはnull
     * @param redo 作成したTINの順次確認用 またはnull
     * @param odc2 未使用
     * @return true
     * @see ixdefen.main.WelraTroAction#process00(
     *                  ixdefen.util.CheckInfo,
     *                  ixdefen.util.CheckInfo,
     *                  ixdefen.swing.GeoStateEdit)
     */
    @Override
    public boolean process00(
        CheckInfo undo,
        CheckInfo redo,
        GeoStateEdit odc2) {
        // The result is always true whatever happens below; failures and cancels only show up as
        // warnings in the report.
        process01(undo, redo);
        return true;
    }//process00

    /**
     ** ライセンスの確認と処理
     * @param undo 図郭の順次確認用 またはnull
     * @param redo 作成したTINの順次確認用 またはnull
     */
    private void process01(
        CheckInfo undo,
        CheckInfo redo) {
        // A missing license only adds a warning here; processing still goes ahead.
        if (!this.hasLicense) {
            this.landReport.report(
                Reportable.WARNING,
                this.menuName + " - ライセンスが設定されていません");
        }
        process02(undo, redo);
    }//process01

    /**
     ** 入力の確認と処理
     * @param undo 図郭の順次確認用 またはnull
     * @param redo 作成したTINの順次確認用 またはnull
     */
    private void process02(
        CheckInfo undo,
        CheckInfo redo) {
        //入力 .dmフォルダ
        String folderOpenDm = this.dmFromFolderToTin0Dialog.getOpenDm();
        // These checks repeat those in processDialog because the batch path reaches here without
        // ever running processDialog.
        if ((folderOpenDm == null) || (folderOpenDm.length() == 0)) {
            this.appMediator.showWarningDialog("入力ファイルが指定されていません");
            return;
        }
        File fileInputDm = new File(folderOpenDm);
        if (!fileInputDm.exists()) {
            this.appMediator.showWarningDialog(
                "ファイル[" + folderOpenDm + "]がありません");
            return;
        }
        // A null result is taken to mean the folder holds no .dm or .kih files, and the run stops
        // after a warning.
        File[] fileInputDms = DMFileUtil.listupDmFiles(fileInputDm,
            this.landReport);
        if (fileInputDms == null) {
            this.landReport.report(Reportable.WARNING,
                fileInputDm.getAbsolutePath() + "に.dmあるいは.kihがありません");
            return;
        }
        double offsetDistance =
            this.dmFromFolderToTin0Dialog.getOffsetDistance();
        //保存 TIN.txtフォルダ
        String folderSaveTin = this.dmFromFolderToTin0Dialog.getSaveTin();
        if ((folderSaveTin == null) || (folderSaveTin.length() == 0)) {
            this.appMediator.showWarningDialog("出力ファイルが指定されていません");
            return;
        }
        File fileStartSaveTin = new File(folderSaveTin);
        if (!fileStartSaveTin.exists()) {
            this.appMediator.showWarningDialog(
                "出力フォルダ[" + fileStartSaveTin + "]がありません");
            return;
        }
        this.landReport.report(
            Reportable.REPORT,
            "DM入力フォルダ = " + fileInputDm.getAbsolutePath());
        this.landReport.report(
            Reportable.REPORT,
            "グリッドもTIN作成に使う = "
                + this.dmFromFolderToTin0Dialog.isUseGridPoint());
        this.landReport.report(
            Reportable.REPORT,
            "図郭からのオフセット = " + offsetDistance);
        // Both decimal flags are only logged here; process21 reads isDecimalPlaceThree again to
        // choose the rounding.
        boolean isDecimalPlaceDefault =
            this.dmFromFolderToTin0Dialog.isDecimalPlaceDefault();
        boolean isDecimalPlaceThree =
            this.dmFromFolderToTin0Dialog.isDecimalPlaceThree();
        this.landReport.report(
            Reportable.REPORT,
            "小数点以下2桁目(3桁目が0) = " + isDecimalPlaceDefault);
        this.landReport.report(
            Reportable.REPORT,
            "小数点以下3桁まで = " + isDecimalPlaceThree);
        this.landReport.report(
            Reportable.REPORT,
            "TIN出力フォルダ = " + fileStartSaveTin.getAbsolutePath());
        // process10 returns null when no file could be used or when it was cancelled mid-loop; the
        // later flag check also catches a cancel raised after its loop ended.
        DataSet[] dataArray = process10(fileInputDms, undo);
        if (dataArray == null) {
            return;
        }
        if (this.measureCanceled) {
            return;
        }
        process20(dataArray, offsetDistance, fileStartSaveTin, redo);
        this.appMediator.showReportLastRow();
    }//process02

    /**
     ** DMファイルの図郭の収集
     * @param fileDms DM(.dm/.kih)ソースデータの配列
     * @param undo CheckInfoあるいはnull
     * @return {入力ファイル, 矩形図郭}の配列あるいはnull
     */
    private DataSet[] process10(
        File[] fileDms,
        CheckInfo undo) {
        // Each file is parsed fully just to get its sheet rectangle and flag; the DMData built in
        // this pass is not kept, so process21 parses the files again through DataSet.getDmData.
        ArrayList<DataSet> sourceList = new ArrayList<DataSet>(
            fileDms.length);
        // These shared fields drive the progress display: measureCountCurrent is the zero-based
        // index, while measureString1 shows it one-based, e.g. "3 / 10 name.dm".
        this.consecutiveChecked = 0;
        this.measureString0 = "図郭の配置を確認";
        this.measureCountAll = fileDms.length;
        for (int index = 0; index < fileDms.length; ++index) {
            this.measureCountCurrent = index;
            this.measureString1 =
                (index + 1) + " / " + fileDms.length
                    + " " + fileDms[index].getName();
            DMData dmData =
                DMReadAction.createDmData(fileDms[index], this.appMediator);
            // A file that cannot be read is skipped here without a report of its own and gets no
            // DataSet entry.
            if (dmData == null) {
                continue;
            }
            //対象外か判定
            switch (AppOpt.getOptKeyType()) {
                // Only when the option key type is 11 are files built from the extended DM format
                // reported and skipped; any other type accepts them.
                case 11:
                    if (dmData.isFromExtendDm()) {
                        this.landReport.report(Reportable.WARNING,
                            dmData.getFileName() + "は作業規程の準則のDMで、対象外です");
                        continue;
                    }
                    break;
                default:
                    break;
            }
            //分類コード=9999、間断区分=9の要素のみか
            boolean is_9999_9 = dmData.is_9999_9();
            Chk.wrt("DMFromFolderToTin0Action::process10 "
                + "is_9999_9 = " + is_9999_9
                + " for " + fileDms[index].getName());
            // A clone of the sheet rectangle is stored, not the DMData's own object, since that
            // DMData is dropped at the end of this iteration.
            Rect2d sheetRect = (Rect2d) dmData.getSheetRect().clone();
            sourceList.add(new DataSet(fileDms[index], sheetRect, is_9999_9));
            // For the undo check list, each file adds one box: the data bounding box grown to
            // include the sheet rectangle, numbered by consecutiveChecked from 1 in file order.
            if (undo != null) {
                Rect3d rect = dmData.getBoundingBox();
                rect.expand(sheetRect);
                Polyline3d polyline = rect.createPolyline3dBox1();
                Point3d labelPoint = rect.createPoint3d();
                this.consecutiveChecked++;
                undo.addInfo(
                    this.consecutiveChecked,
                    fileDms[index].getName(),
                    polyline,
                    labelPoint,
                    polyline);
            }
            // On cancel, every entry gathered so far is dropped and null is returned, which
            // process02 treats as nothing to do.
            if (this.measureCanceled) {
                return null;
            }
            this.appMediator.updateMemoryStatus();
        }
        if (sourceList.isEmpty()) {
            return null;
        }
        // The list is copied into a typed DataSet array through Object[] from toArray.
        Object[] objs = sourceList.toArray();
        DataSet[] result = new DataSet[objs.length];
        System.arraycopy(objs, 0, result, 0, objs.length);
        return result;
    }//process10

    /**
     ** TIN作成と保存
     * @param dataSets {矩形図郭, DMData}の配列
     * @param offset  重なりの確保オフセット (m)
     * @param saveTinFile 保存TIN-txtフォルダ
     * @param redo 全てのファイル作成座標順次確認用 またはnull
     */
    private void process20(
        DataSet[] dataSets,
        double offset,
        File saveTinFile,
        CheckInfo redo) {
        // The priority table comes from the user's CSV when that option is set, read with
        // readCsvFileAny; otherwise the no-file readCsvFile variant is used. A missing file or a
        // failed read leaves null, meaning no priority, and an empty chosen path also leaves null
        // with no report.
        DMTinPriorityCsv tinPriority = null;
        if (this.dmFromFolderToTin0Dialog.isOpenCsvTinPriority()) {
            String openTinPriority =
                this.dmFromFolderToTin0Dialog.getOpenCsvTinPriority();
            if ((openTinPriority != null) && (openTinPriority.length() > 0)) {
                File openTinPriorityFile = new File(openTinPriority);
                if (openTinPriorityFile.exists()) {
                    tinPriority = new DMTinPriorityCsv();
                    if (!tinPriority.readCsvFileAny(openTinPriorityFile,
                        this.landReport)) {
                        tinPriority = null;
                    }
                } else {
                    this.landReport.report(Reportable.WARNING,
                        openTinPriorityFile.getAbsolutePath()
                            + " ファイルがありません");
                }
            }
        } else {
            tinPriority = new DMTinPriorityCsv();
            if (!tinPriority.readCsvFile(this.landReport)) {
                tinPriority = null;
            }
        }
        // consecutiveConfirm numbers the entries that process23 adds to redo, so it starts again
        // at 0 for each run.
        this.consecutiveConfirm = 0;
        this.measureString0 = "TIN作成と保存";
        this.measureCountAll = dataSets.length;
        for (int index = 0; index < dataSets.length; ++index) {
            this.measureCountCurrent = index;
            this.measureString1 =
                (index + 1)
                    + " / " + dataSets.length
                    + " " + dataSets[index].fileOpenDm.getName();
            // A sheet holding only class code 9999 / break type 9 elements is reported and builds
            // no TIN, but its rectangle and data can still add to neighbouring sheets.
            if (dataSets[index].is_9999_9) {
                this.landReport.report(Reportable.ATTENTION,
                    dataSets[index].fileOpenDm.getAbsolutePath()
                        + " 分類コード=9999、間断区分=9の要素のみ");
            } else {
                // process21 returns false only on cancel or TIN failure, and that stops all
                // remaining sheets; a sheet with no triangles returns true and the loop goes on.
                if (!process21(index, dataSets,
                    offset, tinPriority, saveTinFile, redo)) {
                    break;
                }
                this.appMediator.updateMemoryStatus();
                // process21 loaded the current sheet and every overlapping neighbour, so all are
                // released after each sheet and reloaded when needed. In a 3x3 block the centre
                // sheet may be parsed for up to nine target sheets, trading repeated reads for
                // bounded memory.
                for (int index2 = 0; index2 < dataSets.length; ++index2) {
                    dataSets[index2].deleteDmData();
                }
                // A collection is requested after releasing the DMData so memory from this sheet
                // can be reclaimed before the next one loads.
                System.gc();
                if (this.measureCanceled) {
                    break;
                }
            }
        }
        // This final release also covers loops left by break, where the per-sheet release was
        // skipped.
        for (int index = 0; index < dataSets.length; ++index) {
            dataSets[index].deleteDmData();
        }
    }//process20

    /**
     ** TIN作成と保存
     * @param index targetDataSets の処理対象インデックス
     * @param dataSets {矩形図郭, DMData}の配列
     * @param offset  重なりの確保オフセット (m)
     * @param tinPriority TIN作成の優先を導入する場合または null
     * @param saveTinFile 保存TIN-txtフォルダ
     * @param redo 全てのTIN座標範囲　順次確認用またはnull
     * @return true=正常 false=キャンセルまたは失敗
     */
    private boolean process21(
        int index,
        DataSet[] dataSets,
        double offset,
        DMTinPriorityCsv tinPriority,
        File saveTinFile,
        CheckInfo redo) {
        //TIN作成対象コード
        boolean[] isTinOriginalElement = new boolean[10000];
        // The array is indexed by classification code 0-9999; every code is enabled and then only
        // CLASS_CODE_8173 is turned off.
        for (int index2 = 0; index2 < isTinOriginalElement.length; ++index2) {
            isTinOriginalElement[index2] = true;
        }
        isTinOriginalElement[CLASS_CODE_8173] = false;
        //重なりの確保
        Rect2d extendRect =
            (Rect2d) dataSets[index].rect2dSheet.clone();
        // The sheet is grown by offset on every side: a 0..1000 by 0..750 sheet with offset 50
        // becomes -50..1050 by -50..800, and any sheet whose rectangle meets it adds data.
        extendRect.minX -= offset;
        extendRect.minY -= offset;
        extendRect.maxX += offset;
        extendRect.maxY += offset;
        boolean isUseGrid =
            this.dmFromFolderToTin0Dialog.isUseGridPoint();
        //座標数の算出
        Rect3d totalRect3d = new Rect3d();
        int totalPointCount = 0;
        for (int index2 = 0; index2 < dataSets.length; ++index2) {
            Rect2d rect2dSheet2 = dataSets[index2].rect2dSheet;
            if (rect2dSheet2.getIntersection(extendRect) == null) {
                continue;
            }
            // getDmData loads on demand, so a file that fails to load is skipped in all three
            // passes.
            DMData dmData = dataSets[index2].getDmData();
            if (dmData == null) {
                continue;
            }
            totalRect3d.union(dmData.getBoundingBox());
            totalPointCount +=
                dmData.getVertexCount(true);
            if (isUseGrid) {
                totalPointCount += dmData.sendGridToTinCreator(
                    isTinOriginalElement,
                    extendRect,
                    null);
            }
            if (this.measureCanceled) {
                return false;
            }
        }
        Chk.wrt("DMFromFolderToTin0Action::process21 "
            + "index=" + index + " totalPointCount=" + totalPointCount);
        // Only the X/Y extent of the joined 3D box is used for the spatial structures.
        Rect2d totalRect2d = new Rect2d(
            totalRect3d.minX,
            totalRect3d.minY,
            totalRect3d.maxX,
            totalRect3d.maxY);
        //ポリライン
        CheckSegmentTile segmentChecker = new CheckSegmentTile(
            totalRect2d,
            totalPointCount,
            SEGMENT_PER_TILE);
        for (int index2 = 0; index2 < dataSets.length; ++index2) {
            Rect2d rect2dSheet2 = dataSets[index2].rect2dSheet;
            if (rect2dSheet2.getIntersection(extendRect) == null) {
                continue;
            }
            DMData dmData = dataSets[index2].getDmData();
            if (dmData == null) {
                continue;
            }
            dmData.sendNotOutskirtsPolylineToProcessor(
                segmentChecker,
                IS_CONTOUR_CLOCKWIZE,
                this.dmFromFolderToTin0Dialog.isCoastlineOutskirts());
            if (this.measureCanceled) {
                return false;
            }
        }
        //三角網作成機能
        TINCreateInfo tinOption =
            new TINCreateInfo(16);
        // The dialog writes its TIN settings into tinOption before the creator is built from it.
        this.dmFromFolderToTin0Dialog.getOptions(tinOption);
        TINCreator tinCreator =
            new TINCreator(
                totalRect2d,
                totalPointCount,
                tinOption);
        // Input is bounded by the offset-grown rectangle, not the sheet, so edge triangles see
        // neighbouring data.
        tinCreator.setRestrictRectangle(extendRect);
        RoundNumber roundNumber = null;
        this.dmFromFolderToTin0Dialog.isDecimalPlaceDefault();
        boolean isDecimalPlaceThree =
            this.dmFromFolderToTin0Dialog.isDecimalPlaceThree();
        // With the three-decimal option, every coordinate is rounded to 3 places; otherwise
        // roundNumber is taken from the first contributing DMData that gives one, in the loop
        // below.
        if (isDecimalPlaceThree) {
            Chk.wrt("DMFromFolderToTin0Action::process21 set round number three");
            roundNumber = new RoundNumber(
                DECIMAL_PLACE_3,
                DECIMAL_PLACE_3,
                DECIMAL_PLACE_3);
        }
        // The main contour step is taken from the first contributing sheet only; later sheets do
        // not change it.
        boolean isInitializeInfo = true;
        int countGrid = 0;
        for (int index2 = 0; index2 < dataSets.length; ++index2) {
            Rect2d rect2dSheet2 = dataSets[index2].rect2dSheet;
            if (rect2dSheet2.getIntersection(extendRect) == null) {
                continue;
            }
            DMData dmData = dataSets[index2].getDmData();
            if (dmData == null) {
                continue;
            }
            // Polylines, points, annotations (when the 8173 entry is enabled) and optional grid
            // points are sent per sheet, in the same sheet order as the first pass.
            dmData.sendPolylineToTinCreator(
                isTinOriginalElement,
                this.dmFromFolderToTin0Dialog.isIgnoreHiddenContour(),
                this.dmFromFolderToTin0Dialog.isCoastlineOutskirts(),
                tinPriority,
                0.0,
                segmentChecker,
                tinCreator);
            dmData.sendPointToTinCreator(
                isTinOriginalElement,
                tinCreator);
            if (isTinOriginalElement[CLASS_CODE_8173]) {
                dmData.sendAnnotationToProcessor(tinCreator);
            }
            if (isUseGrid) {
                countGrid += dmData.sendGridToTinCreator(
                    isTinOriginalElement,
                    extendRect,
                    tinCreator);
            }
            if (isInitializeInfo) {
                tinOption.setContourStep(dmData.getContourStepMain());
                isInitializeInfo = false;
            }
            if (roundNumber == null) {
                roundNumber = dmData.createRoundNumber();
            }
            if (this.measureCanceled) {
                return false;
            }
        }
        if (isUseGrid) {
            this.landReport.report(Reportable.REPORT,
                "TIN作成で参照するグリッドのポイント数="
                    + Fmt.insertComma(countGrid));
            this.appMediator.showReportLastRow();
        }
        this.dmFromFolderToTin0Dialog.isConcave();
        // setUp runs only after all input has been sent; the Monitor then shows the creator's
        // progress over the land frame.
        tinCreator.setUp();
        LandFrame landFrame = this.appMediator.getLandFrame();
        new Monitor(tinCreator, this.menuName + " : 参照TIN作成中")
            .spawn(landFrame);
        // The result tile covers the grown rectangle and is sized from twice the point count, e.g.
        // 5,000 points gives 10,000, with POLYGON_PER_TILE triangles per tile.
        TriPointTile tinTile = new TriPointTile(
            extendRect,
            totalPointCount * 2,
            POLYGON_PER_TILE);
        // A false result is reported as a cancel or a failure according to isCanceled, and
        // returning false stops the whole batch in process20.
        if (!tinCreator.createTIN(tinTile)) {
            if (tinCreator.isCanceled()) {
                this.landReport.report(Reportable.WARNING,
                    "TIN作成がキャンセルされました");
            } else {
                this.landReport.report(Reportable.WARNING,
                    "TIN作成に失敗しました");
            }
            return false;
        }
        int tinSize = tinTile.size();
        Chk.wrt("DMFromFolderToTin0Action::process21 "
            + dataSets[index].fileOpenDm.getName()
            + " count=" + tinSize);
        // An empty TIN counts as success, so the batch moves on to the next sheet.
        if (tinSize <= 0) {
            return true;
        }
        //図郭でクリップ
        int clipCount = tinTile.size();
        TriPointClipRect outClipRect = new TriPointClipRect(
            dataSets[index].rect2dSheet.minX,
            dataSets[index].rect2dSheet.minY,
            dataSets[index].rect2dSheet.maxX,
            dataSets[index].rect2dSheet.maxY,
            clipCount,
            roundNumber);
        tinTile.sendTriPointToProcessable(outClipRect);
        ArrayList<TriPoint> tinArray = outClipRect.getTriPointList();
        // Nothing left inside the sheet gives a warning but still returns true, so later sheets
        // are processed.
        if ((tinArray == null) || (tinArray.size() <= 0)) {
            this.landReport.report(Reportable.WARNING,
                dataSets[index].fileOpenDm.getAbsolutePath()
                    + "からのTINはありません");
            return true;
        }
        if (this.measureCanceled) {
            return false;
        }
        this.process22(
            dataSets[index],
            roundNumber,
            tinArray,
            saveTinFile,
            redo);
        return true;
    }//process21

    /**
     ** TIN作成と保存
     * @param fileDmData 入力DMファイルと図郭
     * @param roundNumber 小数点以下の桁数
     * @param tinArray TIN三角ポリゴン
     * @param saveTinFile 保存TIN-txtフォルダ
     * @param redo 全てのTIN座標範囲　順次確認用 またはnull
     */
    private void process22(
        DataSet fileDmData,
        RoundNumber roundNumber,
        ArrayList<TriPoint> tinArray,
        File saveTinFile,
        CheckInfo redo) {
        // Output names come from the input file name without its extension, e.g. "ab12.dm" gives
        // "ab12".
        String body = StringUtil.getBodyName(fileDmData.fileOpenDm.getName());
        // With the quarter option the sheet is split at its centre. For x 0..1000, y 0..600
        // (centre 500, 300): 1 is x 0..500 y 300..600, 2 is x 500..1000 y 300..600, 3 is x 0..500
        // y 0..300, 4 is x 500..1000 y 0..300, written as body1.txt to body4.txt.
        if (this.dmFromFolderToTin0Dialog.isDivideFour()) {
            double left = fileDmData.rect2dSheet.minX;
            double top = fileDmData.rect2dSheet.minY;
            double right = fileDmData.rect2dSheet.maxX;
            double bottom = fileDmData.rect2dSheet.maxY;
            double centerX = (left + right) / 2.0;
            double centerY = (top + bottom) / 2.0;
            for (int divideIndex = 1; divideIndex <= 4; ++divideIndex) {
                double clipLeft = left;
                double clipTop = top;
                double clipRight = right;
                double clipBottom = bottom;
                switch (divideIndex) {
                    case 1:
                        clipRight = centerX;
                        clipTop = centerY;
                        break;
                    case 2:
                        clipLeft = centerX;
                        clipTop = centerY;
                        break;
                    case 3:
                        clipRight = centerX;
                        clipBottom = centerY;
                        break;
                    case 4:
                        clipLeft = centerX;
                        clipBottom = centerY;
                        break;
                    default:
                        break;
                }
                ArrayList<TriPoint> clipTriArray = TINUtil.getClippedTriPoint(
                    tinArray,
                    clipLeft,
                    clipTop,
                    clipRight,
                    clipBottom,
                    roundNumber);
                // An empty quarter writes no file, so a quartered sheet may give fewer than four
                // outputs.
                if ((clipTriArray != null) && !clipTriArray.isEmpty()) {
                    String fileName = body + divideIndex + ".txt";
                    File saveTinFile2 = new File(saveTinFile, fileName);
                    process23(clipTriArray, saveTinFile2, redo);
                }
            }
        } else {
            String fileName = body + ".txt";
            File saveTinFile2 = new File(saveTinFile, fileName);
            process23(tinArray, saveTinFile2, redo);
        }
        this.appMediator.showReportLastRow();
    }//process22

    /**
     ** TIN作成と保存
     * @param tinArray TIN三角ポリゴン
     * @param saveTinFile 保存TIN-txtファイル
     * @param redo 全てのTIN座標範囲　順次確認用 またはnull
     */
    private void process23(
        ArrayList<TriPoint> tinArray,
        File saveTinFile,
        CheckInfo redo) {
        // With the prefix option, "Map12" becomes "Tin12", "MAP12" becomes "TIN12", any other case
        // of map such as "mAp12" becomes "Tin12", and "ab" becomes "Tinab". A body already
        // starting with tin in any case is kept as it is; a body shorter than 3 characters is
        // compared whole.
        if (this.dmFromFolderToTin0Dialog.isPrefixTin()) {
            String name = saveTinFile.getName();
            String body = StringUtil.getBodyName(name);
            String prefix = (body.length() >= 3) ? body.substring(0, 3) : body;
            if (prefix.compareToIgnoreCase("Tin") != 0) {
                if (prefix.compareTo("Map") == 0) {
                    body = "Tin" + body.substring(3, body.length());
                } else if (prefix.compareTo("MAP") == 0) {
                    body = "TIN" + body.substring(3, body.length());
                } else if (prefix.compareToIgnoreCase("map") == 0) {
                    body = "Tin" + body.substring(3, body.length());
                } else {
                    body = "Tin" + body;
                }
            }
            // The file is rebuilt in the same parent folder with a .txt extension after the
            // rename.
            saveTinFile = new File(
                saveTinFile.getParentFile(),
                body + ".txt");
        }
        LandFrame landFrame = this.appMediator.getLandFrame();
        TINTxtWriter tinTxt = null;
        try {
            // A progress monitor is shown only when a land frame exists; without one the file is
            // written with no monitor.
            tinTxt = new TINTxtWriter(tinArray);
            if (landFrame != null) {
                Monitor monitor = new Monitor(tinTxt, saveTinFile.getName());
                monitor.spawn(landFrame);
            }
            boolean isNoLicense = !this.hasLicense;
            // isNoLicense is passed to the writer. When the write returns false, this method
            // returns at once, so no save report, no redo entry and no memory update happen.
            if (!tinTxt.writeTxtFile(
                saveTinFile.getAbsolutePath(),
                true,
                false,
                this.landReport,
                isNoLicense)) {
                return;
            }
            this.landReport.reportSave(
                saveTinFile,
                "三角ポリゴン数=" + Fmt.insertComma(tinArray.size()));
            // For redo, each written file adds one box: the 3D extent of its triangles, labelled
            // with the file name and triangle count and numbered by consecutiveConfirm.
            if (redo != null) {
                Object[] objs = tinArray.toArray();
                TriPoint[] triArray = new TriPoint[objs.length];
                System.arraycopy(objs, 0, triArray, 0, objs.length);
                Rect3d rect = new Rect3d();
                rect.expand(triArray);
                Polyline3d polyline = rect.createPolyline3dBox1();
                Point3d labelPoint = rect.createPoint3d();
                this.consecutiveConfirm++;
                redo.addInfo(
                    this.consecutiveConfirm,
                    saveTinFile.getName() + " 三角ポリゴン数="
                        + Fmt.insertComma(triArray.length),
                    polyline,
                    labelPoint,
                    polyline);
            }
        } finally {
            // The writer reference is cleared on every exit, including the early return after a
            // failed write.
            tinTxt = null;
        }
        this.appMediator.updateMemoryStatus();
    }//process23

    /** 一つのDMファイルを収容 */
    private class DataSet {
        /** 入力するDMファイル */
        final File fileOpenDm;
        /** 図郭Rect2d */
        final Rect2d rect2dSheet;
        /** 分類コード=9999、間断区分=9の要素のみ */
        final boolean is_9999_9;
        /** DMData */
        DMData dmData = null;

        /**
         ** コンストラクタ
         * @param fileWhole 入力するDMファイル
         * @param rect2d 矩形
         * @param is2 分類コード=9999、間断区分=9の要素のみ
         */
        DataSet(
            File fileWhole,
            Rect2d rect2d,
            boolean is2) {
            // dmData starts null; it is filled only by getDmData.
            this.fileOpenDm = fileWhole;
            this.rect2dSheet = rect2d;
            this.is_9999_9 = is2;
        }//DataSet
           
        /**
         ** DMDataの作成
         * @return DMDataあるいはnull
         */
        DMData getDmData() {
            // A successful load is cached, but a null result is not, so a file that fails to load
            // is read again on every call.
            if (this.dmData == null) {
                this.dmData = DMReadAction.createDmData(
                    this.fileOpenDm,
                    appMediator);
            }
            return this.dmData;
        }//getDmData

        /**
         ** DMDataの削除
         */
        void deleteDmData() {
            // After delete the field is reset to null, so repeated calls do nothing and the next
            // getDmData parses the file again.
            if (this.dmData != null) {
                this.dmData.delete();
                this.dmData = null;
            }
        }//deleteDmData

    }//class DataSet

}//class DMFromFolderToTin0Action
