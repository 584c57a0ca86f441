/*
 * Converts a folder of DM files into shapefiles. Each file can yield its own line (_L), point (_X)
 * and annotation (_T) shapefiles, and the building lines of all files are combined into polygon,
 * polyline and end-point shapefiles. processDialog (or processDialogForBatch) first builds the
 * dialog and sets hasLicense. process00 then runs the chain process01 → process02 → process03, and
 * process03 reads every file before handing all the DMData to processSaveShpTatemono0. That method
 * sorts building lines by class code and passes them through processSaveShpTatemono1 and
 * processSaveShpTatemono2. All steps share the dialog field for paths and field names, the
 * hasLicense flag and the inherited landReport.
 */
package ixdefen.main.dm;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMAttribute;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMDataUtil;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMFileUtil;
import ixdefen.file.dm.DMInfo;
import ixdefen.file.dm.DMPoint;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPRecordUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Polyline3s;
import ixdefen.geometry.Polyline3sUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.net.NetPath;
import ixdefen.net.NetPolygon;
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
 * Menu action whose state across runs is the lazily built dialog; every later step reads its
 * paths, field names and coordinate system number from it.
 */
public class DMToShpLXTtatemono0Action extends WelraTroAction {
    private static final long serialVersionUID = 1;

    /**
     * Used as the dialog title, as the confirm-dialog title and as the action name passed to the
     * superclass.
     */
    private static final String MENU_NAME = "DMからシェープファイルへ変換(LXTtatemono)";

    /**
     * DBF field names for the per-file _L polyline shapefile; the X and T groups below reuse the
     * same strings, so the three outputs share column names where they overlap.
     */
    private static final String FIELD_NAME_L_01_CODE = "CODE";

    private static final String FIELD_NAME_L_02_ZUKEI = "ZUKEI";

    private static final String FIELD_NAME_L_03_SEIDO = "SEIDO";

    private static final String FIELD_NAME_L_04_TENI = "TENI";

    private static final String FIELD_NAME_L_05_KANDAN = "KANDAN";

    private static final String FIELD_NAME_L_06_ZOKUSEI = "ZOKUSEI";

    private static final String FIELD_NAME_L_07_SHUTOKU = "SHUTOKU";

    private static final String FIELD_NAME_L_08_AREA = "AREA";

    private static final String FIELD_NAME_L_09_INFO = "INFO";

    private static final String FIELD_NAME_L_10_UPDATE = "UPDATE";

    private static final String FIELD_NAME_L_11_DELETE = "DELETE";

    /**
     * DBF field names for the per-file _X point shapefile; KAKUDO is the one column the _L file
     * does not have.
     */
    private static final String FIELD_NAME_X_01_CODE = "CODE";

    private static final String FIELD_NAME_X_02_ZUKEI = "ZUKEI";

    private static final String FIELD_NAME_X_03_SEIDO = "SEIDO";

    private static final String FIELD_NAME_X_04_TENI = "TENI";

    private static final String FIELD_NAME_X_05_KANDAN = "KANDAN";

    private static final String FIELD_NAME_X_06_ZOKUSEI = "ZOKUSEI";

    private static final String FIELD_NAME_X_07_SHUTOKU = "SHUTOKU";

    private static final String FIELD_NAME_X_08_KAKUDO = "KAKUDO";

    private static final String FIELD_NAME_X_09_AREA = "AREA";

    private static final String FIELD_NAME_X_10_INFO = "INFO";

    private static final String FIELD_NAME_X_11_UPDATE = "UPDATE";

    private static final String FIELD_NAME_X_12_DELETE = "DELETE";

    /**
     * DBF field names for the per-file _T annotation shapefile, the widest of the three layouts
     * with 17 columns.
     */
    private static final String FIELD_NAME_T_01_CODE = "CODE";

    private static final String FIELD_NAME_T_02_ZUKEI = "ZUKEI";

    private static final String FIELD_NAME_T_03_SEIDO = "SEIDO";

    private static final String FIELD_NAME_T_04_TENI = "TENI";

    private static final String FIELD_NAME_T_05_KANDAN = "KANDAN";

    private static final String FIELD_NAME_T_06_ZOKUSEI = "ZOKUSEI";

    private static final String FIELD_NAME_T_07_SHUTOKU = "SHUTOKU";

    private static final String FIELD_NAME_T_08_TATE = "TATE";

    private static final String FIELD_NAME_T_09_KAKUDO = "KAKUDO";

    private static final String FIELD_NAME_T_10_JIDAI = "JIDAI";

    private static final String FIELD_NAME_T_11_JIKAKU = "JIKAKU";

    private static final String FIELD_NAME_T_12_SENGOU = "SENGOU";

    private static final String FIELD_NAME_T_13_TEXT = "TEXT";

    private static final String FIELD_NAME_T_14_AREA = "AREA";

    private static final String FIELD_NAME_T_15_INFO = "INFO";

    private static final String FIELD_NAME_T_16_UPDATE = "UPDATE";

    private static final String FIELD_NAME_T_17_DELETE = "DELETE";

    /**
     * The four building class codes handled by processSaveShpTatemono0; the loop there walks 3001
     * through 3004 by incrementing, so these must stay consecutive.
     */
    private static final int CLASS_CODE_3001 = 3001;

    private static final int CLASS_CODE_3002 = 3002;

    private static final int CLASS_CODE_3003 = 3003;

    private static final int CLASS_CODE_3004 = 3004;

    /**
     * Decimal places passed to Fmt.fmt for angle and area text, matching the 3-decimal numeric
     * fields declared for KAKUDO and the area column.
     */
    private static final int DECIMAL_PLACE_3 = 3;

    /**
     * Created on first use by processDialog or processDialogForBatch and reused afterwards; every
     * process step after the dialog dereferences it, so one of those two must run before
     * process00.
     */
    private DMToShpLXTtatemono0Dialog dmToShpLXTtatemono0Dialog;

    /**
     * コンストラクター
     *
     */
    public DMToShpLXTtatemono0Action(boolean useCheckBox, AppMediator appMediator) {
        // Passes the menu name, check-box flag and mediator straight to the base action; no dialog
        // is created here.
        super(MENU_NAME, useCheckBox, appMediator);
    }

    /**
     * Either of the two checks can set hasLicense to true, and nothing here sets it back to false,
     * so once granted it stays true for this action instance.
     */
    private void processCheckLicense() {
        if (OptOpt.option_c_aas_co_jp_20220211()) {
            this.hasLicense = true;
        }

        if (AppOpt.isLicenseOK()) {
            this.hasLicense = true;
        }
    }

    /**
     * ダイアログの表示と結果の取得
     *
     * @return OKならtrue NGならfalse
     */
    @Override
    public boolean processDialog() {
        // The license state must be known before the dialog, because an unlicensed user is asked
        // to accept altered output first.
        processCheckLicense();

        if (!this.hasLicense) {
            // Declining the confirmation ends the action before any dialog is built, so the dialog
            // field can still be null afterwards.
            if (!appMediator.showConfirmDialog(MENU_NAME, "ライセンスが設定されていないので、一部のデータを改変します")) {
                return false;
            }
        }

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        // First call builds, packs and centres the dialog on the main frame; later calls only
        // re-run initialize so the previous window size and position are kept.
        if (this.dmToShpLXTtatemono0Dialog == null) {
            this.dmToShpLXTtatemono0Dialog = new DMToShpLXTtatemono0Dialog(MENU_NAME, className, null, appMediator);
            this.dmToShpLXTtatemono0Dialog.initialize();
            this.dmToShpLXTtatemono0Dialog.pack();
            this.dmToShpLXTtatemono0Dialog.setLocationToCenter(landFrame);
        } else {
            this.dmToShpLXTtatemono0Dialog.initialize();
        }

        // The dialog is modal, so this call blocks until the user closes it and isOK can then be
        // read.
        this.dmToShpLXTtatemono0Dialog.setVisible(true);// モーダル

        // Any result other than OK cancels the run; returning true lets the caller go on to
        // process00.
        if (!this.dmToShpLXTtatemono0Dialog.isOK()) {
            return false;
        }

        return true;
    }

    /**
     * Batch variant: prepares the dialog from the given file without showing it and without the
     * unlicensed-confirmation prompt, so process00 can run unattended afterwards.
     */
    public void processDialogForBatch(File file, Reportable reportable) {
        processCheckLicense();

        String className = Util.getClassName();
        LandFrame landFrame = appMediator.getLandFrame();

        if (this.dmToShpLXTtatemono0Dialog == null) {
            this.dmToShpLXTtatemono0Dialog = new DMToShpLXTtatemono0Dialog(MENU_NAME, className, file, appMediator);
            this.dmToShpLXTtatemono0Dialog.initialize();
            this.dmToShpLXTtatemono0Dialog.pack();
            this.dmToShpLXTtatemono0Dialog.setLocationToCenter(landFrame);
        } else {
            // On reuse, the settings from the new file are loaded through updateIni before
            // initialize refreshes the controls.
            this.dmToShpLXTtatemono0Dialog.updateIni(true, file);
            this.dmToShpLXTtatemono0Dialog.initialize();
        }
    }

    /**
     * 処理の入り口
     *
     */
    @Override
    public boolean process00(CheckInfo measurePolygonInfo, CheckInfo measureLineInfo, Rect3d areaRect3d) {
        // DMを読み込んで、シェープファイルへ変換する
        process01(measurePolygonInfo, measureLineInfo, areaRect3d);
        // Always reports success; problems met in the later steps are written to landReport rather
        // than returned.
        return true;
    }

    /**
     * Warns once per run when unlicensed; the conversion still goes ahead, and hasLicense later
     * decides the licenseNg flag given to each shapefile write.
     */
    private void process01(CheckInfo measurePolygonInfo, CheckInfo measureLineInfo, Rect3d areaRect3d) {
        if (!this.hasLicense) {// license処理
            landReport.report(Reportable.WARNING, this.menuName + " - ライセンスが設定されていません");
        }

        // The rectangle argument is passed on but process02 does not forward it to process03.
        process02(measurePolygonInfo, measureLineInfo, areaRect3d);// ダイアログの入力内容を取得
    }

    /**
     * Only writes the chosen coordinate system number and the optional field names to the report;
     * the output methods read these settings from the dialog again themselves.
     */
    private void process02(CheckInfo measurePolygonInfo, CheckInfo measureLineInfo, Rect3d polyuonAreaRect3d) {
        int coordSystemNumber = this.dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
        landReport.report(Reportable.REPORT, "平面直角座標系番号 = " + coordSystemNumber);

        boolean hasFieldNameClassCode = this.dmToShpLXTtatemono0Dialog.isFieldNameClassCode();

        if (hasFieldNameClassCode) {
            String fieldName = this.dmToShpLXTtatemono0Dialog.getFieldNameClassCode();
            landReport.report(Reportable.REPORT, "フィールド名 = " + fieldName);
        }

        boolean hasFieldNameLayer = this.dmToShpLXTtatemono0Dialog.isFieldNameLayer();

        if (hasFieldNameLayer) {
            String fieldName = this.dmToShpLXTtatemono0Dialog.getFieldNameLayer();
            landReport.report(Reportable.REPORT, "フィールド名 = " + fieldName);
        }

        boolean hasFieldNameArea = this.dmToShpLXTtatemono0Dialog.isFieldNameArea();

        if (hasFieldNameArea) {
            String fieldName = this.dmToShpLXTtatemono0Dialog.getFieldNameArea();
            landReport.report(Reportable.REPORT, "フィールド名 = " + fieldName);
        }

        // Reading and writing start only after the settings have been reported.
        process03(measurePolygonInfo, measureLineInfo);// DMを読み込んで処理
    }

    /**
     * Checks the input and the three per-file output folders before reading anything, then
     * converts each file in turn and finally runs the combined building step over all files read
     * successfully.
     */
    private void process03(CheckInfo measurePolygonInfo, CheckInfo measureLineInfo) {
        String openDm = this.dmToShpLXTtatemono0Dialog.getOpenDm();

        // A null or empty input path stops the run with a warning and writes nothing.
        if (openDm == null || openDm.length() == 0) {
            landReport.report(Reportable.WARNING, "入力のDMのフォルダが指定されていません");
            return;
        }

        File folder = new File(this.dmToShpLXTtatemono0Dialog.getOpenDm());

        if (!folder.exists()) {
            landReport.report(Reportable.WARNING, folder.getAbsolutePath() + " 入力のDMフォルダがありません");
            return;
        }

        // A null result means no usable DM file list was found; listupDmFiles is given landReport
        // and may report the reason itself, so nothing more is reported here.
        File[] files = DMFileUtil.listupDmFiles(folder, landReport);

        if (files == null) {
            return;
        }

        // Each per-file output folder is optional: an empty path leaves its folder null and that
        // shapefile kind is skipped, but a path to a missing folder aborts the whole run.
        File saveShpFolderL = null;
        String saveShpL = this.dmToShpLXTtatemono0Dialog.getSaveShpL();

        if (saveShpL != null && saveShpL.length() > 0) {
            saveShpFolderL = new File(saveShpL);

            if (!saveShpFolderL.exists()) {
                landReport.report(Reportable.WARNING, saveShpFolderL.getAbsolutePath() + " 出力フォルダがありません");
                return;
            }
        }

        File saveShpFolderX = null;
        String saveShpX = this.dmToShpLXTtatemono0Dialog.getSaveShpX();

        if (saveShpX != null && saveShpX.length() > 0) {
            saveShpFolderX = new File(saveShpX);

            if (!saveShpFolderX.exists()) {
                landReport.report(Reportable.WARNING, saveShpFolderX.getAbsolutePath() + " 出力フォルダがありません");
                return;
            }
        }

        File saveShpFolderT = null;
        String saveShpT = this.dmToShpLXTtatemono0Dialog.getSaveShpT();

        if (saveShpT != null && saveShpT.length() > 0) {
            saveShpFolderT = new File(saveShpT);

            if (!saveShpFolderT.exists()) {
                landReport.report(Reportable.WARNING, saveShpFolderT.getAbsolutePath() + " 出力フォルダがありません");
                return;
            }
        }

        // Collects the DMData that loaded, so the building step sees only files that parsed.
        ArrayList<DMData> dmDataList = new ArrayList<>(files.length);

        for (int _i2 = 0; _i2 < files.length; _i2++) {
            // A null DMData means the file could not be read; it is skipped for every output,
            // including the building step.
            DMData dmData = DMReadAction.createDmData(files[_i2], appMediator);

            if (dmData != null) {
                if (saveShpFolderL != null) {
                    processSaveShpL0(files[_i2], dmData, saveShpFolderL, measurePolygonInfo, measureLineInfo);
                }

                if (saveShpFolderX != null) {
                    processSaveShpX0(files[_i2], dmData, saveShpFolderX, measurePolygonInfo, measureLineInfo);
                }

                if (saveShpFolderT != null) {
                    processSaveShpT0(files[_i2], dmData, saveShpFolderT, measurePolygonInfo, measureLineInfo);
                }

                dmDataList.add(dmData);
            }
        }

        // The building step runs only when systemArraycopy returns an array; the null check covers
        // the case where no file loaded.
        DMData[] dmDataArray = DMDataUtil.systemArraycopy(dmDataList);

        if (dmDataArray != null) {
            processSaveShpTatemono0(dmDataArray, measurePolygonInfo, measureLineInfo);
        }

    }

    /**
     * Writes one polyline shapefile per DM file, named after the DM file with an _L suffix,
     * holding every DMPolyline with its attributes; a file with no polylines produces no output.
     */
    private void processSaveShpL0(File dm, DMData dmData, File saveShpFolderL, CheckInfo measurePolygonInfo, CheckInfo measureLineInfo) {
        DMPolyline[] polylineArray = dmData.getDmPolylineArray();

        if (polylineArray == null || polylineArray.length == 0) {
            return;
        }

        // The four field arrays are parallel and indexed by column; their size of 11 must match
        // the number of blocks below, or the last index++ overruns.
        String[] fieldName = new String[11];
        char[] fieldType = new char[11];
        int[] fieldLength = new int[11];
        int[] fieldDecimal = new int[11];
        int[] extraA = new int[fieldName.length];
        int[] extraB = new int[fieldName.length];

        // fieldDecimal is not set for CODE; it stays 0 from array creation, the same value the
        // other columns set explicitly.
        int index = 0;
        fieldName[index] = FIELD_NAME_L_01_CODE;
        fieldType[index] = 'N';
        fieldLength[index] = 5;
        index++;

        fieldName[index] = FIELD_NAME_L_02_ZUKEI;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_03_SEIDO;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_04_TENI;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_05_KANDAN;
        fieldType[index] = 'N';
        fieldLength[index] = 1;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_06_ZOKUSEI;
        fieldType[index] = 'N';
        fieldLength[index] = 7;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_07_SHUTOKU;
        // 'C' is the dBase character type and 'N' the numeric type, so the DBF layout is numeric
        // except for SHUTOKU, UPDATE and DELETE.
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_08_AREA;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_09_INFO;
        fieldType[index] = 'N';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_10_UPDATE;
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_L_11_DELETE;
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        // The output name is the DM file's body name plus "_L.shp", placed in the chosen folder;
        // the X and T methods build their names the same way.
        String bodyName = StringUtil.getBodyName(dm.getName());
        File shpFormatL3 = new File(saveShpFolderL, bodyName + "_L.shp");

        // The first argument 3 is the shapefile type code for polylines; the X and T files use 1
        // (point), the building polygons 5 and the end points 8 (multipoint).
        SHPData shpData = new SHPData(3, shpFormatL3.getName(), shpFormatL3.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, extraA, extraB, landReport);

        // One record per DMPolyline, in the order the DM file holds them; attributes are set by
        // field name, so the names must match those declared above.
        for (int _j = 0; _j < polylineArray.length; _j++) {
            DMPolyline polyline = polylineArray[_j];

            SHPRecord shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeInt(FIELD_NAME_L_01_CODE, polyline.getClassCode());
            shpRecord.setAttributeInt(FIELD_NAME_L_02_ZUKEI, polyline.getFigureKind());
            shpRecord.setAttributeString(FIELD_NAME_L_03_SEIDO, polyline.getPreciseKind());
            shpRecord.setAttributeInt(FIELD_NAME_L_04_TENI, polyline.getShiftKindValue());
            shpRecord.setAttributeInt(FIELD_NAME_L_05_KANDAN, polyline.getHiddenKind());
            shpRecord.setAttributeString(FIELD_NAME_L_06_ZOKUSEI, polyline.getAttributeString());
            shpRecord.setAttributeString(FIELD_NAME_L_07_SHUTOKU, polyline.getDateGet());
            shpRecord.setAttributeString(FIELD_NAME_L_08_AREA, polyline.getRegionClass());
            shpRecord.setAttributeString(FIELD_NAME_L_09_INFO, polyline.getInfoClass());
            shpRecord.setAttributeString(FIELD_NAME_L_10_UPDATE, polyline.getDateUpdate());
            shpRecord.setAttributeString(FIELD_NAME_L_11_DELETE, polyline.getDateDelete());

            // The geometry is added after the attributes, and the record is appended to shpData
            // only once it is complete.
            Polyline3d polyline3d = polyline.createPolyline3d();
            SHPRecordUtil.addPolyline3d(shpRecord, polyline3d);
            shpData.addRecord(shpRecord);
        }

        // Unlicensed runs pass licenseNg=true to the writer, which is the altered-data path the
        // user accepted in processDialog.
        boolean licenseNg = !this.hasLicense;

        // Nothing is written unless at least one record holds a live shape, and the .prj file is
        // written only after the .shp write succeeds.
        if (shpData.hasAliveShape()) {
            int recordCount = shpData.getRecordCountAlive();

            if (SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, "レコード数=" + Fmt.insertComma(recordCount), licenseNg)) {
                int coordSystemNumber = this.dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
            }
        }

    }

    /**
     * Writes one point shapefile per DM file (_X suffix) from the tuples that are arcs, directions
     * or points; annotations and attributes are skipped here, and annotations go to the _T file
     * instead.
     */
    private void processSaveShpX0(File dm, DMData dmData, File saveShpFolderX, CheckInfo measurePolygonInfo, CheckInfo measureLineInfo) {
        DMTuple[] tupleArray = dmData.getDmTupleArray();

        if (tupleArray == null || tupleArray.length == 0) {
            return;
        }

        // Twelve parallel columns; KAKUDO (slot 8) is numeric, 8 wide with 3 decimals, for the
        // direction angle.
        String[] fieldName = new String[12];
        char[] fieldType = new char[12];
        int[] fieldLength = new int[12];
        int[] fieldDecimal = new int[12];
        int[] extraA = new int[fieldName.length];
        int[] extraB = new int[fieldName.length];

        int index = 0;
        fieldName[index] = FIELD_NAME_X_01_CODE;
        fieldType[index] = 'N';
        fieldLength[index] = 5;
        index++;

        fieldName[index] = FIELD_NAME_X_02_ZUKEI;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_03_SEIDO;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_04_TENI;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_05_KANDAN;
        fieldType[index] = 'N';
        fieldLength[index] = 1;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_06_ZOKUSEI;
        fieldType[index] = 'N';
        fieldLength[index] = 7;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_07_SHUTOKU;
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_08_KAKUDO;
        fieldType[index] = 'N';
        fieldLength[index] = 8;
        fieldDecimal[index] = 3;
        index++;

        fieldName[index] = FIELD_NAME_X_09_AREA;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_10_INFO;
        fieldType[index] = 'N';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_11_UPDATE;
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_X_12_DELETE;
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        String bodyName = StringUtil.getBodyName(dm.getName());
        File shpFormatX3 = new File(saveShpFolderX, bodyName + "_X.shp");

        // Type code 1 makes this a plain point shapefile: each record gets exactly one Point3d
        // below.
        SHPData shpData = new SHPData(1, shpFormatX3.getName(), shpFormatX3.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, extraA, extraB, landReport);

        for (int _j = 0; _j < tupleArray.length; _j++) {
            DMTuple tuple = tupleArray[_j];

            // The instanceof chain decides which tuples are written: DMArc, DMDirection and
            // DMPoint fall through to record creation, DMAnnotation and DMAttribute skip to the
            // next tuple.
            if (tuple instanceof DMAnnotation) {
                continue;
            } else if (tuple instanceof DMArc) {
                // 書き出す
            } else if (tuple instanceof DMAttribute) {
                continue;
            } else if (tuple instanceof DMDirection || tuple instanceof DMPoint) {
                // 書き出す
            } else {
                // Any other tuple subtype is logged with its toString and skipped, so a new
                // subtype produces no record until it is added to the chain.
                ErrorLog.println("DMToShpLXTtatemono0Action::processSaveShpX0 unknown " + tuple.toString());
                continue;
            }

            SHPRecord shpRecord = shpData.createNewRecord();

            // Only DMDirection carries an angle; arcs and points are written with KAKUDO 0.
            double angleDegree = 0;

            if (tuple instanceof DMDirection) {
                DMDirection direction = (DMDirection) tuple;
                angleDegree = direction.getAngleDegree();
            }

            shpRecord.setAttributeInt(FIELD_NAME_X_01_CODE, tuple.getClassCode());
            shpRecord.setAttributeInt(FIELD_NAME_X_02_ZUKEI, tuple.getFigureKind());
            shpRecord.setAttributeString(FIELD_NAME_X_03_SEIDO, tuple.getPreciseKind());
            shpRecord.setAttributeInt(FIELD_NAME_X_04_TENI, tuple.getShiftKindValue());
            shpRecord.setAttributeInt(FIELD_NAME_X_05_KANDAN, tuple.getHiddenKind());
            shpRecord.setAttributeString(FIELD_NAME_X_06_ZOKUSEI, tuple.getAttributeString());
            shpRecord.setAttributeString(FIELD_NAME_X_07_SHUTOKU, tuple.getDateGet());
            // The angle is written as text formatted to DECIMAL_PLACE_3 places, to fit the numeric
            // 8.3 KAKUDO column.
            shpRecord.setAttributeString(FIELD_NAME_X_08_KAKUDO, Fmt.fmt(angleDegree, DECIMAL_PLACE_3));
            shpRecord.setAttributeString(FIELD_NAME_X_09_AREA, tuple.getRegionClass());
            shpRecord.setAttributeString(FIELD_NAME_X_10_INFO, tuple.getInfoClass());
            shpRecord.setAttributeString(FIELD_NAME_X_11_UPDATE, tuple.getDateUpdate());
            shpRecord.setAttributeString(FIELD_NAME_X_12_DELETE, tuple.getDateDelete());

            // Every kept tuple, arcs included, is reduced to the single point from createPoint3d.
            Point3d point3d = tuple.createPoint3d();
            SHPRecordUtil.addPoint3d(shpRecord, point3d);
            shpData.addRecord(shpRecord);
        }

        boolean licenseNg = !this.hasLicense;

        if (shpData.hasAliveShape()) {
            int recordCount = shpData.getRecordCountAlive();

            if (SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, "レコード数=" + Fmt.insertComma(recordCount), licenseNg)) {
                int coordSystemNumber = this.dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
            }
        }
    }

    /**
     * Writes one point shapefile per DM file (_T suffix) with one record per annotation, placed at
     * its point, carrying the text and layout values in 17 columns.
     */
    private void processSaveShpT0(File dm, DMData dmData, File saveShpFolderT, CheckInfo measurePolygonInfo, CheckInfo measureLineInfo) {
        DMAnnotation[] annotationArray = dmData.getDmAnnotationArray();

        if (annotationArray == null || annotationArray.length == 0) {
            return;
        }

        String[] fieldName = new String[17];
        char[] fieldType = new char[17];
        int[] fieldLength = new int[17];
        int[] fieldDecimal = new int[17];
        int[] extraA = new int[fieldName.length];
        int[] extraB = new int[fieldName.length];

        int index = 0;
        fieldName[index] = FIELD_NAME_T_01_CODE;
        fieldType[index] = 'N';
        fieldLength[index] = 5;
        index++;

        fieldName[index] = FIELD_NAME_T_02_ZUKEI;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_03_SEIDO;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_04_TENI;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_05_KANDAN;
        fieldType[index] = 'N';
        fieldLength[index] = 1;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_06_ZOKUSEI;
        fieldType[index] = 'N';
        fieldLength[index] = 7;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_07_SHUTOKU;
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        // TATE holds a one-digit flag; see the 1/0 mapping where records are filled.
        fieldName[index] = FIELD_NAME_T_08_TATE;
        fieldType[index] = 'N';
        fieldLength[index] = 1;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_09_KAKUDO;
        fieldType[index] = 'N';
        fieldLength[index] = 8;
        fieldDecimal[index] = 3;
        index++;

        fieldName[index] = FIELD_NAME_T_10_JIDAI;
        fieldType[index] = 'N';
        fieldLength[index] = 5;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_11_JIKAKU;
        fieldType[index] = 'N';
        fieldLength[index] = 5;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_12_SENGOU;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        // TEXT is the only wide column, 64 characters for the annotation string.
        fieldName[index] = FIELD_NAME_T_13_TEXT;
        fieldType[index] = 'C';
        fieldLength[index] = 64;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_14_AREA;
        fieldType[index] = 'N';
        fieldLength[index] = 2;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_15_INFO;
        fieldType[index] = 'N';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_16_UPDATE;
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        fieldName[index] = FIELD_NAME_T_17_DELETE;
        fieldType[index] = 'C';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        String bodyName = StringUtil.getBodyName(dm.getName());
        File shpFormatT3 = new File(saveShpFolderT, bodyName + "_T.shp");

        // Type code 1: one point per annotation record.
        SHPData shpData = new SHPData(1, shpFormatT3.getName(), shpFormatT3.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, extraA, extraB, landReport);

        for (int _j = 0; _j < annotationArray.length; _j++) {
            DMAnnotation annotation = annotationArray[_j];

            SHPRecord shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeInt(FIELD_NAME_T_01_CODE, annotation.getClassCode());
            shpRecord.setAttributeInt(FIELD_NAME_T_02_ZUKEI, annotation.getFigureKind());
            shpRecord.setAttributeString(FIELD_NAME_T_03_SEIDO, annotation.getPreciseKind());
            shpRecord.setAttributeInt(FIELD_NAME_T_04_TENI, annotation.getShiftKindValue());
            shpRecord.setAttributeInt(FIELD_NAME_T_05_KANDAN, annotation.getHiddenKind());
            shpRecord.setAttributeString(FIELD_NAME_T_06_ZOKUSEI, annotation.getAttributeString());
            shpRecord.setAttributeString(FIELD_NAME_T_07_SHUTOKU, annotation.getDateGet());
            // The vertical-writing boolean is stored as 1 for true and 0 for false.
            shpRecord.setAttributeInt(FIELD_NAME_T_08_TATE, annotation.isTategaki() ? 1 : 0);
            // The direction angle goes in as text with 3 decimals, matching KAKUDO's 8.3 layout.
            shpRecord.setAttributeString(FIELD_NAME_T_09_KAKUDO, Fmt.fmt(annotation.getDirectionDegree(), DECIMAL_PLACE_3));
            shpRecord.setAttributeInt(FIELD_NAME_T_10_JIDAI, annotation.getTextHeight());
            shpRecord.setAttributeInt(FIELD_NAME_T_11_JIKAKU, annotation.getTextSpace());
            shpRecord.setAttributeInt(FIELD_NAME_T_12_SENGOU, annotation.getLineSize());
            shpRecord.setAttributeString(FIELD_NAME_T_13_TEXT, annotation.getAnnotation());
            shpRecord.setAttributeString(FIELD_NAME_T_14_AREA, annotation.getRegionClass());
            shpRecord.setAttributeString(FIELD_NAME_T_15_INFO, annotation.getInfoClass());
            shpRecord.setAttributeString(FIELD_NAME_T_16_UPDATE, annotation.getDateUpdate());
            shpRecord.setAttributeString(FIELD_NAME_T_17_DELETE, annotation.getDateDelete());

            // The point comes from createPoint3d of the annotation itself.
            Point3d point3d = annotation.createPoint3d();
            SHPRecordUtil.addPoint3d(shpRecord, point3d);
            shpData.addRecord(shpRecord);
        }

        boolean licenseNg = !this.hasLicense;

        if (shpData.hasAliveShape()) {
            int recordCount = shpData.getRecordCountAlive();

            if (SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, "レコード数=" + Fmt.insertComma(recordCount), licenseNg)) {
                int coordSystemNumber = this.dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
            }
        }
    }

    /**
     * Gathers building polylines from all DM files into closed and open lists per class code,
     * reports counts, then for each of 3001–3004 joins open lines into polygons. The resulting
     * polygons, and the open lines that stay unclosed, are written to the three building
     * shapefiles chosen in the dialog.
     */
    private void processSaveShpTatemono0(DMData[] dmDataArray, CheckInfo measurePolygonInfo, CheckInfo measureLineInfo) {
        // Both arrays are indexed directly by class code, so codes must be below 10,000; lists
        // exist only at 3001–3004, and the add in the switch below depends on building codes being
        // among those four.
        ArrayList<Polyline3d>[] polyline3dClosedListArray = new ArrayList[10_000];
        ArrayList<Polyline3d>[] polyline3dOpenListArray = new ArrayList[10_000];
        polyline3dClosedListArray[CLASS_CODE_3001] = new ArrayList<>(1_000_000);
        polyline3dClosedListArray[CLASS_CODE_3002] = new ArrayList<>(1_000_000);
        polyline3dClosedListArray[CLASS_CODE_3003] = new ArrayList<>(1_000_000);
        polyline3dClosedListArray[CLASS_CODE_3004] = new ArrayList<>(1_000_000);
        polyline3dOpenListArray[CLASS_CODE_3001] = new ArrayList<>(1_000_000);
        polyline3dOpenListArray[CLASS_CODE_3002] = new ArrayList<>(1_000_000);
        polyline3dOpenListArray[CLASS_CODE_3003] = new ArrayList<>(1_000_000);
        polyline3dOpenListArray[CLASS_CODE_3004] = new ArrayList<>(1_000_000);

        // Element counters indexed by class code (below 10,000) and by figure kind (below 100),
        // filled for every building element with at least two points.
        int[] elementCountClassCode = new int[10_000];
        int[] elementCountFigureKind = new int[100];

        // The inherited measure fields drive the progress display: the total is the number of
        // files, and the current index and label are updated once per file.
        measureCountAll = dmDataArray.length;

        for (int _k = 0; _k < dmDataArray.length; _k++) {
            measureCountCurrent = _k;
            measureString0 = "建物 " + (_k + 1) + " / " + dmDataArray.length + " " + dmDataArray[_k].getFileName();

            DMData dmData = dmDataArray[_k];
            // The sheet rectangle of each file is recorded in measurePolygonInfo, numbered from 1,
            // as the outline, label point and shape of that entry.
            Rect2d rect2d = dmData.getSheetRect();
            Polyline3d rectPolyline3d = rect2d.createPolyline3d();
            Point3d rectPoint3d = rect2d.createPoint3d();
            measurePolygonInfo.addInfo(_k + 1, dmData.getFileName(), rectPolyline3d, rectPoint3d, rectPolyline3d);

            DMPolyline[] polylineArray = dmData.getDmPolylineArray();

            if (polylineArray != null) {
                int buildingCount = 0;

                for (int _i = 0; _i < polylineArray.length; _i++) {
                    int classCode = polylineArray[_i].getClassCode();

                    // Only class codes that DMInfo.isBuilding accepts go any further; all other
                    // polylines are ignored by this step.
                    if (!DMInfo.isBuilding(classCode)) {
                        continue;
                    }

                    Polyline3d polyline3d = polylineArray[_i].createPolyline3d();

                    // Lines that fail to build or have fewer than two points are dropped before
                    // counting, so they appear in no report.
                    if (polyline3d == null) {// 2点以上の要素しか取り出さない
                        continue;
                    } else if (polyline3d.size() < 2) {// 2点以上の要素しか取り出さない
                        continue;
                    }

                    // The class code and figure kind counters include every kept building line,
                    // even figure kinds the switch then discards; buildingCount counts only kinds
                    // 0 and 31.
                    elementCountClassCode[classCode]++;

                    int figureKind = polylineArray[_i].getFigureKind();

                    elementCountFigureKind[figureKind]++;

                    // Only figure kinds 0 and 31 are collected; any other kind is counted above
                    // but contributes no geometry.
                    switch (figureKind) {
                    case 0:
                    case 31:
                        // Lines already closed skip joining; open ones go on to be joined into
                        // rings in processSaveShpTatemono1 and processSaveShpTatemono2.
                        if (polyline3d.isClosed()) {
                            polyline3dClosedListArray[classCode].add(polyline3d);
                        } else {
                            polyline3dOpenListArray[classCode].add(polyline3d);
                        }

                        buildingCount++;
                        break;
                    default:
                    }
                }

                landReport.report(Reportable.REPORT, dmData.getFileName() + " 建物の数=" + Fmt.insertComma(buildingCount));
            }
        }

        // Writes one report line for each class code and figure kind with a non-zero count, in
        // ascending order.
        for (int _i3 = 0; _i3 < elementCountClassCode.length; _i3++) {
            if (elementCountClassCode[_i3] > 0) {
                landReport.report(Reportable.REPORT, "分類コード = " + _i3 + " 要素数 = " + Fmt.insertComma(elementCountClassCode[_i3]));
            }
        }

        for (int _i4 = 0; _i4 < elementCountFigureKind.length; _i4++) {
            if (elementCountFigureKind[_i4] > 0) {
                landReport.report(Reportable.REPORT, "図形区分 = " + _i4 + " 要素数 = " + Fmt.insertComma(elementCountFigureKind[_i4]));
            }
        }

        appMediator.showReportLastRow();

        // Shared accumulators filled by processSaveShpTatemono2 for all four class codes: finished
        // polygons, and open lines tagged with their class code.
        ArrayList<PolygonOutside> tatemonoPolygonList = new ArrayList<>(100_000);
        ArrayList<Polyline3s> tatemonoPolylineList = new ArrayList<>(100_000);

        // Each class code is joined separately, so lines of different codes never form a polygon
        // together.
        for (int _classCode = CLASS_CODE_3001; _classCode <= CLASS_CODE_3004; _classCode++) {
            // A code with no lines at all is reported as an ATTENTION and skipped.
            if (polyline3dClosedListArray[_classCode].isEmpty() && polyline3dOpenListArray[_classCode].isEmpty()) {
                landReport.report(Reportable.ATTENTION, "DMの中に建物がありません 分類コード= " + _classCode);
                continue;
            }

            // systemArraycopy can return null, so the total below adds only the non-null arrays;
            // for example 120 closed and 45 open lines report a total of 165.
            Polyline3d[] polyline3dClosed = Polyline3dUtil.systemArraycopy(polyline3dClosedListArray[_classCode]);
            Polyline3d[] polyline3dOpen = Polyline3dUtil.systemArraycopy(polyline3dOpenListArray[_classCode]);

            int count = 0;

            if (polyline3dClosed != null) {
                count += polyline3dClosed.length;
            }

            if (polyline3dOpen != null) {
                count += polyline3dOpen.length;
            }

            landReport.report(Reportable.REPORT, "分類コード = " + _classCode + " 建物の総数数=" + Fmt.insertComma(count));
            appMediator.showReportLastRow();

            // 建物を接続し閉じたポリラインとポリゴンに分ける
            processSaveShpTatemono1(_classCode, polyline3dClosed, polyline3dOpen, tatemonoPolygonList, tatemonoPolylineList, measurePolygonInfo, measureLineInfo);
        }

        if (!tatemonoPolygonList.isEmpty()) {
            PolygonOutside[] tatemonoPlygons = PolygonOutsideUtil.systemArraycopy(tatemonoPolygonList);
            // Polygons of all class codes are ordered by sortFromLagetArea before writing, so the
            // record order follows that sort rather than class code.
            PolygonOutsideUtil.sortFromLagetArea(tatemonoPlygons);

            processSaveShpTatemonoPolygon(tatemonoPlygons);
        }

        // The same array of leftover open lines feeds both the polyline file and the end-point
        // file.
        if (tatemonoPolylineList != null) {
            Polyline3s[] tatemonoPolylines = Polyline3sUtil.systemArraycopy(tatemonoPolylineList);

            processSaveShpTatemonoPolyline(tatemonoPolylines);
            processSaveShpTatemonoPoint(tatemonoPolylines);
        }
    }

    /**
     * 両端が同じ建物線を閉じ、閉じたポリラインと開いたポリラインに分ける
     *
     */
    private void processSaveShpTatemono1(int classCode, Polyline3d[] polyline3dClosed, Polyline3d[] polyline3dOpen, ArrayList<PolygonOutside> tatemonoPolygonList, ArrayList<Polyline3s> tatemonoPolylineList, CheckInfo measurePolygonInfo, CheckInfo measureLineInfo) {
        // With no open lines, the closed lines pass straight to processSaveShpTatemono2 and no
        // joining is attempted.
        if (polyline3dOpen == null) {
            processSaveShpTatemono2(classCode, polyline3dClosed, polyline3dOpen, tatemonoPolygonList, tatemonoPolylineList, measurePolygonInfo, measureLineInfo);
        } else {
            // Open lines whose ends meet are closed, and every result is then re-split by
            // isClosed, because some joined lines may still be open.
            Polyline3d[] polyline3dClosed0 = Polyline3dUtil.closePolylineAtBothSameTerminal(polyline3dOpen);
            // Closed output is the original closed lines first, followed by the ones that joining
            // closed.
            ArrayList<Polyline3d> polyline3dClosedList = new ArrayList<>(1_000_000);
            ArrayList<Polyline3d> polyline3dOpenList = new ArrayList<>(1_000_000);

            if (polyline3dClosed != null) {
                for (int _j = 0; _j < polyline3dClosed.length; _j++) {
                    polyline3dClosedList.add(polyline3dClosed[_j]);
                }
            }

            if (polyline3dClosed0 != null) {
                for (int _j = 0; _j < polyline3dClosed0.length; _j++) {
                    if (polyline3dClosed0[_j].isClosed()) {
                        polyline3dClosedList.add(polyline3dClosed0[_j]);
                    } else {
                        polyline3dOpenList.add(polyline3dClosed0[_j]);
                    }
                }
            }

            // Either array can come back null when its list is empty; processSaveShpTatemono2
            // handles a null for both.
            Polyline3d[] polyline3dClosed1 = Polyline3dUtil.systemArraycopy(polyline3dClosedList);
            Polyline3d[] polyline3dOpen1 = Polyline3dUtil.systemArraycopy(polyline3dOpenList);

            // Chk.wrt entries record the line counts before and after joining, for tracing only;
            // they do not affect the result.
            if (polyline3dClosed != null) {
                Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono1 polyline3dClosed0.length = " + Fmt.insertComma(polyline3dClosed.length));
            }

            if (polyline3dClosed1 != null) {
                Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono1 polyline3dClosed1.length = " + Fmt.insertComma(polyline3dClosed1.length));
            }

            if (polyline3dOpen != null) {
                Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono1 polyline3dOpen0.length = " + Fmt.insertComma(polyline3dOpen.length));
            }

            if (polyline3dOpen1 != null) {
                Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono1 polyline3dOpen1.length = " + Fmt.insertComma(polyline3dOpen1.length));
            }

            processSaveShpTatemono2(classCode, polyline3dClosed1, polyline3dOpen1, tatemonoPolygonList, tatemonoPolylineList, measurePolygonInfo, measureLineInfo);
        }
    }

    /**
     * 開いた建物線からポリゴンを作成し、ポリゴンとポリラインのリストに加える
     *
     */
    private void processSaveShpTatemono2(int classCode, Polyline3d[] polyline3dClosed, Polyline3d[] polyline3dOpen, ArrayList<PolygonOutside> tatemonoPolygonList, ArrayList<Polyline3s> tatemonoPolylineList, CheckInfo measurePolygonInfo, CheckInfo measureLineInfo) {
        // polyline3dOk collects the rings found in the open lines and polyline3dNg the paths that
        // stay open; both stay null when there are no open lines.
        Polyline3d[] polyline3dOk = null;
        Polyline3d[] polyline3dNg = null;

        // The class code is boxed once and attached to every polygon and leftover line created
        // here; the writers later cast it back from Integer.
        Integer classCodeInteger = Integer.valueOf(classCode);

        if (polyline3dOpen != null) {
            Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polyline3dOpen.length = " + Fmt.insertComma(polyline3dOpen.length));

            // The open lines are built into a network, and createPolygon finds the closed cycles
            // in it; the extracted polygons and the paths left over are read back separately.
            NetWork netWork = Polyline3dUtil.createNetWork(polyline3dOpen);
            netWork.createPolygon(false, null, "");
            NetPolygon[] netPolygon = netWork.getNetPolygon();

            // The tile of polygon edges is built only when polygons were found, and is used to
            // drop paths that run along those edges.
            CheckSegmentTile csTile = null;

            if (netPolygon != null) {
                Polyline3d[] polyline3dPolygon = new Polyline3d[netPolygon.length];

                for (int _k = 0; _k < netPolygon.length; _k++) {
                    polyline3dPolygon[_k] = netPolygon[_k].createPolyline3d();
                }

                csTile = Polyline3dUtil.createCheckSegmentTile(polyline3dPolygon);
            }

            NetPath[] netPath = netWork.getNetPath();

            Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 netPath.length = " + Fmt.insertComma(netPath.length));

            ArrayList<Polyline3d> polyline3dOkList = new ArrayList<>(netPath.length);
            ArrayList<Polyline3d> polyline3dNgList = new ArrayList<>(netPath.length);

            // Every polygon found by the network is accepted as a ring before the paths are
            // checked.
            if (netPolygon != null) {
                for (int _k = 0; _k < netPolygon.length; _k++) {
                    polyline3dOkList.add(netPolygon[_k].createPolyline3d());
                }
            }

            // Each network path is either dropped as lying on a polygon edge, kept as a ring when
            // it closes in 2D, or kept as an open leftover.
            for (int _k1 = 0; _k1 < netPath.length; _k1++) {
                Polyline3d polyline3d = netPath[_k1].createPolyline3d();

                boolean isChecked = false;

                // ポリゴンの辺上にあるパスを除外
                if (csTile != null) {
                    int size = polyline3d.size();
                    double[] x = polyline3d.getX();
                    double[] y = polyline3d.getY();

                    // first and last walk adjacent vertex pairs, for example (0,1), (1,2) …, so
                    // every segment of the path is tested once.
                    int first = 0;
                    int last = 1;

                    while (last < size) {
                        // Only the midpoint of each segment is tested: for a segment from (0,0) to
                        // (10,0) the test point is (5,0), and one hit on a polygon edge drops the
                        // whole path.
                        if (csTile.isOnSegment((x[first] + x[last]) / 2, (y[first] + y[last]) / 2)) {
                            isChecked = true;
                            break;
                        }

                        first++;
                        last++;
                    }
                }

                if (!isChecked) {
                    // Closure is judged in 2D, so a path whose ends match in x and y but differ in
                    // height still counts as a ring.
                    if (polyline3d.isClosed2D()) {
                        polyline3dOkList.add(polyline3d);
                    } else {
                        polyline3dNgList.add(polyline3d);
                    }
                }
            }

            polyline3dOk = Polyline3dUtil.systemArraycopy(polyline3dOkList);
            polyline3dNg = Polyline3dUtil.systemArraycopy(polyline3dNgList);

            if (polyline3dOk != null) {
                Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polyline3dOk.length = " + Fmt.insertComma(polyline3dOk.length));
            }

            if (polyline3dNg != null) {
                Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polyline3dNg.length = " + Fmt.insertComma(polyline3dNg.length));

                // Paths that stay open are tagged with the class code and sent to the polyline and
                // end-point outputs instead of the polygon file.
                for (int _k = 0; _k < polyline3dNg.length; _k++) {
                    tatemonoPolylineList.add(new Polyline3s(polyline3dNg[_k], classCodeInteger));
                }
            }
        }

        // The already closed lines and the rings found here are merged and converted together, so
        // both sources go through the same polygon building.
        Polyline3d[] polyline3dTmp = Polyline3dUtil.mergePolyline3d(polyline3dClosed, polyline3dOk);

        if (polyline3dTmp != null) {
            PolygonOutside[] polygonOutside = PolygonCheckerUtil.createPolylgonOutside(polyline3dTmp);

            if (polygonOutside != null) {
                Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polyline3dTmp.length = " + Fmt.insertComma(polyline3dTmp.length));
                Chk.wrt("DMToShpLXTtatemono0Action::processSaveShpTatemono2 polygonOutside.length = " + Fmt.insertComma(polygonOutside.length));

                for (int _k = 0; _k < polygonOutside.length; _k++) {
                    // The class code is stored as the polygon's temporary value;
                    // processSaveShpTatemonoPolygon reads it back with an Integer cast, so every
                    // polygon added here must carry one.
                    polygonOutside[_k].setTemporary(classCodeInteger);
                    tatemonoPolygonList.add(polygonOutside[_k]);
                }
            }
        }
    }

    /**
     * Writes the building polygons to the single polygon shapefile chosen in the dialog, with a
     * class code column and optional layer and area columns.
     */
    private void processSaveShpTatemonoPolygon(PolygonOutside[] polygonArray) {
        if (polygonArray == null && polygonArray == null) {
            return;
        }

        // An empty output path means the user asked for no polygon file, and nothing is written.
        String saveShpTatemonoPolygon = this.dmToShpLXTtatemono0Dialog.getSaveShpTatemonoPolygon();

        if (saveShpTatemonoPolygon == null || saveShpTatemonoPolygon.length() == 0) {
            return;
        }

        // The .shp extension is added when missing, so a path such as "out/bldg" is written as
        // "out/bldg.shp".
        if (!StringUtil.isSameExtension(saveShpTatemonoPolygon, "shp")) {
            saveShpTatemonoPolygon += ".shp";
        }

        this.dmToShpLXTtatemono0Dialog.isFieldNameClassCode();
        // The class code column is always written, whatever the class-code checkbox says, using
        // the name entered in the dialog.
        String classCodeFieldName = this.dmToShpLXTtatemono0Dialog.getFieldNameClassCode();

        boolean hasFieldNameLayer = this.dmToShpLXTtatemono0Dialog.isFieldNameLayer();
        String layerNameFieldName = this.dmToShpLXTtatemono0Dialog.getFieldNameLayer();

        boolean hasFieldNameArea = this.dmToShpLXTtatemono0Dialog.isFieldNameArea();
        String fieldNameArea = this.dmToShpLXTtatemono0Dialog.getFieldNameArea();

        // One column for the class code, plus one each for the layer and area columns when
        // enabled, giving a count of 1 to 3.
        int fieldCount = 1;

        if (hasFieldNameLayer) {
            fieldCount++;
        }

        if (hasFieldNameArea) {
            fieldCount++;
        }

        String[] fieldName = new String[fieldCount];
        char[] fieldType = new char[fieldName.length];
        int[] fieldLength = new int[fieldName.length];
        int[] fieldDecimal = new int[fieldName.length];
        int[] extraA = new int[fieldName.length];
        int[] extraB = new int[fieldName.length];

        int index = 0;
        fieldName[index] = classCodeFieldName;
        fieldType[index] = 'N';
        fieldLength[index] = 5;
        fieldDecimal[index] = 0;
        index++;

        if (hasFieldNameLayer) {
            fieldName[index] = layerNameFieldName;
            fieldType[index] = 'N';
            // The layer column is numeric, 8 wide; its decimals stay 0 from array creation.
            fieldLength[index] = 8;
            index++;
        }

        if (hasFieldNameArea) {
            fieldName[index] = fieldNameArea;
            fieldType[index] = 'N';
            // The area column is numeric, 13 wide with 3 decimals, matching the DECIMAL_PLACE_3
            // text written for each polygon.
            fieldLength[index] = 13;
            fieldDecimal[index] = 3;
            index++;
        }

        File saveShpFile = new File(saveShpTatemonoPolygon);

        // Type code 5 makes this a polygon shapefile.
        SHPData shpData = new SHPData(5, saveShpFile.getName(), saveShpFile.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, extraA, extraB, landReport);

        if (polygonArray != null) {
            for (int _k = 0; _k < polygonArray.length; _k++) {
                SHPRecord shpRecord = shpData.createNewRecord();

                // Reads back the Integer set by setTemporary in processSaveShpTatemono2.
                int classCode = ((Integer) polygonArray[_k].getTemporary()).intValue();
                shpRecord.setAttributeInt(classCodeFieldName, classCode);

                if (hasFieldNameLayer) {
                    // The layer value is the class code followed by "000", so 3001 gives
                    // "3001000", seven digits that fit the 8-wide column.
                    shpRecord.setAttributeString(layerNameFieldName, "" + classCode + "000");
                }

                if (hasFieldNameArea) {
                    // The area is the 2D area of the polygon, written as text with three decimals.
                    shpRecord.setAttributeString(fieldNameArea, Fmt.fmt(polygonArray[_k].getArea2D(), DECIMAL_PLACE_3));
                }

                // Attributes are filled before addPolygonOutside adds the geometry, as in the
                // other writers.
                SHPRecordUtil.addPolygonOutside(shpRecord, polygonArray[_k]);
                shpData.addRecord(shpRecord);
            }
        }

        boolean licenseNg = !this.hasLicense;

        if (shpData.hasAliveShape()) {
            int recordCount = shpData.getRecordCountAlive();

            if (SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, "レコード数=" + Fmt.insertComma(recordCount), licenseNg)) {
                int coordSystemNumber = this.dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
            }
        }
    }

    /**
     * Writes the open building lines left after joining to a polyline shapefile, with a single
     * class code column; nothing is written when the dialog path is empty.
     */
    private void processSaveShpTatemonoPolyline(Polyline3s[] polyline3sArray) {
        if (polyline3sArray == null) {
            return;
        }

        String saveShpTatemonoPolyline = this.dmToShpLXTtatemono0Dialog.getSaveShpTatemonoPolyline();

        if (saveShpTatemonoPolyline == null || saveShpTatemonoPolyline.length() == 0) {
            return;
        }

        if (!StringUtil.isSameExtension(saveShpTatemonoPolyline, "shp")) {
            saveShpTatemonoPolyline += ".shp";
        }

        // Unlike the polygon file, this and the point file never add the layer or area columns.
        String classCodeFieldName = this.dmToShpLXTtatemono0Dialog.getFieldNameClassCode();
        int fieldCount = 0;
        fieldCount++;
        String[] fieldName = new String[fieldCount];
        char[] fieldType = new char[fieldName.length];
        int[] fieldLength = new int[fieldName.length];
        int[] fieldDecimal = new int[fieldName.length];
        int[] extraA = new int[fieldName.length];
        int[] extraB = new int[fieldName.length];

        int index = 0;
        fieldName[index] = classCodeFieldName;
        fieldType[index] = 'N';
        // This column is 4 wide, enough for the codes 3001–3004, while the polygon file declares
        // it 5 wide.
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        File saveShpFile = new File(saveShpTatemonoPolyline);

        // Type code 3: one polyline per open building line.
        SHPData shpData = new SHPData(3, saveShpFile.getName(), saveShpFile.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, extraA, extraB, landReport);

        for (int _k = 0; _k < polyline3sArray.length; _k++) {
            SHPRecord shpRecord = shpData.createNewRecord();
            // getSource is cast to Integer, so each Polyline3s here must carry its class code;
            // processSaveShpTatemono2 creates them with classCodeInteger.
            shpRecord.setAttributeInt(classCodeFieldName, ((Integer) polyline3sArray[_k].getSource()).intValue());

            // The Polyline3s is cloned and the clone is cast to Polyline3d before it is added to
            // the record.
            Polyline3d polyline3d = (Polyline3d) polyline3sArray[_k].clone();
            SHPRecordUtil.addPolyline3d(shpRecord, polyline3d);
            shpData.addRecord(shpRecord);
        }

        boolean licenseNg = !this.hasLicense;

        if (shpData.hasAliveShape()) {
            int recordCount = shpData.getRecordCountAlive();

            if (SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, "レコード数=" + Fmt.insertComma(recordCount), licenseNg)) {
                int coordSystemNumber = this.dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
            }
        }
    }

    /**
     * Writes the two ends of each open building line to a multipoint shapefile, so the places
     * where lines failed to join can be seen; nothing is written when the dialog path is empty.
     */
    private void processSaveShpTatemonoPoint(Polyline3s[] polyline3sArray) {
        if (polyline3sArray == null) {
            return;
        }

        String saveShpTatemonoPoint = this.dmToShpLXTtatemono0Dialog.getSaveShpTatemonoPoint();

        if (saveShpTatemonoPoint == null || saveShpTatemonoPoint.length() == 0) {
            return;
        }

        if (!StringUtil.isSameExtension(saveShpTatemonoPoint, "shp")) {
            saveShpTatemonoPoint += ".shp";
        }

        String classCodeFieldName = this.dmToShpLXTtatemono0Dialog.getFieldNameClassCode();
        int fieldCount = 0;
        fieldCount++;
        String[] fieldName = new String[fieldCount];
        char[] fieldType = new char[fieldName.length];
        int[] fieldLength = new int[fieldName.length];
        int[] fieldDecimal = new int[fieldName.length];
        int[] extraA = new int[fieldName.length];
        int[] extraB = new int[fieldName.length];

        int index = 0;
        fieldName[index] = classCodeFieldName;
        fieldType[index] = 'N';
        fieldLength[index] = 4;
        fieldDecimal[index] = 0;
        index++;

        File saveShpFile = new File(saveShpTatemonoPoint);

        // Type code 8 (multipoint): each record below receives two points.
        SHPData shpData = new SHPData(8, saveShpFile.getName(), saveShpFile.getAbsolutePath(), fieldName, fieldType, fieldLength, fieldDecimal, extraA, extraB, landReport);

        for (int _k = 0; _k < polyline3sArray.length; _k++) {
            SHPRecord shpRecord = shpData.createNewRecord();
            shpRecord.setAttributeInt(classCodeFieldName, ((Integer) polyline3sArray[_k].getSource()).intValue());

            // The first and last points of the line become the two points of one record, so an
            // unjoined line shows its two loose ends together.
            Point3d point3d0 = polyline3sArray[_k].getFirstPoint();
            Point3d point3d1 = polyline3sArray[_k].getLastPoint();
            SHPRecordUtil.addPoint3d(shpRecord, point3d0);
            SHPRecordUtil.addPoint3d(shpRecord, point3d1);
            shpData.addRecord(shpRecord);
        }

        boolean licenseNg = !this.hasLicense;

        if (shpData.hasAliveShape()) {
            int recordCount = shpData.getRecordCountAlive();

            if (SHPWriteUtil.writeShpFile(shpData, new File(shpData.getFullName()), landReport, "レコード数=" + Fmt.insertComma(recordCount), licenseNg)) {
                int coordSystemNumber = this.dmToShpLXTtatemono0Dialog.getCoordSystemNumber();
                PRJWriter.writePrjFile(shpData.getFullName(), coordSystemNumber, landReport);
            }
        }
    }
}
