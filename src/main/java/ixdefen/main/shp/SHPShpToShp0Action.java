/*
 * Builds a new polygon shapefile from a base polygon shapefile and up to three optional polygon
 * shapefiles chosen in a dialog. processDialog runs first: it sets hasLicense and collects the
 * paths. process00 then drives process01 through process05, which copy each live base record and
 * its attributes into the output. For each copied record, process10 and process11 set the 区分 field
 * from overlaps with the first and second optional files. process20 then copies attributes from
 * the third optional file's polygon that contains an interior point of the base record.
 * RectChecker indexes built from the optional files narrow the candidates by bounding rectangle
 * before the exact geometry tests. Progress fields are updated per record, and measureCanceled
 * stops the loop between records.
 */
package ixdefen.main.shp;

import java.io.File;
import java.util.ArrayList;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.file.shp.SHPWriteUtil;
import ixdefen.geometry.Area2Util;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.TrunkScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.OptOpt;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;

public class SHPShpToShp0Action extends WelraTroAction {
    private static final long serialVersionUID = 1L;
    private static final String MENU_NAME = "傾斜別輪郭線ポリゴンと行政区域界ポリゴンの重なり";
    // パラメータ
    private static final String FIELD_NAME_KUBUN = "区分";
    /**
     * 区分 value written when the record overlaps neither the first nor the second optional file.
     */
    private static final int FIELD_VALUE_KUBUN_1 = 1;
    /**
     * 区分 value written when the record overlaps the first optional file but not the second.
     */
    private static final int FIELD_VALUE_KUBUN_2 = 2;
    /**
     * 区分 value written when the record overlaps the second optional file; that test runs first, so
     * it wins when both overlap.
     */
    private static final int FIELD_VALUE_KUBUN_3 = 3;
    /**
     * Created on the first call and reused afterwards; initialize is called on every open so the
     * dialog shows fresh state each time.
     */
    private SHPShpToShp0Dialog shpShpToShp0Dialog;

    public SHPShpToShp0Action(AppMediator parent) {
        super(MENU_NAME, parent);
    }

    @Override
    public boolean processDialog() {
        // hasLicense decides the licenseLevel flag passed to the writer in process03; without a
        // license the user is warned before the dialog opens.
        if(AppOpt.isLicenseOK()) {
            hasLicense = true;
        }
        else if(OptOpt.option_fukken_co_jp_20150910()) {
            hasLicense = true;
        }
        else {
            appMediator.showWarningDialog(menuName, "ライセンスがないので、一部のデータしか保存しません");
            hasLicense = false;
        }
        LandFrame landFrame = appMediator.getLandFrame();
        // Packing and centring happen only when the dialog is first built, so a reused dialog
        // keeps its size and position.
        if(shpShpToShp0Dialog == null) {
            shpShpToShp0Dialog = new SHPShpToShp0Dialog(MENU_NAME, appMediator);
            shpShpToShp0Dialog.initialize();
            shpShpToShp0Dialog.pack();
            shpShpToShp0Dialog.setLocationToCenter(landFrame);
        } else {
            shpShpToShp0Dialog.initialize();
        }
        shpShpToShp0Dialog.setVisible(true);
        // Returning false here means the user did not confirm, and process00 is not reached for
        // this run.
        if(!shpShpToShp0Dialog.isOK()) {
            return false;
        }
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo beginInfo,
            Rect3d mapRect, GeoStateEdit geoStateEdit) {
        process01(checkInfo, beginInfo, mapRect);
        return true;
    }
    private void process01(CheckInfo checkInfo, CheckInfo beginInfo,
            Rect3d mapRect) {
        // Both Z bounds are set to -999.0 before process03 expands mapRect with the base file's
        // bounding box.
        mapRect.minZ = -999.0;
        mapRect.maxZ = -999.0;
        process02(checkInfo, beginInfo, mapRect);
        // On a completed run with no total data box yet, the scene is framed on mapRect and the
        // reference coordinate moves to the scene centre.
        if(measureCanceled) {
            landReport.report(Reportable.REPORT, "処理が途中でキャンセルされました");
        } else if(appMediator.getTotalDataBox() == null) {
            TrunkScene trunkScene = appMediator.getTrunkScene();
            if(trunkScene != null) {
                trunkScene.addMapRectangle(mapRect, false);
                Point3d refCoord = trunkScene.getCenter();
                if(refCoord != null) {
                    appMediator.updateRefCoord(refCoord, 0, 0);
                }
            }
        }
        // This block runs after a cancel too; when the scene still has no centre, it falls back to
        // the total data box to obtain one.
        TrunkScene trunkScene = appMediator.getTrunkScene();
        if(trunkScene != null) {
            Point3d refCoord = trunkScene.getCenter();
            if(refCoord == null) {
                Rect3d totalDataBox = appMediator.getTotalDataBox();
                if(totalDataBox != null) {
                    trunkScene.addMapRectangle(totalDataBox, false);
                    refCoord = trunkScene.getCenter();
                }
            }
            if(refCoord != null) {
                appMediator.updateRefCoord(refCoord, 0, 0);
            }
        }
    }
    private void process02(CheckInfo checkInfo, CheckInfo beginInfo,
            Rect3d mapRect) {
        // The base path is required and must exist; each optional path may be null or empty, and
        // then that file is skipped with its File left null.
        String openShpPath = shpShpToShp0Dialog.getOpenShp0();
        File openFile0 = new File(openShpPath);
        if(!openFile0.exists()) {
            appMediator.showWarningDialog("ファイル[" + openShpPath + "]がありません");
            return;
        }
        openShpPath = shpShpToShp0Dialog.getOpenShp1();
        File openFile1 = null;
        if(openShpPath != null && openShpPath.length() > 0) {
            openFile1 = new File(openShpPath);
            if(!openFile1.exists()) {
                appMediator.showWarningDialog("ファイル[" + openShpPath + "]がありません");
                return;
            }
        }
        openShpPath = shpShpToShp0Dialog.getOpenShp2();
        File openFile2 = null;
        if(openShpPath != null && openShpPath.length() > 0) {
            openFile2 = new File(openShpPath);
            if(!openFile2.exists()) {
                appMediator.showWarningDialog("ファイル[" + openShpPath + "]がありません");
                return;
            }
        }
        openShpPath = shpShpToShp0Dialog.getOpenShp3();
        File openFile3 = null;
        if(openShpPath != null && openShpPath.length() > 0) {
            openFile3 = new File(openShpPath);
            if(!openFile3.exists()) {
                appMediator.showWarningDialog("ファイル[" + openShpPath + "]がありません");
                return;
            }
        }
        String saveShpPath = shpShpToShp0Dialog.getSaveShp0();
        File saveFile = new File(saveShpPath);
        // These counters from the action base are reset to 0 so each run starts from zero.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        process03(openFile0, openFile1, openFile2, openFile3, saveFile, checkInfo,
                mapRect);
    }
    private void process03(File openFile0, File openFile1, File openFile2, File openFile3,
            File saveFile, CheckInfo checkInfo, Rect3d mapRect) {
        // A null result from the reader ends the run at once, as does a file that is not a polygon
        // shapefile; no output is written in either case.
        SHPData openShp0 = SHPReadAction.readShpFile(openFile0, appMediator);
        if(openShp0 == null) {
            return;
        }
        if(!openShp0.isPolygon()) {
            landReport.report(Reportable.WARNING,
                    openFile0.getAbsolutePath()
                    + "はポリゴンのシェープファイルではありません");
            return;
        }
        // Only the base file's bounding box is added to mapRect; the optional files do not widen
        // it.
        mapRect.expand(openShp0.getBoundingBox());
        SHPData openShp1 = null;
        if(openFile1 != null) {
            openShp1 = SHPReadAction.readShpFile(openFile1, appMediator);
            if(openShp1 == null) {
                return;
            }
            if(!openShp1.isPolygon()) {
                landReport.report(Reportable.WARNING,
                        openFile1.getAbsolutePath()
                        + "はポリゴンのシェープファイルではありません");
                return;
            }
        }
        SHPData openShp2 = null;
        if(openFile2 != null) {
            openShp2 = SHPReadAction.readShpFile(openFile2, appMediator);
            if(openShp2 == null) {
                return;
            }
            if(!openShp2.isPolygon()) {
                landReport.report(Reportable.WARNING,
                        openFile2.getAbsolutePath()
                        + "はポリゴンのシェープファイルではありません");
                return;
            }
        }
        SHPData openShp3 = null;
        if(openFile3 != null) {
            openShp3 = SHPReadAction.readShpFile(openFile3, appMediator);
            if(openShp3 == null) {
                return;
            }
            if(!openShp3.isPolygon()) {
                landReport.report(Reportable.WARNING,
                        openFile3.getAbsolutePath()
                        + "はポリゴンのシェープファイルではありません");
                return;
            }
        }
        // The output schema is built from all inputs before the indexes; createRectChecker returns
        // null for an absent file, and process10 and process20 treat null as "skip".
        SHPData saveShpData = createShpData(saveFile, openShp0, openShp1, openShp2, openShp3);
        RectChecker rectChecker1 = createRectChecker(openShp1);
        RectChecker rectChecker2 = createRectChecker(openShp2);
        RectChecker rectChecker3 = createRectChecker(openShp3);
        process04(openShp0, rectChecker1, rectChecker2, rectChecker3, saveShpData, checkInfo);
        if(measureCanceled) {
            return;
        }
        // The file is written only when at least one live shape was produced; licenseLevel is true
        // exactly when no license is held.
        if(saveShpData.hasAliveShape()) {
            // ファイル保存
            boolean licenseLevel = false;
            if(!hasLicense) {
                licenseLevel = true;
            }
            SHPWriteUtil.writeShpPoly(saveFile.getAbsolutePath(), saveShpData,
                    0, -1, false, landReport, licenseLevel);
        }
    }
    private void process04(SHPData openShp0, RectChecker rectChecker1, RectChecker rectChecker2,
            RectChecker rectChecker3, SHPData saveShpData, CheckInfo checkInfo) {
        // A null array means there are no live records, so nothing is copied and the progress
        // counters are left untouched.
        SHPRecord[] openRecordArray = openShp0.getRecordArrayAlive();
        if(openRecordArray == null) {
            return;
        }
        measureCountAll = openRecordArray.length;
        for(int ii = 0; ii < openRecordArray.length; ++ii) {
            measureCountCurrent = ii;
            // Progress text is 1-based; for ii = 2 of 10 records it reads "3 / 10".
            measureString0 = (ii + 1) + " / " + openRecordArray.length;
            process05(openRecordArray[ii], rectChecker1, rectChecker2, rectChecker3, saveShpData, checkInfo);
            if(measureCanceled) {
                return;
            }
        }
    }
    private void process05(SHPRecord openRecord, RectChecker rectChecker1, RectChecker rectChecker2,
            RectChecker rectChecker3, SHPData saveShpData, CheckInfo checkInfo) {
        // Each live element is copied into a new SHPPolyline or SHPPoint owned by saveRecord, so
        // the output does not share element objects with the input; other element types are not
        // copied.
        SHPRecord saveRecord = saveShpData.createNewRecord();
        SHPElem[] openShpElemArray = openRecord.getShpElemsAlive();
        for(int ii = 0; ii < openShpElemArray.length; ++ii) {
            boolean delflg = true;
            if(openShpElemArray[ii] instanceof SHPPolyline) {
                Polyline3d polyline = ((SHPPolyline)openShpElemArray[ii]).createPolyline3d();
                saveRecord.addElement(
                        new SHPPolyline(polyline, delflg, true, saveRecord));
            } else if(openShpElemArray[ii] instanceof SHPPoint) {
                SHPPoint shpPoint = (SHPPoint)openShpElemArray[ii];
                saveRecord.addElement(new SHPPoint(shpPoint.getCoordX(), shpPoint.getCoordY(),
                        shpPoint.getCoordZ(), delflg, true, saveRecord));
            }
        }
        // The name and value arrays are read in parallel and copied field by field under the same
        // names into the output record.
        String[] fieldNameArray = openRecord.getFieldNames();
        String[] fieldValueArray = openRecord.getFieldValues();
        for(int ii = 0; ii < fieldNameArray.length; ++ii) {
            saveRecord.setAttributeMisc(fieldNameArray[ii], fieldValueArray[ii], landReport);
        }
        // The record number is set after adding, so it equals the record's 1-based position; the
        // first record added gets 1.
        saveShpData.addRecord(saveRecord);
        saveRecord.setRecordNumber(saveShpData.size());
        // 区分 is set before the third optional file's attributes are copied, so a field of the same
        // name in that file is written later.
        process10(openRecord, rectChecker1, rectChecker2, saveRecord, checkInfo);
        process20(openRecord, rectChecker3, saveRecord, checkInfo);
    }
    private void process10(SHPRecord openRecord, RectChecker rectChecker1, RectChecker rectChecker2,
            SHPRecord saveRecord, CheckInfo checkInfo) {
        // With neither index present, 区分 is left unset. createShpData also adds the field only
        // when openShp1 is given, or when openShp2 is given and the base lacks 区分.
        if(rectChecker1 == null && rectChecker2 == null) {
            return;
        }
        // Example: a record overlapping polygons of both optional files gets 3, because this check
        // returns before the first file is tested.
        if(rectChecker2 != null) {
            boolean intersect = process11(openRecord, rectChecker2);
            if(intersect) {
                saveRecord.setAttributeInt(FIELD_NAME_KUBUN, FIELD_VALUE_KUBUN_3);
                return;
            }
        }
        if(rectChecker1 != null) {
            boolean intersect = process11(openRecord, rectChecker1);
            if(intersect) {
                saveRecord.setAttributeInt(FIELD_NAME_KUBUN, FIELD_VALUE_KUBUN_2);
                return;
            }
        }
        // Reached only when every present index reported no overlap.
        saveRecord.setAttributeInt(FIELD_NAME_KUBUN, FIELD_VALUE_KUBUN_1);
    }
    private boolean process11(SHPRecord openRecord, RectChecker rectChecker) {
        // The bounding-box query runs first; with zero candidates the method returns false without
        // building any polygon outlines.
        Rect2d openRecordRect = openRecord.getBoundingBox();
        ArrayList<Rect2s> searchRectList = new ArrayList<>(100);
        int searchSize = rectChecker.getRectByRectangle(openRecordRect, searchRectList);
        if(searchSize == 0) {
            return false;
        }
        // Outlines are cached in each record's temporary slot, so every base or candidate record
        // builds its PolygonOutside array at most once across all calls. The slot is not cleared
        // here.
        PolygonOutside[] polygonOutsideArray1 = (PolygonOutside[])openRecord.getTemporary();
        if(polygonOutsideArray1 == null) {
            polygonOutsideArray1 = openRecord.createPolygonOutside();
            openRecord.setTemporary(polygonOutsideArray1);
        }
        Object[] searchRectArray = searchRectList.toArray();
        for(int ii = 0; ii < searchRectArray.length; ++ii) {
            // Progress text for the candidate loop, 1-based like the record counter.
            measureString1 = "区分の設定" + " " + (ii + 1) + " / " + searchRectArray.length;
            SHPRecord hitShpRecord = (SHPRecord)((Rect2s)searchRectArray[ii]).getSource();
            PolygonOutside[] polygonOutsideArray2 = (PolygonOutside[])hitShpRecord.getTemporary();
            if(polygonOutsideArray2 == null) {
                polygonOutsideArray2 = hitShpRecord.createPolygonOutside();
                hitShpRecord.setTemporary(polygonOutsideArray2);
            }
            // The first candidate whose intersection yields at least one polyline ends the search
            // with true; later candidates are not tested.
            Polyline3d[] crossPolylines = Area2Util.getIntersection(
                    polygonOutsideArray1, polygonOutsideArray2);
            if(crossPolylines != null && crossPolylines.length > 0) {
                return true;
            }
        }
        return false;
    }
    private void process20(SHPRecord openRecord, RectChecker rectChecker3,
            SHPRecord saveRecord, CheckInfo checkInfo) {
        if(rectChecker3 == null) {
            return;
        }
        // With no interior points, or no index for the third optional file, no attributes are
        // copied and the record keeps only the base values and 区分.
        Point3d[] insidePointArray = openRecord.getInsidePointMulti();
        if(insidePointArray == null) {
            return;
        }
        measureString1 = "行政区域界の情報コピー";
        ArrayList<Rect2s> searchRectList = new ArrayList<>(100);
        for(int ii = 0; ii < insidePointArray.length; ++ii) {
            int searchSize = rectChecker3.getRectByPoint(
                    insidePointArray[ii].x, insidePointArray[ii].y, searchRectList);
            if(searchSize == 0) {
                continue;
            }
            Object[] searchRectArray = searchRectList.toArray();
            for(int rr = 0; rr < searchRectArray.length; ++rr) {
                SHPRecord hitRecord = (SHPRecord)((Rect2s)searchRectArray[rr]).getSource();
                // A bounding-rectangle hit is only a candidate; isInsideAngle confirms that the
                // point lies inside the polygon before anything is copied.
                if(!hitRecord.isInsideAngle(insidePointArray[ii].x, insidePointArray[ii].y, true)) {
                    continue;
                }
                String[] fieldNameArray = hitRecord.getFieldNames();
                String[] fieldValueArray = hitRecord.getFieldValues();
                for(int jj = 0; jj < fieldNameArray.length; ++jj) {
                    saveRecord.setAttributeMisc(fieldNameArray[jj], fieldValueArray[jj], landReport);
                }
                // Returning after the first confirmed polygon means at most one record of the
                // third optional file supplies attributes, even when several would contain the
                // points.
                return;
            }
        }
    }
    /**
     * Builds the spatial index used by process11 and process20. It returns null when shpData is
     * null, and returns null after a warning when the file has no live records.
     */
    private RectChecker createRectChecker(SHPData shpData) {
        if(shpData == null) {
            return null;
        }
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if(shpRecordArray == null) {
            appMediator.showWarningDialog(MENU_NAME,
                    shpData.getFileName() + "にはポリゴンがありません");
            return null;
        }
        // The index is bounded by a clone of the file rectangle and sized to the record count.
        Rect2d rectChecker = (Rect2d)shpData.getFileRect().clone();
        RectChecker rectChecker2 = new RectChecker(rectChecker, shpRecordArray.length);
        // One Rect2d is reused for every record, because addRect takes the four coordinates as
        // values.
        Rect2d minimumRect = new Rect2d();
        for(int ii = 0; ii < shpRecordArray.length; ++ii) {
            shpRecordArray[ii].getRectangle(minimumRect);
            // The record itself is stored as the source of its rectangle; process11 and process20
            // cast that source back to SHPRecord.
            rectChecker2.addRect(
                    minimumRect.minX, minimumRect.minY, minimumRect.maxX, minimumRect.maxY,
                    shpRecordArray[ii]);
        }
        return rectChecker2;
    }
    /**
     * The output fields are the base file's fields first, then an optional 区分 field, then every
     * field of the third optional file.
     */
    private SHPData createShpData(
            File saveFile, SHPData openShp0, SHPData openShp1, SHPData openShp2,
            SHPData openShp3) {
        DBFData openDBFData0 = openShp0.getDbfData();
        int fieldNumOpen1 = 0;
        fieldNumOpen1 = openDBFData0.getFieldCount();
        int fieldNumOpen2 = 0;
        // Example: when only openShp2 is given and the base already has 区分, no extra field is
        // added, and process10 writes into the base's existing column.
        if(openShp1 != null || (openShp2 != null && !openShp0.hasFieldName(FIELD_NAME_KUBUN))) {
            fieldNumOpen2 = 1;
        }
        int fieldNumOpen3 = 0;
        DBFData openDBFData3 = null;
        if(openShp3 != null) {
            openDBFData3 = openShp3.getDbfData();
            fieldNumOpen3 = openDBFData3.getFieldNames().length;
        }
        String fieldNameArray0[] = openDBFData0.getFieldNames();
        char fieldTypeArray0[] = openDBFData0.getFieldType();
        int fieldLengthArray0[] = openDBFData0.getFieldLength();
        int decimalArray0[] = openDBFData0.getDecimalLength();
        int workAreaID0[] = openDBFData0.getWorkAreaID();
        int mdxFieldArray0[] = openDBFData0.getMdxField();
        // Example: 5 base fields, openShp1 given, and 3 fields in the third optional file give 9
        // fields, with 区分 at index 5.
        int newFieldNum = fieldNumOpen1 + fieldNumOpen2 + fieldNumOpen3;
        String fieldNameArray[] = new String[newFieldNum];
        char fieldTypeArray[] = new char[newFieldNum];
        int fieldLengthArray[] = new int[newFieldNum];
        int decimalArray[] = new int[newFieldNum];
        int workAreaID[] = new int[newFieldNum];
        int mdxFieldArray[] = new int[newFieldNum];
        int fieldCounter = 0;
        for(int ii = 0; ii < fieldNameArray0.length; ++ii) {
            fieldNameArray[fieldCounter] = fieldNameArray0[ii];
            fieldTypeArray[fieldCounter] = fieldTypeArray0[ii];
            fieldLengthArray[fieldCounter] = fieldLengthArray0[ii];
            decimalArray[fieldCounter] = decimalArray0[ii];
            workAreaID[fieldCounter] = workAreaID0[ii];
            mdxFieldArray[fieldCounter] = mdxFieldArray0[ii];
            ++fieldCounter;
        }
        if(fieldNumOpen2 == 1) {
            fieldNameArray[fieldCounter] = FIELD_NAME_KUBUN;
            // 区分 is numeric, one digit wide with no decimals, which holds the values 1 to 3.
            fieldTypeArray[fieldCounter] = 'N';
            fieldLengthArray[fieldCounter] = 1;
            decimalArray[fieldCounter] = 0;
            workAreaID[fieldCounter] = 0;
            mdxFieldArray[fieldCounter] = 0;
            ++fieldCounter;
        }
        if(openDBFData3 != null) {
            String fieldNameArray1[] = openDBFData3.getFieldNames();
            char fieldTypeArray1[] = openDBFData3.getFieldType();
            int fieldLengthArray1[] = openDBFData3.getFieldLength();
            int decimalArray1[] = openDBFData3.getDecimalLength();
            int workAreaID1[] = openDBFData3.getWorkAreaID();
            int mdxFieldArray1[] = openDBFData3.getMdxField();
            for(int ii = 0; ii < fieldNameArray1.length; ++ii) {
                fieldNameArray[fieldCounter] = fieldNameArray1[ii];
                fieldTypeArray[fieldCounter] = fieldTypeArray1[ii];
                fieldLengthArray[fieldCounter] = fieldLengthArray1[ii];
                decimalArray[fieldCounter] = decimalArray1[ii];
                workAreaID[fieldCounter] = workAreaID1[ii];
                mdxFieldArray[fieldCounter] = mdxFieldArray1[ii];
                ++fieldCounter;
            }
        }
        // The output takes its shape type from the base file; setEditable is applied before
        // records are added in process05.
        SHPData saveData = new SHPData(openShp0.getShapeType(),
                saveFile.getName(), saveFile.getAbsolutePath(),
                fieldNameArray, fieldTypeArray, fieldLengthArray, decimalArray,
                workAreaID, mdxFieldArray, landReport);
        saveData.setEditable();
        return saveData;
    }
}
