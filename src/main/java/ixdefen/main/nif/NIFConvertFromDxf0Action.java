/*
 * Converts DXF drawings into NIF files with a `.dat` extension, driven by settings held in a
 * reusable dialog. `processDialog` (interactive) or `processDialogForBatch` (no window) must run
 * first, because every later step reads `nifConvertFromDxf0Dialog`. The run then passes from
 * `process00` through `process01` and `process02`, which reports the options and loads an optional
 * CSV layer table. `process03` picks a single file or every DXF in a folder, `process04` reads and
 * converts each drawing, and `process05` writes it. The inherited `hasLicense`, `measureCanceled`
 * and `landReport` are shared across these steps.
 */
package ixdefen.main.nif;

import java.io.File;
import java.util.HashMap;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFFileUtil;
import ixdefen.file.nif.NIFData;
import ixdefen.file.nif.NIFLayer;
import ixdefen.file.nif.NIFWriter;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.dxf.DXFReadUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Monitor;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.java3d.loaders.IncorrectFormatException;
import org.jogamp.java3d.loaders.ParsingErrorException;

/**
 * Menu action whose conversion settings all come from the dialog field; it keeps no per-run data
 * of its own beyond that dialog and the inherited flags.
 */
public class NIFConvertFromDxf0Action extends WelraTroAction {
    private static final long serialVersionUID = 1;
    private static final String MENU_NAME = "DXFからNIF2に変換";
    /**
     * Null until one of the two dialog methods runs. After that it is kept and reused, so settings
     * and window placement carry over between runs.
     */
    private NIFConvertFromDxf0Dialog nifConvertFromDxf0Dialog;

    /**
     * The constructor's license flag is a starting value only; `processCheckLicense` can later
     * turn it on but never turns it off.
     */
    public NIFConvertFromDxf0Action(boolean hasLicense, AppMediator appMediator) {
        super(MENU_NAME, appMediator);
        this.hasLicense = hasLicense;
    }

    ///////////////// インターフェース  ///////////////
    private void processCheckLicense() {
        // Only ever sets the flag to true, so once a license is seen it stays for the life of this
        // action.
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * チェック実行ダイアログ入力 for Action
     */
    @Override
    public boolean processDialog() {
        // The license is checked before the dialog opens; if it is missing, declining the
        // confirmation ends the action with false and no dialog is shown.
        processCheckLicense();
        if (!hasLicense) {
            if (!appMediator.showConfirmDialog(MENU_NAME, 
                    "ライセンスが設定されていないので、一部のデータしか保存しません")) {
                return false;
            }
        }
        // ダイアログ座標設定用
        String className = Util.getClassName();
        LandFrame landFrame = this.appMediator.getLandFrame();

        // オープンダイアログ表示 for GUI
        if (nifConvertFromDxf0Dialog == null) {
            nifConvertFromDxf0Dialog = new NIFConvertFromDxf0Dialog(
                MENU_NAME, className, null, appMediator);
            nifConvertFromDxf0Dialog.initialize();
            nifConvertFromDxf0Dialog.pack();
            nifConvertFromDxf0Dialog.setLocationToCenter(landFrame);
        } else {
            nifConvertFromDxf0Dialog.initialize();
        }
        nifConvertFromDxf0Dialog.setVisible(true);

        // [cancel]ボタンが押されたとき
        if (!nifConvertFromDxf0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    // バッチ用：ダイアログは表示せず、iniファイルを更新して初期化する
    public void processDialogForBatch(File file, Reportable landBatch) {
        processCheckLicense();
        String className = Util.getClassName();
        LandFrame landFrame = this.appMediator.getLandFrame();
        if (nifConvertFromDxf0Dialog == null) {
            nifConvertFromDxf0Dialog = new NIFConvertFromDxf0Dialog(
                MENU_NAME, className, file, appMediator);
            nifConvertFromDxf0Dialog.initialize();
            nifConvertFromDxf0Dialog.pack();
            nifConvertFromDxf0Dialog.setLocationToCenter(landFrame);
        } else {
            nifConvertFromDxf0Dialog.updateIni(true, file);
            nifConvertFromDxf0Dialog.initialize();
        }
    }
    /**
     * メイン処理
     */
    @Override
    public boolean process00(
            CheckInfo checkInfo,
            CheckInfo editedCheckInfo,
            Rect3d checkBound) {
        // Returns true whatever happens below; missing files, bad tables or write problems show up
        // only as messages in `landReport`.
        process01(checkInfo, editedCheckInfo, checkBound);
        return true;
    }

    private void process01(
            CheckInfo checkInfo,
            CheckInfo editedCheckInfo,
            Rect3d checkBound) {
        // An unlicensed run still converts after this warning; the restriction is applied later
        // through the writer's `isError` argument in `process05`.
        if (!hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        process02(checkInfo, editedCheckInfo, checkBound);
    }

    public void process02(
            CheckInfo checkInfo,
            CheckInfo editedCheckInfo,
            Rect3d checkBound) {
        // These three options are read here only for the log; `process04` reads them again from
        // the dialog for each file.
        int scale = nifConvertFromDxf0Dialog.getScale();
        boolean isZeroLine = nifConvertFromDxf0Dialog.isZeroLine();
        boolean isZeroPoint = nifConvertFromDxf0Dialog.isZeroPoint();

        landReport.report(Reportable.REPORT, "スケール = " + scale);
        landReport.report(Reportable.REPORT, "Z値が0.0のラインは２次元の線分に変換する = " + isZeroLine);
        landReport.report(Reportable.REPORT, "Z値が0.0のポイントエンティティは２次元のシンボルに変換する = " + isZeroPoint);

        // 変換表csv読み込み
        HashMap<String, NIFLayer> layerMap = null;
        // When the CSV option is off, `layerMap` stays null and is passed on as null to
        // `convertToNif`.
        if (nifConvertFromDxf0Dialog.isOpenCsv()) {
            // 変換表csv入力ファイルのコンボボックス
            String openCsv = nifConvertFromDxf0Dialog.getOpenCsv();
            // An empty CSV path ends the run here without any message.
            if ((openCsv == null) || (openCsv.length() == 0)) {
                return; 
            }
            File openFile = new File(openCsv);
            if (!openFile.exists()) {
                landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + " 設定ファイルがありません");
                return;
            }
            // `processOpenCsv` returns null both when the CSV cannot be read and when it has no
            // usable rows; either way no file is converted.
            layerMap = processOpenCsv(openFile);
            if (layerMap == null) {
                return;
            }
        }
        process03(layerMap, checkInfo, editedCheckInfo, checkBound);
    }

    public void process03(
            HashMap<String, NIFLayer> layerMap,
            CheckInfo checkInfo,
            CheckInfo editedCheckInfo,
            Rect3d checkBound) {
        // Single-file mode: `getOpenDxf` is a file path and `getSaveNif` is the output file path.
        if (nifConvertFromDxf0Dialog.isFileOrFolderFile()) {
            // DXFファイルが入力ファイル
            String openDxf = nifConvertFromDxf0Dialog.getOpenDxf();
            if ((openDxf != null) && (openDxf.length() != 0)) {
                // DXFファイルの確認
                File fileDxf = new File(openDxf);
                if (!fileDxf.exists()) {
                    landReport.report(Reportable.WARNING, openDxf + " ファイルがありません");
                    return;
                }
                if (!fileDxf.isFile()) {
                    landReport.report(Reportable.WARNING, openDxf + " はファイルではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "入力ファイル " + fileDxf.getAbsolutePath());

                // 出力NIFファイルの確認　出力ファイルのコンボボックス
                String saveNif = nifConvertFromDxf0Dialog.getSaveNif();
                // The output name gets `.dat` appended unless it already has that extension; for
                // example `out` becomes `out.dat`, while `out.dat` stays as it is.
                if (!StringUtil.isSameExtension(saveNif, "dat")) {
                    saveNif = saveNif + ".dat";
                }
                File saveFile = new File(saveNif);
                process04(fileDxf, layerMap, saveFile,
                    checkInfo, editedCheckInfo, checkBound);
            } else {
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
        } else {
            // Folder mode: the same getter now gives the input folder, and `getSaveNif` gives an
            // existing output folder.
            String dxfFolder = nifConvertFromDxf0Dialog.getOpenDxf();
            if ((dxfFolder == null) || (dxfFolder.length() == 0)) {
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            // DXFフォルダの確認
            File fileFolder = new File(dxfFolder);
            if (!fileFolder.exists()) {
                landReport.report(Reportable.WARNING, dxfFolder + " フォルダがありません");
                return;
            }
            if (!fileFolder.isDirectory()) {
                landReport.report(Reportable.WARNING, dxfFolder + " はフォルダではありません");
                return;
            }
            File inputDxfFiles[] = DXFFileUtil.listupDxfFiles(
                fileFolder, landReport);
            if ((inputDxfFiles == null)
                || (inputDxfFiles.length == 0)) {
                landReport.report(Reportable.WARNING, dxfFolder + " DXFフォルダにファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + fileFolder.getAbsolutePath());

            String saveNif = nifConvertFromDxf0Dialog.getSaveNif();
            File nifSaveFile = new File(saveNif);
            // Only existence is checked here. Each output is written inside this path, named from
            // the input's body name from `StringUtil.getBodyName` plus `.dat`.
            if (!nifSaveFile.exists()) {
                landReport.report(Reportable.WARNING, nifSaveFile.getAbsolutePath() 
                    + "出力のフォルダがありません");
                return;
            }
            for (int i = 0; i < inputDxfFiles.length; i++) {
                // Cancellation is checked between files, so a cancel takes effect before the next
                // file starts, not inside the one already being converted.
                if (measureCanceled) {
                    return;
                }
                String inputDxfName = inputDxfFiles[i].getName();
                String inputDxfBodyName = StringUtil.getBodyName(inputDxfName);
                File saveFile = new File(nifSaveFile, inputDxfBodyName + ".dat");
                process04(inputDxfFiles[i], layerMap, saveFile, 
                    checkInfo, editedCheckInfo, checkBound);
            }
            if (measureCanceled) {
                return;
            }
        }
    }

    private void process04(
            File fileDxf,
            HashMap<String, NIFLayer> layerMap,
            File saveFile,
            CheckInfo checkInfo,
            CheckInfo editedCheckInfo,
            Rect3d checkBound) {
        // 読み込み中のDXFファイルの表示
        measureString0 = "リード " + fileDxf.getAbsolutePath();

        // DXFファイルの読み込み
        DXFData dxfData =
            DXFReadUtil.readDxfFileWithoutDisplay(fileDxf, true, appMediator);
        // A failed read ends this file with no message from this method, and folder mode moves on
        // to the next file.
        if (dxfData == null) {
            return;
        }

        // The open is logged only after a successful read.
        landReport.reportOpen(fileDxf);

        int scale = nifConvertFromDxf0Dialog.getScale();
        boolean isZeroLine = nifConvertFromDxf0Dialog.isZeroLine();
        boolean isZeroPoint = nifConvertFromDxf0Dialog.isZeroPoint();

        // The sheet rectangle is the DXF bounding box without its Z range; for example a box from
        // (0,0,-5) to (100,50,10) gives a sheet from (0,0) to (100,50).
        Rect3d boundig3d = dxfData.getBoundingBox();
        Rect2d boundig2d = new Rect2d(
            boundig3d.minX, boundig3d.minY, boundig3d.maxX, boundig3d.maxY);
        // DXFデータをNIFデータに変換
        NIFData nifData = new NIFData(
            saveFile.getAbsolutePath(), saveFile.getName());
        nifData.setSheetRect(boundig2d);
        // The one dialog scale is used for both axes.
        nifData.setScale(scale, scale);
        // Returns how many entities were converted. A count of zero means nothing is written for
        // this file, so no empty output is created.
        int resultCount = dxfData.convertToNif(
            layerMap,
            isZeroLine, isZeroPoint,
            nifData,
            landReport);
        if (resultCount == 0) {
            landReport.report(Reportable.WARNING,
                fileDxf.getName() + " DXFデータに変換できるエンティティがありません");
            return;
        }
        landReport.report(Reportable.REPORT,
                resultCount + "個のエンティティを変換しました");

        // NIF2ファイルへ書き込み
        process05(saveFile, nifData);
    }

    private void process05(
        File saveFile,
        NIFData convertedNifData) {
        // A report object is fetched from the mediator here rather than using the inherited
        // `landReport` that the earlier steps use.
        LandReport landReport = appMediator.getLandReport();
        LandFrame landFrame = appMediator.getLandFrame();

        NIFWriter architectureNifWriter = new NIFWriter();
        // The monitor wraps the writer and the file name and is spawned on the main frame before
        // writing starts.
        Monitor monitor = new Monitor(
            architectureNifWriter, saveFile.getName());
        monitor.spawn(landFrame);
        try {
            // Without a license this flag is true and is passed to the writer as its last
            // argument, matching the earlier prompt that only part of the data is saved.
            boolean isError = !hasLicense;
            boolean result = architectureNifWriter.writeNifFile(
                saveFile.getAbsolutePath(), 
                convertedNifData,
                landReport,
                isError);
            // A false result from the writer ends the method; this method adds no message of its
            // own.
            if (!result) {
                return;
            }
        } catch (IncorrectFormatException e) {
            // Format and parsing exceptions are printed to the error stream only and do not reach
            // `landReport`.
            e.printStackTrace();
            return;
        } catch (ParsingErrorException e) {
            e.printStackTrace();
            return;
        } catch (OutOfMemoryError e) {
            // When memory runs out, a garbage collection is requested, then a warning and a
            // separator are reported, and the method returns without rethrowing.
            System.gc();
            landReport.report(Reportable.WARNING, "メモリ不足で処理を中断しました");
            landReport.report(Reportable.SEPARATOR, null);
            return;
        } finally {
            // Runs on every path, including the early returns, and drops the local writer
            // reference.
            architectureNifWriter = null;
        }
    }

    /**
     * 変換表csv読み込み
     * @param openFile 変換表csv
     * @return layerMap 変換表 HashMap<DXFレイヤ名, NIFレイヤ>
     */
    final HashMap<String, NIFLayer> processOpenCsv(File openFile) {

        // ログ
        LandReport landReport = appMediator.getLandReport();

        // 変換表csv読み込み
        CSVData csvData = new CSVData();
        // A read failure produces this warning and a null result, which makes the caller stop the
        // whole run.
        if (!csvData.readCsvFile(
                    openFile.getAbsolutePath(), 
                    openFile.getName(),
                    landReport)) {
            landReport.report(Reportable.WARNING,"変換表CSV[" + openFile.getAbsolutePath() + "]が"
                + "リードできませんでした" + "\n"
                + "以下の設定でNIFファイルを保存します" + "\n"
                + " レイヤ=0"  + "\n"
                + " キーコード=0"  + "\n"
                + " ラインタイプ=0" 
                );
            return null;
        }

        // HashMap<DXFレイヤ名, NIFレイヤ>
        HashMap<String, NIFLayer> layerMap = new HashMap<>();

        // 変換表読み込み DXFレイヤ名 <--> [NIFレイヤ コード, NIFレイヤ キーコード, NIFレイヤ ラインタイプ]
        int maxRow = csvData.getRowCount();
        // Row 0 is the header. A data row needs at least four columns (DXF layer name, layer code,
        // key code and line type) or it is skipped.
        for (int i = 1; i < maxRow; i++) { // i = 0 : 見出し行 
            int columns = csvData.getColumnCount(i);
            if (columns < 4) {
                continue;
            }
            // 1列 DXFレイヤ
            String dxfLayerName = csvData.getString(i, 0);
            // 2列 変換NIFレイヤ コード
            String layerCodeStr = csvData.getString(i, 1);
            // 3列 変換NIFレイヤ キーコード
            String keyCodeStr = csvData.getString(i, 2);
            // 4列 変換NIFレイヤ ラインタイプ
            String lineTypeStr = csvData.getString(i, 3);
            // A row is skipped silently if the name is empty or if any of the three codes is empty
            // or not an integer.
            if ((dxfLayerName == null) || (dxfLayerName.length() == 0)) {
                continue;
            }
            if ((layerCodeStr == null) || (layerCodeStr.length() == 0)) {
                continue;
            }
            if (!StringUtil.isIntegerNumber(layerCodeStr)) {
                continue;
            }
            if ((keyCodeStr == null) || (keyCodeStr.length() == 0)) {
                continue;
            }
            if (!StringUtil.isIntegerNumber(keyCodeStr)) {
                continue;
            }
            if ((lineTypeStr == null) || (lineTypeStr.length() == 0)) {
                continue;
            }
            if (!StringUtil.isIntegerNumber(lineTypeStr)) {
                continue;
            }
            int layerCode = StringUtil.parseInt(layerCodeStr);
            // The key code is held as a long so that it can be compared against the upper bound
            // below.
            long keyCode = StringUtil.parseInt(keyCodeStr);
            int lineType = StringUtil.parseInt(lineTypeStr);

            // 入力制限をかける
            boolean isValid = true;
            // Allowed ranges are 0 to 999 for the layer code, 0 to 2147483647 for the key code and
            // 0 to 999 for the line type. All three are checked before the row is skipped, so one
            // row can give up to three warnings. Row numbers are 1-based, so `i` = 1 is reported
            // as row 2.
            if (!(0 <= layerCode) || !(layerCode <= 999)) {
                landReport.report(Reportable.WARNING,
                    openFile.getName()
                    + " " + (i + 1)
                    + "行2列のレイヤコード=" + layerCode + "が範囲外です");
                isValid = false;
            }
            if (!(0 <= keyCode) || !(keyCode <= 2147483647)) {
                landReport.report(Reportable.WARNING,
                    openFile.getName()
                    + " " + (i + 1)
                    + "行3列のレイヤコード=" + keyCode + "が範囲外です");
                isValid = false;
            }
            if (!(0 <= lineType) || !(lineType <= 999)) {
                landReport.report(Reportable.WARNING,
                    openFile.getName()
                    + " " + (i + 1)
                    + "行4列のレイヤコード=" + lineType + "が範囲外です");
                isValid = false;
            }
            if (!isValid) {
                continue;
            }

            // 変換表に追加
            NIFLayer nifLayer = new NIFLayer(
                StringUtil.parseInt(layerCodeStr),
                StringUtil.parseInt(keyCodeStr),
                StringUtil.parseInt(lineTypeStr));
            String key = dxfLayerName;
            // Keys are exact, case-sensitive DXF layer names, and a later row with the same name
            // replaces the earlier entry.
            layerMap.put(key, nifLayer);
            landReport.report(Reportable.REPORT,
                "変換設定"
                + " レイヤ=" + nifLayer.getLayerCode()
                + " キーコード=" + nifLayer.getKeyCode()
                + " ラインタイプ=" + nifLayer.getLineType()
                + " : DXFレイヤ=[" +  dxfLayerName + "]");
        }
        // A table with no usable rows is treated like an unreadable one: a warning and a null
        // result, so the caller converts nothing.
        if (layerMap.isEmpty()) {
            landReport.report(Reportable.WARNING,
                "変換表CSV[" + openFile.getAbsolutePath() + "]に有効な指定がありませんでした" + "\n"
                + "以下の設定でNIFファイルを保存します" + "\n"
                + " レイヤ=0"  + "\n"
                + " キーコード=0"  + "\n"
                + " ラインタイプ=0" 
                );
            return null;
        }
        return layerMap;
    }
}
