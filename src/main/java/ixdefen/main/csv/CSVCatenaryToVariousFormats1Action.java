/*
 * Reads CSV rows, builds one 3D catenary per valid row, optionally writes the curves to DXF, and
 * adds check entries for each span. Either processDialog or processDialogForBatch must run first:
 * it creates or refreshes the dialog field, and every process method reads its settings from that
 * dialog. After that, process00 calls process01, process02 and then process03 in turn. process03
 * gathers one file or a folder of files and sends each through process04, which reads the file,
 * saves DXF and fills the check info. The hasLicense flag is set by processCheckLicense and later
 * drives both the warning and the DXF writer's flag.
 */
package ixdefen.main.csv;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.csv.CSVData;
import ixdefen.file.dxf.DXFData;
import ixdefen.file.dxf.DXFLayerUtil;
import ixdefen.geometry.Catenary3d;
import ixdefen.geometry.Catenary3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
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
 * CSV(3点のXYZ)から懸垂曲線(確認)のアクション
 *
 */
public class CSVCatenaryToVariousFormats1Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;

    /** メニュー表示名*/
    private static final String MENU_NAME = "CSV(3点のXYZ)から懸垂曲線(確認)";

    /** 設定ダイアログ*/
    private CSVCatenaryToVariousFormats1Dialog csvCatenaryToVariousFormats1Dialog;

    /**
     * コンストラクタ
     * @param iconAdd アイコンの追加が必要なときtrue
     * @param am アプリメディエータ
     */
    public CSVCatenaryToVariousFormats1Action(boolean iconAdd, AppMediator am){
        super(MENU_NAME, iconAdd, am);
    }

    /** ライセンスの有無を確認し、有ればhasLicenseをtrueにする*/
    private void processCheckLicense() {
        // Both checks can only turn hasLicense on and nothing here clears it, so once it is true
        // it stays true for this action instance.
        if(OptOpt.optionAerotech()) {
            // Aerotech製品版は無条件にhasLicenseをtrueにする
            hasLicense = true;
        }

        if(AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * ダイアログボックスの表示
     *
     * @return OKボタンが押された時true、 Cancelボタンが押された時false
     */
    @Override
    public boolean processDialog() {

        processCheckLicense();

        // An unlicensed interactive run asks the user first; declining returns false before the
        // dialog is ever created or shown.
        if(!hasLicense) {   // 未ライセンス
            boolean finalRet = appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部の情報を改変します");
            if(!finalRet) {
                return false;
            }
        }
    
        // 初期化
        final String title = Util.getClassName();
        final LandFrame landFrame = appMediator.getLandFrame();
        // The dialog is built, packed and centred only on first use; later calls reuse it and only
        // reinitialize it, so it keeps its position.
        if (csvCatenaryToVariousFormats1Dialog == null) {
            csvCatenaryToVariousFormats1Dialog = new CSVCatenaryToVariousFormats1Dialog(MENU_NAME, title, null, appMediator);
            csvCatenaryToVariousFormats1Dialog.initialize();
            csvCatenaryToVariousFormats1Dialog.pack();
            csvCatenaryToVariousFormats1Dialog.setLocationToCenter(landFrame);
        } else {
            csvCatenaryToVariousFormats1Dialog.initialize();
        }

        // ダイアログボックス表示
        csvCatenaryToVariousFormats1Dialog.setVisible(true);

        // 判定
        if(!csvCatenaryToVariousFormats1Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * ダイアログを表示せず、外部から指定されたファイルで、バッチ処理をするための設定
     *
     * @param inSourceFile 入力ファイル
     * @param inReport レポート
     */
    public void processDialogForBatch(final File inSourceFile, final Reportable inReport) {
        // Unlike processDialog, the batch path never asks about the license; an unlicensed batch
        // run continues and is only warned in process01.
        processCheckLicense();

        // ダイアログ表示するときと同じ
        final String title = Util.getClassName();
        final LandFrame landFrame = appMediator.getLandFrame();
        if (csvCatenaryToVariousFormats1Dialog == null) {
            // On first use the source file goes to the constructor; on reuse it is fed in through
            // updateIni, which must come before initialize so that initialize sees the new file.
            csvCatenaryToVariousFormats1Dialog = new CSVCatenaryToVariousFormats1Dialog(MENU_NAME, title, inSourceFile, appMediator);
            csvCatenaryToVariousFormats1Dialog.initialize();
            csvCatenaryToVariousFormats1Dialog.pack();
            csvCatenaryToVariousFormats1Dialog.setLocationToCenter(landFrame);
        } else {
            csvCatenaryToVariousFormats1Dialog.updateIni(true, inSourceFile);   // initialize()より前に実行する。
            csvCatenaryToVariousFormats1Dialog.initialize();
        }
    }

    /**
     * データごとの始点分割点描画の抽象メソッドをオーバーライドする
     *
     * @param checkInfoInit  始点表示する分割点
     * @param checkInfoApprox 近似直線表示する分割点
     * @param originRect3d CheckInfo描画に必要なLayerの矩形範囲最大
     */
    @Override
    public boolean process00(final CheckInfo checkInfoInit,
                      final CheckInfo checkInfoApprox,
                      final Rect3d originRect3d) {

        // 主処理メソッドに分けた
        process01(checkInfoInit, checkInfoApprox, originRect3d);    // 主処理

        return true;
    }

    /**
     * 懸垂曲線処理
     *
     * @param checkInfoInit  始点表示する分割点
     * @param checkInfoApprox 近似直線表示する分割点
     * @param originRect3d CheckInfo描画に必要なLayerの矩形範囲最大
     */
    public void process01(final CheckInfo checkInfoInit,
                      final CheckInfo checkInfoApprox,
                      final Rect3d originRect3d) {

        // ライセンスの確認
        if(!hasLicense) {
            // A missing license only adds a warning; processing still continues, and
            // processSaveDxf later passes the unlicensed state to the DXF writer.
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }

        process02(checkInfoInit, checkInfoApprox, originRect3d);
    }

    /**
     * 懸垂曲線共通(CSVとFileFolderFile選択共通)
     *
     * @param checkInfoInit
     * @param checkInfoApprox
     * @param originRect3d
     */
    public void process02(final CheckInfo checkInfoInit,
                      final CheckInfo checkInfoApprox,
                      final Rect3d originRect3d) {

        // サンプリング点の間隔を取得する
        final double samplingPitch = csvCatenaryToVariousFormats1Dialog.getSamplingPitch();
        // The pitch is reported once per run here; processOpenCsv reads it again from the dialog
        // for each file.
        landReport.report(Reportable.REPORT, " サンプリング点の間隔（おおよその値）（メートル） = " + samplingPitch);

        // ロジックのみ
        process03(checkInfoInit, checkInfoApprox, originRect3d);
    }

    /**
     * 懸垂曲線ロジックのみ
     *
     * @param checkInfoInit
     * @param checkInfoApprox
     * @param originRect3d
     */
    public void process03(final CheckInfo checkInfoInit,
                      final CheckInfo checkInfoApprox,
                      final Rect3d originRect3d) {

        // FileFolderFileの選択状態を取得
        if(!csvCatenaryToVariousFormats1Dialog.isFileOrFolderFile()) {
            final String openFolderName = csvCatenaryToVariousFormats1Dialog.getOpenAny();
            if (openFolderName == null || openFolderName.length() == 0) {
                landReport.report(Reportable.WARNING, "入力フォルダが指定されていません");
                return;
            }
            File openFolder = new File(openFolderName);
            if (!openFolder.exists()) {
                landReport.report(Reportable.WARNING, openFolder + " フォルダがありません");
                return;
            }
            if (!openFolder.isDirectory()) {
                landReport.report(Reportable.WARNING, openFolder + " フォルダではありません");
                return;
            }
            // listFiles gives null when the path cannot be listed, and it does not descend into
            // subfolders, so only files directly inside the folder are considered.
            File[] fileSource = openFolder.listFiles(); // フォルダ内は1段のみ
            if(fileSource == null || fileSource.length == 0) {
                landReport.report(Reportable.WARNING, openFolder + " フォルダにファイルがありません");
                return;
            }

            landReport.report(Reportable.REPORT, "入力フォルダ " + openFolder.getAbsolutePath());   // 入力するフォルダ
            
            // 拡張子フィルタ
            String ext = "csv";     // デフォルト
            // If both extension options report true, txt wins because it is checked last; if
            // neither does, the csv default stays.
            if(csvCatenaryToVariousFormats1Dialog.isExtensionCsv()) {
                ext = "csv";
            }
            if(csvCatenaryToVariousFormats1Dialog.isExtensionTxt()) {
                ext = "txt";
            }

            // sourceFile群から拡張子でフィルタ処理し、新規Listを作成する
            ArrayList list = new ArrayList(fileSource.length);
            for(int i = 0; i < fileSource.length; i++) {
                if(StringUtil.isSameExtension(fileSource[i].getName(), ext)) {
                    list.add(fileSource[i]);
                }
            }
            if(list.isEmpty()) {
                landReport.report(Reportable.WARNING, openFolder.getName() + " フォルダには拡張子" + ext + "のファイルがありません");
                return;
            }
            Object[] objArray = list.toArray();

            // 処理済Listを改めて配列にする。
            File[] targetFile = new File[objArray.length];
            // The arraycopy into File[] succeeds because every element added to the list is a
            // File.
            System.arraycopy(objArray, 0, targetFile, 0, objArray.length);

            // DXFセーブ
            File saveFolder = null;
            // In folder mode the save setting names an output folder; an empty value means no DXF
            // is written, but check info is still built.
            String saveFolderName = csvCatenaryToVariousFormats1Dialog.getSaveDxf();
            if(saveFolderName != null && saveFolderName.length() > 0) {
                saveFolder = new File(saveFolderName);
                if (!saveFolder.exists()) {
                    landReport.report(Reportable.WARNING, saveFolderName + " フォルダがありません");
                    return;
                }
                if (!saveFolder.isDirectory()) {
                    landReport.report(Reportable.WARNING, saveFolderName + " フォルダではありません");
                    return;
                }
                landReport.report(Reportable.REPORT, "DXFファイル出力フォルダ " + saveFolder.getAbsolutePath());   // 出力するフォルダ
            }

            // The progress fields inherited from the base action are set before each file, with
            // the current index counted from zero and the label counted from one, e.g. "2 / 5
            // b.csv".
            measureCountAll = targetFile.length;

            for(int i = 0; i < targetFile.length; i++) {
                measureCountCurrent = i;
                measureString0 = (i + 1) + " / " + targetFile.length + " " + targetFile[i].getName();    // 処理番号
                final String titlePrefix = (i + 1) + " / " + targetFile.length + " " + targetFile[i].getName() + " ";
                // Each output keeps the input's body name with ".dxf" added, inside the save
                // folder, so an existing file of that name there is the target of the write.
                String dxfSaveFileBodyName = StringUtil.getBodyName(targetFile[i].getName());
                File saveFile = null;
                if(saveFolder != null) {
                    dxfSaveFileBodyName += ".dxf";
                    saveFile = new File(saveFolder, dxfSaveFileBodyName);
                }
                // ここに個別の処理をする
                process04(titlePrefix, targetFile[i], saveFile, checkInfoInit, checkInfoApprox, originRect3d);
                // measureCanceled is only checked after a file finishes, so cancelling takes
                // effect between files, never in the middle of one.
                System.gc();
                if(measureCanceled) {
                    // 処理途中で「すべて中断」を押された
                    break;
                }
                // 途中経過
                appMediator.showReportLastRow();
            }
        } else {    // RadioButtonがFileを選択
            // Single-file mode; unlike folder mode, the path is not checked for being a regular
            // file.
            final String openFileName = csvCatenaryToVariousFormats1Dialog.getOpenAny();
            if (openFileName == null || openFileName.length() == 0) {
                landReport.report(Reportable.WARNING, "入力ファイルが指定されていません");
                return;
            }
            File openFile = new File(openFileName);
            if (!openFile.exists()) {
                landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + " ありません");
                return;
            }

            // DXFセーブ
            File saveFile = null;
            String saveFileName = csvCatenaryToVariousFormats1Dialog.getSaveDxf();
            if(saveFileName != null && saveFileName.length() > 0) {
                // A save name without the dxf extension gets ".dxf" appended, so "out" becomes
                // "out.dxf".
                if(!StringUtil.isSameExtension(saveFileName, "dxf")) {
                    saveFileName = saveFileName + ".dxf";
                }
                saveFile = new File(saveFileName);
            }

            final String titlePrefix = openFile.getName() + " ";
            process04(titlePrefix, openFile, saveFile, checkInfoInit, checkInfoApprox, originRect3d);
        }

    }

    /**
     * 懸垂曲線処理単体
     *
     * @param titlePrefix
     * @param openFile
     * @param saveFile
     * @param checkInfoInit
     * @param checkInfoApprox
     * @param originRect3d
     */
    private void process04(final String titlePrefix, final File openFile, final File saveFile,
            final CheckInfo checkInfoInit,
            final CheckInfo checkInfoApprox,
            final Rect3d originRect3d) {

        // A null result covers a missing file, an unreadable CSV and a file with no valid rows; in
        // each case neither DXF nor check info is produced for it.
        final DataSet[] dataSet = processOpenCsv(openFile, checkInfoInit);       // CSV読込
        if(dataSet == null) {
            return;
        }

        // The DXF is written before the check info is filled, and both work from the same dataSet
        // array.
        processSaveDxf(dataSet, saveFile);
        processCheckInfo(openFile, dataSet, checkInfoInit, checkInfoApprox);
    }

    /**
     * CSVファイルを開いてデータを確認する。
     *
     * @param openFile
     */
    private DataSet[] processOpenCsv(final File openFile, final CheckInfo checkInfoInit) {

        if(openFile == null) {
            return null;
        }

        if(!openFile.exists()) {
            landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "がありません");
            return null;
        }

        int headerRow = 0;
        final CSVData csvData = CSVData.readCsvFile(openFile, landReport);
        if(csvData == null) {
            return null;
        }
        final double samplingPitch = csvCatenaryToVariousFormats1Dialog.getSamplingPitch();
        // The header row value is used as the first row index to read, so a value of 1 skips row 0
        // and a value of 0 reads every row.
        headerRow = csvCatenaryToVariousFormats1Dialog.getHeaderRow();

        final int csvRowCount = csvData.getRowCount();

        ArrayList dataSetList = new ArrayList(csvRowCount);

        // ヘッダ行を読み飛ばす
        for(int rowIndex = headerRow; rowIndex < csvRowCount; rowIndex++) {

            String[] itemValue00 = csvData.getString(rowIndex);

            // A row needs at least eight fields and a non-empty first field, which becomes the
            // span name; any other row is skipped without a report.
            if(itemValue00 == null || itemValue00.length < 8 || itemValue00[0] == null || itemValue00[0].length() == 0) {
                // 無効行
                continue;
            }

            // Columns 1 to 7 are parsed as doubles and passed together with the sampling pitch; if
            // the catenary cannot be built, the row index is logged and the row is skipped.
            Catenary3d catenary3d = Catenary3dUtil.createCatenary10(
                    StringUtil.parseDouble(itemValue00[1]),
                    StringUtil.parseDouble(itemValue00[2]),
                    StringUtil.parseDouble(itemValue00[3]),
                    StringUtil.parseDouble(itemValue00[4]),
                    StringUtil.parseDouble(itemValue00[5]),
                    StringUtil.parseDouble(itemValue00[6]),
                    StringUtil.parseDouble(itemValue00[7]),
                    samplingPitch);
            if(catenary3d == null) {
                ErrorLog.println("CSVCatenaryToVariousFormats1Action::processOpenCsv catenary3d is null for rowIndex=" + rowIndex);
                continue;
            }
            DataSet dSet = new DataSet(itemValue00[0], catenary3d);
            dataSetList.add(dSet);
        }

        // This is reached when every row was a header row, was invalid, or failed to build a
        // catenary.
        if(dataSetList.isEmpty()) {
            landReport.report(Reportable.WARNING, openFile.getAbsolutePath() + "には有効な行がありません");
            return null;
        }

        Object[] objArray = dataSetList.toArray();
        final DataSet[] dataSet = new DataSet[objArray.length];
        System.arraycopy(objArray, 0, dataSet, 0, objArray.length);

        Chk.wrt("CSVCsvToPolygonShp1Action::processOpenCsv dataSet.length = " + dataSet.length);
        // The file count includes header and skipped rows, while the data count only includes
        // built catenaries; for example, 10 rows with one header row and one bad row report 10 and
        // 8.
        landReport.report(Reportable.REPORT, openFile.getAbsolutePath() + " ファイルの行数=" + Fmt.insertComma(csvRowCount));
        landReport.report(Reportable.REPORT, openFile.getAbsolutePath() + " データの行数=" + Fmt.insertComma(dataSet.length));
        // 終了
        return dataSet;
    }

    /**
     * 始点と終点と分割をチェック情報に追加する。
     *
     * @param openFile
     * @param dataSet
     * @param checkInfoInit
     * @param checkInfoApprox
     */
    private void processCheckInfo(final File openFile, final DataSet[] dataSet,
            final CheckInfo checkInfoInit,
            final CheckInfo checkInfoApprox) {

        // This first pass adds one start entry per dataset: the straight start-to-end segment, the
        // start point and a label of file name plus span name, numbered from 1 in array order.
        for(int i = 0; i < dataSet.length; i++) {
            // 始点(Polyline3d)
            Point3d point3dInit = dataSet[i].getCatenary3d().getPoint3dInit();
            Polyline3d polyline3dInitTerm = dataSet[i].getPolyline3dInitTerm();
            String spanName = dataSet[i].getSpanName();

            checkInfoInit.addInfo(i + 1, openFile.getName() + " " + spanName, polyline3dInitTerm, point3dInit, polyline3dInitTerm);
        }

        // This second pass numbers entries with the same i + 1 as the first pass, even when one is
        // skipped, so that the numbers of both lists refer to the same row.
        for(int i = 0; i < dataSet.length; i++) {
            // 懸垂曲線
            Catenary3d catenary3d = dataSet[i].catenary3d;
            if(catenary3d == null) {
                ErrorLog.println("CSVCatenaryToVariousFormats1Action::processCheckInfo catenary3d is null");
                continue;
            }
            Polyline3d polyline3d = catenary3d.createPolyline3dApprox();  // Polyline3d型
            if(polyline3d == null) {
                ErrorLog.println("CSVCatenaryToVariousFormats1Action::processCheckInfo polyline3d is null");
                continue;
            }
            
            // 最低点
            String spanName = dataSet[i].getSpanName();
            // The lowest point of the approximated polyline is used as the entry's point for the
            // approximate-curve check list.
            Point3d point3dLow = polyline3d.createPoint3dLowest();
            checkInfoApprox.addInfo(i + 1, openFile.getName() + " " + spanName, polyline3d, point3dLow, polyline3d);
        }
    }

    /**
     * dataSetからdxfFileを出力する。
     *
     * @param dataSet
     * @param saveFile
     */
    private void processSaveDxf(final DataSet[] dataSet, final File saveFile) {

        // With no save file, DXF output is skipped entirely and no file is created.
        if(saveFile == null) {
            return;
        }

        DXFData dxfData = new DXFData(null, saveFile.getName(), saveFile.getAbsolutePath());
        int lineCount = 0;
        for(int i = 0; i < dataSet.length; i++) {
            // レイヤはスパン名を使う。
            String layerName = dataSet[i].getSpanName();
            // An empty or null span name goes on layer "0"; every name is then passed through
            // replaceToUnderScore before use.
            if(layerName == null || layerName.length() == 0) {
                layerName = "0";    // 空欄なら0
            }
            layerName = DXFLayerUtil.replaceToUnderScore(layerName);

            // 懸垂曲線
            Catenary3d catenary3d = dataSet[i].catenary3d;
            if(catenary3d == null) {    // 懸垂曲線が取り出せなかった
                continue;
            }

            // ポリライン
            Polyline3d polyline3d = catenary3d.createPolyline3dApprox();  // Polyline3d型
            // Each dataset adds up to two entities, its approximated polyline and a start-to-end
            // line, and lineCount counts both; for example, 3 rows give 6, and that total is
            // reported as the polyline count.
            if(polyline3d != null) {
                dxfData.addPolygon(polyline3d, layerName);
                lineCount++;
            }

            // 始点と終点を結ぶ線分
            Point3d point3dInit = catenary3d.getPoint3dInit();
            Point3d point3dTerm = catenary3d.getPoint3dTerm();
            dxfData.addLine(point3dInit.x, point3dInit.y, point3dInit.z, point3dTerm.x, point3dTerm.y, point3dTerm.z, layerName);
            lineCount++;
        }

        // dxfを出力する。
        if(lineCount > 0) {
            dxfData.updateDataRect();
            final ArrayList[][] dxfAreaDoublePoint3dLabelList = null;   // ラベルとしない
            // The unlicensed state is handed to writeToFile, while the report comes from the
            // mediator rather than from the landReport field.
            final boolean outNoLic = !hasLicense;
            final LandReport report = appMediator.getLandReport();
            final boolean ret = dxfData.writeToFile(saveFile.getAbsolutePath(), dxfAreaDoublePoint3dLabelList, outNoLic, report);
            // The save report is only issued when writeToFile returns true.
            if(ret) {
                report.reportSave(saveFile,
                        "ポリラインの数=" + Fmt.insertComma(lineCount));
            }
        }
    }

    /**
     * 1件のデータに必要な情報を取りまとめたclass
     */
    private class DataSet {

        /** 分割線名（スパン名） */
        private String spanName;

        /** 懸垂曲線 */
        private Catenary3d catenary3d;

        /**
         * コンストラクタ
         *
         * @param spanName 分割線名（スパン名）
         * @param catenary3d 懸垂曲線
         */
        DataSet(final String spanName, final Catenary3d catenary3d) {
            super();
            this.spanName = spanName;
            this.catenary3d = catenary3d;
        }

        /**
         * 分割線名（スパン名）  getter
         *
         * @return spanName 分割線名（スパン名）
         */
        String getSpanName() {
            return spanName;
        }

        /**
         * 懸垂曲線  getter
         *
         * @return catenary3d 懸垂曲線
         */
        Catenary3d getCatenary3d() {
            return catenary3d;
        }

        /**
         * 懸垂曲線の始点と終点のポリライン getter
         *
         * @return 懸垂曲線の始点と終点のポリライン
         */
        Polyline3d getPolyline3dInitTerm() {
            // A new two-point polyline is built from the catenary's endpoints on every call rather
            // than cached; catenary3d is never null here because processOpenCsv only stores rows
            // whose catenary was built.
            final Polyline3d polyline3dInitTerm = new Polyline3d(2);
            polyline3dInitTerm.add(catenary3d.getPoint3dInit());
            polyline3dInitTerm.add(catenary3d.getPoint3dTerm());
            return polyline3dInitTerm;
        }
    }
}
