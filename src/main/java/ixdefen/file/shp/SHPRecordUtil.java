/*
 * Builds shape elements from geometry objects and adds them to an SHPRecord, and offers helpers
 * for record attributes and record arrays. Each array overload calls its single-item overload in
 * index order, so elements are appended in input order. A polygon is added as its exterior ring
 * followed by its hole rings, with the exterior's vertex order reversed. The attribute helpers
 * copy field strings between records and list a field's distinct values over the live records of
 * an SHPData. thinOutForLicense drops a fixed pattern of records by index, unless told to keep
 * them all.
 */
package ixdefen.file.shp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Segment3d;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;

/**
 * SHPRecordUtil シェープレコードに図形を追加する操作.
 *
 */
public class SHPRecordUtil {

//------------------------------
//  点
//------------------------------
    /**
     * 点のシェープデータを生成、追加する。
     *
     * @param shpRecord
     * @param point3d 3D座標
     */
    public static void addPoint3d(
            SHPRecord shpRecord,
            Point3d[] point3d
    ) {
        // Each point becomes its own SHPPoint element, appended in array order.
        for (int idx = 0; idx < point3d.length; idx++) {
            addPoint3d(shpRecord, point3d[idx]);
        }
    }

    //------------------------------

    /**
     * 1つの点のシェープデータを生成、追加する。
     *
     * @param shpRecord
     * @param point3d
     */
    public static void addPoint3d(
            SHPRecord shpRecord,
            Point3d point3d
    ) {
        // The x, y and z values are copied into the new element, so later changes to point3d do
        // not reach the record.
        shpRecord.addElement(new SHPPoint(
                point3d.x,
                point3d.y,
                point3d.z,
                true,
                true,
                shpRecord
        ));
    }

    //------------------------------
    //  ポリゴン
    //------------------------------
    /**
     * ポリゴンのシェープデータを生成、追加する。
     *
     * 外殻とその内部にある内殻を1つのレコードに加える
     *
     * @param shpRecord
     * @param polyOutArray
     */
    public static void addPolygonOutside(
            SHPRecord shpRecord,
            PolygonOutside[] polyOutArray) {

        for (int idx = 0; idx < polyOutArray.length; idx++) {
            addPolygonOutside(shpRecord, polyOutArray[idx]);
        }
    }

    //------------------------------

    /**
     * ポリゴンのシェープデータを生成、追加する。
     *
     * 外殻は向きを反転して加える。
     *
     * @param shpRecord
     * @param polyOut
     */
    public static void addPolygonOutside(
            SHPRecord shpRecord,
            PolygonOutside polyOut
    ) {
        // Only the exterior ring is reversed; hole rings are added in the orientation
        // createInsidePolyline3d returns. The exterior is added first, so in the record's element
        // order each hole follows the ring that encloses it.
        Polyline3d polyline3d = polyOut.createPolyline3d();
        polyline3d.reverse(); //  外殻の向きを反転する
        shpRecord.addElement(new SHPPolyline(
                polyline3d,
                true,
                true,
                shpRecord
        ));

        // With no holes getInsideSize is zero, and only the exterior ring is added.
        int inSize = polyOut.getInsideSize();
        for (int idx = 0; idx < inSize; idx++) {
            polyline3d = polyOut.createInsidePolyline3d(idx);
            shpRecord.addElement(new SHPPolyline(
                    polyline3d,
                    true,
                    true,
                    shpRecord
            ));
        }
    }

    //------------------------------
    //  ポリライン
    //------------------------------
    /**
     * ポリライン レベル0(2D) のシェープデータを生成、追加する。
     *
     * @param shpRecord
     * @param polyline2dArray
     */
    public static void addPolyline2d(
            SHPRecord shpRecord,
            Polyline2d[] polyline2dArray) {

        // A null or empty array is logged and adds nothing.
        if (polyline2dArray == null || polyline2dArray.length == 0) {
            ErrorLog.println("SHPRecordUtil::addPolyline2d polyline2d is null");
            return;
        }

        for (int idx = 0; idx < polyline2dArray.length; idx++) {
            addPolyline2d(shpRecord, polyline2dArray[idx]);
        }
    }

    //------------------------------

    /**
     *
     * @param shpRecord
     * @param polyline2d
     */
    public static void addPolyline2d(
            SHPRecord shpRecord,
            Polyline2d polyline2d) {

        // The 2D polyline is converted with -999.0 as its z value. Its SHPPolyline differs from
        // the 3D overloads only in that the first flag is false.
        Polyline3d polyline3d = polyline2d.createPolyline3d(-999.0);
        shpRecord.addElement(new SHPPolyline(
                polyline3d,
                false,
                true,
                shpRecord
        ));
    }

    //------------------------------
    /**
     * ポリライン レベル2(3D) のシェープデータを生成、追加する。
     *
     * @param shpRecord
     * @param polyline3dArray
     */
    public static void addPolyline3d(
            SHPRecord shpRecord,
            Polyline3d[] polyline3dArray) {

        if (polyline3dArray == null || polyline3dArray.length == 0) {
            ErrorLog.println("SHPRecordUtil::addPolyline3d polyline3d is null");
            return;
        }

        for (int idx = 0; idx < polyline3dArray.length; idx++) {
            addPolyline3d(shpRecord, polyline3dArray[idx]);
        }
    }

    //------------------------------

    /**
     * ポリライン レベル2(3D) のシェープデータを生成、追加する。
     *
     * @param shpRecord
     * @param polyline3d
     */
    public static void addPolyline3d(
            SHPRecord shpRecord,
            Polyline3d polyline3d) {

        // The record receives a clone rather than the caller's polyline3d object.
        Polyline3d polyline3dClone = (Polyline3d) polyline3d.clone();
        shpRecord.addElement(new SHPPolyline(
                polyline3dClone,
                true,
                true,
                shpRecord
        ));

    }

    //------------------------------

    /**
     * 線のシェープデータを生成、追加する。
     *
     * @param shpRecord
     * @param segment3d
     */
    public static void addSegment3d(
            SHPRecord shpRecord,
            Segment3d segment3d
    ) {
        // The segment is stored as a polyline element, not as separate points.
        Polyline3d polyline3d = segment3d.createPolyline3d();
        shpRecord.addElement(new SHPPolyline(
                polyline3d,
                true,
                true,
                shpRecord
        ));
    }

    //------------------------------
    //  長方形
    //------------------------------
    /**
     * 正方形 または長方形を作成し、Shpレイヤに追加する
     *
     * @param shpRecord
     * @param centerGx
     * @param centerGy
     * @param elevationMax
     * @param lengthX
     * @param lengthY
     */
    public static void addRectangle(
            SHPRecord shpRecord,
            double centerGx, // 中心 gx
            double centerGy, // 中心 gy
            double elevationMax,
            double lengthX,
            double lengthY) {

        // Builds a closed five-vertex ring, all at elevationMax, whose last vertex repeats the
        // first; with x to the right and y up, the corners run clockwise from the lower left.
        // Example: center (10, 20) with lengthX 4 and lengthY 2 gives x from 8 to 12 and y from 19
        // to 21.
        double halfX = lengthX / 2.0;
        double halfY = lengthY / 2.0;

        Polyline3d polyline3d = new Polyline3d(5);
        polyline3d.add(centerGx - halfX, centerGy - halfY, elevationMax);
        polyline3d.add(centerGx - halfX, centerGy + halfY, elevationMax);
        polyline3d.add(centerGx + halfX, centerGy + halfY, elevationMax);
        polyline3d.add(centerGx + halfX, centerGy - halfY, elevationMax);
        polyline3d.add(centerGx - halfX, centerGy - halfY, elevationMax);
        shpRecord.addElement(new SHPPolyline(
                polyline3d,
                true,
                true,
                shpRecord
        ));
    }

    //------------------------------
    /**
     * 2つの図形の属性をコピーする
     *
     * @param shpRecord
     * @param shpRecord2
     */
    public static void copyAttribute(
            SHPRecord shpRecord,
            SHPRecord shpRecord2
    ) {
        // The copy runs from shpRecord into shpRecord2, so the second argument is the destination.
        shpRecord2.copyAttribute(shpRecord);
    }

    /**
     *
     * @param shpRecordSrc
     * @param shpRecordDst
     * @param fieldName
     * @return
     */
    public static boolean copyFieldString(
            SHPRecord shpRecordSrc,
            SHPRecord shpRecordDst,
            String fieldName
    ) {
        // Both records must already have the field; otherwise nothing is written and false is
        // returned.
        if (!shpRecordSrc.hasFieldName(fieldName)) {
            Chk.wrt("SHPRecordUtil::copyFieldString shpRecordSrc no filed [" + fieldName + "]");
            return false;
        }
        if (!shpRecordDst.hasFieldName(fieldName)) {
            Chk.wrt("SHPRecordUtil::copyFieldString shpRecordDst no filed [" + fieldName + "]");
            return false;
        }
        String strAttr = shpRecordSrc.getAttributeString(fieldName);
        // A null or empty source value is written as an empty string, so the destination never
        // receives null from this method.
        if (strAttr == null || strAttr.length() == 0) {
            shpRecordDst.setAttributeString(fieldName, "");
            Chk.wrt("SHPRecordUtil::copyFieldString fieldName=[" + fieldName + "] set space");
        } else {
            shpRecordDst.setAttributeString(fieldName, strAttr);
            Chk.wrt("SHPRecordUtil::copyFieldString fieldName=[" + fieldName + "] set string=[" + strAttr + "]");
        }
        return true;
    }

    /**
     * フィールドの値を重複なしで昇順に得る。空の値があれば末尾に null を置く
     *
     * @param fieldName
     * @param shpData
     * @return
     */
    public static String[] getFieldValueWithoutDuplicatin(
            String fieldName,
            SHPData shpData
    ) {
        // The field must exist both by name and as a DBF column index. A missing field, or having
        // no live records, returns null.
        if (!shpData.hasFieldName(fieldName)) {
            ErrorLog.println("SHPRecordUtil::getFieldValuesSorted no fieldName " + fieldName);
            return null;
        }
        DBFData dbfData = shpData.getDbfData();
        int columnIndex = dbfData.getColumnIndex(fieldName);
        if (columnIndex < 0) {
            ErrorLog.println("SHPRecordUtil::getFieldValuesSorted no index for fieldName " + fieldName);
            return null;
        }
        SHPRecord[] shpRecordAlive = shpData.getRecordArrayAlive();
        if (shpRecordAlive == null || shpRecordAlive.length == 0) {
            ErrorLog.println("SHPRecordUtil::getFieldValuesSorted shpRecord is null");
            return null;
        }
        HashSet<String> hashSet = new HashSet<>();
        boolean isEmptyExist = false;
        // Empty or null values are not put in the set, only noted, so that they can be returned
        // once as a trailing null.
        for (int idxRecord = 0; idxRecord < shpRecordAlive.length; idxRecord++) {
            String strField = shpRecordAlive[idxRecord].getAttributeString(columnIndex);
            if (strField == null || strField.length() == 0) {
                isEmptyExist = true;
                continue;
            }
            if (!hashSet.contains(strField)) {
                hashSet.add(strField);
            }
        }
        Object[] objs = hashSet.toArray();
        // When every live record's value is empty, the result is the one-element array {null}.
        if (objs == null || objs.length == 0) {
            if (isEmptyExist) {
                String[] fields = new String[1];
                fields[0] = null;
                return fields;
            }
            ErrorLog.println("SHPRecordUtil::getFieldValuesSorted unknown error return null");
            return null;
        }
        // Sorting uses natural String order. Example: values b, a, empty, b give {a, b, null},
        // that is two distinct values plus one slot for the empty value.
        Arrays.sort(objs);
        int minusOne = objs.length;
        if (isEmptyExist) {
            minusOne++;
        }
        String[] fields = new String[minusOne];
        for (int idxObj = 0; idxObj < objs.length; idxObj++) {
            fields[idxObj] = (String) objs[idxObj];
        }
        if (isEmptyExist) {
            fields[minusOne - 1] = null; // 空白のとき String→nullに切り替え
        }
        return fields;
    }

    /**
     * ArrayList を SHPRecord[] にシステムコピー
     *
     * @param shpRecordArray
     * @return
     */
    public static SHPRecord[] systemArraycopy(ArrayList<SHPRecord> shpRecordArray) {
        // A null list and an empty list both give null, so callers must check for null rather than
        // for length zero.
        if (shpRecordArray == null) {
            return null;
        }
        if (shpRecordArray.isEmpty()) {
            return null;
        }
        Object[] shpRecordObj = shpRecordArray.toArray();
        SHPRecord[] shpRecord = new SHPRecord[shpRecordObj.length];
        System.arraycopy(shpRecordObj, 0, shpRecord, 0, shpRecordObj.length);
        return shpRecord;
    }

    //------------------------------------------------------------
    /**
     * ライセンス認証制版をつくるために必要な間引き を SHPRecord[] に適用する
     *
     * @param shpRecord0
     * @param isGroupTrial
     * @return
     */
    static SHPRecord[] thinOutForLicense(
            SHPRecord[] shpRecord0,
            boolean isGroupTrial
    ) {
        if (shpRecord0 == null || shpRecord0.length == 0) {
            ErrorLog.println("SHPRecordUtil::thinOutForLicense shpRecord0 is null");
            return null;
        }

        // Keeping all records returns the very array that was passed in, not a copy.
        if (isGroupTrial) {
            return shpRecord0;
        }

        ArrayList<SHPRecord> shpRecord1Array = new ArrayList<>(shpRecord0.length);

        // Records whose index modulo 20 is 7, 11, 13, 17 or 19 are dropped, so 5 of every full 20
        // are removed; e.g. 40 records keep 30, and 10 records keep 9 (index 7 dropped). Index 0
        // is always kept, so a non-empty input never gives a null result here.
        for (int idxRecord = 0; idxRecord < shpRecord0.length; idxRecord++) {
            int modulo = idxRecord % 20;
            switch (modulo) {
                case 7:
                case 11:
                case 13:
                case 17:
                case 19:
                    break;
                default:
                    shpRecord1Array.add(shpRecord0[idxRecord]);
                    break;
            }
        }
        SHPRecord[] shpRecord1 = systemArraycopy(shpRecord1Array);
        Chk.wrt("SHPRecordUtil::thinOutForLicense shpRecord0.length = " + Fmt.insertComma(shpRecord0.length));
        Chk.wrt("SHPRecordUtil::thinOutForLicense shpRecord1.length = " + Fmt.insertComma(shpRecord1.length));
        return shpRecord1;
    }

}
