/*
 * Adds building attributes to a polygon shapefile and writes the result to a new shapefile. A
 * dialog supplies the file paths, the field names, a city code and a plane rectangular coordinate
 * system number, so processDialog or processDialogForBatch must run before process00. The run goes
 * process00 → process01 → process02 → process03. process03 reads the shapefile, appends any
 * missing fields and gives each live record an id. It then fills in the lowest ground elevation
 * from one set of TIFFs, a median surface elevation and a height from a second set, and the
 * third-order mesh code that overlaps each record most. processDSM reads the gl values that
 * processDEM wrote, so that order is required.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.file.tif.TIFElevReadUtil;
import ixdefen.file.tif.TIFFileUtil;
import ixdefen.geometry.BLMeshCode;
import ixdefen.geometry.BLMeshCodeUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.geometry.RectGridXY;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * hasLicense, landReport, menuName, measureCanceled and the measure* progress fields are not
 * declared in this class. They are shared with the running framework, which reads the progress
 * values while each loop updates them.
 */
public class SHPAddFieldPlateau0Action extends WelraTroAction
{

    private static final long serialVersionUID = 1L;

    /**
     * Used both as the action's menu name and as the dialog title.
     */
    private static final String MENU_NAME = "シェープにフィールドを追加(PLATEAU)";

    /**
     * Every record is given this branch_id value; nothing here ever assigns another.
     */
    private static final int BRANCH_ID_0 = 0;

    /**
     * Passed as the mesh degree to BLMeshCodeUtil.createBlMeshCode.
     */
    private static final int DEGREE_NUMBER_3 = 3;  //メッシュコードの次数（三次）

    /**
     * Decimal places for the branch_id, gl, dsm and height numeric fields.
     */
    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * Created on the first dialog call and then reused. Every processing step reads its settings
     * from it, so it is null until processDialog or processDialogForBatch has run.
     */
    private SHPAddFieldPlateau0Dialog shpAddFieldPlateau0Dialog;

    public SHPAddFieldPlateau0Action(boolean isPrePro
            , AppMediator appMediator)
    {
        super(MENU_NAME, isPrePro, appMediator);
    }

    /**
     * Can only set hasLicense to true, never back to false, so once either check passes the
     * instance keeps the license.
     */
    private void processCheckLicense()
    {
        if(OptOpt.option_wesco_co_jp_20230721()) { hasLicense = true; }
        if(AppOpt.isLicenseOK()) { hasLicense = true; }
    }
    /**
     * Returns true only when the user confirms the dialog; on false the framework is not asked to
     * run the process.
     */
    @Override
    public boolean processDialog()
    {
        processCheckLicense();

        //ライセンスが設定されていない場合
        if(hasLicense == false) {
            // A missing license only warns here; the run still goes ahead, and the effect is
            // applied at save time through the cancel flag.
            appMediator.showWarningDialog(menuName
                    , "ライセンスがないので、一部のデータを改変します");
        }

        //ダイアログ生成
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centres the dialog. Later calls only re-initialize it,
        // so its size and position are kept.
        if(shpAddFieldPlateau0Dialog == null) {
            shpAddFieldPlateau0Dialog = new SHPAddFieldPlateau0Dialog(
                    MENU_NAME, className, null, appMediator);
            shpAddFieldPlateau0Dialog.initialize();
            shpAddFieldPlateau0Dialog.pack();
            shpAddFieldPlateau0Dialog.setLocationToCenter(landFrame);
        }
        else {
            shpAddFieldPlateau0Dialog.initialize();
        }

        //ダイアログ表示
        shpAddFieldPlateau0Dialog.setVisible(true);
        if(shpAddFieldPlateau0Dialog.isOK() == false) {
            return false;
        }
        return true;
    }

    /**
     * Prepares the dialog without showing it, because setVisible is never called. On the first
     * call the history file goes to the constructor; later calls pass it through updateIni before
     * initialize.
     */
    public void processDialogForBatch(File fileHistory, Reportable reportable)
    {
        processCheckLicense();

        //ダイアログ生成
        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();
        if(shpAddFieldPlateau0Dialog == null) {
            shpAddFieldPlateau0Dialog = new SHPAddFieldPlateau0Dialog(
                    MENU_NAME, className, fileHistory, appMediator);
            shpAddFieldPlateau0Dialog.initialize();
            shpAddFieldPlateau0Dialog.pack();
            shpAddFieldPlateau0Dialog.setLocationToCenter(landFrame);
        }
        else {
            shpAddFieldPlateau0Dialog.updateIni(true, fileHistory);
            shpAddFieldPlateau0Dialog.initialize();
        }
    }
    /**
     * Always returns true, even when a later step stops early. Failures show up only in
     * landReport. geoStateEdit is not used.
     */
    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo checkInfoSub
            , Rect3d rect3d
            , GeoStateEdit geoStateEdit)
    {
        process01(checkInfo, checkInfoSub, rect3d);
        return true;
    }
    public void process01(CheckInfo checkInfo, CheckInfo checkInfoSub
            , Rect3d rect3d)
    {
        //ライセンスが設定されていない場合はエラーとして出力する
        if(hasLicense == false) {
            // Reported as a warning only; processing continues to process02.
            landReport.report(Reportable.WARNING, menuName
                    + " - ライセンスが設定されていません");
        }

        process02(checkInfo, checkInfoSub, rect3d);
    }

    private void process02(CheckInfo checkInfo, CheckInfo checkInfoSub
            , Rect3d rect3d)
    {
        // Only logs the chosen settings; process03 reads the same getters again to do the work.
        String cityCode = shpAddFieldPlateau0Dialog.getCityCode();
        landReport.report(Reportable.REPORT, "市区町村コード = " + cityCode);

        //座標系番号を取得する
        int coordSystemNumber = shpAddFieldPlateau0Dialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = "
                + coordSystemNumber);

        String fieldName_bldg_id = shpAddFieldPlateau0Dialog.getFieldName_bldg_id();
        String fieldName_branch_id = shpAddFieldPlateau0Dialog.getFieldName_branch_id();
        String fieldName_gl = shpAddFieldPlateau0Dialog.getFieldName_gl();
        String fieldName_dsm = shpAddFieldPlateau0Dialog.getFieldName_dsm();
        String fieldName_height = shpAddFieldPlateau0Dialog.getFieldName_height();
        String fieldName_meshcode = shpAddFieldPlateau0Dialog.getFieldName_meshcode();
        landReport.report(Reportable.REPORT, "フィールド名　bldg_id = "
                + fieldName_bldg_id);
        landReport.report(Reportable.REPORT, "フィールド名　branch_id = "
                + fieldName_branch_id);
        landReport.report(Reportable.REPORT, "フィールド名　gl = "
                + fieldName_gl);
        landReport.report(Reportable.REPORT, "フィールド名　dsm = "
                + fieldName_dsm);
        landReport.report(Reportable.REPORT, "フィールド名　height = "
                + fieldName_height);
        landReport.report(Reportable.REPORT, "フィールド名　meshcode = "
                + fieldName_meshcode);

        process03(checkInfo, checkInfoSub, rect3d);
    }

    private void process03(CheckInfo checkInfo, CheckInfo checkInfoSub
            , Rect3d rect3d)
    {
        String openShp = shpAddFieldPlateau0Dialog.getOpenShp();
        File file = new File(openShp);
        if(file.exists() == false) {
            landReport.report(Reportable.WARNING
                    , file.getAbsolutePath() + " 対象のシェープファイルがありません");
            return;
        }
        // Progress text shown while the shapefile is read.
        measureString1 = "リード " + file.getAbsolutePath();

        //シェープファイル読み込み
        SHPData shpDataTarget = SHPReadAction.readShpFile(file, appMediator);
        // A null result ends the run with nothing written.
        if(shpDataTarget == null) { return; }

        //確認　対象はポリゴンとする
        boolean isPolygon = shpDataTarget.isPolygon();
        if(isPolygon == false) {
            landReport.report(Reportable.WARNING
                    , file.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
            return;
        }

        //読み込みレコード数報告
        int recordSize = shpDataTarget.getRecordSize();
        landReport.report(Reportable.REPORT
                , file.getName()
                + " レコード数=" + Fmt.insertComma(recordSize));
        appMediator.showReportLastRow();

        appMediator.updateMemoryStatus();

        //追加矩形を取得する
        rect3d.expand(shpDataTarget.getBoundingBox());

        //フィールドを追加する
        String fieldName_bldg_id = shpAddFieldPlateau0Dialog.getFieldName_bldg_id();
        String fieldName_branch_id = shpAddFieldPlateau0Dialog.getFieldName_branch_id();
        String fieldName_gl = shpAddFieldPlateau0Dialog.getFieldName_gl();
        String fieldName_dsm = shpAddFieldPlateau0Dialog.getFieldName_dsm();
        String fieldName_height = shpAddFieldPlateau0Dialog.getFieldName_height();
        String fieldName_meshcode = shpAddFieldPlateau0Dialog.getFieldName_meshcode();
        // Each field is appended only if no field of that name exists, so an existing field keeps
        // its own type, width and decimals. bldg_id is a character field 254 wide.
        if(shpDataTarget.hasFieldName(fieldName_bldg_id) == false) {
            int len = 254;
            shpDataTarget.appendAttribute(fieldName_bldg_id
                    , 'C'
                    , len
                    , 3, null);
        }
        // branch_id is numeric, width 9, with 3 decimals.
        if(shpDataTarget.hasFieldName(fieldName_branch_id) == false) {
            int len = 9;
            shpDataTarget.appendAttribute(fieldName_branch_id
                    , 'N'
                    , len
                    , DECIMAL_PLACE_3, null);
        }
        // gl, dsm and height share a numeric layout: width 13 with 3 decimals.
        if(shpDataTarget.hasFieldName(fieldName_gl) == false) {
            int len = 13;
            int decimalPlace = DECIMAL_PLACE_3;
            shpDataTarget.appendAttribute(fieldName_gl
                    , 'N'
                    , len
                    , decimalPlace, null);
        }
        if(shpDataTarget.hasFieldName(fieldName_dsm) == false) {
            int len = 13;
            int decimalPlace = DECIMAL_PLACE_3;
            shpDataTarget.appendAttribute(fieldName_dsm
                    , 'N'
                    , len
                    , decimalPlace, null);
        }
        if(shpDataTarget.hasFieldName(fieldName_height) == false) {
            int len = 13;
            int decimalPlace = DECIMAL_PLACE_3;
            shpDataTarget.appendAttribute(fieldName_height
                    , 'N'
                    , len
                    , decimalPlace, null);
        }
        // An integer field 8 digits wide; it receives the mesh code string in processMeshCode.
        if(shpDataTarget.hasFieldName(fieldName_meshcode) == false) {
            int len = 8;
            int decimalPlace = 0;
            shpDataTarget.appendAttribute(fieldName_meshcode
                    , 'N'
                    , len
                    , decimalPlace, null);
        }

        String cityCode = shpAddFieldPlateau0Dialog.getCityCode();
        // Only live records are numbered, using their position plus one. For example, with city
        // code X the third live record gets "X-bldg-3". Numbering restarts on every run, so
        // existing ids are overwritten.
        SHPRecord[] shpRecordArray = shpDataTarget.getRecordArrayAlive();
        for(int ii=0; ii<shpRecordArray.length; ii++) {
            //bldg_id
            String bldgId = cityCode + "-bldg-" + Integer.toString(ii + 1);
            shpRecordArray[ii].setAttributeString(fieldName_bldg_id, bldgId);

            //branch_id
            shpRecordArray[ii].setAttributeInt(fieldName_branch_id, BRANCH_ID_0);
        }

        //DEM読み込み
        if(processDEM(shpDataTarget, checkInfo, checkInfoSub) == false) {
            // A false result from any stage ends the run before the save path is checked, so no
            // output file is written.
            return;
        }

        //DSM読み込み
        if(processDSM(shpDataTarget, checkInfo, checkInfoSub) == false) {
            return;
        }

        //三次メッシュコード格納
        if(processMeshCode(shpDataTarget, checkInfo, checkInfoSub) == false) {
            return;
        }

        //保存先
        String saveShp = shpAddFieldPlateau0Dialog.getSaveShp();
        // A null or empty save path stops the run after all the attributes have been computed in
        // memory.
        if(saveShp == null || saveShp.length()==0) {
            landReport.report(Reportable.WARNING
                    , "保存するシェープファイルが指定されていません");
            return;
        }
        // Appends the extension when it is missing, e.g. "out" becomes "out.shp".
        if(StringUtil.isSameExtension(saveShp, "shp") == false) {
            saveShp += ".shp";
        }

        //保存
        File fileSave = new File(saveShp);
        // Without a license the writer receives cancel = true; what it does with that flag is up
        // to SHPWriteUtil.
        boolean cancel = !hasLicense;
        if(SHPWriteUtil.writeShpFile(shpDataTarget, fileSave, landReport
                , "レコード数=" + Fmt.insertComma(shpDataTarget.getRecordSize())
                , cancel) == true)
        {
            //prjファイルをコピーする
            PRJWriter.copyPrjFile(file, fileSave, landReport);
        }
    }


    /**
     * Stores in the gl field the lowest valid grid elevation whose cell centre lies inside the
     * record's polygon. Returns false when no TIFFs are found or the grid build was cancelled;
     * otherwise returns true even if some records got no value.
     */
    private boolean processDEM(SHPData shpData, CheckInfo checkInfo
            , CheckInfo checkInfoSub)
    {
        //tiffファイル読み込み
        String openTifDEM = shpAddFieldPlateau0Dialog.getOpenTifDem();
        File fileDEM = new File(openTifDEM);
        File[] fileTifs = TIFFileUtil.listupTifFiles(fileDEM, landReport);
        // A null file list means no usable elevation TIFFs, which stops the whole run.
        if(fileTifs == null) {
            landReport.report(Reportable.WARNING
                    , fileDEM.getAbsolutePath() + " TIFF(標高)ファイルがありません");
            return false;
        }

        //RectGridXYを作成する
        boolean isSave = false;
        RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(fileTifs, checkInfo
                , landReport, isSave);
        // Checked after the grid build, so a cancel during reading ends the run.
        if(measureCanceled == true) { return false; }
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();

        double pitchX = rectGridXY.getPitchX();
        double pitchY = rectGridXY.getPitchY();
        int numberX = rectGridXY.getNumberX();
        int numberY = rectGridXY.getNumberY();

        //各レコードのポリゴン内の標高の最小値を格納する
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        String fieldName_gl = shpAddFieldPlateau0Dialog.getFieldName_gl();
        int count = 0;
        int notSet = 0;
        measureCountAll = shpRecordArray.length;
        for(int ii=0; ii<shpRecordArray.length; ii++) {
            measureCountCurrent = ii;
            double altitude = Double.POSITIVE_INFINITY;
            boolean isSet = false;

            //ポリゴンを構成する
            PolygonOutside[] polyline = shpRecordArray[ii].createPolygonOutside();

            //ポリゴン内の標高の最小値を求める
            Rect2d rect2d = shpRecordArray[ii].getBoundingBox();
            // The search window is the record's bounding box widened by one grid pitch on each
            // side, then clamped to the grid. For example, with pitch 0.5 and minX 100, the start
            // index is looked up at 99.5, so edge cells are not missed.
            int iX0 = rectGridXY.getIndexX(rect2d.minX - pitchX);
            int iY0 = rectGridXY.getIndexY(rect2d.minY - pitchY);
            int iX1 = rectGridXY.getIndexX(rect2d.maxX + pitchX);
            int iY1 = rectGridXY.getIndexY(rect2d.maxY + pitchY);
            if(iX0 < 0) { iX0 = 0; }
            if(iY0 < 0) { iY0 = 0; }
            if(iX1 >= numberX) { iX1 = numberX - 1; }
            if(iY1 >= numberY) { iY1 = numberY - 1; }
            for(int iX=iX0; iX<=iX1; iX++) {
                for(int iY=iY0; iY<=iY1; iY++) {
                    double altitude0 = rectGridXY.getAltitude(iX, iY);
                    // Values of -999 or below are treated as no data. Cells that are not lower
                    // than the current minimum are skipped before the costlier point-in-polygon
                    // test.
                    if(altitude0 > -999 && altitude0 < altitude) {
                        double coordX = rectGridXY.getCoordX(iX);
                        double coordY = rectGridXY.getCoordY(iY);
                        // A cell counts if its centre is inside any one of the record's outer
                        // polygons.
                        for(int iP=0; iP<polyline.length; iP++) {
                            if(polyline[iP].isInsideAngle(coordX, coordY, true) == true) {
                                altitude = altitude0;
                                isSet = true;
                            }
                        }
                    }
                }
            }
            // When no valid cell centre falls inside, for example for a polygon smaller than one
            // cell, gl is emptied rather than left at infinity.
            if(isSet == true) {
                shpRecordArray[ii].setAttributeDouble(fieldName_gl, altitude);
                count++;
            }
            else {
                shpRecordArray[ii].setAttributeEmpty(fieldName_gl);
                notSet++;
            }
        }
        landReport.report(Reportable.REPORT
                , fieldName_gl + " をセットしたレコード数 = " + Fmt.insertComma(count));
        if(notSet > 0) {
            landReport.report(Reportable.ATTENTION
                    , fieldName_gl + " がセットできなかったレコード数 = "
                    + Fmt.insertComma(notSet));
        }
        appMediator.showReportLastRow();
        return true;
    }

    /**
     * Collects every valid grid elevation inside each polygon, stores their median as dsm, and
     * stores dsm minus gl as height. Records with an empty gl get no height. Returns false only
     * when no TIFFs are found or the run was cancelled.
     */
    private boolean processDSM(SHPData shpData, CheckInfo checkInfo
            , CheckInfo checkInfoSub)
    {
        //tiffファイル読み込み
        String openTifDSM = shpAddFieldPlateau0Dialog.getOpenTifDsm();
        File fileDSM = new File(openTifDSM);
        File[] fileTifs = TIFFileUtil.listupTifFiles(fileDSM, landReport);
        if(fileTifs == null) {
            landReport.report(Reportable.WARNING
                    , fileDSM.getAbsolutePath() + " TIFF(標高)ファイルがありません");
            return false;
        }

        //進捗表示をリセットする
        this.measureString0 = null;
        this.measureString1 = null;
        this.measureCountAll = 0;
        this.measureCountCurrent = 0;

        //RectGridXYを作成する
        boolean isSave = false;
        RectGridXY rectGridXY = TIFElevReadUtil.createRectGridXy(fileTifs, checkInfo
                , landReport, isSave);
        if(measureCanceled == true) { return false; }
        appMediator.showReportLastRow();
        appMediator.updateMemoryStatus();

        double pitchX = rectGridXY.getPitchX();
        double pitchY = rectGridXY.getPitchY();
        int numberX = rectGridXY.getNumberX();
        int numberY = rectGridXY.getNumberY();

        //各レコードのDSMの中央値と建物の高さを格納する
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        String fieldName_gl = shpAddFieldPlateau0Dialog.getFieldName_gl();
        String fieldName_dsm = shpAddFieldPlateau0Dialog.getFieldName_dsm();
        String fieldName_height = shpAddFieldPlateau0Dialog.getFieldName_height();
        int count = 0;
        int notSet = 0;
        measureString0 = "建物の高さの計算...";
        measureCountAll = shpRecordArray.length;
        for(int ii=0; ii<shpRecordArray.length; ii++) {
            measureCountCurrent = ii;
            measureString1 = (ii+1) + " / " + shpRecordArray.length;

            //ポリゴンを構成する
            PolygonOutside[] polyline = shpRecordArray[ii].createPolygonOutside();

            //ポリゴン内の標高を集める
            Rect2d rect2d = shpRecordArray[ii].getBoundingBox();
            int iX0 = rectGridXY.getIndexX(rect2d.minX - pitchX);
            int iY0 = rectGridXY.getIndexY(rect2d.minY - pitchY);
            int iX1 = rectGridXY.getIndexX(rect2d.maxX + pitchX);
            int iY1 = rectGridXY.getIndexY(rect2d.maxY + pitchY);
            if(iX0 < 0) { iX0 = 0; }
            if(iY0 < 0) { iY0 = 0; }
            if(iX1 >= numberX) { iX1 = numberX - 1; }
            if(iY1 >= numberY) { iY1 = numberY - 1; }
            ArrayList<Double> altitudeList = new ArrayList<>();
            for(int iX=iX0; iX<=iX1; iX++) {
                for(int iY=iY0; iY<=iY1; iY++) {
                    double altitude0 = rectGridXY.getAltitude(iX, iY);
                    // The same no-data threshold as processDEM, but with no minimum filter,
                    // because every inside value is needed for the median.
                    if(altitude0 > -999) {

                        double coordX = rectGridXY.getCoordX(iX);
                        double coordY = rectGridXY.getCoordY(iY);
                        boolean isInside = false;
                        // Stops at the first polygon that contains the point, so a cell inside
                        // overlapping parts is added only once.
                        for(int iP=0; iP<polyline.length; iP++) {
                            if(polyline[iP].isInsideAngle(coordX, coordY, true) == true) {
                                isInside = true;
                                break;
                            }
                        }
                        if(isInside == true) {
                            //ポリゴン内の標高を追加する
                            altitudeList.add(new Double(altitude0));
                        }
                    }
                }
            }
            if(altitudeList.isEmpty() == false) {
                Double[] altitudeArray = altitudeList.toArray(new Double[altitudeList.size()]);
                Arrays.sort(altitudeArray);

                //中央値を計算する
                int mid = altitudeArray.length / 2;
                double medianDsm = 0;
                if(altitudeArray.length % 2 == 0) {
                    medianDsm = (altitudeArray[mid-1] + altitudeArray[mid]) / 2;
                }
                else {
                    medianDsm = altitudeArray[mid];
                }
                shpRecordArray[ii].setAttributeDouble(fieldName_dsm, medianDsm);

                //建物の高さを計算する
                String valueGl = shpRecordArray[ii].getAttributeString(fieldName_gl);
                if(valueGl != null && valueGl.length() > 0) {
                    String valueDsm = shpRecordArray[ii].getAttributeString(fieldName_dsm);
                    double gl = StringUtil.parseDouble(valueGl);
                    double dsm = StringUtil.parseDouble(valueDsm);
                    double height = dsm - gl;
                    shpRecordArray[ii].setAttributeDouble(fieldName_height, height);
                    count++;
                }
                else {
                    shpRecordArray[ii].setAttributeEmpty(fieldName_height);
                    notSet++;
                }
            }
            else {
                // No valid cell centre inside the polygon leaves both dsm and height empty. Such a
                // record counts once toward notSet.
                shpRecordArray[ii].setAttributeEmpty(fieldName_dsm);
                shpRecordArray[ii].setAttributeEmpty(fieldName_height);
                notSet++;
            }
        }
        landReport.report(Reportable.REPORT
                , fieldName_height + " をセットしたレコード数 = " + Fmt.insertComma(count));
        if(notSet > 0) {
            landReport.report(Reportable.ATTENTION
                    , fieldName_height + " がセットできなかったレコード数 = "
                    + Fmt.insertComma(notSet));
        }
        appMediator.showReportLastRow();
        return true;
    }

    /**
     * Assigns each live record the third-order mesh code whose cell overlaps the record's polygon
     * by the largest area. It first builds a polygon for every mesh that covers the data's extent.
     * Returns false when no meshes are found or a record overlaps none.
     */
    private boolean processMeshCode(SHPData shpDataTarget, CheckInfo checkInfo
            , CheckInfo checkInfoSub)
    {
        SHPRecord[] shpRecordArray = shpDataTarget.getRecordArrayAlive();
        String fieldName_meshcode = shpAddFieldPlateau0Dialog.getFieldName_meshcode();

        int coordSystemNumber = shpAddFieldPlateau0Dialog.getCoordSystemNumber();

        //対象データの矩形を取得する
        Rect2d rect2d = shpDataTarget.getRect2d();

        //矩形に属する三次メッシュコードを求める
        final int meshDegree = DEGREE_NUMBER_3;
        // Only meshes for the data rectangle itself are built, with no neighbouring ring added.
        final boolean addAdjacent = false;
        BLMeshCode[] blMeshCode = BLMeshCodeUtil.createBlMeshCode(
                  rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY
                , coordSystemNumber, meshDegree, addAdjacent);
        // Logged only to the error log, not to landReport, and the run stops before saving.
        if(blMeshCode == null || blMeshCode.length == 0) {
            ErrorLog.println("SHPAddFieldPlateau0Action::processMeshCode blMeshCode is null");
            return false;
        }

        Chk.wrt("SHPAddFieldPlateau0Action::processMeshCode blMeshCode.length = "
                + blMeshCode.length);

        //各メッシュコードのポリゴンを平面直角座標で作成する
        for(int ii=0; ii<blMeshCode.length; ii++) {
            //メッシュコードに対するポリラインを求める
            Polyline2d polyline2d = blMeshCode[ii].createPolyline2d(coordSystemNumber);
            // The mesh outline is converted into a polygon in the chosen plane rectangular
            // coordinate system, so it can be intersected with the record polygons.
            PolygonOutside polygon2d = new PolygonOutside(polyline2d.size()
                    , polyline2d.getX(), polyline2d.getY(), null);

            //仮のデータで保持する
            PolygonOutside[] outside = new PolygonOutside[1];
            outside[0] = polygon2d;
            DataSetMesh dataSetMesh = new DataSetMesh(outside);
            // The polygon and its bounding box are attached to the mesh code, so each one is
            // computed once and reused for every record.
            blMeshCode[ii].setObjectTemporary(dataSetMesh);
        }

        //各レコードのポリゴンとメッシュの重なりを比較する
        measureString0 = "三次メッシュコードを特定...";
        measureCountAll = shpRecordArray.length;
        for(int ii=0; ii<shpRecordArray.length; ii++) {
            measureCountCurrent = ii;
            measureString1 = (ii+1) + " / " + shpRecordArray.length;

            //ポリゴンを構成する
            PolygonOutside[] polyline = shpRecordArray[ii].createPolygonOutside();

            Rect2d recRect2d = shpRecordArray[ii].getBoundingBox();

            //重なっている面積が最大のメッシュを選択する
            double areaMax = Double.NEGATIVE_INFINITY;
            BLMeshCode blMeshCordMax = null;
            for(int iM=0; iM<blMeshCode.length; iM++) {
                DataSetMesh dataSetMesh = (DataSetMesh)(blMeshCode[iM].getObjectTemporary());
                // A cheap bounding-box test skips meshes that cannot overlap before the polygon
                // intersection is computed.
                if(dataSetMesh.rect2d.isIntersect(recRect2d) == true) {
                    //重なり部分の面積を計算する
                    Polyline3d[] p3d = PolygonOutsideUtil.getIntersectionMulti(
                            polyline, dataSetMesh.polygonOutside);
                    if(p3d != null) {
                        double area = Polyline3dUtil.getArea2D(p3d);
                        // The comparison is strict, so when two meshes tie the earlier one in the
                        // array is kept.
                        if(area > areaMax) {
                            areaMax = area;
                            blMeshCordMax = blMeshCode[iM];
                        }
                    }
                }
            }
            // One record with no overlapping mesh stops the whole run. Records before it already
            // hold codes, but nothing is saved.
            if(blMeshCordMax == null) {
                ErrorLog.println("SHPAddFieldPlateau0Action::processMeshCode blMeshCordMax is null for ii = " + ii);
                return false;
            }
            String meshCode = blMeshCordMax.getMeshCodeString();

            // Trace output for each record's chosen code.
            Chk.wrt("SHPAddFieldPlateau0Action::processMeshCode ii = " + ii
                    + " meshCode = " + meshCode);

            //属性に格納する
            shpRecordArray[ii].setAttributeString(fieldName_meshcode, meshCode);
        }
        return true;
    }

    //====================================
    //  メッシュごとの一時的なデータセット
    //====================================
    private class DataSetMesh
    {
        /**
         * The mesh cell as a single outer polygon, used for the intersection with the record
         * polygons.
         */
        final PolygonOutside[] polygonOutside;
        /**
         * Bounding box of the polygon above, used as the prefilter in processMeshCode.
         */
        final Rect2d rect2d;

        /**
         * The bounding box is computed once here, when the mesh data is built, rather than once
         * per record.
         */
        DataSetMesh(PolygonOutside[] polygonOutside)
        {
            this.polygonOutside = polygonOutside;
            this.rect2d = PolygonOutsideUtil.getRect2d(polygonOutside);
        }
    }
}
