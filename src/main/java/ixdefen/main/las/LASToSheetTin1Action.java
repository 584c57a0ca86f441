/*
 * Builds one TIN per map sheet from LAS point clouds and writes each sheet's triangles to a text
 * file. DM polylines can be used as constraints, and a shapefile polygon TIN can limit which
 * triangles are kept. Each LAS file is read twice through the processLasPoint callback. In the
 * first pass, run by process10 with dataSetSaveDestination null, each file's bounds are recorded
 * and points are counted per sheet in hashMapDataSetSave. In the second pass, process20 works one
 * sheet at a time with dataSetSaveDestination set, re-reading only files whose bounds touch the
 * offset sheet and collecting the points inside it. The collected points are thinned near DM
 * lines, triangulated, trimmed, clipped and filtered before saving, and the sheet bounds then go
 * to an optional KML file and to the detail check report.
 */
package ixdefen.main.las;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.CheckSegmentTileUtil;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.kml.KMLSaveUtil;
import ixdefen.file.las.LASContainer;
import ixdefen.file.las.LASHeader;
import ixdefen.file.las.LASReader;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPReadUtil;
import ixdefen.file.shp.SHPTinUtil;
import ixdefen.geometry.Point3dUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.Segment3d;
import ixdefen.geometry.Segment3dUtl;
import ixdefen.geometry.Segment3p;
import ixdefen.geometry.TriPoint;
import ixdefen.geometry.TriPointUtil;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.dm.DMReadAction;
import ixdefen.tin.TINTxtWriter;
import ixdefen.tin.TINUtil;
import ixdefen.tin.TriPointTile;
import ixdefen.tin.TriPointTileUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Reportable;
import ixdefen.util.RoundNumber;
import ixdefen.util.SheetUtil;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

import org.jogamp.vecmath.Point3d;

/**
<p>Title: LASToSheetTin1Action</p>
<p>Description: LASとDMから図郭別にTINを作成する</p>
*/
public class LASToSheetTin1Action extends WelraTroAction implements LASContainer {

    /** シリアライズバージョン番号 */
    private static final long serialVersionUID = 1L;

    /** メニュー名 */
    private static final String MENU_NAME = "LASとDMから図郭別TIN作成";

    /** 点の間隔の係数 100 */
    private static final double SCALINE_RATIO_100 = 100.0;

    /** 点の間隔の係数 10 */
    private static final double SCALINE_RATIO_010 = 10.0;

    /** 点の間隔の係数 1 */
    private static final double SCALINE_RATIO_001 = 1.0;

    /** 有効小数点以下桁数 */
    private static final int DECIMAL_PLACE_3 = 3;

    /** 最初のオープン開始 */
    private DataSetOpen dataSetOpenDestination = null;

    /** DataSetSave */
    private DataSetSave dataSetSaveDestination = null;

    /** オープンした保存用統合データ (String)sheetName -> (DataSetSave)dataSetSave */
    private HashMap hashMapDataSetSave;

    /** アクションダイアログ */
    private LASToSheetTin1Dialog lasToSheetTin1Dialog;

    /**
     * コンストラクタ
     *    @param resident   常駐の有無
     *    @param appMediator AppMediator
     */
    public LASToSheetTin1Action(boolean resident,
        AppMediator appMediator) {
        // MENU_NAME is also used directly as the title of the license confirm dialog and of the
        // action dialog.
        super(MENU_NAME, resident, appMediator);
    }

    /**********************************************************************************
     * licenseチェックの処理
     *
     */
    private void processCheckLicense() {
        // This only raises hasLicense to true; a failed check leaves the field as it was.
        if(AppOpt.isLicenseOK() == true) {
            this.hasLicense = true;
        }
    }//processCheckLicense

    /**********************************************************************************
     * ダイアログ表示
     *    @return 処理を続けてよいかのステータス
     */
    @Override
    public boolean processDialog() {

        //ライセンス確認
        this.processCheckLicense();

        // Without a license the user must confirm that output will be altered; declining stops
        // before the dialog opens. The same flag later makes processSaveTxt pass true as the
        // writer's last argument.
        if(this.hasLicense == false) {

            boolean blnOK = this.appMediator.showConfirmDialog(MENU_NAME,
                "ライセンスが設定されていないので、" +
                "一部のデータを改変します");
            if(blnOK == false) {
                return false;
            }
        }

        //親フレーム
        String className = Util.getClassName();
        LandFrame appFrame = this.appMediator.getLandFrame();

        // The dialog is built, packed and centred only on first use. Later calls reuse the same
        // instance and only call initialize again.
        if(this.lasToSheetTin1Dialog == null){
            this.lasToSheetTin1Dialog = new LASToSheetTin1Dialog(MENU_NAME, className, null, this.appMediator);
            this.lasToSheetTin1Dialog.initialize();//iniファイルから読み込み
            this.lasToSheetTin1Dialog.pack();//必要
            this.lasToSheetTin1Dialog.setLocationToCenter(appFrame);//中央ぞろえ
        }else{
            this.lasToSheetTin1Dialog.initialize();//iniファイルから読み込み
        }

        //表示
        this.lasToSheetTin1Dialog.setVisible(true);

        // Cancelling stops the action. Every later step reads its settings from this dialog, so it
        // must have been confirmed here or prepared by processDialogForBatch first.
        if(this.lasToSheetTin1Dialog.isOK() == false) {
            return false;
        }

        return true;

    }//processDialog

    /**********************************************************************************
     * 一括計算用のダイアログ準備と iniファイル読み込み
     *    @param folderNendo 年度フォルダ
     *    @param outReport   報告用
     */
    public void processDialogForBatch(File folderNendo, Reportable outReport) {

        //ライセンス確認
        this.processCheckLicense();

        //親フレーム
        String className = Util.getClassName();
        LandFrame appFrame = this.appMediator.getLandFrame();

        // Batch mode prepares the same dialog without showing it or asking about the license, so a
        // missing license only surfaces as the warning in process01.
        if(this.lasToSheetTin1Dialog == null){
            this.lasToSheetTin1Dialog = new LASToSheetTin1Dialog(MENU_NAME, className, folderNendo, this.appMediator);
            this.lasToSheetTin1Dialog.initialize();//iniファイルから読み込み
            this.lasToSheetTin1Dialog.pack();//必要
            this.lasToSheetTin1Dialog.setLocationToCenter(appFrame);//中央ぞろえ
        }else{
            // For an existing dialog, the year folder is handed over through updateIni before
            // initialize reads the ini file, so the new folder is in place before settings are
            // loaded.
            this.lasToSheetTin1Dialog.updateIni(true, folderNendo);
            this.lasToSheetTin1Dialog.initialize();//iniファイルから読み込み
        }

    }//processDialogForBatch

    /**********************************************************************************
     * 実行
     *    @param checkInfo       確認報告書ファイルオブジェクト
     *    @param checkInfoDetail 明細書ファイルオブジェクト
     *    @param rect3dPoint     範囲
     *    @return 計算可能ステータス
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoDetail, Rect3d rect3dPoint) {

        //実行
        this.process01(checkInfo, checkInfoDetail, rect3dPoint);

        // Returns true in every case. Problems inside process01 are reported only through
        // landReport or warning dialogs.
        return true;

    }//process00

    /**********************************************************************************
     * 実行して作業用データをクリアする
     *    @param checkInfo       確認報告書ファイルオブジェクト
     *    @param checkInfoDetail 明細書ファイルオブジェクト
     *    @param rect3dPoint     範囲
     */
    public void process01(CheckInfo checkInfo, CheckInfo checkInfoDetail, Rect3d rect3dPoint) {

        // An unlicensed run still proceeds; it is only noted as a warning in the report.
        if(this.hasLicense == false) {
            this.landReport.report(Reportable.WARNING,
                this.menuName + " - ライセンスが設定されていません");
        }

        // The finally block drops the shared pass state and the per-sheet map even when process02
        // returns early or throws. The next run therefore starts with processLasPoint in its
        // first-pass mode and with no sheets left from this run.
        try{

            this.process02(checkInfo, checkInfoDetail, rect3dPoint);
        }finally{

            //最初のオープン開始クリア
            this.dataSetOpenDestination = null;

            //DataSetSave
            this.dataSetSaveDestination = null;

            //オープンした保存用統合データ
            this.hashMapDataSetSave = null;
        }

    }//process01

    /**********************************************************************************
     * 実行
     *    @param checkInfo     確認報告書ファイルオブジェクト
     *    @param checkInfoDetail 明細書ファイルオブジェクト
     *    @param rect3dPoint   範囲
     */
    public void process02(CheckInfo checkInfo, CheckInfo checkInfoDetail, Rect3d rect3dPoint) {

        LandFrame appFrame = this.appMediator.getLandFrame();

        this.landReport.report(Reportable.REPORT,
            "DMの面(E1)線(E2)の近くのLASのポイントを参照しない、水平距離、メートル = " +
                this.lasToSheetTin1Dialog.getDistanceFromDm());

        //図郭別に保存するファイルの地図情報レベル指定
        this.landReport.report(Reportable.REPORT,
            " 図郭別に保存するファイルの地図情報レベル = " +
                this.lasToSheetTin1Dialog.getMapLevel());

        //図郭線で三角形を分割する
        boolean sheetClipTrue = this.lasToSheetTin1Dialog.isSheetClipTrue();

        //三角形の重心で図郭を決める
        boolean sheetClipFalse = this.lasToSheetTin1Dialog.isSheetClipFalse();

        this.landReport.report(Reportable.REPORT,
            "図郭線で三角形を分割する = " + sheetClipTrue);

        this.landReport.report(Reportable.REPORT,
            "三角形の重心で図郭を決める = " + sheetClipFalse);

        //図郭線からのオフセット（メートル）
        this.landReport.report(Reportable.REPORT,
            " 図郭線からのオフセット（メートル） = " +
                this.lasToSheetTin1Dialog.getOffsetDistance());

        //三角ポリゴンの最大辺長　指定する場合
        boolean maxSideLength = this.lasToSheetTin1Dialog.isMaxSideLength();
        if (maxSideLength) {

            this.landReport.report(Reportable.REPORT,
                " 三角ポリゴンの最大辺長を指定する = ON");

            this.landReport.report(Reportable.REPORT,
                " 最大辺長 = " +
                    this.lasToSheetTin1Dialog.getMaxSideLength());

        } else {

            this.landReport.report(Reportable.REPORT,
                " 三角ポリゴンの最大辺長を指定する = OFF");
        }

        //シェープファイルから作るTIN
        TriPointTile triPointTileShp = null;

        //シェープファイルの範囲
        Rect2d rect2dShp = null;
        String strShpFile = this.lasToSheetTin1Dialog.getOpenShp();
        // An empty shapefile path means no polygon filtering. A path naming a missing or
        // unreadable file, or one that yields no polygon TIN, aborts the whole run.
        if(strShpFile == null || strShpFile.length() <= 0) {

            //シェープファイル指定なし
        }else{

            File fileShp = new File(strShpFile);

            if(fileShp.exists() == false) {

                this.landReport.report(Reportable.WARNING,
                    fileShp.getAbsolutePath() + " " + "ファイルがありません");
                return;
            }

            //シェープファイル読み込み
            SHPData shpData = SHPReadUtil.readShapeFile(fileShp, this.landReport, appFrame);
            if(shpData == null) {
                return;
            }

            //ポリゴンからTIN作成
            triPointTileShp = SHPTinUtil.createPolygonTin(shpData, this.landReport);
            if(triPointTileShp == null) {
                return;
            }

            // Only the bounding rectangle is kept here: the main loop uses it to skip whole
            // sheets, while triPointTileShp itself classifies triangles in process20.
            rect2dShp = triPointTileShp.getRec2d();

        }//if

        //出力するTINの図郭名指定
        boolean specifySheetName = this.lasToSheetTin1Dialog.isSpecifySheetName();
        this.landReport.report(Reportable.REPORT,
            "出力するTINの図郭名指定 = " + specifySheetName);

        String[] specifySheetNameArray = null;

        if(specifySheetName) {

            specifySheetNameArray = this.lasToSheetTin1Dialog.getSpecifySheetName();
            // A requested sheet-name list that is null or empty stops the run before any LAS file
            // is read.
            if(specifySheetNameArray == null || specifySheetNameArray.length == 0) {

                this.landReport.report(Reportable.WARNING,
                    "出力するTINの図郭名指定で、図郭名が空白です");
                return;
            }

            for(int ii = 0; ii < specifySheetNameArray.length; ii++) {

                this.landReport.report(Reportable.REPORT,
                    "  " + specifySheetNameArray[ii]);
            }//for

        }//if( specifySheetName )

        //DMの線分タイル
        CheckSegmentTile checkSegmentTileDm = null;

        //DM ファイル
        DMData[] dmDataArray = null;

        String strDmFolder = this.lasToSheetTin1Dialog.getOpenDm();
        // Unlike the shapefile, a missing DM folder or one with no DM files only produces a
        // warning. The run then continues without DM exclusion or constraint segments.
        if(strDmFolder != null && strDmFolder.length() > 0) {

            File fileDmFolder = new File(strDmFolder);

            //フォルダがあれば
            if(fileDmFolder.exists()) {

                dmDataArray = DMReadAction.createDmDataFromFolder(fileDmFolder, true, this.appMediator);
                if(dmDataArray == null) {
                    this.landReport.report(Reportable.WARNING,
                        fileDmFolder.getAbsolutePath() + " " + "DMファイルがありません");
                }

            //フォルダがなければ
            }else{
                this.landReport.report(Reportable.WARNING,
                    fileDmFolder.getAbsolutePath() + " " + "DMのフォルダがありません");
            }

            //レポートの最終行を表示
            this.appMediator.showReportLastRow();

        }//if

        if(dmDataArray != null) {

            //DMのポリラインを集めて配列にする
            DMPolyline[] dmPolylineArray = DMDataUtil.gatherDmPolyline(dmDataArray, true);
            // All DM polylines are converted to Polyline3d and packed into one segment tile.
            // process20 queries it by circle to drop nearby LAS points and by rectangle to get TIN
            // constraint segments.
            if(dmPolylineArray != null) {

                Chk.wrt("LASToSheetTin1Action::process02 dmPolyline.length = " +
                    Fmt.insertComma(dmPolylineArray.length));

                Polyline3d[] polyline3dArray = new Polyline3d[dmPolylineArray.length];
                for(int ii = 0; ii < dmPolylineArray.length; ii++) {

                    polyline3dArray[ii] = dmPolylineArray[ii].createPolyline3d();
                }

                checkSegmentTileDm = CheckSegmentTileUtil.createCheckSegmentTile(polyline3dArray);
            }
        }

        //図郭ごとの保存用データ
        this.hashMapDataSetSave = new HashMap();

        this.measureString0 = "ポイントデータの範囲等の情報収集";//表示
        // Null selects the first-pass branch in processLasPoint for every point read by process10.
        this.dataSetSaveDestination = null;//DataSetSave

        //関数実行
        DataSetOpen[] dataSetOpenArray = this.process10(checkInfo, checkInfoDetail, rect3dPoint);

        //
        System.gc();//ガーベージコレクション
        // Stops when no LAS file could be read or no point fell inside any sheet. The non-empty
        // check also keeps the average below from dividing by zero.
        if( dataSetOpenArray == null || hashMapDataSetSave.isEmpty() == true ) {
            return;
        }

        // The map values are copied and sorted with DataSetSave.compareTo, so sheets are
        // processed, reported and exported in case-sensitive name order.
        Object[] keyArray = this.hashMapDataSetSave.values().toArray();
        DataSetSave[] dataSetSaveArray = new DataSetSave[keyArray.length];
        System.arraycopy(keyArray, 0, dataSetSaveArray, 0, keyArray.length);
        Arrays.sort(dataSetSaveArray);//図郭名でソートする

        this.hashMapDataSetSave = null;//GC用

        //点の情報収集終わり

        int countPointAll = 0;
        // countPointIn comes from the first pass and counts every point assigned to the sheet, not
        // only those later used for its TIN.
        for(int ii = 0; ii < dataSetSaveArray.length; ii++) {
            countPointAll += dataSetSaveArray[ii].countPointIn;
        }//for

        this.landReport.report(Reportable.REPORT,
            "全点数 = " + Fmt.insertComma(countPointAll));

        this.landReport.report(Reportable.REPORT,
            "図郭数 = " + dataSetSaveArray.length);

        // This is integer division; for example, 2,500 points over 3 sheets reports 833.
        this.landReport.report(Reportable.REPORT,
            "図郭当たりの平均点数 = " + Fmt.insertComma(countPointAll / dataSetSaveArray.length));

        //レポートの最終行を表示
        this.appMediator.showReportLastRow();

        //出力テキストファイル
        File fileOut = null;

        //出力テキスト保存ファイル（フォルダ）
        String strSaveFolder = this.lasToSheetTin1Dialog.getSaveTxt();
        // Without a save folder, fileOut stays null: the TINs are still built and counted in
        // process20, but no text file is written.
        if(strSaveFolder != null && strSaveFolder.length() > 0) {

            fileOut = new File(strSaveFolder);
        }

        this.measureCountAll = dataSetSaveArray.length;
        for(int ii = 0; ii < dataSetSaveArray.length; ii++) {
            // measureCountCurrent and measureString0 drive the progress display; measureCanceled
            // is checked after each sheet.
            this.measureCountCurrent = ii;
            this.measureString0 =
                "図郭別ファイル保存 " +
                (ii + 1) + " / " + dataSetSaveArray.length + " " +
                dataSetSaveArray[ii].sheetName;

            //出力するTINの図郭名指定なら
            if(specifySheetName) {

                String ownSheetName = dataSetSaveArray[ii].sheetName;

                int found = 0;
                // Matching ignores case. A sheet not in the list is skipped without reading its
                // points, so its countPoint3s stays zero in the KML and check output.
                for(int jj = 0; jj < specifySheetNameArray.length; jj++) {

                    if(ownSheetName.compareToIgnoreCase(specifySheetNameArray[jj]) == 0) {
                        found = 1;
                        break;
                    }
                }//for

                //指定された図郭名に該当しなければ
                if(found == 0) {
                    continue;
                }
            }//if

            //シェープファイルの範囲と図郭が重ならなければ
            if(rect2dShp != null &&
                dataSetSaveArray[ii].rect2dSheet.isIntersect( rect2dShp ) == false) {

                // Only the shapefile TIN's bounding rectangle is tested, so a sheet that touches
                // the rectangle but no polygon is still built and then filtered triangle by
                // triangle.
                continue;
            }

            //
            this.dataSetSaveDestination = dataSetSaveArray[ii];

            //関数実行 DMの線分、シェープのTIN、保存ディレクトリも
            this.process20(dataSetOpenArray, dataSetSaveArray[ii],
                checkSegmentTileDm, triPointTileShp, fileOut, checkInfoDetail);
            // A cancel during any sheet also skips the KML and check output below.
            if(this.measureCanceled) {
                break;
            }
        }//for
        if(this.measureCanceled) {
            return;
        }

        //図郭範囲のKML出力
        this.processSaveKml(dataSetSaveArray);

        //図郭ごとの点数を確認情報に出力
        this.processConfirm0(dataSetSaveArray, checkInfoDetail);

        //
        System.gc();//ガーベージコレクション
        this.appMediator.updateMemoryStatus();

    }//process02

    /**********************************************************************************
     * 実行その10
     * オープン処理
     *    @param checkInfo     確認報告書ファイルオブジェクト
     *    @param checkInfoDetail 明細書ファイルオブジェクト
     *    @param rect3dPoint   範囲
     *    @return 読み込んだDataSetOpenの配列 なければnull
     */
    public DataSetOpen[] process10(CheckInfo checkInfo, CheckInfo checkInfoDetail, Rect3d rect3dPoint) {

        this.landReport.report(Reportable.REPORT,
            "平面直角座標系番号 = " + this.lasToSheetTin1Dialog.getCoordSystemNumber());

        //地図情報レベル
        this.landReport.report(Reportable.REPORT,
            "地図情報レベル = " + this.lasToSheetTin1Dialog.getMapLevel());

        //ファイルオブジェクトリスト
        ArrayList arrayListFile = new ArrayList(100);

        //フォルダもしくはファイル指定チェック
        //フォルダ指定の場合
        if(this.lasToSheetTin1Dialog.isFileOrFolderFile() == false) {

            // In folder mode each failure case shows a warning dialog and returns null, which
            // makes process02 stop without reading anything.
            String strFolderPath = this.lasToSheetTin1Dialog.getOpenLas();

            //エラー条件チェック
            if(strFolderPath == null || strFolderPath.length() == 0) {

                this.appMediator.showWarningDialog("入力フォルダが指定されていません");
                return null;
            }

            File folder = new File(strFolderPath);

            //エラー条件チェック
            if(folder.exists() == false) {

                this.appMediator.showWarningDialog("フォルダ[" + strFolderPath + "]がありません");
                return null;
            }//if

            //エラー条件チェック
            if(folder.isDirectory() == false) {

                this.appMediator.showWarningDialog("フォルダ[" + strFolderPath + "]はフォルダでは" +
                    "ありません");
                return null;
            }//if

            // Only the folder's direct entries are scanned, not subfolders. listFiles returns null
            // when the folder cannot be listed, which is handled the same as an empty folder.
            File[] fileListOfFolder = folder.listFiles();

            //エラー条件チェック
            if(fileListOfFolder == null || fileListOfFolder.length == 0) {

                this.appMediator.showWarningDialog("フォルダ[" + strFolderPath + "]にファイルがありません");
                return null;
            }//if

            this.landReport.report(Reportable.REPORT,
                "入力フォルダ " + folder.getAbsolutePath());

            //対象になるファイル拡張子
            String searchExtension = "las";

            //対象の拡張子のファイルを集める
            for(int ii = 0; ii < fileListOfFolder.length; ii++) {

                //拡張子判別
                if(StringUtil.isSameExtension(fileListOfFolder[ii].getName(), searchExtension) == true) {

                    //収得
                    arrayListFile.add( fileListOfFolder[ii] );
                }
            }//for

            //エラー条件チェック
            if(arrayListFile.isEmpty() == true) {

                this.appMediator.showWarningDialog("フォルダ[" + strFolderPath +
                    "]には拡張子" + searchExtension + "のファイルがありません");
                return null;
            }//if

        //ファイル指定の場合
        }else{

            // File mode takes exactly one LAS file from the same dialog field that folder mode
            // reads as a folder path.
            String strFilePath = this.lasToSheetTin1Dialog.getOpenLas();

            //エラー条件チェック
            if(strFilePath == null || strFilePath.length() == 0) {

                this.appMediator.showWarningDialog("入力ファイルが指定されていません");
                return null;
            }

            //エラー条件チェック
            File file = new File(strFilePath);
            if(file.exists() == false) {

                this.appMediator.showWarningDialog("ファイル[" + strFilePath + "]がありません");
                return null;
            }//if

            //エラー条件チェック
            if(file.isFile() == false) {

                this.appMediator.showWarningDialog("ファイル[" + strFilePath + "]はファイルでは" +
                    "ありません");
                return null;
            }//if

            this.landReport.report(Reportable.REPORT,
                "入力ファイル " + file.getAbsolutePath());

            //ファイルオブジェクトリストに追加
            arrayListFile.add(file);
        }//if( this.lasToSheetTin1Dialog.isFileOrFolderFile() == false )

        //
        ArrayList arrayListDataSetOpen = new ArrayList(100);

        // Each file gets its own first pass. Files whose read fails are left out of the array, so
        // the second pass never reads them again.
        for(int ii = 0; ii < arrayListFile.size(); ii++) {

            File fileOpen;
            fileOpen = (File)arrayListFile.get(ii);

            DataSetOpen dataSetOpen =
                this.processOpen10(fileOpen, checkInfoDetail, rect3dPoint);
            if( dataSetOpen != null ) {
                arrayListDataSetOpen.add( dataSetOpen );
            }

        }//for( int ii = 0; ii < arrayListFile.size(); ii++ )

        //
        if(arrayListDataSetOpen.isEmpty() == true) {
            // Null is also returned when every file failed, even if some points were assigned to
            // sheets before a failure; process02 then stops.
            return null;
        }

        //
        Object[] dataSetOpenObjectArray = arrayListDataSetOpen.toArray();
        DataSetOpen[] dataSetOpenArray = new DataSetOpen[dataSetOpenObjectArray.length];
        System.arraycopy(dataSetOpenObjectArray, 0, dataSetOpenArray, 0, dataSetOpenObjectArray.length);
        // The files are ordered by name so the second pass reads them in the same order for every
        // sheet.
        Arrays.sort(dataSetOpenArray);//ファイル名でソートする

        return dataSetOpenArray;

    }//process10

    /**********************************************************************************
     * 実行その20
     * 2回目 オープン処理、図郭ごとのTIN作成と保存
     *    @param dataSetOpenArray   オープンデータ配列
     *    @param dataSetSaveOne     1つの保存用データ
     *    @param checkSegmentTileDm DMの線分タイル
     *    @param triPointTileShp    シェープファイルから作ったTIN
     *    @param fileOut            保存フォルダ
     *    @param checkInfoDetail    明細書ファイルオブジェクト
     */
    private void process20(DataSetOpen[] dataSetOpenArray, DataSetSave dataSetSaveOne,
        CheckSegmentTile checkSegmentTileDm, TriPointTile triPointTileShp, File fileOut, CheckInfo checkInfoDetail) {

        //図郭の拡張範囲を作る
        double offsetDistance = this.lasToSheetTin1Dialog.getOffsetDistance();
        // The sheet grows by the offset on all four sides so the TIN is built with points beyond
        // the sheet edge. For example, sheet (100, 200)-(600, 500) with offset 10 gives (90,
        // 190)-(610, 510).
        Rect2d rect2dExpand = new Rect2d(
            dataSetSaveOne.rect2dSheet.minX - offsetDistance,
            dataSetSaveOne.rect2dSheet.minY - offsetDistance,
            dataSetSaveOne.rect2dSheet.maxX + offsetDistance,
            dataSetSaveOne.rect2dSheet.maxY + offsetDistance);

        dataSetSaveOne.rect2dExpand = rect2dExpand;
        // Setting the destination switches processLasPoint to its second-pass branch, which reads
        // the rect2dExpand stored just above.
        this.dataSetSaveDestination = dataSetSaveOne;

        //ポイントを収集する
        for(int ii = 0; ii < dataSetOpenArray.length; ii++) {

            // A file is skipped when its first-pass bounds miss the expanded sheet in plan; a
            // matching file is re-read in full, and processOpen21 filters its points.
            if(dataSetOpenArray[ii].rect3dOpenTxt.isIntersect2D(rect2dExpand) == true) {

                this.processOpen20(dataSetOpenArray[ii].fileOpenTxt);
            }
        }//for

        // countPoint3s is taken before any DM exclusion, so it counts all points inside the
        // expanded rectangle. It feeds the KML labels and the check output.
        this.dataSetSaveDestination.countPoint3s = this.dataSetSaveDestination.arrayListPoint3d.size();
        this.dataSetSaveDestination = null;

        Chk.wrt("LASToSheetTin1Action::process20 " +
            dataSetSaveOne.sheetName + " " + Fmt.insertComma(dataSetSaveOne.arrayListPoint3d.size()));

        //なにもなければ次へ
        if(dataSetSaveOne.arrayListPoint3d.isEmpty() == true) {
            return;
        }

        //
        Point3d[] point3dArray = Point3dUtil.systemArraycopy(dataSetSaveOne.arrayListPoint3d);
        // A triangulation needs at least three points; with fewer, the sheet ends without output.
        if(point3dArray.length < 3) {
            return;
        }

        //DMの要素の近くの点を除外する
        Point3d[] point3dArray1 = point3dArray;
        if(checkSegmentTileDm != null) {

            double distanceFromDm = this.lasToSheetTin1Dialog.getDistanceFromDm();
            // A distance of zero or less disables DM exclusion even when DM data is loaded.
            if(distanceFromDm > 0.0) {

                ArrayList arrayListPoint3dFar = new ArrayList(point3dArray.length);
                ArrayList arrayListSegment = new ArrayList();
                for(int ii = 0; ii < point3dArray.length; ii++) {

                    // A point is kept only when no DM segment lies within distanceFromDm of its x,
                    // y. The return value is the number of segments found, and the same list
                    // object is passed for every point.
                    if(checkSegmentTileDm.pickSegmentByCircle(point3dArray[ii].x, point3dArray[ii].y,
                        distanceFromDm, arrayListSegment) == 0) {

                        arrayListPoint3dFar.add(point3dArray[ii]);
                    }
                }//for

                // If every point lies near a DM element, the sheet is dropped entirely.
                if(arrayListPoint3dFar.isEmpty() == true) {

                    Chk.wrt("LASToSheetTin1Action::process20 " + dataSetSaveOne.sheetName
                        + " arrayListPoint3d is empty");
                    return;
                }

                point3dArray1 = Point3dUtil.systemArraycopy(arrayListPoint3dFar);
                this.landReport.report(Reportable.REPORT,
                    "DMの要素が近くにあり、除外してLASのポイント数 = " +
                        Fmt.insertComma(point3dArray.length - point3dArray1.length));
            }
        }

        // The check is repeated because exclusion can leave fewer than three points.
        if(point3dArray1.length < 3) {
            return;
        }

        this.landReport.report(Reportable.REPORT,
            dataSetSaveOne.sheetName + " TIN作成に使うポイントの総数 = " +
                Fmt.insertComma(point3dArray1.length));
        this.appMediator.showReportLastRow();

        //DMの線分 制約条件用
        Segment3d[] segment3dArray = null;

        if(checkSegmentTileDm != null) {

            // Constraint segments are picked over the expanded rectangle, the same area the points
            // came from. segment3dArray stays null when the tile returns none.
            Segment3p[] segment3pArray =
                    checkSegmentTileDm.pickSegmentByRectangle(rect2dExpand.minX, rect2dExpand.minY,
                        rect2dExpand.maxX, rect2dExpand.maxY );

            if(segment3pArray != null) {
                segment3dArray = Segment3dUtl.createSegment3d(segment3pArray);
            }
        }

        //点の間隔
        double samplePointInterval = SCALINE_RATIO_001;

        // The interval option maps to the density coefficient: isPointInterval00010 selects 100,
        // isPointInterval00100 selects 10, and anything else keeps 1. The first test wins if both
        // are set.
        if(this.lasToSheetTin1Dialog.isPointInterval00010() == true){
            samplePointInterval = SCALINE_RATIO_100;
        }else
        if(this.lasToSheetTin1Dialog.isPointInterval00100() == true){
            samplePointInterval = SCALINE_RATIO_010;
        }

        //TIN作成
        TriPoint[] triPointArray =
            TINUtil.createPointTinHighDensity(
                point3dArray1,//入力点群
                segment3dArray,//制約条件線群
                samplePointInterval,//点密度の係数
                true,
                "",//addFolder
                this.appMediator.getLandFrame()//アプリフレーム
                );
        // A failed triangulation ends the sheet with no file and no report line.
        if(triPointArray == null) {

            return;
        }

        TriPointTile triPointTileTemp = TriPointTileUtil.createTriPointTile(triPointArray);
        Chk.wrt("LASToSheetTin1Action::process20 tri count = " + triPointTileTemp.size());

        //三角ポリゴンの最大辺長　指定する場合は長い三角ポリゴンを除く
        TriPointTile triPointTile00 = triPointTileTemp;
        boolean maxSideLength = this.lasToSheetTin1Dialog.isMaxSideLength();
        if(maxSideLength) {

            double dblMaxSideLength = this.lasToSheetTin1Dialog.getMaxSideLength();
            // A maximum side length of zero or less is ignored even when the option is on.
            if(dblMaxSideLength > 0) {

                triPointTile00 = TriPointTileUtil.removeLongEdgeTriangle(triPointTile00, dblMaxSideLength);
                if(triPointTile00 == null) {

                    Chk.wrt("LASToSheetTin1Action::process20 null triPointTile1");
                    return;

                }//if
            }//if
        }//if

        //図郭線で三角形を分割するか
        boolean sheetClipTrue = this.lasToSheetTin1Dialog.isSheetClipTrue();
        this.lasToSheetTin1Dialog.isSheetClipFalse();

        //いらない範囲をカット

        //TriPoint配列
        TriPoint[] trianglePointArray2;

        //有効桁数
        RoundNumber roundNumberNavigationApp =
            new RoundNumber(DECIMAL_PLACE_3, DECIMAL_PLACE_3, DECIMAL_PLACE_3);

        //図郭線で切る
        if( sheetClipTrue == true ) {//true

            // Triangles crossing the border are cut at the real sheet rectangle, not the expanded
            // one, with results rounded to three decimals. The offset border therefore only shapes
            // the triangulation and never reaches the output.
            trianglePointArray2 =
                TINUtil.getClippedTriPoint(
                    triPointTile00,
                    dataSetSaveOne.rect2dSheet.minX,
                    dataSetSaveOne.rect2dSheet.minY,
                    dataSetSaveOne.rect2dSheet.maxX,
                    dataSetSaveOne.rect2dSheet.maxY,
                    roundNumberNavigationApp);

        //図郭に重心点が含まれる三角ポリゴンを取る
        }else{//false

            // The non-cutting mode selects triangles from the trimmed tile against the real sheet
            // rectangle, without a rounding setting.
            trianglePointArray2 =
                TriPointUtil.getInsideOnSpecial(
                    triPointTile00.getTriPointArray(),
                    dataSetSaveOne.rect2dSheet);// 重心点で切る
            
        }//if( sheetClipTrue == true )

        //三角ポリゴンがなければファイル保存は作らない
        if(trianglePointArray2 == null) {

            // Only this empty case is warned about; later empty results below end the sheet
            // silently.
            this.landReport.report(Reportable.WARNING,
                dataSetSaveOne.sheetName + "について、図郭内の三角ポリゴンはありません");
            return;
        }

        //面積0や負の三角ポリゴンを除く
        TriPoint[] trianglePointArray3 =
            TriPointUtil.removeZeroAndNegativeArea(trianglePointArray2);

        // Zero or negative area means a degenerate or reversed triangle, for example one left
        // after cutting or rounding; null ends the sheet without a file.
        if(trianglePointArray3 == null) {
            return;
        }

        //出力する三角ポリゴン
        TriPoint[] trianglePointArray4 = trianglePointArray3;

        //シェープファイルのTINで二つに分類し、最初の組を使う
        if( triPointTileShp != null ) {

            TriPoint[][] inOutTriPoint = 
                TriPointUtil.classifyIntoTwo(trianglePointArray3, triPointTileShp);
            // Index 0 of the pair is the group used for output. When it is null, the sheet is
            // skipped with no warning.
            if(inOutTriPoint[0] == null) {
                return;
            }
            trianglePointArray4 = inOutTriPoint[0];
            
        }//if

        // countTriPolygon records the final triangle count after all filtering, before saving.
        dataSetSaveOne.countTriPolygon = trianglePointArray4.length;

        //TriPointTileに入れ替え
        TriPointTile triPointTile4 = TriPointTileUtil.createTriPointTile(trianglePointArray4);

        //保存
        if(fileOut != null) {
            // The text file goes into fileOut under the sheet name; see processSaveTxt.
            this.processSaveTxt(dataSetSaveOne, triPointTile4, fileOut);
        }

        //クリア
        dataSetSaveOne.arrayListPoint3d = null;
        // This releases the points collected for this sheet once it has been saved.
        System.gc();

        this.appMediator.showReportLastRow();

    }//process20

    /**********************************************************************************
     * オープン実行その10
     * 1回目のLASのオープン
     *    @param fileOpen LASファイル
     *    @param checkInfoDetail 明細書ファイルオブジェクト
     *    @param rect3dPoint 範囲
     *    @return 新規作成したDataSetOpen 読み込みに失敗したらnull
     */
    private DataSetOpen processOpen10(File fileOpen, CheckInfo checkInfoDetail, Rect3d rect3dPoint) {

        //進捗情報
        this.measureString1 = "リード " + fileOpen.getAbsolutePath();

        //DataSetOpen
        DataSetOpen dataSetOpen = new DataSetOpen( fileOpen );
        // processLasPoint writes this file's bounds into this object during the read, so it must
        // be set before readLasFile. It is cleared right after, whether or not the read succeeded.
        this.dataSetOpenDestination = dataSetOpen;//DataSetOpen

        LASReader lasReader = new LASReader();
        LandFrame appFrame = this.appMediator.getLandFrame();

        // Passing this as the LASContainer makes the reader call processLasPoint for each point.
        // The same arguments are used in both passes.
        boolean status =
            lasReader.readLasFile(fileOpen,
                this,
                this.landReport,//outReport = レポート出力先
                false,
                appFrame//appForm 
                );
        
        this.dataSetOpenDestination = null;//DataSetOpen
        
        // A failed read discards the file's bounds, but points already assigned to sheets by
        // processOpen11 stay counted.
        if(status == false) {

            return null;
        }

        Chk.wrt("LASToSheetTin1Action::processOpen10 status=" + status);
        //レポートの最終行を表示
        this.appMediator.showReportLastRow();

        //メモリー使用量の報告
        this.appMediator.updateMemoryStatus();

        return dataSetOpen;

    }//processOpen10

    /**********************************************************************************
     * オープン実行その20
     * 2回目のLASのオープン
     *    @param fileOpen LASファイル
     */
    private void processOpen20(File fileOpen) {

        //進捗情報
        this.measureString1 = "リード " + fileOpen.getAbsolutePath();

        LASReader lasReader = new LASReader();
        LandFrame appFrame = this.appMediator.getLandFrame();

        // This is the same reader call as the first pass. Because dataSetSaveDestination is set,
        // the points go to processOpen21, and no per-file object is needed since the bounds are
        // already known.
        boolean status =
            lasReader.readLasFile(fileOpen,
                this,
                this.landReport,//outReport = レポート出力先
                false,
                appFrame//appForm 
                );
        if(status == false) {
            return;
        }

        Chk.wrt("LASToSheetTin1Action::processOpen20 status=" + status);
        //レポートの最終行を表示
        this.appMediator.showReportLastRow();

        //メモリー使用量の報告
        this.appMediator.updateMemoryStatus();

    }//processOpen20

    /**********************************************************************************
     * LAS読み込み　コールバックメソッド
     */
    @Override
    public void processLasPoint(LASHeader lasHeader,
        double xxa, double yyb, double zzc,
        int pointRecord0IntensityI,
        byte returnNumber,
        byte returnNumberOfReturns,
        byte classification,
        byte scanAngleRank,
        byte userData,
        short pointSourceId,
        int gpsTimeIndex,
        double point0GpsTimeToDbl,
        int pointRecord0Red,
        int pointRecord0Green,
        int pointRecord0Blue,
        int pointRecord0Nir,
        byte[] bytePointRecord
        ) {

        //dataSetOpenDestinationとdataSetSaveDestinationの処理を使い分け
        if(this.dataSetSaveDestination == null) {

            //オープン範囲 全点
            this.dataSetOpenDestination.rect3dOpenTxt.expand(xxa, yyb, zzc);
            // The first-pass branch both widens the current file's bounds and assigns the point to
            // a sheet. It relies on dataSetOpenDestination being set, which processOpen10 does for
            // the length of its read.
            this.processOpen11(xxa, yyb, zzc);

        }else{

            //保存範囲に入っていたら
            this.processOpen21(xxa, yyb, zzc);
        }

    }//processLasPoint

    /**********************************************************************************
     * オープン実行その11
     * 最初の収集
     *    @param xxa x
     *    @param yyb y
     *    @param zzc z
     */
    private void processOpen11(double xxa, double yyb, double zzc) {

        //地図情報レベル
        int mapLevel = this.lasToSheetTin1Dialog.getMapLevel();

        //Rect2d
        Rect2d rect2dSheet = new Rect2d();

        //点を含む図郭の名前と矩形を求める
        String strSheet0;
        // Finds the sheet containing the point for the dialog's coordinate system and map level.
        // It fills rect2dSheet with that sheet's rectangle and returns the sheet name, which is
        // the map key.
        strSheet0 = SheetUtil.calcSheetRectFromPoint(
            this.lasToSheetTin1Dialog.getCoordSystemNumber(),
            mapLevel, 
            false, 
            false, 
            xxa, 
            yyb, 
            rect2dSheet, 
            this.landReport 
            );

        // A point for which no sheet name is found is neither counted nor added to any bounds.
        if (strSheet0 == null) {
            Chk.wrt("LASToSheetTin1Action::process10 null stirng");
            return;
        }

        //DataSetSave 図郭ごと
        DataSetSave dataSetSave =
            (DataSetSave)this.hashMapDataSetSave.get(strSheet0);

        //DataSetSave 新規作成する場合
        if(dataSetSave == null) {

            // A new sheet keeps the rectangle computed for its first point and starts with a
            // zero-size point box at that point, so the expand below does not change it for that
            // point.
            Rect3d rect3dPoint = new Rect3d(xxa, yyb, zzc, xxa, yyb, zzc);
            dataSetSave = new DataSetSave(strSheet0, rect2dSheet, rect3dPoint);
            this.hashMapDataSetSave.put(strSheet0, dataSetSave);
        }
        // These bounds cover only points actually read, so they can be smaller than the sheet.
        // They are what the KML and the check outlines show.
        dataSetSave.rect3dPoint.expand(xxa, yyb, zzc);

        //収集点数
        dataSetSave.countPointIn++;

    }//processOpen11

    /**********************************************************************************
     * オープン実行その21
     * 2回目の収集
     *    @param xxa x
     *    @param yyb y
     *    @param zzc z
     */
    private void processOpen21(double xxa, double yyb, double zzc) {

        //範囲に入っていたらそのまま
        if(this.dataSetSaveDestination.rect2dExpand.isInsideOn(xxa, yyb, false) == true) {

            // The test uses the expanded rectangle, so points in the offset border around the
            // sheet are collected too.
            Point3d point3d = new Point3d(xxa, yyb, zzc);
            this.dataSetSaveDestination.arrayListPoint3d.add( point3d );
        }

    }//processOpen21

    /**********************************************************************************
     * 保存テキスト実行
     *    @param dataSetSave  保存用データ
     *    @param triPointTile こいつから取り出す
     *    @param fileOut 出力フォルダ
     */
    private void processSaveTxt(DataSetSave dataSetSave, TriPointTile triPointTile, File fileOut) {

        //TINテキストファイル
        File fileDestination = new File(fileOut, dataSetSave.sheetName + ".txt");

        //TriPointを取り出す
        int count = triPointTile.size();
        // count is taken from the tile before copying and is the triangle count shown in the save
        // report.
        ArrayList arrayListTriPoly = new ArrayList(count);
        triPointTile.referTriPoint( arrayListTriPoly );

        //インスタンス作成入力リストあり
        TINTxtWriter tINTxtWriteTxt = new TINTxtWriter(arrayListTriPoly);

        //ライセンスがなければデータを改変する
        boolean star = false;
        // star is true only without a license and is passed as the writer's last argument.
        if(this.hasLicense == false) {
            star = true;
        }

        //書き出し
        boolean status;
        // The two boolean flags are the same for every sheet. The save is reported only when the
        // writer returns true.
        status = tINTxtWriteTxt.writeTxtFile( fileDestination.getAbsolutePath(), true,
            false, this.landReport, star);

        //レポート出力
        if(status) {
            this.landReport.reportSave(fileDestination, "三角ポリゴン数=" +
                Fmt.insertComma(count));
        }

    }//processSaveTxt

    /**********************************************************************************
     * 図郭範囲のKML出力
     *    @param dataSetSaveArray 保存用データ配列
     */
    private void processSaveKml(DataSetSave[] dataSetSaveArray) {

        //保存先
        String strSaveKmlFile = this.lasToSheetTin1Dialog.getSaveKmlSheet();

        // No KML path means no KML output, and processConfirm0 still runs.
        if(strSaveKmlFile == null || strSaveKmlFile.length() == 0) {
            return;
        }

        //ファイル拡張子を補完
        if(StringUtil.isSameExtension(strSaveKmlFile, "kml") == false && 
            StringUtil.isSameExtension(strSaveKmlFile, "kmz") == false ) {

            // For example, a path ending in "sheets" becomes "sheets.kml", while a path ending in
            // ".kmz" is kept as is.
            strSaveKmlFile += ".kml";
        }

        //図郭名と点数、点の範囲
        String[] keyArray = new String[dataSetSaveArray.length];
        Rect3d[] rect3dPointArray = new Rect3d[dataSetSaveArray.length];
        for(int ii = 0; ii < dataSetSaveArray.length; ii++) {

            // Every sheet from the first pass is written, including ones skipped in the save loop.
            // Their count is zero because countPoint3s is only set in process20.
            keyArray[ii] = dataSetSaveArray[ii].sheetName + " 点数=" + Fmt.insertComma(dataSetSaveArray[ii].countPoint3s);
            rect3dPointArray[ii] = dataSetSaveArray[ii].rect3dPoint;
        }//for

        File fileKml = new File(strSaveKmlFile);
        // Each label is paired with the first-pass point bounds of its sheet, and the dialog's
        // coordinate system number is passed along with the rectangles.
        KMLSaveUtil.saveKmlFile(keyArray, rect3dPointArray,
            this.lasToSheetTin1Dialog.getCoordSystemNumber(), fileKml, this.landReport);

    }//processSaveKml

    /**********************************************************************************
     * 図郭ごとの点数を確認情報に出力
     *    @param dataSetSaveArray 保存用データ配列
     *    @param checkInfoDetail  明細書ファイルオブジェクト
     */
    private void processConfirm0(DataSetSave[] dataSetSaveArray, CheckInfo checkInfoDetail) {

        //連番初期化
        this.consecutiveConfirm = 0;

        //走査する
        for(int ii = 0; ii < dataSetSaveArray.length; ii++) {

            //点の範囲のクローン
            Rect3d rect3d = (Rect3d)dataSetSaveArray[ii].rect3dPoint.clone();
            // The outline is a box over the sheet's first-pass point bounds, built from a clone of
            // the stored Rect3d.
            Polyline3d polyline3dOutLine = rect3d.createPolyline3dBox1();

            //ラベル位置は範囲の中心
            Point3d ptLabelPoint3d = new Point3d(
                (rect3d.minX + rect3d.maxX) / 2.0,
                (rect3d.minY + rect3d.maxY) / 2.0,
                (rect3d.minZ + rect3d.maxZ) / 2.0);

            //連番を追加する
            this.consecutiveConfirm++;

            // The counter starts at 1 for the first sheet. The label sits at the box centre; for
            // example, bounds (0, 0, 10)-(100, 50, 20) give (50, 25, 15). The same outline is
            // passed as both range and target.
            checkInfoDetail.addInfo(this.consecutiveConfirm,
                dataSetSaveArray[ii].sheetName + " 点数=" + Fmt.insertComma(dataSetSaveArray[ii].countPoint3s),
                polyline3dOutLine,//範囲
                ptLabelPoint3d,
                polyline3dOutLine);//確認対象箇所
        }//for
    }//processConfirm0

    /**********************************************************************************
     * DataSetSave
     * 図郭ごとの保存用データ
     */
    private class DataSetSave implements Comparable {

        /** 図郭ストリング名 */
        String sheetName;

        /** 図郭矩形 */
        Rect2d rect2dSheet;

        /** オフセットした範囲矩形 */
        Rect2d rect2dExpand;

        /** 点高範囲矩形 */
        Rect3d rect3dPoint;

        /** 範囲内点数 */
        int countPointIn = 0;

        /** 点高作業点 */
        ArrayList arrayListPoint3d = new ArrayList(1 * 1000 * 1000);//初期容量100万点

        /** 収集した点数 */
        int countPoint3s;

        /** 三角ポリゴン数 */
        int countTriPolygon;

        /**********************************************************************************
         * コンストラクタ
         *    @param strSheet0
         *    @param rect2dSheet
         *    @param rect3dPoint
         */
        DataSetSave(String strSheet0, Rect2d rect2dSheet, Rect3d rect3dPoint) {

            // Each sheet object is created once in processOpen11. rect2dExpand stays null until
            // process20 runs for the sheet, and arrayListPoint3d is allocated with room for a
            // million points up front.
            this.sheetName = strSheet0;
            this.rect2dSheet = rect2dSheet;
            this.rect3dPoint = rect3dPoint;
        }

        /**********************************************************************************
         * Comparableインターフェイス実装
         */
        @Override
        public int compareTo(Object anotherObject) {

            //キャスト
            DataSetSave dataSetSaveAnother = (DataSetSave)anotherObject;

            // This gives case-sensitive name order for Arrays.sort in process02. Names are unique
            // because they are the map keys.
            return this.sheetName.compareTo( dataSetSaveAnother.sheetName );
        }
    }//class

    /**********************************************************************************
     * 最初のオープン
     */
    private class DataSetOpen  implements Comparable {

        /** ファイルオブジェクト */
        File fileOpenTxt;

        /** 範囲矩形 */
        Rect3d rect3dOpenTxt = new Rect3d();

        /**********************************************************************************
         * コンストラクタ
         *    @param fileOpenTxt
         */
        DataSetOpen(File fileOpenTxt) {

            // rect3dOpenTxt starts as a default Rect3d and is widened by each point of the first
            // pass over this file.
            this.fileOpenTxt = fileOpenTxt;
        }

        /**********************************************************************************
         * Comparableインターフェイス実装
         */
        @Override
        public int compareTo(Object anotherObject) {

            //キャスト
            DataSetOpen dataSetOpenAnother = (DataSetOpen)anotherObject;

            // Files are ordered by name only, without the path.
            return this.fileOpenTxt.getName().compareTo( dataSetOpenAnother.fileOpenTxt.getName() );
        }
    }//class

}//LASToSheetTin1Action
