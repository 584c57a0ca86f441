/*
 * Reads LAS point clouds and keeps only the points that lie over a TIN loaded from .txt files. For
 * each kept point, z becomes its height above the TIN surface, optionally bounded by upper and
 * lower limits, and the result is saved as a new LAS file. processDialog or processDialogForBatch
 * prepares the dialog. Then process00 runs process01 through process05 in turn: check the TIN
 * folder and read the limits, choose single-file or folder mode, load the TIN triangles covering
 * each LAS header's XY extent, then stream the points through processLasPoint and save. The
 * private fields hold per-run state that the callback relies on, and they are cleared in finally
 * blocks.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;

import ixdefen.file.las.LASFileUtil;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASPoint;
import ixdefen.file.las.LASPointProcessable;
import ixdefen.file.las.LASReader;
import ixdefen.file.las.LASWriter;
import ixdefen.file.txt.TXTFileUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/** メニュー[TINからの標高差(LAS)]
 */
public class LASGetDifferenceFromTin0Action extends WelraTroAction
                                  implements LASPointProcessable{

    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "TINからの標高差(LAS)";

    /**
     * Built on the first dialog call and reused afterwards. Every process step reads its settings
     * from it, so processDialog or processDialogForBatch must run before process00.
     */
    private LASGetDifferenceFromTin1Dialog lasGetDifferenceFromTin0Dialog;

    //最終的　true = 抜き出し対象;
    private boolean isFromTinUpper_private;
    /**
     * When a flag is false, processLasPoint skips that bound entirely, so the matching value below
     * is ignored.
     */
    private boolean isFromTinLower_private;

    // TINからの離れの上限, 下限, の値を指示したときの値
    private double  valueFromTinUpper_private = 0;
    /**
     * Compared against the point's z minus the TIN z. process02 resets both to 0 on each run and
     * reads them from the dialog only when the matching flag is set.
     */
    private double  valueFromTinLower_private = 0;

    /**
     * Set only while process05 reads one LAS file and cleared in its finally block.
     * processLasPoint dereferences it, so the callback must only fire inside that window.
     */
    private TriPointTile triPointTile_private = null; // TIN三角ポリゴンエリア

    /**
     * Reused for every point to avoid an allocation per point: x and y are copied in and
     * getElevationOnTin fills z. process01 creates it before any reading starts.
     */
    private Point3d point3d_private = null; // 作業用

    //全ての読み込んだLASの点から、TINポリゴンエリア内の点を抽出した点を溜める
    //  その後、Pointの配列に変換して保存する
    private ArrayList arrayListLasPoint_private;

	/** コンストラクタ */
    public LASGetDifferenceFromTin0Action(boolean hasAttribute, AppMediator appMediator){
        super(MENU_NAME, hasAttribute, appMediator);
    }
    //ライセンスの確認
    private void processCheckLicense(){
        // This method only ever raises the flag; the value is later passed to the writer and
        // drives the warnings in processDialog and process01.
        if(AppOpt.isLicenseOK()){
            hasLicense = true;
        }
    }

    /** メニュー選択時に呼び出される
     * @return  true = OK
     */
    public boolean processDialog(){
        // Without a license the user may still continue after confirming the message; declining
        // returns false and cancels the menu.
        processCheckLicense();
        if(!(hasLicense)){
            if(!(appMediator.showConfirmDialog(MENU_NAME,
                      "ライセンスが設定されていないので、一部のデータが保存されません")))
            {
                return false;
            }
        }

        String menuName = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog; later calls only re-initialize it,
        // so the user's window position is kept.
        if(lasGetDifferenceFromTin0Dialog == null){
            lasGetDifferenceFromTin0Dialog= new LASGetDifferenceFromTin1Dialog(MENU_NAME, menuName, null, appMediator);
            lasGetDifferenceFromTin0Dialog.initialize();
            lasGetDifferenceFromTin0Dialog.pack();
            lasGetDifferenceFromTin0Dialog.setLocationToCenter(landFrame);
        }else {
            lasGetDifferenceFromTin0Dialog.initialize();
        }
        lasGetDifferenceFromTin0Dialog.setVisible(true);
        // Returns false when the dialog was closed without OK, so the caller should not go on to
        // process00.
        if(! lasGetDifferenceFromTin0Dialog.isOK()) return false;

        return true;
    }

    /** Batch実行するために、iniファイルを読み込んだ状態で呼び出される
     * @param    openFile  Batchのiniファイル
     * @param    report    ログの出力場所
     */
    public void processDialogForBatch(File openFile, Reportable report){
        processCheckLicense();

        String menuName = Util.getClassName();

        LandFrame landFrame = appMediator.getLandFrame();
        if(lasGetDifferenceFromTin0Dialog == null){
            // In batch mode the ini file goes to the constructor on first use. On reuse it is
            // loaded through updateIni before initialize, so the batch parameters replace the
            // dialog's previous values.
            lasGetDifferenceFromTin0Dialog = new LASGetDifferenceFromTin1Dialog(MENU_NAME, menuName, openFile, appMediator);
            lasGetDifferenceFromTin0Dialog.initialize();
            lasGetDifferenceFromTin0Dialog.pack();
            lasGetDifferenceFromTin0Dialog.setLocationToCenter(landFrame);
        }else {
            lasGetDifferenceFromTin0Dialog.updateIni(true, openFile);   //Batch実行の時、Batchファイルの保存パラメータを読みこむ
            lasGetDifferenceFromTin0Dialog.initialize();
        }
    }

    // 一般処理---------------------------------------------------------------------------------------------

    /** メニューの処理を実行。ボタン[OK]を押したときに呼び出される
     * @param checkInfo    LASファイルの点群情報
     * @param checkInfo1   LASファイルの点群情報 使わない
     * @param rect3dCheck  チェック範囲の3Dの矩形領域, NULL = 全ての領域
     * @return             true= 処理をし終え終了
     */
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3dCheck){
        // Returns true even when a later check fails, because the validation steps only show a
        // warning and return.
        process01(checkInfo, checkInfo1, rect3dCheck);
        return true;
    }

    /** メニューの処理を実行。pref、iniファイルからの設定値、パラメータ
     * @param checkInfo    LASファイルの点群情報
     * @param checkInfo1   LASファイルの点群情報 使わない
     * @param rect3dCheck  チェック範囲の3Dの矩形領域, NULL = 全ての領域
     */
    public void process01(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3dCheck){

        // Processing still runs without a license; the flag is passed on to
        // LASWriter.saveLasFile1.
        if (!(hasLicense)) landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");

        // Created before process02 so processLasPoint has a working point. The finally block drops
        // the TIN, point list and work point even if an exception escapes, releasing their memory.
        point3d_private = new Point3d();

        try {
            process02(checkInfo, checkInfo1, rect3dCheck);
        } finally {
            point3d_private = null;
            triPointTile_private = null;
            arrayListLasPoint_private = null;
        }
    }

    /** 指定されたTINファイルのチェック
     * @param checkInfo    LASファイルの点群情報
     * @param checkInfo1   LASファイルの点群情報 使わない
     * @param rect3dCheck  チェック範囲の3Dの矩形領域, NULL = 全ての領域
     */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3dCheck){

        String openTinTxt = lasGetDifferenceFromTin0Dialog.getOpenTinTxt();
        // Checks run in order: path not empty, path exists, path is a directory, and it holds .txt
        // files. The first failure shows a warning and ends the run before any LAS file is opened.
        if(openTinTxt == null || openTinTxt.length() == 0){
            appMediator.showWarningDialog("TIN(.txt)の入力フォルダが指定されていません");
            return;
        }
        File folder = new File(openTinTxt);
        if(!(folder.exists())){
            appMediator.showWarningDialog("TIN(.txt)フォルダ["+ openTinTxt + "]がありません");
            return;
        }
        if(!(folder.isDirectory())){
            appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxt + "]はフォルダではありません");
            return;
        }
        File[] txtFiles = TXTFileUtil.listupTxtFiles(folder, landReport);
        if(txtFiles == null || txtFiles.length == 0) {
            appMediator.showWarningDialog("TIN(.txt)フォルダ[" + openTinTxt + "]に.txtファイルがありません");
            return;
        }

    //----------------------------------------------------------------------
        isFromTinUpper_private = lasGetDifferenceFromTin0Dialog.isFromTinUpper();
        isFromTinLower_private = lasGetDifferenceFromTin0Dialog.isFromTinLower();

        landReport.report(Reportable.REPORT, "TINからの離れの上限 = " + isFromTinUpper_private);
        landReport.report(Reportable.REPORT, "TINからの離れの下限 = " + isFromTinLower_private);

        // Reset here so that a limit from an earlier run is not applied when its flag is now off.
        valueFromTinUpper_private = 0.0;
        valueFromTinLower_private = 0.0;
        if (isFromTinUpper_private) {
            valueFromTinUpper_private = lasGetDifferenceFromTin0Dialog.getFromTinUpper();
            landReport.report(Reportable.REPORT, "TINからの離れの上限 = " + valueFromTinUpper_private);
        }
        if (isFromTinLower_private) {
            valueFromTinLower_private = lasGetDifferenceFromTin0Dialog.getFromTinLower();
            landReport.report(Reportable.REPORT, "TINからの離れの下限 = " + valueFromTinLower_private);
        }
    //----------------------------------------------------------------------

        process03( folder, checkInfo, checkInfo1, rect3dCheck);//処理
    }

    // 個々のLASファイルの処理---------------------------------------------------------------------------------------------

    /** LASの入力と保存のセットアップ
     * @param tinFolder    TINの入力フォルダ
     * @param checkInfo    LASファイルの点群情報
     * @param checkInfo1   LASファイルの点群情報 使わない
     * @param rect3dCheck    チェック範囲の3Dの矩形領域, NULL = 全ての領域
     */
    public void process03(File tinFolder, CheckInfo checkInfo, CheckInfo checkInfo1, Rect3d rect3dCheck){

        //単一ファイルモード
        if(lasGetDifferenceFromTin0Dialog.isFileOrFolderFile()){
            // Single-file mode: the input must exist, but the output path is only checked for
            // being non-empty.
            String openLas = lasGetDifferenceFromTin0Dialog.getOpenLas();
            if(openLas == null || openLas.length() == 0){
                appMediator.showWarningDialog("入力ファイルが指定されていません");
                return;
            }
            File openLasFile= new File(openLas);
            if(!openLasFile.exists()){
                appMediator.showWarningDialog(openLasFile.getAbsolutePath() + "がありません");
                return;
            }
            String saveLas = lasGetDifferenceFromTin0Dialog.getSaveLas();
            if(saveLas == null || saveLas.length() == 0){
                appMediator.showWarningDialog("出力ファイルが指定されていません");
                return;
            }
            File saveLasFile= new File(saveLas);
            //処理
            process04(openLasFile, tinFolder, saveLasFile, checkInfo);

        }else{
            //フォルダ一括処理
            String openParent = lasGetDifferenceFromTin0Dialog.getOpenLas();  //LASはフォルダ名
            if(openParent == null || openParent.length() == 0){
                appMediator.showWarningDialog("入力フォルダが指定されていません");
                return;
            }
            File openLasParent= new File(openParent);
            if(!openLasParent.exists()){
                appMediator.showWarningDialog("フォルダ[" + openLasParent + "]がありません");
                return;
            }
            if(!(openLasParent.isDirectory())){
                appMediator.showWarningDialog("フォルダ[" + openLasParent + "]はフォルダではありません");
                return;
            }
            // Folder mode: both folders must exist and be directories, and the input folder must
            // list at least one .las file.
            File[] preLasFiles = LASFileUtil.listupLasFiles( openLasParent, landReport);
            if(preLasFiles == null || preLasFiles.length == 0) {
                appMediator.showWarningDialog("フォルダ[" + openLasParent + "]に.lasファイルがありません");
                return;
            }
            landReport.report(Reportable.REPORT, "入力フォルダ " + openLasParent.getAbsolutePath());

            String saveParent = lasGetDifferenceFromTin0Dialog.getSaveLas();  //LASはフォルダ名
            if(saveParent == null || saveParent.length() == 0){
                appMediator.showWarningDialog("出力フォルダが指定されていません");
                return;
            }
            File saveLasParent= new File(saveParent);
            if(!saveLasParent.exists()){
                appMediator.showWarningDialog("フォルダ[" + saveParent + "]がありません");
                return;
            }
            if(!(saveLasParent.isDirectory())){
                appMediator.showWarningDialog("フォルダ[" + saveParent + "]はフォルダではありません");
                return;
            }
            landReport.report(Reportable.REPORT, "出力フォルダ " + saveLasParent.getAbsolutePath());

            // Each output takes the input's file name inside the output folder. The TIN folder is
            // re-read for every LAS file, restricted to that file's extent.
            for (int forp = 0; forp < preLasFiles.length; forp++) {
                File saveLasFile = new File(saveLasParent, preLasFiles[forp].getName());
                process04(preLasFiles[forp], tinFolder, saveLasFile, checkInfo);
            }
        }
    }

    /** TINファイルを読み込む*/
    private void process04(File lasFile, File tinFile, File saveLasFile, CheckInfo checkInfo){
        //LASファイルのヘッダーを読み込み、座標情報を設定する
        LASReader lasReader = new LASReader();
        // A header that cannot be read only skips this file; in folder mode the loop in process03
        // continues with the next one.
        if (!(lasReader.readLasHeader(lasFile, landReport, false))){
            ErrorLog.println("LASGetDifferenceFromTin0Action::process03 cannot read header " + lasFile.getAbsolutePath());
            return;
        }
        LASHeader la = lasReader.getLasHeader();
        Rect3d rect3dHeader = la.getRect3dHeader();
        Chk.wrt("LASGetDifferenceFromTin0Action::process04 one x = " + rect3dHeader.minX + " " + rect3dHeader.maxX);
        Chk.wrt("LASGetDifferenceFromTin0Action::process04 one y = " + rect3dHeader.minY + " " + rect3dHeader.maxY);
        Chk.wrt("LASGetDifferenceFromTin0Action::process04 one z = " + rect3dHeader.minZ + " " + rect3dHeader.maxZ);

        // Only the header's XY extent selects triangles. For example, X 1000..1500 and Y
        // 2000..2400 give the rectangle (1000,2000)-(1500,2400); the Z range is ignored.
        Rect2d rectLas = new Rect2d(rect3dHeader.minX, rect3dHeader.minY, rect3dHeader.maxX, rect3dHeader.maxY);
        //TINファイルから範囲内の点を取り出す
        measureString0 = "TIN(.txt)をリード  " + tinFile.getAbsolutePath();
        TriPointTile triPointTile = TriPointTileUtil.readTinTxtInRectangle(tinFile, false,
                      rectLas, this , appMediator.getLandFrame(), landReport);
        // Null means no triangle falls in the LAS extent, so the file is reported and skipped
        // without writing any output.
        if(triPointTile == null){
            landReport.report(Reportable.WARNING, lasFile.getName() + " 範囲に、TINの三角ポリゴンがありません");
            return;
        }
        landReport.report(Reportable.REPORT, "範囲内のTINの三角ポリゴン数 = " + Fmt.insertComma(triPointTile.size()));
        appMediator.showReportLastRow();

        appMediator.updateMemoryStatus();
        process05(lasFile, triPointTile, saveLasFile, checkInfo);
    }

    /** TINポリゴンエリア内のLAS点を抽出する*/
    private void process05(File lasFile, TriPointTile triPointTile, File saveLasFile, CheckInfo checkInfo){

        // Kept in a field because the processLasPoint callback receives only the point, not the
        // TIN.
        triPointTile_private = triPointTile;

        //読み込んだ点群をLASPointの配列に変換する時に必要
        arrayListLasPoint_private = new ArrayList(10000000);

        try {
            //LAS点群情報のリード：各点について、提供先 LASPointProcessable implement class の processLasPoint(LASPoint lasPoint) を発行
            measureString0 = "リード " + lasFile.getAbsolutePath();
            LASReader lasReader = new LASReader();
            // Registers this object as the per-point callback. readLasFile then calls
            // processLasPoint for each point, which fills arrayListLasPoint_private.
            lasReader.setLasPointProcessable(this);
            LandFrame landFrame = appMediator.getLandFrame();
            if(!(lasReader.readLasFile(lasFile, null,  landReport, false, landFrame))){
                ErrorLog.println("LASGetDifferenceFromTin0Action::process05 fail readLasFile");
                return;
            }
            // An empty list means no point lay over the TIN within the limits, so no output file
            // is written for this LAS file.
            if(arrayListLasPoint_private.isEmpty()){
                landReport.report(Reportable.REPORT,  "TINの範囲内にLASのポイントがありません");
                return;
            }

            //単純に配列にして保存
            Object[] os = arrayListLasPoint_private.toArray();
            // The writer takes a typed array, so the Object[] from toArray is copied into
            // LASPoint[]. Each element already carries the height difference as z.
            LASPoint[] outLasPoints = new LASPoint[os.length];
            System.arraycopy(os, 0, outLasPoints, 0, os.length);

            landReport.report(Reportable.REPORT,  "指定された範囲内にポイント数 = " + Fmt.insertComma(outLasPoints.length));
            appMediator.showReportLastRow();

            LASHeader lasHeader = lasReader.getLasHeader();
            // The output keeps the input's point data format ID.
            int pointDataFormatID = lasHeader.getPointDataFormatID1();

            //ファイルの保存-------------------------------------------------------------
            //付加する文字列
            byte[] generationSoftware = null;
            // Generation software stays null unless the dialog option is on; in that case it is
            // taken from the input header.
            if(lasGetDifferenceFromTin0Dialog.isGenerationSoftwareOpen()) {
                generationSoftware = lasHeader.getGenerationSoftware0();
            }
            long sizeVariableLengthRecords = 0;
            byte[] byteVariableLengthRecords = null;

            // The variable length record count and bytes come straight from the input header and
            // are handed to the writer unchanged.
            long numberOfVariableLengthRecords = lasHeader.getNumberOfVariableLengthRecords();
            byteVariableLengthRecords = lasHeader.getValiableLengthRecord();

            measureString0 = "保存 " + saveLasFile.getAbsolutePath();
            LASWriter lasWriter = new LASWriter();
            // The return value is the number of points written, and the save is reported only when
            // it is positive.
            int number = lasWriter.saveLasFile1(lasHeader,  outLasPoints, generationSoftware,
                          numberOfVariableLengthRecords, pointDataFormatID, byteVariableLengthRecords,
                          saveLasFile, hasLicense, this);
            if(number > 0) landReport.reportSave(saveLasFile, "点数=" + Fmt.insertComma(number));
            appMediator.showReportLastRow();

        } finally {
            // Cleared after every file, so the next LAS file in folder mode starts with its own
            // TIN and an empty list.
            triPointTile_private = null;
            arrayListLasPoint_private = null;
        }
    }

    //TINポリゴンエリア内のLAS点を抽出する
    /** LAS Point を実処理　LASPointProcessableのimplement メソッド
     * @param lasPoint    発行元から渡されるLAS Point
     */
    public void processLasPoint(LASPoint lasPoint){

        // Only x and y are copied. When getElevationOnTin returns false, the point lies outside
        // every triangle and is dropped.
        point3d_private.x = lasPoint.x;
        point3d_private.y = lasPoint.y;
        if (!(triPointTile_private.getElevationOnTin(point3d_private))) return;  // Point3dに地上高もセットされる

        //指定したPoint3dがTINの範囲外の時はfalse、TIN-差

        double value = lasPoint.z - point3d_private.z;
        //TINより上限を超えている？
        if(isFromTinUpper_private)  if(value > valueFromTinUpper_private) return;
        //TINより下限を超えている？
        if(isFromTinLower_private) if(value < valueFromTinLower_private) return;
        // Example: a point at z 105.3 over a TIN z of 100.0 gives 5.3. With an upper limit of 5.0
        // it is dropped; with only a lower limit of -1.0 it is kept and z becomes 5.3. Both limits
        // are exclusive, so a value equal to a limit is kept.
        lasPoint.z = value;

        // The same LASPoint object, now holding the difference as z, is appended in read order.
        arrayListLasPoint_private.add(lasPoint);

    }

}
