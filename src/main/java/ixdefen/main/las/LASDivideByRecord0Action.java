/*
 * Splits LAS point clouds into one output LAS file per distinct Point Source ID or Classification
 * value, for a single input file or for every .las file listed in a folder. After a dialog
 * (interactive or batch) sets the options, process00 runs process01, which clears the per-run
 * fields in a finally block, and process02, which checks the paths and calls processFile for each
 * input. processFile either reads all points into memory once and filters that array for each
 * value, or reads the file once to count values and then once more per value, with processLasPoint
 * as the reader callback. That callback is driven by the shared fields counterInt,
 * pointSourceIDOrClassification and lasPointList, which must be set before each read and reset
 * after it. Each output header, VLR set and generating software value comes from the input header,
 * according to the dialog choices.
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
import ixdefen.util.Chk;
import ixdefen.util.CounterInt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.SetIntInt;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
<PRE>
LASを点群レコードを属性値で分割 (その１)
Point Source ID または Classification の値別に分割する

</PRE>
*/
public class LASDivideByRecord0Action extends WelraTroAction implements LASPointProcessable {
	private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "LASを点の属性値で分割";
    
    /**
     * Non-null only during the counting read of processLowMemory; while it is set, processLasPoint
     * tallies each point's attribute value into it.
     */
    private CounterInt counterInt = null;
    
    /**
     * Copied from the dialog at the start of process02 and read by processLasPoint for every
     * point; when true, Point Source ID wins over Classification at every place the two flags are
     * tested.
     */
    private boolean isProcessPointSourceID;

    /**
     * Consulted only when isProcessPointSourceID is false; if both flags are false, no file is
     * split and only error log lines are written.
     */
    private boolean isProcessClassification;

    
    /**
     * 点を集める対象の属性値 (未設定の時は Integer.MIN_VALUE)
     */
    private int pointSourceIDOrClassification = Integer.MIN_VALUE;
    /**
     * 対象の属性値を持つ点を集めるリスト
     */
    private ArrayList lasPointList = null;
    
    /**
     * Created lazily by processDialog or processDialogForBatch and then reused; process02 and
     * processFile read every option from it, so one of those methods must run before processing.
     */
    private LASDivideByRecord0Dialog lasDivideByRecord0Dialog;

    /**
     * コンストラクタ
     *  
     * @param isEnabled
     */
    public LASDivideByRecord0Action(boolean isEnabled, AppMediator appMediator) {
        super(MENU_NAME, isEnabled, appMediator);
    }
    
    /**
     * ライセンスのチェック
     */
    private void processCheckLicense() {
        // This method only ever sets hasLicense to true, never back to false; any one of the three
        // checks is enough to grant the license.
        if (OptOpt.option_daifuku_consultant_co_jp_20230612()) {
            this.hasLicense = true;
        }
        if (OptOpt.optionAerotech()) {
            this.hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {// ライセンスの設定がOKの時
            this.hasLicense = true; // ライセンスあり
        }
    }

    /**
     * ダイアログ
     */
    @Override
    public boolean processDialog() {
        this.processCheckLicense(); // ライセンスのチェック

        // Without a license the user can still go on after confirming; hasLicense is later passed
        // to LASWriter, which the message says will then leave some data unsaved.
        if (!this.hasLicense && !this.appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータが保存されません")) {
            return false;
        }
				
        final String className = Util.getClassName(); // クラス名の取得

        final LandFrame landFrame = this.appMediator.getLandFrame();
        
		// ダイアログの生成と描画
        if (this.lasDivideByRecord0Dialog == null) {
            this.lasDivideByRecord0Dialog = new LASDivideByRecord0Dialog(MENU_NAME, className, null, this.appMediator); // 生成
            this.lasDivideByRecord0Dialog.initialize(); // イニシアライズ
            this.lasDivideByRecord0Dialog.pack();  // ダイアログボックスを最適なサイズにする
            this.lasDivideByRecord0Dialog.setLocationToCenter(landFrame); // 画面の中央にダイアログを設置する
        } else {
            this.lasDivideByRecord0Dialog.initialize(); // イニシアライズ
        }
        this.lasDivideByRecord0Dialog.setVisible(true); // 表示する

        // Returning false on cancel tells the caller not to run the processing step.
        if (!this.lasDivideByRecord0Dialog.isOK()) { // キャンセルにより値を変更していない時
            return false;
		}		
        return true;
    }
	
    /**
     * ダイアログ(バッチ用)
     * @param file
     * @param reportable
     */
    public void processDialogForBatch(File file, Reportable reportable) {
        // Batch variant: no license confirmation and no setVisible, so the dialog is never shown;
        // the given file goes to the constructor on first use, or to updateIni(true, file) before
        // re-initializing.
        this.processCheckLicense(); // ライセンスのチェック

        final String className = Util.getClassName(); // クラス名の取得

        final LandFrame landFrame = this.appMediator.getLandFrame();
        
		// ダイアログの生成と描画
        if (this.lasDivideByRecord0Dialog == null) {
            this.lasDivideByRecord0Dialog =
                new LASDivideByRecord0Dialog(MENU_NAME, className, file, this.appMediator); // 生成
            this.lasDivideByRecord0Dialog.initialize(); // イニシアライズ
            this.lasDivideByRecord0Dialog.pack();  // ダイアログボックスを最適なサイズにする
            this.lasDivideByRecord0Dialog.setLocationToCenter(landFrame); // 画面の中央にダイアログを設置する
        } else {
            this.lasDivideByRecord0Dialog.updateIni(true, file);
            this.lasDivideByRecord0Dialog.initialize(); // イニシアライズ
        }
    }

    /**
     * 処理
     * @param checkInfo
     * @param checkInfo1
     * @param rect3dTile
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3dTile) {
        // Always returns true whatever happens; problems are only reported as warnings or error
        // log lines.
        this.process01(checkInfo, checkInfo1, rect3dTile);
        return true;
    }

    public void process01(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3dTile) {
        if (!this.hasLicense) {
            this.landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
        }

        // The finally block clears the callback state even when processing throws, so a later run
        // starts with counterInt null and the value sentinel set, which keeps processLasPoint from
        // counting or collecting stale points.
        try {
            this.process02(checkInfo, checkInfo1, rect3dTile);
        } finally {
            this.counterInt = null; // メモリサイズを小さくする
            this.pointSourceIDOrClassification = Integer.MIN_VALUE; // 未設定に戻す
            this.lasPointList = null; // メモリサイズを小さくする
        }
    }

    /**
     * 処理
     * @param checkInfo
     * @param checkInfo1
     * @param rect3dTile
     */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3dTile) {
        // Kept in fields rather than locals because processLasPoint reads them for every point
        // during reads.
        this.isProcessPointSourceID = this.lasDivideByRecord0Dialog.isProcessPointSourceID();
        this.isProcessClassification = this.lasDivideByRecord0Dialog.isProcessClassification();

        this.landReport.report(Reportable.REPORT, "Point Source ID の値別に分割する = " + this.isProcessPointSourceID);
        this.landReport.report(Reportable.REPORT, "Classfication の値別に分割する = " + this.isProcessClassification);

        // Only isMemoryLot picks the processing path, re-read in processFile; isMemoryFew is only
        // reported here.
        boolean isMemoryLot = this.lasDivideByRecord0Dialog.isMemoryLot();
        boolean isMemoryFew = this.lasDivideByRecord0Dialog.isMemoryFew();

        this.landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 多い、短い = " + isMemoryLot);
        this.landReport.report(Reportable.REPORT, "メモリ使用量、処理時間 : 少ない、長い = " + isMemoryFew);

        boolean isVariableLengthRecords = this.lasDivideByRecord0Dialog.isVariableLengthRecords();

        this.landReport.report(Reportable.REPORT, "Variable Length Records (VLRs) をコピーする = " + isVariableLengthRecords);

        // The output folder must already exist and be a directory; nothing is created, and each
        // failed check warns and ends the run.
        String saveLas = this.lasDivideByRecord0Dialog.getSaveLas();
        if (saveLas == null || saveLas.length() == 0) {
            this.landReport.report(Reportable.WARNING, "出力フォルダが指定されていません");
            return;
        }
        File fileFolderSave = new File(saveLas);
        if (!fileFolderSave.exists()) {
            this.landReport.report(Reportable.WARNING, "フォルダ[" + saveLas + "]がありません");
            return;
        }
        if (!fileFolderSave.isDirectory()) {
            this.landReport.report(Reportable.WARNING, "フォルダ[" + saveLas + "]はフォルダではありません");
            return;
        }

        this.landReport.report(Reportable.REPORT, "LAS出力フォルダ " + fileFolderSave.getAbsolutePath());

        boolean isFileOrFolderFile = this.lasDivideByRecord0Dialog.isFileOrFolderFile();

        // true means a single input file, false means every .las file in the input folder.
        if (isFileOrFolderFile) { // 単ファイル処理

            String openLas = this.lasDivideByRecord0Dialog.getOpenLas();
            if (openLas == null || openLas.length() == 0) {
                this.landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
            File fileIn = new File(openLas);
            if (!fileIn.exists()) {
                this.landReport.report(Reportable.WARNING, fileIn.getAbsolutePath() + "がありません");
                return;
            }

            // The file name plus a trailing space becomes the progress title through
            // measureString0.
            this.processFile(fileIn.getName() + " ", fileIn, fileFolderSave, checkInfo);
        } else {

            String openLas = this.lasDivideByRecord0Dialog.getOpenLas();
            if (openLas == null || openLas.length() == 0) {
                this.landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            File fileFolderIn = new File(openLas);
            if (!fileFolderIn.exists()) {
                this.landReport.report(Reportable.WARNING, "フォルダ[" + fileFolderIn + "]がありません");
                return;
            }
            if (!fileFolderIn.isDirectory()) {
                this.landReport.report(Reportable.WARNING, "フォルダ[" + fileFolderIn + "]はフォルダではありません");
                return;
            }

            File[] fileListInput = LASFileUtil.listupLasFiles(fileFolderIn, this.landReport); // *.lasファイルが無い時は、nullが返る
            if (fileListInput == null || fileListInput.length == 0) {
                this.landReport.report(Reportable.WARNING, "フォルダ[" + fileFolderIn + "]に.lasファイルがありません");
                return;
            }

            this.landReport.report(Reportable.REPORT, "入力フォルダ " + fileFolderIn.getAbsolutePath());
            for (int idx = 0; idx < fileListInput.length; idx++) {
                // Progress fields are reset for each file so the per-value counters of the
                // previous file do not carry over; processFile then overwrites measureString0 with
                // the same index text.
                this.measureString0 = (idx + 1) + " / " + fileListInput.length + " " + fileListInput[idx].getName();
                this.measureString1 = null;
                this.measureCountAll = 0L;
                this.measureCountCurrent = 0L;

                this.processFile((idx + 1) + " / " + fileListInput.length + " " + fileListInput[idx].getName() + " ",
                                 fileListInput[idx], fileFolderSave, checkInfo);

                // Requests garbage collection between files so the previous file's points can be
                // released before the next file is read.
                System.gc();

                // Cancellation is checked only after a file finishes or stops itself, so the
                // remaining files are skipped.
                if (this.measureCanceled) {
                    return; // フォルダ内.lasファイルのfor文から出る
                }

            }
        }
    }

    /**
     * ファイルを処理する
     * @param indexTitle
     * @param file
     * @param fileFolderSave
     * @param checkInfo
     */
    private void processFile(String indexTitle,
                             File file,
                             File fileFolderSave,
                             CheckInfo checkInfo) {
        this.measureString0 = indexTitle;

        // Decided per file from the dialog's current memory option.
        if (this.lasDivideByRecord0Dialog.isMemoryLot()) {
            this.processInMemory(file, fileFolderSave, checkInfo);
        } else {
            this.processLowMemory(file, fileFolderSave, checkInfo);
        }
    }

    /**
     * ファイルを処理する 点群を全てメモリに読み込み処理するmethod
     * @param file
     * @param fileFolderSave
     * @param checkInfo
     */
    private void processInMemory(File file,
                                 File fileFolderSave,
                                 CheckInfo checkInfo) {
        // Reads the whole file, header and every point, into memory at once.
        LASData lasData =
            LASReaderUtil.readLasFile(file, null, this.landReport, false, this.appMediator.getLandFrame());
        if (lasData == null) {
            ErrorLog.println("LASDivideByRecord0Action::process03 null lasData");
            return;
        }
        LASPoint[] lasPointArray = lasData.getLasPoint(); // 点群のlasPointの取得
        if (lasPointArray == null) {
            ErrorLog.println("LASDivideByRecord0Action::process03 null lasPoint");
            return;
        }
        this.appMediator.updateMemoryStatus();
        this.appMediator.showReportLastRow();
        // 属性値別に点数を数える
        if (this.measureCanceled) {
            return;
        }
        // Counts points per attribute value; for example classifications 2, 2, 6 give keys 2 with
        // count 2 and 6 with count 1, and each key later becomes one output file.
        CounterInt counterInt = new CounterInt();
        if (!this.isProcessPointSourceID) { // PointSourceIDを点の属性としない時
            if (!this.isProcessClassification) { // Classificationを点の属性としない時
                ErrorLog.println("LASDivideByRecord0Action::process03 unkown process");
                return;
            } else { // Classificationを点の属性とする時
                for (int idx = 0; idx < lasPointArray.length; idx++) {
                    counterInt.increment(lasPointArray[idx].getClassification());
                }
            }
        } else {
            for (int idx = 0; idx < lasPointArray.length; idx++) {
                counterInt.increment(lasPointArray[idx].getPointSourceID());
            }
        }
        SetIntInt[] setIntIntArray = counterInt.getSetIntInt();
        if (setIntIntArray == null) {
            ErrorLog.println("LASDivideByRecord0Action::process03 null lasPoint");
            return;
        }
        // Label used in report and progress text; Classification is assumed whenever Point Source
        // ID is off, since the case with both flags off has already returned.
        String attribute = this.isProcessPointSourceID ? "Point Source ID" : "Classification";
        for (int idx = 0; idx < setIntIntArray.length; idx++) {
            int value = setIntIntArray[idx].getIntKey();
            int count = setIntIntArray[idx].getIntValue();
            this.landReport.report(Reportable.REPORT, " " + attribute + " = " + value + " 点数 = " + Fmt.insertComma(count));
            Chk.wrt("LASDivideByRecord0Action::process10 " + attribute + " = " + value + " count = " + Fmt.insertComma(count));
        }
        this.appMediator.showReportLastRow();
        int saveFiles = 0;
        // Progress runs over the distinct values: measureCountAll is the number of keys and
        // measureCountCurrent is the 0-based index of the current one.
        this.measureCountAll = setIntIntArray.length;
        for (int idx = 0; idx < setIntIntArray.length; idx++) {
            int valueInt = setIntIntArray[idx].getIntKey();
            this.measureCountCurrent = idx;
            this.measureString1 =
                (idx + 1) + " / " + setIntIntArray.length + " " + attribute + " = " + valueInt;

            // For each value the full point array is scanned again, so the work grows with points
            // times distinct values; the capacity is sized for the worst case where every point
            // matches.
            ArrayList arrayList = new ArrayList(lasPointArray.length);
            if (this.isProcessPointSourceID) {
                for (int idx1 = 0; idx1 < lasPointArray.length; idx1++) {
                    if (lasPointArray[idx1].getPointSourceID() == valueInt) {
                        arrayList.add(lasPointArray[idx1]);
                    }
                }
            } else {
                if (this.isProcessClassification) {
                    for (int idx1 = 0; idx1 < lasPointArray.length; idx1++) {
                        if (lasPointArray[idx1].getClassification() == valueInt) {
                            arrayList.add(lasPointArray[idx1]);
                        }
                    }
                }
            }
            // Keys were counted from these same points, so a match is expected; an empty list is
            // logged and that value is skipped with no file written.
            if (arrayList.isEmpty()) {
                ErrorLog.println("LASDivideByRecord0Action::process03 arrayList is empty for intKey = " + valueInt);
                continue;
            }
            LASPoint[] lasPointArraySave = LASPointUtil.systemArraycopy(arrayList);

            // 出力ファイル名は [入力ファイル名]_[属性値].las
            String bodyName = StringUtil.getBodyName(file.getName());
            // In this path the name always carries the input name prefix; for example area.las
            // with Classification 2 gives area_2.las in the output folder.
            File fileSave = new File(fileFolderSave, bodyName + "_" + valueInt + ".las");

            // ---------- LASの保存 ----------
            LASHeader lasHeader = lasData.getLasHeader();

            // When the option is off, null is passed instead of the input header's generating
            // software bytes.
            byte[] generationSoftwareBackup0 = null;
            if (this.lasDivideByRecord0Dialog.isGenerationSoftwareOpen()) { // ファイルダイアログで指定されたGeneratingSoftwareを使用する時
                generationSoftwareBackup0 = lasHeader.getGenerationSoftware0(); // 元ファイルから生成ソフトウェア値を取得
            }
            int loadedPointDataFormatID = lasHeader.getPointDataFormatID1(); // ヘッダーからpointDataRecordFormatを取得

            // Unless VLR copying is chosen, the writer gets a count of zero and no VLR bytes.
            long loadedNumberOfVariableLengthRecords = 0;
            byte[] valiableLengthRecord = null;
            if (this.lasDivideByRecord0Dialog.isVariableLengthRecords()) { // ファイルダイアログで指定されたVariable Length Records (VLRs)をコピーする時
                loadedNumberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords(); // ヘッダーからVariable Length Recordsの数をコピーする
                valiableLengthRecord = lasHeader.getValiableLengthRecord();
            }
            this.measureString1 = "保存 " + fileSave.getAbsolutePath();
            // The same input header is reused for every output file, while the points to write
            // come from the filtered array; a return value above zero counts as a saved file.
            int plus = new LASWriter().saveLasFile1(lasHeader,
                                                    lasPointArraySave,
                                                    generationSoftwareBackup0,
                                                    loadedNumberOfVariableLengthRecords,
                                                    loadedPointDataFormatID,
                                                    valiableLengthRecord,
                                                    fileSave,
                                                    this.hasLicense, this);
            if (plus > 0) {
                this.landReport.reportSave(fileSave, "点数=" + Fmt.insertComma(lasPointArraySave.length));
                saveFiles++;
            }
            this.appMediator.updateMemoryStatus();
            this.appMediator.showReportLastRow();
            // Cancellation is checked after each value's file, so a partly finished split keeps
            // the files already written.
            if (this.measureCanceled) {
                return;
            }
        }
        this.landReport.report(Reportable.REPORT, " 保存したファイル数 = " + Fmt.insertComma(saveFiles));
    }

    /**
     * ファイルを処理する メモリを節約する方法で処理するmethod
     * 
     * 最初の読み込みで属性値別の点数を数え、
     * 属性値ごとにファイルを読み直してその値の点だけを出力フォルダに保存する
     * 
     * @param file
     * @param fileFolderSave
     * @param checkInfo
     */
    private void processLowMemory(File file, File fileFolderSave, CheckInfo checkInfo) {
        int[] intValueArray = null;

        String attribute = this.isProcessPointSourceID ? "Point Source ID" : "Classification";
        try {
            // 点群の属性値別の点数を取得
            this.counterInt = new CounterInt(); // LASPointProcessableの実装が機能するようにする
            LASReader lasReader = new LASReader();
            lasReader.setLasPointProcessable(this); // this.processLasPoint()が実行される
            LandFrame landFrame = this.appMediator.getLandFrame();
            // First pass over the file, used only to gather the distinct values and their counts.
            if (!lasReader.readLasFile(file, null, this.landReport, false, landFrame)) {
                ErrorLog.println("LASDivideByRecord0Action::process20 fail readLasFile");
                return;
            }

            if (this.measureCanceled) {
                return;
            }

            // 結果の取得
            SetIntInt[] setIntInt = this.counterInt.getSetIntInt();
            // With no values counted, the method returns without writing any file or reporting a
            // saved-file count.
            if (setIntInt == null || setIntInt.length == 0) {
                return;
            }
            // The keys are copied into an int array so the counter can be dropped in the finally
            // block before the per-value passes start.
            intValueArray = new int[setIntInt.length];
            for (int idx = 0; idx < setIntInt.length; idx++) {
                intValueArray[idx] = setIntInt[idx].getIntKey();
                int count = setIntInt[idx].getIntValue();
                this.landReport.report(Reportable.REPORT, " " + attribute + " = " + intValueArray[idx] + " 点数 = " + Fmt.insertComma(count));
                Chk.wrt("LASDivideByRecord0Action::process20 " + attribute + " = " + intValueArray[idx] + " count = " + Fmt.insertComma(count));
            }
            this.appMediator.updateMemoryStatus();
            this.appMediator.showReportLastRow();
        } finally {
            this.counterInt = null; // メモリのテンポラリ領域のサイズを小さくする
        }
        // Reaching this point means the try block finished normally, so intValueArray has been
        // filled.
        if (this.measureCanceled) {
            return;
        }

        // The input name prefix is optional only in this low-memory path.
        boolean prefixLasFileName = this.lasDivideByRecord0Dialog.isPrefixLasFileName();
        int saveFiles = 0;
        this.measureCountAll = intValueArray.length;
        for (int idx = 0; idx < intValueArray.length; idx++) {
            this.measureCountCurrent = idx;
            this.measureString1 =
                (idx + 1) + " / " + intValueArray.length + " " + attribute + " = " + intValueArray[idx];
            try {
                // Setting the target value switches on the collecting branch of processLasPoint,
                // which adds every point whose attribute equals it.
                this.pointSourceIDOrClassification = intValueArray[idx];
                // Starts with room for one million points; the list grows past that as needed.
                this.lasPointList = new ArrayList(1000000); // メモリ領域の確保、大きい領域にしても、足りなくなったら、拡張されるようだ

                // 対象の属性値の点を集めるためにファイルを読み直す
                LASReader lasReader = new LASReader();
                lasReader.setLasPointProcessable(this); // this.processLasPoint()が実行される
                LandFrame landFrame = this.appMediator.getLandFrame();
                // The file is read again for each value, so with 5 distinct values it is read 6
                // times in total.
                if (!lasReader.readLasFile(file, null, this.landReport, false, landFrame)) {
                    ErrorLog.println("LASDivideByRecord0Action::process20 fail readLasFile");
                    return;
                }
                // continue still runs the finally block, so the target value and list are reset
                // before the next value.
                if (this.lasPointList.isEmpty()) {
                    ErrorLog.println("LASDivideByRecord0Action::process20 arrayListLasPoint_private is empty");
                    continue;
                }
                if (this.measureCanceled) {
                    return;
                }
                this.appMediator.updateMemoryStatus();
                this.appMediator.showReportLastRow();

                // 出力フォルダにLASを保存する
                LASPoint[] lasPointArray = LASPointUtil.systemArraycopy(this.lasPointList);
                // The header comes from this pass's reader, which has read the same input file.
                LASHeader lasHeader = lasReader.getLasHeader(); // 入力ファイルからヘッダ情報を取得してくる
                // With the prefix option, area.las and value 2 give area_2.las; without it, the
                // name is just 2.las.
                String fileBaseName = "";
                if (prefixLasFileName) { // 入力ファイル名の接頭語を付加する時
                    fileBaseName += StringUtil.getBodyName(file.getName()); // lasファイル名の拡張子を除いた名前
                    fileBaseName += "_";
                }
                fileBaseName += intValueArray[idx]; // 属性値
                File saveFile = new File(fileFolderSave, fileBaseName + ".las");
                byte[] generationSoftwareBackup0 = null;
                if (this.lasDivideByRecord0Dialog.isGenerationSoftwareOpen()) { // ファイルダイアログで指定されたGeneratingSoftwareを使用する時
                    generationSoftwareBackup0 = lasHeader.getGenerationSoftware0(); // 元ファイルから生成ソフトウェア値を取得
                }
                long loadedNumberOfVariableLengthRecords = 0L;
                byte[] valiableLengthRecord = null;
                if (this.lasDivideByRecord0Dialog.isVariableLengthRecords()) { // ファイルダイアログで指定されたVariable Length Records (VLRs)をコピーする時
                    loadedNumberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords(); // ヘッダーからVariable Length Recordsの数をコピーする
                    valiableLengthRecord = lasHeader.getValiableLengthRecord();
                }
                int loadedPointDataFormatID = lasHeader.getPointDataFormatID1(); // ヘッダーからpointDataRecordFormatを取得

                this.measureString1 = "保存 " + saveFile.getAbsolutePath();
                // The writer receives only the points collected for this value, together with the
                // input header and the chosen VLR and software settings.
                int plus = new LASWriter().saveLasFile1(lasHeader,
                                                        lasPointArray,
                                                        generationSoftwareBackup0,
                                                        loadedNumberOfVariableLengthRecords,
                                                        loadedPointDataFormatID,
                                                        valiableLengthRecord,
                                                        saveFile,
                                                        this.hasLicense, this);
                if (plus > 0) {
                    this.landReport.reportSave(saveFile, "点数=" + Fmt.insertComma(lasPointArray.length));
                    saveFiles++;
                }
                this.appMediator.updateMemoryStatus();
                this.appMediator.showReportLastRow();
                if (this.measureCanceled) {
                    return;
                }
            } finally {
                // Resetting after every value keeps points from a later read from being collected
                // into a list meant for another value.
                this.pointSourceIDOrClassification = Integer.MIN_VALUE; // 未設定に戻す
                this.lasPointList = null; // in-memoryではないので、メモリのテンポラリ領域のサイズを小さくする
            }
        } // for 属性値ごとの処理
        this.landReport.report(Reportable.REPORT, " 保存したファイル数 = " + Fmt.insertComma(saveFiles));
    }

    /**
     * LASReaderのLASPointProcessableの実装 属性値別の点数を数え、対象の属性値の点を集める
     * @param lasPoint
     */
    @Override
    public void processLasPoint(LASPoint lasPoint) {
        // 属性値別に点数を数える
        if (this.counterInt != null) { // 処理の最初に
            // The counting and collecting branches are independent; the shown callers never enable
            // both at once, since counterInt is cleared before any target value is set.
            if (this.isProcessPointSourceID) { // PointSourceIDを点の属性とする時
                int pointSourceID = lasPoint.getPointSourceID();
                this.counterInt.increment(pointSourceID);
            } else {
                if (this.isProcessClassification) { // Classificationを点の属性とする時
                    // The byte is widened to int, keeping its sign, both when it is counted here
                    // and when it is compared in the collecting branch, so the counted keys and
                    // the target values match.
                    byte classification = lasPoint.getClassification();
                    this.counterInt.increment(classification);
                } else {
                    ErrorLog.println("LASDivideByRecord0Action::processLasPoint unkown process");
                }
            }
        }
        // Integer.MIN_VALUE means no target value, so points are only collected during the
        // per-value passes.
        if (this.pointSourceIDOrClassification != Integer.MIN_VALUE) {
            // 同じ値の点だけをArrayListに集める
            if (this.isProcessPointSourceID) {
                if (lasPoint.getPointSourceID() == this.pointSourceIDOrClassification) {
                    // The list is allocated for each value pass; the check keeps the callback from
                    // failing if a target is set without a list.
                    if (this.lasPointList != null) {
                        this.lasPointList.add(lasPoint);
                    }
                }
            } else {
                if (this.isProcessClassification) {
                    if (lasPoint.getClassification() == this.pointSourceIDOrClassification) {
                        if (this.lasPointList != null) {
                            this.lasPointList.add(lasPoint);
                        }
                    }
                } else {
                    ErrorLog.println("LASDivideByRecord0Action::processLasPoint unkown process");
                }
            }
        }
    } // processLasPoint
    
}
