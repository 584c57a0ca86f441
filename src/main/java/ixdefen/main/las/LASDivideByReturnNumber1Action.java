/*
 * Splits one LAS file, or every LAS file in a folder, into up to six LAS outputs by each point's
 * return-number class: single return, first, last, other, zero, and unknown. Each point goes to at
 * most one output, and an output is written only when its target is set and its class has points.
 * processDialog or processDialogForBatch prepares the dialog, and process00 runs the job through
 * process01, process02 and process03. process03 then picks one of two strategies. process10 reads
 * the whole file once and buckets all points. process20 first reads the file to count the classes,
 * then reads it again for each class it writes, and processLasPoint acts as the reader callback in
 * both passes.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASData;
import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASPointUtil;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASReaderUtil;
import ixdefen.file.las.LASWriter;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileFileUtil;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * LASを点のReturnNumberで分割(重複なし)
 *
 */
public class LASDivideByReturnNumber1Action extends WelraTroAction implements LASPointProcessable {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "LASを点のReturnNumberで分割(重複なし)";
    /**
     * Output slots walked in this order by the write loops of process10 and process20;
     * MODE_LENGTH_6 is the loop bound, so a new slot must also get a new branch in both loops and
     * in processLasPoint.
     */
    private static final int MODE_0_SINGLE  = 0;
    private static final int MODE_1_FIRST   = 1;
    private static final int MODE_2_LAST    = 2;
    private static final int MODE_3_OTHER   = 3;
    private static final int MODE_4_ZERO    = 4;
    private static final int MODE_5_UNKNOWN = 5;
    private static final int MODE_LENGTH_6  = 6;
    /**
     * Class that processLasPoint collects while pointList is non-null; process20 sets it just
     * before each collecting read.
     */
    private int mode;
    /**
     * Per-class point totals filled by processLasPoint during the counting read of process20
     * (pointList null); they are reset at the start of every process20 call and size the per-class
     * lists.
     */
    private int countSingle  = 0;
    private int countFirst   = 0;
    private int countLast    = 0;
    private int countOther   = 0;
    private int countZero    = 0;
    private int countUnknown = 0;
    /** LASPoint の ArrayList */
    private ArrayList pointList = null;
    /** LASを点のReturnNumberで分割(重複なし)のダイアログ */
    private LASDivideByReturnNumber1Dialog lasDivideByReturnNumber1Dialog;

    /**
     * コンストラクタ
     *
     * @param parent 親のframe
     * @param appMediator AppMediator
     */
    public LASDivideByReturnNumber1Action(boolean parent, AppMediator appMediator) {
        // Passes the fixed menu name, so reports and dialogs use MENU_NAME as the title.
        super(MENU_NAME, parent, appMediator);
    }

    /**
     * ライセンスをチェックする
     * ライセンスでライセンスの無い機能も使えるにする
     */
    private void processCheckLicense() {
        // Sets hasLicense when either check passes; it never sets it back to false here, so a true
        // value stays from an earlier run.
        if (OptOpt.option_aratani_co_jp_20231106()) {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    @Override
    public boolean processDialog() {
        // The license state is settled before the dialog opens, because the confirm prompt below
        // depends on it.
        processCheckLicense();
        if (hasLicense == false) {
            // Without a license the user must accept a warning that some data will not be saved;
            // declining ends the action before any dialog is built.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
                return false;
            }
        }
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once, then reused; later calls only re-run
        // initialize so it shows current settings.
        if (lasDivideByReturnNumber1Dialog == null) {
            lasDivideByReturnNumber1Dialog = new LASDivideByReturnNumber1Dialog(MENU_NAME, className, null, appMediator);
            lasDivideByReturnNumber1Dialog.initialize();
            lasDivideByReturnNumber1Dialog.pack();
            lasDivideByReturnNumber1Dialog.setLocationToCenter(landFrame);
        } else {
            lasDivideByReturnNumber1Dialog.initialize();
        }
        lasDivideByReturnNumber1Dialog.setVisible(true);
        // Only an OK close lets the action go on to processing.
        if (lasDivideByReturnNumber1Dialog.isOK() == false) {
            return false;
        }
        return true;
    }

    /**
     * Prepares the dialog with a settings file for unattended runs and never shows it, so
     * processing reads whatever settings that file gives.
     */
    public void processDialogForBatch(File file, Reportable r) {
        processCheckLicense();
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if (lasDivideByReturnNumber1Dialog == null) {
            lasDivideByReturnNumber1Dialog = new LASDivideByReturnNumber1Dialog(MENU_NAME, className, file, appMediator);
            lasDivideByReturnNumber1Dialog.initialize();
            lasDivideByReturnNumber1Dialog.pack();
            lasDivideByReturnNumber1Dialog.setLocationToCenter(landFrame);
        } else {
            // On reuse, updateIni is called with the file before initialize, so the new batch
            // settings are in place when the fields are refilled.
            lasDivideByReturnNumber1Dialog.updateIni(true, file);
            lasDivideByReturnNumber1Dialog.initialize();
        }
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d box) {
        // Always reports success; failures are only written to the report and error log inside
        // process01.
        process01(checkInfo, checkInfo2, box);
        return true;
    }

    /**
     * フォルダ内の全ファイルを処理する
     *
     * @param checkInfo チェック
     * @param checkInfo2 チェック
     * @param box 処理範囲
     */
    public void process01(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d box) {
        // An unlicensed run still proceeds; hasLicense is later passed to the writer with each
        // output.
        if (hasLicense == false) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        try {
            process02(checkInfo, checkInfo2, box);
        } finally {
            pointList = null;
        }
    }

    /**
     * input : outputFilePoint
     * process : range
     * @param checkInfo チェック
     * @param checkInfo2 チェック
     * @param box 処理範囲
     */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d box) {
        // These two settings are only echoed here; the actual strategy choice is made per file in
        // process03 from isMemoryLot alone.
        boolean memoryLot = lasDivideByReturnNumber1Dialog.isMemoryLot();
        boolean memoryFew = lasDivideByReturnNumber1Dialog.isMemoryFew();
        landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : " + "多い、短い = " + memoryLot);
        landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : " + "少ない、長い = " + memoryFew);
        boolean variableLengthRecords = lasDivideByReturnNumber1Dialog.isVariableLengthRecords();
        landReport.report(Reportable.REPORT, "Variable Length Records (VLRs) をコピーする = " + variableLengthRecords);

        // Folder mode when the dialog's file-or-folder switch is not on file; the input path is
        // then a directory of LAS files.
        if (!lasDivideByReturnNumber1Dialog.isFileOrFolderFile()) {
            /*
             * がらっと処理する
             * フォルダ内の全ファイルを処理する
             */
            String openFolder = lasDivideByReturnNumber1Dialog.getOpenLas();
            if (openFolder == null || openFolder.length() == 0) {
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            File folder = new File(openFolder);
            if (!folder.exists()) {
                landReport.report(Reportable.WARNING, folder + " フォルダがありません");
                return;
            }
            if (!folder.isDirectory()) {
                landReport.report(Reportable.WARNING, folder + " フォルダではありません");
                return;
            }
            // A null or empty listing ends the run with one warning and no outputs.
            File[] fileArray = LASFileUtil.listupLasFiles(folder, landReport);
            if (fileArray == null || fileArray.length == 0) {
                landReport.report(Reportable.WARNING, folder + " フォルダに.lasファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + folder.getAbsolutePath());
            // Every output setting in folder mode must be an existing directory; each is checked
            // before any file is read, so one bad folder aborts the whole run. An empty setting
            // disables that class.
            File saveFolderSingle = null;
            final String saveLasSingle = lasDivideByReturnNumber1Dialog.getSaveLasSingle();
            if (saveLasSingle != null && saveLasSingle.length() > 0) {
                saveFolderSingle = new File(saveLasSingle);
                if (!saveFolderSingle.exists()) {
                    landReport.report(Reportable.WARNING, saveFolderSingle.getAbsolutePath() + " がありません");
                    return;
                }
                if (saveFolderSingle.isDirectory() == false) {
                    landReport.report(Reportable.WARNING, saveFolderSingle.getAbsolutePath() + " はフォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolderSingle.getAbsolutePath());
            }
            File saveFolderFirst = null;
            if (true) {
                final String saveLasFirst = lasDivideByReturnNumber1Dialog.getSaveLasFirst();
                if (saveLasFirst != null && saveLasFirst.length() > 0) {
                    saveFolderFirst = new File(saveLasFirst);
                    if (!saveFolderFirst.exists()) {
                        landReport.report(Reportable.WARNING, saveFolderFirst.getAbsolutePath() + " がありません");
                        return;
                    }
                    if (saveFolderFirst.isDirectory() == false) {
                        landReport.report(Reportable.WARNING, saveFolderFirst.getAbsolutePath() + " はフォルダではありません");
                        return;
                    }
                    landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolderFirst.getAbsolutePath());
                }
            }
            File saveFolderLast = null;
            if (true) {
                final String saveLasLast = lasDivideByReturnNumber1Dialog.getSaveLasLast();
                if (saveLasLast != null && saveLasLast.length() > 0) {
                    saveFolderLast = new File(saveLasLast);
                    if (!saveFolderLast.exists()) {
                        landReport.report(Reportable.WARNING, saveFolderLast.getAbsolutePath() + " がありません");
                        return;
                    }
                    if (saveFolderLast.isDirectory() == false) {
                        landReport.report(Reportable.WARNING, saveFolderLast.getAbsolutePath() + " はフォルダではありません");
                        return;
                    }
                    landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolderLast.getAbsolutePath());
                }
            }
            File saveFolderOther = null;
            final String saveLasOther = lasDivideByReturnNumber1Dialog.getSaveLasOther();
            if (saveLasOther != null && saveLasOther.length() > 0) {
                saveFolderOther = new File(saveLasOther);
                if (!saveFolderOther.exists()) {
                    landReport.report(Reportable.WARNING, saveFolderOther.getAbsolutePath() + " がありません");
                    return;
                }
                if (saveFolderOther.isDirectory() == false) {
                    landReport.report(Reportable.WARNING, saveFolderOther.getAbsolutePath() + " はフォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolderOther.getAbsolutePath());
            }
            File saveFolderZero = null;
            if (true) {
                final String saveLasZero = lasDivideByReturnNumber1Dialog.getSaveLasZero();
                if (saveLasZero != null && saveLasZero.length() > 0) {
                    saveFolderZero = new File(saveLasZero);
                    if (!saveFolderZero.exists()) {
                        landReport.report(Reportable.WARNING, saveFolderZero.getAbsolutePath() + " がありません");
                        return;
                    }
                    if (saveFolderZero.isDirectory() == false) {
                        landReport.report(Reportable.WARNING, saveFolderZero.getAbsolutePath() + " はフォルダではありません");
                        return;
                    }
                    landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolderZero.getAbsolutePath());
                }
            }
            File saveFolderUnknown = null;
            if (true) {
                final String saveLasUnknown = lasDivideByReturnNumber1Dialog.getSaveLasUnknown();
                if (saveLasUnknown != null && saveLasUnknown.length() > 0) {
                    saveFolderUnknown = new File(saveLasUnknown);
                    if (!saveFolderUnknown.exists()) {
                        landReport.report(Reportable.WARNING, saveFolderUnknown.getAbsolutePath() + " がありません");
                        return;
                    }
                    if (saveFolderUnknown.isDirectory() == false) {
                        landReport.report(Reportable.WARNING, saveFolderUnknown.getAbsolutePath() + " はフォルダではありません");
                        return;
                    }
                    landReport.report(Reportable.REPORT, "出力フォルダ " + saveFolderUnknown.getAbsolutePath());
                }
            }
            // Each input file is written under the same name into each enabled output folder, so
            // files of the same name in one folder overwrite each other across runs.
            for (int i = 0; i < fileArray.length; i++) {
                // Progress label, e.g. the third of ten files named a.las gives "3 / 10 a.las";
                // the progress counters restart for each file.
                measureString0 = (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName();
                measureString1 = null;
                measureCountAll         = 0L;
                measureCountCurrent     = 0L;
                final String prefix = (i + 1) + " / " + fileArray.length + " " + fileArray[i].getName() + " ";
                final String fileName = fileArray[i].getName();
                // A null folder gives a null file, which process10 and process20 treat as "do not
                // write this class".
                final File saveFileSingle = (saveFolderSingle == null ? null : new File(saveFolderSingle, fileName));
                final File saveFileFirst = (saveFolderFirst == null ? null : new File(saveFolderFirst, fileName));
                final File saveFileLast = (saveFolderLast == null ? null : new File(saveFolderLast, fileName));
                final File saveFileOther = (saveFolderOther == null ? null : new File(saveFolderOther, fileName));
                final File saveFileZero = (saveFolderZero == null ? null : new File(saveFolderZero, fileName));
                final File saveFileUnknown = (saveFolderUnknown == null ? null : new File(saveFolderUnknown, fileName));
                process03(prefix, fileArray[i], saveFileSingle, saveFileFirst, saveFileLast, saveFileOther, saveFileZero, saveFileUnknown, checkInfo);
                // Asks the JVM to reclaim the previous file's points before the next file is read,
                // and refreshes the memory display.
                System.gc();
                appMediator.updateMemoryStatus();
                // Cancel is only checked between files, so the current file always finishes first.
                if (measureCanceled) {
                    //キャンセルされていれば終了（処理を中断して正常に終了）
                    return;
                }
            }
        } else {
            /*
             * がらっと処理する
             */
            String openLas = lasDivideByReturnNumber1Dialog.getOpenLas();
            // Single-file mode: the output settings are file paths, not folders, and are not
            // checked for existence before writing.
            if (openLas == null || openLas.length() == 0) {
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
            final File inputFile = new File(openLas);
            if (!inputFile.exists()) {
                landReport.report(Reportable.WARNING, inputFile.getAbsolutePath() + "がありません");
                return;
            }
            // Second check through the utility, which reports its own message when the path is not
            // a usable file.
            if (!FileFileUtil.isExistFile(inputFile, landReport)) {
                return;
            }

            File saveFileSingle = null;
            String saveLasSingle = lasDivideByReturnNumber1Dialog.getSaveLasSingle();
            if (saveLasSingle != null && saveLasSingle.length() > 0) {
                // When isSameExtension returns false for ".las", the suffix is appended, so a path
                // such as out becomes out.las.
                if (StringUtil.isSameExtension(saveLasSingle, ".las") == false) {
                    saveLasSingle += ".las";  // add extension
                }
                saveFileSingle = new File(saveLasSingle);
            }
            File saveFileFirst = null;
            String saveLasFirst = lasDivideByReturnNumber1Dialog.getSaveLasFirst();
            if (saveLasFirst != null && saveLasFirst.length() > 0) {
                if (StringUtil.isSameExtension(saveLasFirst, ".las") == false) {
                    saveLasFirst += ".las";  // add extension
                }
                saveFileFirst = new File(saveLasFirst);
            }
            File saveFileLast = null;
            String saveLasLast = lasDivideByReturnNumber1Dialog.getSaveLasLast();
            if (saveLasLast != null && saveLasLast.length() > 0) {
                if (StringUtil.isSameExtension(saveLasLast, ".las") == false) {
                    saveLasLast += ".las";  // add extension
                }
                saveFileLast = new File(saveLasLast);
            }
            File saveFileOther = null;
            String saveLasOther = lasDivideByReturnNumber1Dialog.getSaveLasOther();
            if (saveLasOther != null && saveLasOther.length() > 0) {
                if (StringUtil.isSameExtension(saveLasOther, ".las") == false) {
                    saveLasOther += ".las";  // add extension
                }
                saveFileOther = new File(saveLasOther);
            }
            File saveFileZero = null;
            String saveLasZero = lasDivideByReturnNumber1Dialog.getSaveLasZero();
            if (saveLasZero != null && saveLasZero.length() > 0) {
                if (StringUtil.isSameExtension(saveLasZero, ".las") == false) {
                    saveLasZero += ".las";  // add extension
                }
                saveFileZero = new File(saveLasZero);
            }
            File saveFileUnknown = null;
            if (true) {
                String saveLasUnknown = lasDivideByReturnNumber1Dialog.getSaveLasUnknown();
                if (saveLasUnknown != null && saveLasUnknown.length() > 0) {
                    if (StringUtil.isSameExtension(saveLasUnknown, ".las") == false) {
                        saveLasUnknown += ".las";  // add extension
                    }
                    saveFileUnknown = new File(saveLasUnknown);
                }
            }
            // The message prefix is just the file name, without the position counter used in
            // folder mode.
            final String prefix = inputFile.getName() + " ";
            process03(prefix, inputFile, saveFileSingle, saveFileFirst, saveFileLast, saveFileOther, saveFileZero, saveFileUnknown, checkInfo);
        }
    }

    /**
     * input : outputFilePoint
     * process : range
     *
     * @param prefix メッセージのプレフィクス
     * @param inputFile 入力ファイル
     * @param outputFilePointSingle 出力ファイルポイント when MODE_0_SINGLE
     * @param outputFilePointFirst 出力ファイルポイント when MODE_1_FIRST
     * @param outputFilePointLast 出力ファイルポイント when MODE_2_LAST
     * @param outputFilePointOther 出力ファイルポイント when MODE_3_OTHER
     * @param outputFilePointZero 出力ファイルポイント when MODE_4_ZERO
     * @param outputFilePointUnknown 出力ファイルポイント when MODE_5_UNKNOWN
     * @param checkInfo チェック
     */
    private void process03(String prefix, File inputFile, File outputFilePointSingle, File outputFilePointFirst, File outputFilePointLast, File outputFilePointOther, File outputFilePointZero, File outputFilePointUnknown, CheckInfo checkInfo) {
        // measureString0 is replaced with the prefix, overwriting the label set by the folder
        // loop.
        this.measureString0 = prefix;
        final boolean memoryLot = lasDivideByReturnNumber1Dialog.isMemoryLot();
        // Memory-heavy mode reads once and holds all six buckets together; otherwise process20
        // holds one class at a time but reads the file once more for each class it writes.
        if (memoryLot) {
            process10(inputFile, outputFilePointSingle, outputFilePointFirst, outputFilePointLast, outputFilePointOther, outputFilePointZero, outputFilePointUnknown, checkInfo);
        } else {
            process20(inputFile, outputFilePointSingle, outputFilePointFirst, outputFilePointLast, outputFilePointOther, outputFilePointZero, outputFilePointUnknown, checkInfo);
        }
    }

    /**
     * input : outputFilePoint
     * process : range
     *
     * @param inputFile 入力ファイル
     * @param outputFileLineStringSingle 出力ファイル when MODE_0_SINGLE
     * @param outputFileLineStringFirst 出力ファイル when MODE_1_FIRST
     * @param outputFileLineStringLast 出力ファイル when MODE_2_LAST
     * @param outputFileLineStringOther 出力ファイル when MODE_3_OTHER
     * @param outputFileLineStringZero 出力ファイル when MODE_4_ZERO
     * @param outputFileLineStringUnknown 出力ファイル when MODE_5_UNKNOWN
     * @param checkInfo チェック
     */
    private void process10(File inputFile, File outputFileLineStringSingle, File outputFileLineStringFirst, File outputFileLineStringLast, File outputFileLineStringOther, File outputFileLineStringZero, File outputFileLineStringUnknown, CheckInfo checkInfo) {
        // Loads the entire file, header and all points, into memory; a null result or null point
        // array is only logged, and no output is written.
        final LASData lasData = LASReaderUtil.readLasFile(inputFile, null, landReport, false, appMediator.getLandFrame());
        if (lasData == null) {
            ErrorLog.println("LASDivideByReturnNumber1Action::process03 null lasData");
            return;
        }
        final LASPoint[] lasPoint = lasData.getLasPoint();
        if (lasPoint == null) {
            ErrorLog.println("LASDivideByReturnNumber1Action::process03 null lasPoint");
            return;
        }
        appMediator.showReportLastRow();
        // Each bucket is sized for the whole file, so six lists of that capacity exist at once;
        // this is the memory cost of this mode.
        final ArrayList arrayListLasPointSingle  = new ArrayList(lasPoint.length);
        final ArrayList arrayListLasPointFirst   = new ArrayList(lasPoint.length);
        final ArrayList arrayListLasPointLast    = new ArrayList(lasPoint.length);
        final ArrayList arrayListLasPointOther   = new ArrayList(lasPoint.length);
        final ArrayList arrayListLasPointZero    = new ArrayList(lasPoint.length);
        final ArrayList arrayListLasPointUnknown = new ArrayList(lasPoint.length);
        // Each point is placed in exactly one bucket by getReturnNumberClass, which is why the
        // outputs never share points.
        for (int i = 0; i < lasPoint.length; i++) {
            int returnNumberClass = lasPoint[i].getReturnNumberClass();
            switch (returnNumberClass) {
            case LASPoint.RETURN_NUMBER_CLASS_UNKNOWN:
                arrayListLasPointUnknown.add(lasPoint[i]);
                break;
            case LASPoint.RETUEN_NUMBER_CLASS_BOTH:
                arrayListLasPointSingle.add(lasPoint[i]);
                break;
            case LASPoint.RETURN_NUMBER_CLASS_FIRST:
                arrayListLasPointFirst.add(lasPoint[i]);
                break;
            case LASPoint.RETURN_NUMBER_CLASS_LAST:
                arrayListLasPointLast.add(lasPoint[i]);
                break;
            case LASPoint.RETURN_NUMBER_CLASS_OTHER:
                arrayListLasPointOther.add(lasPoint[i]);
                break;
            case LASPoint.RETURN_NUMBER_CLASS_ZERO:
                arrayListLasPointZero.add(lasPoint[i]);
                break;
            // A class value outside the six known constants is logged and the point is dropped
            // from every output.
            default:
                ErrorLog.println("LASDivideByReturnNumber1Action::process10 returnNumberClass = " + returnNumberClass);
                break;
            }
        }
        landReport.report(Reportable.REPORT, " １／１の点数 = " + Fmt.insertComma(arrayListLasPointSingle.size()));
        landReport.report(Reportable.REPORT, " ファーストパルスの点数 = " + Fmt.insertComma(arrayListLasPointFirst.size()));
        landReport.report(Reportable.REPORT, " ラストパルスの点数 = " + Fmt.insertComma(arrayListLasPointLast.size()));
        landReport.report(Reportable.REPORT, " アザーパルスの点数 = " + Fmt.insertComma(arrayListLasPointOther.size()));
        landReport.report(Reportable.REPORT, " 記録なしの点数 = " + Fmt.insertComma(arrayListLasPointZero.size()));
        landReport.report(Reportable.REPORT, " その他の点数 = " + Fmt.insertComma(arrayListLasPointUnknown.size()));
        // The total is the sum of the six buckets, so it is lower than the file's point count by
        // the number of dropped points.
        landReport.report(Reportable.REPORT, " 合計 = "
                + Fmt.insertComma(arrayListLasPointSingle.size()
                + arrayListLasPointFirst.size()
                + arrayListLasPointOther.size()
                + arrayListLasPointZero.size()
                + arrayListLasPointLast.size()
                + arrayListLasPointUnknown.size()));
        appMediator.showReportLastRow();
        // Writes the buckets in mode order; a slot is skipped when its target file is null or its
        // bucket is empty, so no empty LAS file is created.
        for (int i = 0; i < MODE_LENGTH_6; i++) {
            File outputFileLineString = null;
            ArrayList arrayList = null;
            if (i == MODE_0_SINGLE) {
                if (outputFileLineStringSingle != null && arrayListLasPointSingle.isEmpty() == false) {
                    outputFileLineString = outputFileLineStringSingle;
                    arrayList = arrayListLasPointSingle;
                }
            } else if (i == MODE_1_FIRST) {
                if (outputFileLineStringFirst != null && arrayListLasPointFirst.isEmpty() == false) {
                    outputFileLineString = outputFileLineStringFirst;
                    arrayList = arrayListLasPointFirst;
                }
            } else if (i == MODE_2_LAST) {
                if (outputFileLineStringLast != null && arrayListLasPointLast.isEmpty() == false) {
                    outputFileLineString = outputFileLineStringLast;
                    arrayList = arrayListLasPointLast;
                }
            } else if (i == MODE_3_OTHER) {
                if (outputFileLineStringOther != null && arrayListLasPointOther.isEmpty() == false) {
                    outputFileLineString = outputFileLineStringOther;
                    arrayList = arrayListLasPointOther;
                }
            } else if (i == MODE_4_ZERO) {
                if (outputFileLineStringZero != null && arrayListLasPointZero.isEmpty() == false) {
                    outputFileLineString = outputFileLineStringZero;
                    arrayList = arrayListLasPointZero;
                }
            } else if (i == MODE_5_UNKNOWN) {
                if (outputFileLineStringUnknown != null && arrayListLasPointUnknown.isEmpty() == false) {
                    outputFileLineString = outputFileLineStringUnknown;
                    arrayList = arrayListLasPointUnknown;
                }
            } else {
                ErrorLog.println("LASDivideByReturnNumber1Action::process10 mode ii=" + i);
                continue;
            }
            // Also covers the i values outside 0..5, which never occur because the loop stops at
            // MODE_LENGTH_6.
            if (outputFileLineString == null) {
                continue;
            }
            // Turns the bucket into the array form the writer takes.
            final LASPoint[] lasPointArray = LASPointUtil.systemArraycopy(arrayList);
            final LASHeader lasHeader = lasData.getLasHeader();
            // The input's generation-software field is copied only when the dialog option is on;
            // otherwise null is passed.
            byte[] generationSoftwareArray = null;
            if (lasDivideByReturnNumber1Dialog.isGenerationSoftwareOpen()) {
                generationSoftwareArray = lasHeader.getGenerationSoftware0();
            }
            final int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
            // VLRs are copied only when the option is on; otherwise the output gets zero records
            // and a null block.
            long numberOfVariableLengthRecords = 0L;
            byte[] valiableLengthRecord = null;
            if (lasDivideByReturnNumber1Dialog.isVariableLengthRecords()) {
                numberOfVariableLengthRecords  = lasHeader.getNumberOfVariableLengthRecords();
                valiableLengthRecord = lasHeader.getValiableLengthRecord();
            }
            measureString1 = "保存 " + outputFileLineString.getAbsolutePath();
            final LASWriter lasWriter = new LASWriter();
            // The source header and point format are reused for each output, and this action is
            // passed as the writer's progress or cancel context.
            int saveCount = lasWriter.saveLasFile1(lasHeader, lasPointArray, generationSoftwareArray, numberOfVariableLengthRecords, pointDataFormatID1, valiableLengthRecord, outputFileLineString, hasLicense, this);
            // A save is reported only when the writer returns a positive count; otherwise nothing
            // is reported here.
            if (saveCount > 0) {
                landReport.reportSave(outputFileLineString, "点数=" + Fmt.insertComma(lasPointArray.length));
            }
            appMediator.showReportLastRow();
        }
    }

    /**
     * input : outputFilePoint
     * process : range
     *
     * @param inputFile 入力ファイル
     * @param outputFileLineStringSingle 出力ファイル when MODE_0_SINGLE
     * @param outputFileLineStringFirst 出力ファイル when MODE_1_FIRST
     * @param outputFileLineStringLast 出力ファイル when MODE_2_LAST
     * @param outputFileLineStringOther 出力ファイル when MODE_3_OTHER
     * @param outputFileLineStringZero 出力ファイル when MODE_4_ZERO
     * @param outputFileLineStringUnknown 出力ファイル when MODE_5_UNKNOWN
     * @param checkInfo チェック
     */
    private void process20(File inputFile, File outputFileLineStringSingle, File outputFileLineStringFirst, File outputFileLineStringLast, File outputFileLineStringOther, File outputFileLineStringZero, File outputFileLineStringUnknown, CheckInfo checkInfo) {
        // Counters must be zero before the counting read, because processLasPoint only increments
        // them.
        countSingle  = 0;
        countFirst   = 0;
        countLast    = 0;
        countOther   = 0;
        countZero    = 0;
        countUnknown = 0;
        // A null pointList puts processLasPoint in counting mode for the first read.
        pointList = null;
        LASReader lasReader = new LASReader();
        // Registers this action so the reader passes the points it reads to processLasPoint, and
        // does not build a full point array here.
        lasReader.setLasPointProcessable(this);
        LandFrame landFrame = appMediator.getLandFrame();
        // Counting pass over the whole file; on failure nothing is written for this file.
        boolean b = lasReader.readLasFile(inputFile, null, landReport, false, landFrame);
        if (b == false) {
            ErrorLog.println("LASDivideByReturnNumber1Action::process20 fail readLasFile");
            return;
        }
        // Counts are reported before any write, so they describe the whole file even if a later
        // read fails.
        landReport.report(Reportable.REPORT, " １／１の点数 = " + Fmt.insertComma(countSingle));
        landReport.report(Reportable.REPORT, " ファーストパルスの点数 = " + Fmt.insertComma(countFirst));
        landReport.report(Reportable.REPORT, " ラストパルスの点数 = " + Fmt.insertComma(countLast));
        landReport.report(Reportable.REPORT, " アザーパルスの点数 = " + Fmt.insertComma(countOther));
        landReport.report(Reportable.REPORT, " 記録なしの点数 = " + Fmt.insertComma(countZero));
        landReport.report(Reportable.REPORT, " その他の点数 = " + Fmt.insertComma(countUnknown));
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();
        // One extra full read per class that has both a target and a count above zero; for
        // example, if only the first and last outputs are set, the file is read three times in
        // all.
        for (int i = 0; i < MODE_LENGTH_6; i++) {
            try {
                File outputFileLineString = null;
                {
                    // Starting each slot with pointList null makes skipped slots leave the
                    // callback in counting mode, but no read happens for them.
                    pointList = null;
                    if (i == MODE_0_SINGLE) {
                        if (outputFileLineStringSingle != null && countSingle > 0) {
                            outputFileLineString = outputFileLineStringSingle;
                            // mode and a list sized from the count are set together; the non-null
                            // list is what makes processLasPoint collect only that class.
                            this.mode = MODE_0_SINGLE;
                            pointList = new ArrayList(countSingle);
                        }
                    } else if (i == MODE_1_FIRST) {
                        if (outputFileLineStringFirst != null && countFirst > 0) {
                            outputFileLineString = outputFileLineStringFirst;
                            this.mode = MODE_1_FIRST;
                            pointList = new ArrayList(countFirst);
                        }
                    } else if (i == MODE_2_LAST) {
                        if (outputFileLineStringLast != null && countLast > 0) {
                            outputFileLineString = outputFileLineStringLast;
                            this.mode = MODE_2_LAST;
                            pointList = new ArrayList(countLast);
                        }
                    } else if (i == MODE_3_OTHER) {
                        if (outputFileLineStringOther != null && countOther > 0) {
                            outputFileLineString = outputFileLineStringOther;
                            this.mode = MODE_3_OTHER;
                            pointList = new ArrayList(countOther);
                        }
                    } else if (i == MODE_4_ZERO) {
                        if (outputFileLineStringZero != null && countZero > 0) {
                            outputFileLineString = outputFileLineStringZero;
                            this.mode = MODE_4_ZERO;
                            pointList = new ArrayList(countZero);
                        }
                    } else if (i == MODE_5_UNKNOWN) {
                        if (outputFileLineStringUnknown != null && countUnknown > 0) {
                            outputFileLineString = outputFileLineStringUnknown;
                            this.mode = MODE_5_UNKNOWN;
                            pointList = new ArrayList(countUnknown);
                        }
                    } else {
                        ErrorLog.println("LASDivideByReturnNumber1Action::process20 mode ii=" + i);
                        continue;
                    }
                    // A null target here means the slot is disabled or empty; the finally still
                    // clears pointList.
                    if (outputFileLineString == null) {
                        continue;
                    }
                }
                {
                    // read
                    LASReader lasReader1 = new LASReader();
                    // A fresh reader is used for each collecting pass, so its header is the one
                    // used for this output.
                    lasReader1.setLasPointProcessable(this);
                    LandFrame landFrame1 = appMediator.getLandFrame();
                    // A read failure stops the whole file, not just this class; the finally still
                    // resets pointList.
                    b = lasReader1.readLasFile(inputFile, null, landReport, false, landFrame1);
                    if (b == false) {
                        ErrorLog.println("LASDivideByReturnNumber1Action::process20 fail readLasFile");
                        return;
                    }
                    // write
                    if (pointList.isEmpty()) {
                        // This can happen if the reread yields none of this class despite a
                        // positive count; it is logged and the slot is skipped.
                        ErrorLog.println("LASDivideByReturnNumber1Action::process20 arrayListLasPoint_private is empty");
                        continue;
                    }
                    // Copies the collected points into the array the writer takes; pointList is
                    // dropped in the finally right after.
                    LASPoint[] lasPointArray = LASPointUtil.systemArraycopy(pointList);
                    // The header comes from this pass's reader, while process10 takes it from the
                    // loaded data; the copy options work the same way in both.
                    final LASHeader lasHeader      = lasReader1.getLasHeader();
                    byte[] generationSoftwareArray = null;
                    if (lasDivideByReturnNumber1Dialog.isGenerationSoftwareOpen()) {
                        generationSoftwareArray  = lasHeader.getGenerationSoftware0();
                    }
                    long numberOfVariableLengthRecords = 0L;
                    byte[] valiableLengthRecord        = null;
                    if (lasDivideByReturnNumber1Dialog.isVariableLengthRecords()) {
                        numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
                        valiableLengthRecord = lasHeader.getValiableLengthRecord();
                    }
                    final int pointDataFormatID1 = lasHeader.getPointDataFormatID1();
                    measureString1 = "保存 " + outputFileLineString.getAbsolutePath();
                    final LASWriter lasWriterLine = new LASWriter();
                    // The same header fields and option flags as in process10 go to the writer, so
                    // both modes write outputs the same way.
                    int saveCount = lasWriterLine.saveLasFile1(lasHeader, lasPointArray, generationSoftwareArray, numberOfVariableLengthRecords, pointDataFormatID1, valiableLengthRecord, outputFileLineString, hasLicense, this);
                    if (saveCount > 0) {
                        landReport.reportSave(outputFileLineString, "点数=" + Fmt.insertComma(lasPointArray.length));
                    }
                    appMediator.showReportLastRow();
                }
            } finally {
                // Always cleared, so the next slot or the next file's counting read starts in
                // counting mode.
                pointList = null;
            }
        }
    }

    /**
     * Reader callback with two behaviours chosen by pointList: null means count the point's class,
     * non-null means add the point only if its class matches mode, so one pass collects a single
     * class.
     */
    @Override
    public void processLasPoint(LASPoint lasPoint) {
        int returnNumberClass = lasPoint.getReturnNumberClass();
        // Counting mode: for example, a file with 5 single, 3 first and 2 last points ends with
        // countSingle 5, countFirst 3 and countLast 2.
        if (pointList == null) {
            switch (returnNumberClass) {
            case LASPoint.RETURN_NUMBER_CLASS_UNKNOWN:
                countUnknown++;
                break;
            case LASPoint.RETUEN_NUMBER_CLASS_BOTH:
                countSingle++;
                break;
            case LASPoint.RETURN_NUMBER_CLASS_FIRST:
                countFirst++;
                break;
            case LASPoint.RETURN_NUMBER_CLASS_LAST:
                countLast++;
                break;
            case LASPoint.RETURN_NUMBER_CLASS_OTHER:
                countOther++;
                break;
            case LASPoint.RETURN_NUMBER_CLASS_ZERO:
                countZero++;
                break;
            default:
                ErrorLog.println("LASDivideByReturnNumber1Action::processLasPoint returnNumberClass = " + returnNumberClass);
                break;
            }
        } else {
            // Collecting mode: points of other classes are ignored, and the list holds only the
            // class picked by mode.
            switch (returnNumberClass) {
            case LASPoint.RETURN_NUMBER_CLASS_UNKNOWN:
                if (this.mode == MODE_5_UNKNOWN) {
                    pointList.add(lasPoint);
                }
                break;
            case LASPoint.RETUEN_NUMBER_CLASS_BOTH:
                if (this.mode == MODE_0_SINGLE) {
                    pointList.add(lasPoint);
                }
                break;
            case LASPoint.RETURN_NUMBER_CLASS_FIRST:
                if (this.mode == MODE_1_FIRST) {
                    pointList.add(lasPoint);
                }
                break;
            case LASPoint.RETURN_NUMBER_CLASS_LAST:
                if (this.mode == MODE_2_LAST) {
                    pointList.add(lasPoint);
                }
                break;
            case LASPoint.RETURN_NUMBER_CLASS_OTHER:
                if (this.mode == MODE_3_OTHER) {
                    pointList.add(lasPoint);
                }
                break;
            case LASPoint.RETURN_NUMBER_CLASS_ZERO:
                if (this.mode == MODE_4_ZERO) {
                    pointList.add(lasPoint);
                }
                break;
            // Unknown class values are logged in both modes, so a file with such points logs them
            // again on every read.
            default:
                ErrorLog.println("LASDivideByReturnNumber1Action::processLasPoint returnNumberClass = " + returnNumberClass);
                break;
            }
        }
    }

}
