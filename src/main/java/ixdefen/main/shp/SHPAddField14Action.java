/*
 * Adds per-class overlap counts to polygon shapefiles: for each target polygon record it counts
 * how many reference polygons intersect it, grouped by the value of a chosen reference field, and
 * writes one numeric field per value. The dialog supplies the reference file, the field name, a
 * prefix for new fields and either one target file with an output file or a target folder with an
 * output folder. Processing runs process00 → process01 → process02 → process03, which reads the
 * reference once, builds a rectangle index over it, then calls process04 for each target.
 * process04 reads, counts through process05 → process06 → process07, writes the result and copies
 * the projection file.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.PRJWriter;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPUtil;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.PolygonOutsideUtil;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Polyline3dUtil;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.DecimalLatitudeAndLongitude;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;
import ixdefen.util.Util;

/**
 * \~japanese シェープファイルにフィールドを追加メニュー
 * 
 */
public class SHPAddField14Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "シェープにフィールドを追加(ポリゴンとポリゴンの重なり数)";

    private SHPAddField14Dialog shpAddField14Dialog;

    public SHPAddField14Action(boolean b, AppMediator m) {
        super(MENU_NAME, b, m);
    }

    /**
     * Sets hasLicense to true when either check passes; it never resets it to false, so an earlier
     * grant persists.
     */
    private void processCheckLicense() {
        if (OptOpt.option_fukken_co_jp_20190201()) {
            hasLicense = true;
        }
        if (AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
    }

    /**
     * \~english open dialog
     * @return true if [OK] 
     */
    @Override
    public boolean processDialog() {
        processCheckLicense();
        if (!hasLicense) {
            // The message says part of the data will be altered when unlicensed; this matches
            // changeOption in process04.
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータを改変します");
        }
        String className = Util.getClassName();
        LandFrame appFrame = appMediator.getLandFrame();
        if (shpAddField14Dialog == null) {
            shpAddField14Dialog = new SHPAddField14Dialog(MENU_NAME, className, null, appMediator);
            shpAddField14Dialog.initialize();
            shpAddField14Dialog.pack();
            shpAddField14Dialog.setLocationToCenter(appFrame);
        } else {
            shpAddField14Dialog.initialize();
        }
        shpAddField14Dialog.setVisible(true);
        if (!shpAddField14Dialog.isOK()) {
            return false;
        }
        return true;
    }

    /**
     * \~english open dialog for batch data
     * @param iniFile ini file for batch data
     */
    public void processDialogForBatch(File iniFile, Reportable re) {
        processCheckLicense();
        String className = Util.getClassName();
        LandFrame appFrame = appMediator.getLandFrame();
        if (shpAddField14Dialog == null) {
            shpAddField14Dialog = new SHPAddField14Dialog(MENU_NAME, className, iniFile, appMediator);
            shpAddField14Dialog.initialize();
            shpAddField14Dialog.pack();
            shpAddField14Dialog.setLocationToCenter(appFrame);
        } else {
            shpAddField14Dialog.updateIni(true, iniFile);
            shpAddField14Dialog.initialize();
        }
    }

    /**
     * \~english process all in one method
     */
    @Override
    public boolean process00(CheckInfo paramCheckInfo, CheckInfo paramCheckInfo2, Rect3d paramRect3d,
            GeoStateEdit paramGeoStateEdit) {
        process01(paramCheckInfo, paramCheckInfo2, paramRect3d);

        return true;
    }

    /**
     * \~english 01 report missing license
     */
    public void process01(CheckInfo paramCheckInfo, CheckInfo paramCheckInfo2, Rect3d paramRect3d) {
        if (!this.hasLicense) {
            landReport.report(Reportable.WARNING, menuName + " - ライセンスが設定されていません");
        }
        process02(paramCheckInfo, paramCheckInfo2, paramRect3d);
    }

    private void process02(CheckInfo paramCheckInfo, CheckInfo paramCheckInfo2, Rect3d paramRect3d) {
        // Resets the Z range to -999 before each target file widens paramRect3d with its bounding
        // box in process04.
        paramRect3d.minZ = -999.;
        paramRect3d.maxZ = -999.;

        process03(paramCheckInfo, paramCheckInfo2, paramRect3d);
    }

    /**
     * Validates the reference file and field, then dispatches to single-file or folder mode; each
     * failed check reports a warning and returns without writing anything.
     */
    private void process03(CheckInfo checkInfo, CheckInfo checkInfo2, Rect3d paramRect3d) {
        String str1 = shpAddField14Dialog.getFieldNameOpenRef0();
        String str2 = shpAddField14Dialog.getFieldNameSaveTar0();
        landReport.report(Reportable.REPORT, "参照のフィールド名 = 「" + str1 + "」");
        landReport.report(Reportable.REPORT, "追加のフィールド名の接頭辞 = 「" + str2 + "」");
        String openShpRef = shpAddField14Dialog.getOpenShpRef();
        File shpFileRef = new File(openShpRef);
        if (!shpFileRef.exists()) {
            landReport.report(Reportable.WARNING, "ファイル[" + openShpRef + "]がありません");
            return;
        }
        measureString0 = "リード " + shpFileRef.getAbsolutePath();
        SHPData shpDataRef = SHPReadAction.readShpFile(shpFileRef, appMediator);
        if (shpDataRef == null)
            return;

        if (!shpDataRef.isPolygon()) {
            landReport.report(Reportable.WARNING, shpFileRef.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
            return;
        }
        if (!shpDataRef.hasFieldName(str1)) {
            landReport.report(Reportable.WARNING, shpFileRef.getAbsolutePath() + "にはフィールド「" + str1 + "」がありません");
            return;
        }
        landReport.report(Reportable.REPORT, shpFileRef.getName() + " レコード数=" + Fmt.insertComma(shpDataRef.getRecordSize()));
        Rect2d fileRect = shpDataRef.getFileRect();
        // mayBeBl decides whether the extent looks like decimal latitude/longitude rather than
        // plane rectangular coordinates; the flag later selects a 100000 scale factor.
        boolean isKiloDeci = DecimalLatitudeAndLongitude.mayBeBl(fileRect.minX, fileRect.minY, fileRect.maxX,
                fileRect.maxY);
        landReport.report(Reportable.REPORT, shpFileRef.getName() + " 参照のシェープファイルのXY座標 " + (isKiloDeci ? "十進緯度経度" : "平面直角座標系"));
        appMediator.showReportLastRow();

        // The index is built once and shared by every target file, including each file in folder
        // mode.
        RectChecker rectChecker = createRectChecker(shpDataRef, isKiloDeci);
        if (rectChecker == null)
            return;

        if (shpAddField14Dialog.isFileOrFolderFile()) {
            String openShpTar = shpAddField14Dialog.getOpenShpTar();
            File shpFileTar = new File(openShpTar);
            if (!shpFileTar.exists()) {
                landReport.report(Reportable.WARNING, "ファイル[" + openShpTar + "]がありません");
                return;
            }
            String saveShpTar = shpAddField14Dialog.getSaveShpTar();
            if (saveShpTar == null || saveShpTar.length() == 0) {
                landReport.report(Reportable.WARNING, "保存するシェープファイルが指定されていません");
                return;
            }
            // Appends ".shp" when the extension differs, so "out" becomes "out.shp".
            if (!StringUtil.isSameExtension(saveShpTar, "shp")) {
                saveShpTar += ".shp";
            }
            File outShpFileTar = new File(saveShpTar);
            // These counters are reset before every target file, so nothing carries over from one
            // file to the next.
            consecutiveChecked = 0;
            consecutiveConfirm = 0;
            process04(shpFileTar, shpFileRef, shpDataRef, isKiloDeci, rectChecker, outShpFileTar, checkInfo,
                    paramRect3d);
            return;
        }

        String openShpTar = shpAddField14Dialog.getOpenShpTar();
        File shpFolderTar = new File(openShpTar);
        if (!shpFolderTar.exists()) {
            landReport.report(Reportable.WARNING, "フォルダ[" + openShpTar + "]がありません");
            return;
        }
        File[] outfileListTar = SHPUtil.listupShpFiles(shpFolderTar, landReport);
        if (outfileListTar == null)
            return;

        String saveShpTar = shpAddField14Dialog.getSaveShpTar();
        if (saveShpTar == null || saveShpTar.length() == 0) {
            landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダが指定されていません");
            return;
        }
        File outputFolderTar = new File(saveShpTar);
        if (!outputFolderTar.exists()) {
            landReport.report(Reportable.WARNING, "保存するシェープファイルのフォルダ " + outputFolderTar.getAbsolutePath() + "　がありません");
            return;
        }
        // Cancellation is checked before each file; a file that is already running finishes its
        // own loop via the checks in process06.
        for (int ii = 0; ii < outfileListTar.length; ii++) {
            if (measureCanceled) {
                break;
            }
            String header = StringUtil.getBodyName(outfileListTar[ii].getName());
            // Each output keeps the input's base name, so "a.shp" is written as "a.shp" inside the
            // output folder.
            File shpFileOut = new File(outputFolderTar, header + ".shp");
            consecutiveChecked = 0;
            consecutiveConfirm = 0;
            process04(outfileListTar[ii], shpFileRef, shpDataRef, isKiloDeci, rectChecker, shpFileOut, checkInfo,
                    paramRect3d);
        }
    }

    /**
     * 対象のシェープを読んで、参照との重なり数のフィールドを追加して保存する
     */
    private void process04(File shpFileTar, File shpFileRef, SHPData shpDataRef, boolean isKiloDeciRef,
            RectChecker rectCheckerRef, File shpFileOut, CheckInfo checkInfo, Rect3d paramRect3d) {
        measureString0 = "リード " + shpFileTar.getAbsolutePath();
        SHPData shpDataTar = SHPReadAction.readShpFile(shpFileTar, appMediator);
        if (shpDataTar == null)
            return;

        if (!shpDataTar.isPolygon()) {
            landReport.report(Reportable.WARNING, shpFileTar.getAbsolutePath() + "はポリゴンのシェープファイルではありません");
            return;
        }
        landReport.report(Reportable.REPORT, shpFileTar.getName() + " レコード数=" + Fmt.insertComma(shpDataTar.getRecordSize()));
        paramRect3d.expand(shpDataTar.getBoundingBox());

        Rect2d fileRect = shpDataTar.getFileRect();
        boolean isKiloDeciTar = DecimalLatitudeAndLongitude.mayBeBl(fileRect.minX, fileRect.minY, fileRect.maxX,
                fileRect.maxY);
        landReport.report(Reportable.REPORT, shpFileTar.getName() + " 対象のシェープファイルのXY座標 " + (isKiloDeciTar ? "十進緯度経度" : "平面直角座標系"));
        // A mismatch only produces an attention message; processing continues with both files.
        if (isKiloDeciTar != isKiloDeciRef) {
            landReport.report(Reportable.ATTENTION, "対象と参照の座標系が異なる恐れがあります");
            appMediator.showReportLastRow();
        }
        appMediator.showReportLastRow();

        // A negative count means the reference field values could not be read, so nothing is
        // written.
        int count = process05(shpDataTar, shpDataRef, rectCheckerRef, isKiloDeciTar, checkInfo);
        if (measureCanceled)
            return;

        if (count < 0)
            return;

        landReport.report(Reportable.REPORT, "参照からの値をセットしたレコード数 = " + Fmt.insertComma(count));

        // With no live shapes left there is nothing to write, so the output file is not created.
        if (!shpDataTar.hasAliveShape()) {
            return;
        }

        int size = shpDataTar.getRecordCountAlive();
        // Unlicensed runs pass true, asking the writer to alter part of the data.
        boolean changeOption = hasLicense ? false : true;
        boolean isSucceeded = SHPWriteUtil.writeShpFile(shpDataTar, shpFileOut, landReport,
                "レコード数=" + Fmt.insertComma(size), changeOption);

        // The .prj is copied only after a successful write, so a failed write leaves no projection
        // file behind.
        if (isSucceeded) {
            PRJWriter.copyPrjFile(shpFileTar, shpFileOut, landReport);
        }
    }

    /**
     * Adds one field per reference value to the target, then fills it in through process06;
     * returns -1 when the reference values are unavailable.
     */
    private int process05(SHPData shpData, SHPData shpDataRef, RectChecker rectChecker, boolean isKiloDecimal,
            CheckInfo checkInfo) {
        String fieldNameRef0 = shpAddField14Dialog.getFieldNameOpenRef0();
        String[] fieldValueRef = shpDataRef.countClassValue(fieldNameRef0);
        if (fieldValueRef == null) {
            ErrorLog.println("SHPAddField14Action::process05 null fieldValueRef");
            return -1;
        }
        for (int ii = 0; ii < fieldValueRef.length; ii++) {
            Chk.wrt("SHPAddField14Action::process05 fieldValueRef[" + ii + "] = " + fieldValueRef[ii]);
        }

        HashMap<String, String> fieldHashMapTar = new HashMap<>(fieldValueRef.length);
        String fieldNameSaveTar0 = shpAddField14Dialog.getFieldNameSaveTar0();
        for (int ii = 0; ii < fieldValueRef.length; ii++) {
            // Example: prefix "N_" with reference values "A" and "B" adds fields "N_A" and "N_B".
            String newFieldName = fieldNameSaveTar0 + fieldValueRef[ii];
            // Each new field is numeric, width 9 with 0 decimals, and starts at "0" in every
            // record, so a record with no overlap keeps 0.
            shpData.appendAttribute(newFieldName, 'N', 9, 0, null);
            shpData.getDbfData().initializeAttributeString(newFieldName, "0");
            // Maps each reference value to its new field name so that process07 can find the
            // column for every counted value.
            fieldHashMapTar.put(fieldValueRef[ii], newFieldName);
            landReport.report(Reportable.REPORT, "追加するフィールド名 = 「" + newFieldName + "」");
        }
        appMediator.showReportLastRow();

        return process06(shpData, rectChecker, isKiloDecimal, fieldNameRef0, fieldHashMapTar, checkInfo);
    }

    /**
     * 対象のレコードごとに、参照のポリゴンとの重なり数を数える
     */
    private int process06(SHPData shpDataTar, RectChecker rectCheckerRef, boolean isKiloDeciRef, String fieldNameRef,
            HashMap<String, String> fieldHashMapTar, CheckInfo checkInfo) {
        // Counts the records for which process07 set at least one field; records without live
        // elements are skipped and not counted.
        int count = 0;
        SHPRecord[] shpRecordArray = shpDataTar.getRecordArrayAlive();
        if (shpRecordArray == null)
            return count;

        // measureCountAll and measureCountCurrent drive the progress display; cancellation is
        // checked after each record.
        measureCountAll = shpRecordArray.length;
        for (int ii = 0; ii < shpRecordArray.length; ii++) {
            measureCountCurrent = ii;
            measureString0 = "重なりを調べる レコード " + Fmt.insertComma(ii + 1) + " / " + Fmt.insertComma(shpRecordArray.length);
            if (!shpRecordArray[ii].hasAliveElem()) {
                continue;
            }
            boolean isComplete = process07(ii, shpRecordArray[ii], rectCheckerRef, isKiloDeciRef, fieldNameRef,
                    fieldHashMapTar, checkInfo);
            if (isComplete)
                ++count;
            if (measureCanceled)
                break;
        }
        return count;
    }

    /**
     * Queries the rectangle index with the record's bounding box, tests each candidate's outline
     * for a real intersection, tallies the hits per reference field value and writes each tally
     * into its mapped field.
     */
    private boolean process07(int index, SHPRecord shpRecord, RectChecker rectCheckerRef, boolean isKiloDeciRef,
            String fieldNameRef0, HashMap<String, String> fieldHashMapTar, CheckInfo checkInfo) {
        // The box is cloned so that scaling it cannot change the record's own bounding box.
        Rect2d rect2d = (Rect2d) shpRecord.getBoundingBox().clone();

        // Scales by 100000 so that the query uses the same units as an index built for decimal
        // degrees.
        if (isKiloDeciRef)
            rect2d.scale(100000.);

        ArrayList<Rect2s> rectResults = new ArrayList<>(1000);
        // Fills rectResults with index entries whose rectangles meet rect2d; each entry's source
        // is the reference SHPRecord added in createRectChecker.
        int sizeRef = rectCheckerRef.getRectByRectangle(rect2d, rectResults);

        Chk.wrt("SHPAddField14Action::process07 index=" + index + " sizeRef=" + sizeRef);

        // With no candidate rectangle, no field is changed and the record is not counted.
        if (sizeRef == 0)
            return false;

        // create polygonOutsideTar
        PolygonOutside[] polygonOutsideTar = shpRecord.createPolygonOutside();
        if (polygonOutsideTar == null) {
            ErrorLog.println("SHPAddField14Action::process07 index=" + index + " polygonOutsideTar is null");
            return false;
        }
        if (isKiloDeciRef)
            PolygonOutsideUtil.scaleXY(polygonOutsideTar, 100000.);

        HashMap<String, DataSet> hashMap = new HashMap<>();

        for (int ii = 0; ii < sizeRef; ii++) {
            Rect2s rect2s = rectResults.get(ii);
            SHPRecord shpRecordRef = (SHPRecord) rect2s.getSource();
            // Each reference record caches its scaled outline with zero-area parts removed in its
            // temporary slot, so later target records and later target files reuse it. A null
            // result is not cached and is rebuilt on every visit.
            PolygonOutside[] polygonOutsideRef = (PolygonOutside[]) shpRecordRef.getTemporary();
            if (polygonOutsideRef == null) {
                polygonOutsideRef = shpRecordRef.createPolygonOutside();
                if (polygonOutsideRef != null) {
                    if (isKiloDeciRef)
                        PolygonOutsideUtil.scaleXY(polygonOutsideRef, 100000.);
                    polygonOutsideRef = PolygonOutsideUtil.removeAreaZero(polygonOutsideRef);
                    if (polygonOutsideRef != null)
                        shpRecordRef.setTemporary(polygonOutsideRef);
                }
            }

            if (polygonOutsideRef == null) {
                Chk.wrt("SHPAddField14Action::process07 index=" + index + " polygonOutsideRef is null");
                continue;
            }

            // A null result means no intersection, so the candidate adds nothing to any count.
            Polyline3d[] plArray = PolygonOutsideUtil.getIntersectionRect(polygonOutsideTar, polygonOutsideRef);
            if (plArray == null)
                continue;

            Polyline3dUtil.getArea2D(plArray);

            String valueRef = shpRecordRef.getAttributeString(fieldNameRef0);
            // Reference records with a null or empty value are not counted under any field.
            if (valueRef == null || valueRef.length() <= 0)
                continue;

            DataSet dataSet = hashMap.get(valueRef);
            if (dataSet == null) {
                dataSet = new DataSet(valueRef);
                hashMap.put(valueRef, dataSet);
            }
            // Example: a target overlapping two reference polygons with value "A" and one with "B"
            // ends with A=2 and B=1.
            dataSet.incrementCount();
        }

        // The record is counted in process06 only when at least one intersecting reference polygon
        // had a value.
        if (hashMap.isEmpty()) {
            return false;
        }

        Object[] dataSetArray1 = hashMap.values().toArray();
        DataSet[] dataSetArray2 = new DataSet[dataSetArray1.length];
        System.arraycopy(dataSetArray1, 0, dataSetArray2, 0, dataSetArray1.length);
        // Sorting by value only fixes the order in which fields are written; the stored counts are
        // the same in any order.
        Arrays.sort(dataSetArray2);
        for (int ii = 0; ii < dataSetArray2.length; ii++) {
            String valueRef = dataSetArray2[ii].getStringValue();
            int countTar = dataSetArray2[ii].getCount();

            String fieldName = fieldHashMapTar.get(valueRef);
            // A value with no added field is only logged, and its count is dropped.
            if (fieldName != null) {
                shpRecord.setAttributeInt(fieldName, countTar);
                Chk.wrt("SHPAddField14Action::process07 index=" + index + " fieldName=" + fieldName + " count="
                        + countTar);
            } else {
                ErrorLog.println("SHPAddField14Action::process07 index=" + index + " ???");
            }
        }

        return true;
    }

    /**
     * Indexes every live reference record by its rectangle, scaled by 100000 for decimal degrees
     * and by 1 otherwise, so that process07 can narrow candidates before exact tests.
     */
    private RectChecker createRectChecker(SHPData shpData, boolean isKiloDecimal) {
        SHPRecord[] sourceArray = shpData.getRecordArrayAlive();
        // Returns null after a warning when there are no live reference records, which stops
        // process03.
        if (sourceArray == null) {
            landReport.report(Reportable.WARNING, "参照のポリゴンがありません");
            return null;
        }
        double scale = isKiloDecimal ? 100000. : 1.;
        Rect2d fileRect = (Rect2d) shpData.getFileRect().clone();
        fileRect.scale(scale);
        // The index spans the scaled file extent and is sized by the record count.
        RectChecker rectChecker = new RectChecker(fileRect, sourceArray.length);

        // One Rect2d is reused for every record; addRect receives the scaled coordinates as
        // separate numbers.
        Rect2d rect2d = new Rect2d();
        for (int ii = 0; ii < sourceArray.length; ii++) {
            sourceArray[ii].getRectangle(rect2d);
            rectChecker.addRect(rect2d.minX * scale, rect2d.minY * scale, rect2d.maxX * scale, rect2d.maxY * scale,
                    sourceArray[ii]);
        }

        return rectChecker;
    }

    /**
     * \~japanese 単純な統計クラス
     * 
     */
    private class DataSet implements Comparable {
        private final String stringValue;
        private int counter = 0;

        DataSet(String str) {
            stringValue = str;
        }

        String getStringValue() {
            return stringValue;
        }

        void incrementCount() {
            ++counter;
        }

        int getCount() {
            return counter;
        }

        /**
         * Orders by stringValue; passing anything other than a DataSet fails the cast with a
         * ClassCastException.
         */
        @Override
        public int compareTo(Object paramObject) {
            DataSet ds = (DataSet) paramObject;

            return stringValue.compareTo(ds.stringValue);
        }
    }
}
