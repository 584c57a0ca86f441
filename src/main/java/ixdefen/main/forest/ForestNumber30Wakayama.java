/*
 * Renumbers the 小班 and 枝番 attributes of the shpRecordOld records, using the alive records of
 * srcDat as the reference. process0 builds a RectChecker over each set and lets every record pick
 * the record of the other set that it overlaps most (processOld2New0). A pair counts only when the
 * choice is mutual, and matched records take the reference numbers. process1 then orders the
 * records by their top edge and numbers each unmatched record through process2, which uses the
 * reference polygon under the record's inside point or else the lowest free 小班. It writes changed
 * values and adds report entries. A skip list parsed from text keeps chosen 小班 values from being
 * edited.
 */
package ixdefen.main.forest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import ixdefen.check.RectChecker;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonAreaUtil;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect2s;
import ixdefen.main.AppMediator;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.LayeredMapInt;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;

/**
 * Static-only helper: the methods share state through arrays of the two nested classes and a
 * LayeredMapInt passed between them.
 */
public class ForestNumber30Wakayama {

    private final static int RECTANGLE_PER_TILE = 30;
    private final static double ZERO = 0.0;
    /**
     * Marks a 小班 or 枝番 not yet assigned in DataSetNew; it is also the start value of the 枝番
     * maximum search, so a 小班 with no slots taken yields 枝番 0.
     */
    private final static int UNDEF = -1;
    /**
     * Range scanned for a free 小班 when no reference polygon lies under a record; SHOUHAN_MAX + 1
     * also sizes the skip array, indexes 0 to 999.
     */
    private final static int SHOUHAN_MIN = 1;
    private final static int SHOUHAN_MAX = 999;
    /**
     * 枝番 values 0 to 99 are the only slots process2 searches.
     */
    private final static int EDABAN_MIN = 0;
    private final static int EDABAN_MAX = 99;

    /**
     * Entry point. Both arrays need at least one element, because createRectChecker reads element
     * 0 and the logged percentages divide by the array lengths. Returns without changes when
     * srcDat gives no alive record array or the skip text is malformed.
     */
    static void process0(
        SHPRecord[] shpRecordOld,
        SHPData srcDat,
        String numSkip1,
        CheckInfo failInf,
        CheckInfo repInf,
        GeoStateEdit jUSM,
        AppMediator amed)
    {
        SHPRecord[] shpRecordNew = srcDat.getRecordArrayAlive();
        if (shpRecordNew == null) {
            Chk.wrt("ForestNumber30Wakayama::process0 null shpRecordOld");
            return;
        }

        // A null result means a range item had an empty or non-integer bound; a warning has
        // already been reported, so the run stops before any matching.
        boolean[] arySkip = parseSkipNumber(numSkip1, amed);
        if (arySkip == null) {
            return;
        }
        RectChecker rectCheckerOld = createRectChecker(shpRecordOld);
        RectChecker rectCheckerNew = createRectChecker(shpRecordNew);

        // Despite the name, each pair here starts from an srcDat record and searches the
        // shpRecordOld index for its best overlap.
        DataSetPair[] dataSetPairOld = new DataSetPair[shpRecordNew.length];
        for (int index = 0; index < dataSetPairOld.length; index++) {
            dataSetPairOld[index] = new DataSetPair(shpRecordNew[index]);
        }
        // After this call no two pairs share a shpRecordDst, and at most one pair per source 小班/枝番
        // combination keeps its target; the array is also reordered by area.
        processOld2New0(dataSetPairOld, rectCheckerOld);

        int countOld = 0;
        for (int index = 0; index < dataSetPairOld.length; index++) {
            if (dataSetPairOld[index].shpRecordDst != null) {
                ++countOld;
            }
        }
        Chk.wrt("ForestNumber30Wakayama::process0 dataSetPairOld countOld="
            + countOld + " " + ((countOld * 100) / dataSetPairOld.length) + "%");

        // Reverse direction: each shpRecordOld record looks for its best overlapping srcDat
        // record.
        DataSetPair[] dataSetPairNew = new DataSetPair[shpRecordOld.length];
        for (int index = 0; index < dataSetPairNew.length; index++) {
            dataSetPairNew[index] = new DataSetPair(shpRecordOld[index]);
        }
        processOld2New0(dataSetPairNew, rectCheckerNew);

        int countNew = 0;
        for (int index = 0; index < dataSetPairNew.length; index++) {
            if (dataSetPairNew[index].shpRecordDst != null) {
                ++countNew;
            }
        }
        Chk.wrt("ForestNumber30Wakayama::process0 dataSetPairNew countNew="
            + countNew + " " + ((countNew * 100) / dataSetPairNew.length) + "%");

        // a pair is matched when both sides chose each other as best overlap
        for (int iLoop0 = 0; iLoop0 < dataSetPairOld.length; iLoop0++) {
            if (dataSetPairOld[iLoop0].shpRecordDst == null) {
                continue;
            }
            for (int iLoop1 = 0; iLoop1 < dataSetPairNew.length; iLoop1++) {
                if (dataSetPairNew[iLoop1].shpRecordDst == null) {
                    continue;
                }
                // Identity test: with A an srcDat record and B an shpRecordOld record, A's best
                // target is B and B's best target is A. One-sided choices stay unmatched, so their
                // numbers are not copied.
                if (dataSetPairOld[iLoop0].shpRecordSrc == dataSetPairNew[iLoop1].shpRecordDst &&
                    dataSetPairOld[iLoop0].shpRecordDst == dataSetPairNew[iLoop1].shpRecordSrc)
                {
                    dataSetPairOld[iLoop0].isMatch = true;
                    dataSetPairNew[iLoop1].isMatch = true;
                }
            }
        }

        // DataSetNew entries wrap the shpRecordOld records, which are the records whose attributes
        // may be rewritten.
        DataSetNew[] dataSet = new DataSetNew[shpRecordOld.length];
        for (int index = 0; index < dataSet.length; index++) {
            dataSet[index] = new DataSetNew(shpRecordOld[index]);
        }
        for (int iLoop0 = 0; iLoop0 < shpRecordOld.length; iLoop0++) {
            for (int iLoop1 = 0; iLoop1 < dataSetPairOld.length; iLoop1++) {
                // The break takes the first matched pair; the target-uniqueness pass in
                // processOld2New1 leaves at most one pair pointing at a given record anyway.
                if (dataSetPairOld[iLoop1].shpRecordDst == shpRecordOld[iLoop0] && dataSetPairOld[iLoop1].isMatch) {

                    dataSet[iLoop0].setShouhan(
                        dataSetPairOld[iLoop1].shpRecordSrc.getAttributeInt("小班"));
                    dataSet[iLoop0].edaban =
                        dataSetPairOld[iLoop1].shpRecordSrc.getAttributeInt("枝番");
                    break;
                }
            }
        }
        // Progress figure only; nothing reads countMatch after the log line.
        int countMatch = 0;
        for (int index = 0; index < shpRecordOld.length; index++) {
            if (dataSet[index].shouhan != UNDEF) {
                ++countMatch;
            }
        }
        Chk.wrt("ForestNumber30Wakayama::process0 dataSetNew countMatch="
            + countMatch + " " + ((countMatch * 100) / dataSet.length) + "%");

        // rectCheckerNew indexes the srcDat records, so process2 looks for reference polygons
        // among them.
        process1(dataSet, dataSetPairOld, rectCheckerNew, arySkip, failInf, repInf, jUSM);
        return;
    }

    /**
     * Completes and applies the numbering. Sorting first fixes both the order in which unmatched
     * records claim numbers and the order of the report entries.
     */
    private static void process1(
        DataSetNew[] dataSet0,
        DataSetPair[] dataSetPair,
        RectChecker rectCheckerNew,
        boolean[] arySkip,
        CheckInfo failInf,
        CheckInfo repInf,
        GeoStateEdit jUSM)
    {
        // Sorts by bounding-box top edge, highest first, through DataSetNew.compareTo; ties keep
        // their order because sorting an object array is stable.
        Arrays.sort(dataSet0);
        // Registry of taken 小班/枝番 combinations. It is seeded with the matched records before any
        // gaps are filled, so new numbers cannot collide with them.
        LayeredMapInt[] layeredMapIntAy = new LayeredMapInt[1];
        layeredMapIntAy[0] = new LayeredMapInt();

        for (int iLoop0 = 0; iLoop0 < dataSet0.length; iLoop0++) {
            if (dataSet0[iLoop0].shouhan != UNDEF &&
                dataSet0[iLoop0].edaban != UNDEF)
            {
                layeredMapIntAy[0].put(dataSet0[iLoop0].shouhan, dataSet0[iLoop0].edaban, dataSet0[iLoop0]);
            }
        }
        // process2 adds each new assignment to the same map, so later records see earlier ones:
        // two unmatched records under reference 小班 12 get successive 枝番.
        for (int iLoop0 = 0; iLoop0 < dataSet0.length; iLoop0++) {
            if (dataSet0[iLoop0].shouhan == UNDEF) {
                process2(dataSet0[iLoop0], dataSetPair, rectCheckerNew, layeredMapIntAy[0], arySkip);
            }
        }

        int countFail = 0;
        int countRepair = 0;

        for (int iLoop0 = 0; iLoop0 < dataSet0.length; iLoop0++) {
            SHPRecord shpRecordNew = dataSet0[iLoop0].shpRecordNew;
            // Reached for records that process2 could not number. These include records whose
            // current 小班 is in the skip set, because process2 returns early for them. They are
            // reported as failures before the skip test below.
            if (dataSet0[iLoop0].shouhan == UNDEF || dataSet0[iLoop0].edaban == UNDEF) {
                Point3d insidePoint = null;
                SHPPolyline shpPolyline = (SHPPolyline)shpRecordNew.getFirstAliveElem();
                if (shpPolyline != null) {
                    insidePoint = shpPolyline.getInsidePoint();
                }
                countFail++;
                failInf.addInfo(countFail,
                    "フィールド「小班」「枝番」「01小班番号」「01林班番号」の更新ができませんでした", shpPolyline, insidePoint);
                continue;
            }

            // Current values on the record; comparing them with the computed ones means unchanged
            // records produce no edit and no report.
            int shouhanOld = shpRecordNew.getAttributeInt("小班");
            int edabanOld = shpRecordNew.getAttributeInt("枝番");

            // Matched records whose current 小班 is listed in the skip text keep their attributes.
            if (isSkipShouhan(shouhanOld, arySkip)) {
                continue;
            }
            if (dataSet0[iLoop0].shouhan == shouhanOld && dataSet0[iLoop0].edaban == edabanOld) {
                continue;
            }

            int shouhanNew = dataSet0[iLoop0].shouhan;
            int edabanNew = dataSet0[iLoop0].edaban;

            Point3d insidePoint = null;
            SHPPolyline shpPolyline = (SHPPolyline)shpRecordNew.getFirstAliveElem();
            if (shpPolyline != null) {
                insidePoint = shpPolyline.getInsidePoint();
            }

            // Called before the setters, so the stored state reflects the values prior to this
            // edit.
            shpRecordNew.storeState(jUSM.getPreState());
            String repairMessage = "変更";
            if (shouhanNew != shouhanOld) {
                shpRecordNew.setAttributeInt("小班", shouhanNew);
                // Logged only; zero is still written.
                if (shouhanNew == 0) {
                    Chk.wrt("ForestNumber30Wakayama::process1 zero shouhanNew");
                }
                // Message example: 小班 changing from 5 to 7 with 枝番 unchanged gives 変更 「小班」を5から7.
                repairMessage += " 「小班」を" + shouhanOld + "から" + shouhanNew;
            }
            if (edabanNew != edabanOld) {
                shpRecordNew.setAttributeInt("枝番", edabanNew);
                repairMessage += " 「枝番」を" + edabanOld + "から" + edabanNew;
            }

            countRepair++;
            // countRepair starts at 1 and counts only edited records.
            repInf.addInfo(countRepair, repairMessage, shpPolyline, insidePoint);
        }
        return;
    }

    /**
     * Gives one unmatched record a 小班/枝番 and records it in layeredMapInt0. The reference is the
     * srcDat record whose index rectangle covers the record's inside point and whose polygons
     * intersect the record with the largest area. The record takes that reference's 小班 with the
     * next 枝番 after the highest one taken. Without a reference, it takes the lowest 小班 from 1 to
     * 999 that has no entry, with 枝番 0.
     */
    private static void process2(
        DataSetNew dataSet0,
        DataSetPair[] dataSetPair,
        RectChecker rectCheckerNew,
        LayeredMapInt layeredMapInt0,
        boolean[] arySkip)
    {
        SHPRecord shpRecordNew = dataSet0.shpRecordNew;

        int shouhanOld = shpRecordNew.getAttributeInt("小班");
        // Skipped records stay UNDEF, and process1 reports them as failures.
        if (isSkipShouhan(shouhanOld, arySkip)) {
            return;
        }
        Point3d point3dTop = shpRecordNew.getInsidePoint();
        if (point3dTop == null) {
            Chk.wrt("ForestNumber30Wakayama::process2 null center point3d");
            return;
        }

        SHPRecord shpRecord = null;
        ArrayList arrayList0 = new ArrayList(10);
        // Candidates are index entries whose rectangle covers the point; their getSource is the
        // srcDat record.
        int sizeOfRectangle =
            rectCheckerNew.getRectByPoint(point3dTop.x, point3dTop.y, arrayList0);

        if (sizeOfRectangle > 0) {
            double areaMax = Double.NEGATIVE_INFINITY;
            PolygonOutside[] polygonOutsideNew = shpRecordNew.createPolygonOutside();
            for (int index = 0; index < sizeOfRectangle; index++) {
                Rect2s rect2s = (Rect2s)arrayList0.get(index);
                SHPRecord shpRecord0 = (SHPRecord)rect2s.getSource();
                PolygonOutside[] polygonOutsideNew0 = shpRecord0.createPolygonOutside();
                if (polygonOutsideNew0 != null) {
                    Polyline3d[] polyline3dAy =
                        PolygonAreaUtil.getIntersection(polygonOutsideNew0, polygonOutsideNew);

                    if (polyline3dAy != null && polyline3dAy.length != 0) {
                        double areaTmp = 0.0;
                        for (int jndex = 0; jndex < polyline3dAy.length; jndex++) {
                            areaTmp += polyline3dAy[jndex].getArea2D();
                        }
                        // Non-positive sums are logged and ignored, so they never become the
                        // reference.
                        if (areaTmp <= 0.0) {
                            Chk.wrt("ForestNumber30Wakayama::process2 areaTmp=" + areaTmp);
                            continue;
                        }
                        // Ties keep the earlier candidate, because only a strictly larger area
                        // replaces it.
                        if (shpRecord == null || areaTmp > areaMax) {
                            areaMax = areaTmp;
                            shpRecord = shpRecord0;
                        }
                    }
                }
            }
        }

        if (shpRecord == null) {
            // Example: if 小班 1 and 2 have entries and 3 has none, the record becomes 3-0.
            for (int index = SHOUHAN_MIN; index <= SHOUHAN_MAX; index++) {
                if (layeredMapInt0.get(index) == null) {
                    dataSet0.setShouhan(index);
                    dataSet0.edaban = EDABAN_MIN;
                    layeredMapInt0.put(dataSet0.shouhan, dataSet0.edaban, dataSet0);
                    return;
                }
            }
            // All 999 values are taken, so the record stays UNDEF and process1 reports it as a
            // failure.
            Chk.wrt("ForestNumber30Wakayama::process2 cannot find empty shouhan");
            ErrorLog.println("ForestNumber30Wakayama::process2 cannot find empty shouhan");
            return;
        }

        // Every slot from 0 to 99 is scanned and gaps are not reused. With 枝番 0, 1 and 3 taken
        // under 小班 12, edabanMax is 3 and the record becomes 12-4. With none taken, edabanMax
        // stays UNDEF and the result is 12-0.
        int shouhan0 = shpRecord.getAttributeInt("小班");
        int edabanMax = UNDEF;
        for (int index = EDABAN_MIN; index <= EDABAN_MAX; index++) {
            if (layeredMapInt0.get(shouhan0, index) != null) {
                edabanMax = index;
            }
        }
        int edaban0 = edabanMax + 1;
        // Out of range only when 枝番 99 is taken, giving 100.
        if (edaban0 >= EDABAN_MIN && edaban0 <= EDABAN_MAX) {
            dataSet0.setShouhan(shouhan0);
            dataSet0.edaban = edaban0;
            layeredMapInt0.put(dataSet0.shouhan, dataSet0.edaban, dataSet0);
            return;
        }

        // The lowest empty 枝番 slot under shouhan0 is then searched in the map.
        for (int index = EDABAN_MIN; index <= EDABAN_MAX; index++) {
            if (layeredMapInt0.get(shouhan0, index) == null) {
                dataSet0.setShouhan(shouhan0);
                layeredMapInt0.put(dataSet0.shouhan, index, dataSet0);
                return;
            }
        }
        // No free slot, so the record stays unassigned and process1 reports it.
        Chk.wrt("ForestNumber30Wakayama::process2 cannot find empty edaban ");
        ErrorLog.println("ForestNumber30Wakayama::process2 cannot find empty edaban");
        return;
    }

    /**
     * Fills shpRecordDst for every pair, then keeps at most one target per source 小班/枝番
     * combination. The array is sorted by overlap area, largest first. When two sources share a
     * combination, the larger overlap keeps its target and the other is cleared to null with area
     * zero. The caller's array is reordered in place.
     */
    private static void processOld2New0(
        DataSetPair[] dataSetPair0,
        RectChecker rectCheckerNew)
    {
        processOld2New1(dataSetPair0, rectCheckerNew);

        Arrays.sort(dataSetPair0);
        LayeredMapInt layeredMapInt = new LayeredMapInt();
        for (int i0 = 0; i0 < dataSetPair0.length; i0++) {
            if (dataSetPair0[i0].shpRecordDst != null) {
                SHPRecord shpRecord0 = dataSetPair0[i0].shpRecordSrc;
                // Keyed on the source record's numbers, so two source records both numbered 4-1
                // cannot both keep a target.
                int kou = dataSetPair0[i0].shpRecordSrc.getAttributeInt("小班");
                int eda = dataSetPair0[i0].shpRecordSrc.getAttributeInt("枝番");
                if (layeredMapInt.get(kou, eda) == null) {
                    layeredMapInt.put(kou, eda, dataSetPair0[i0]);
                } else {
                    dataSetPair0[i0].shpRecordDst = null;
                    dataSetPair0[i0].area = ZERO;
                }
            }
        }
        return;
    }

    /**
     * First lets every pair pick its best target independently, then resolves targets chosen by
     * several pairs. Pairs with positive area are copied to a separate array and sorted largest
     * first. Walking that array, the first pair to claim a target keeps it and later claimants are
     * cleared. The copy holds the same objects, so clearing changes the caller's pairs but not the
     * caller's order.
     */
    private static void processOld2New1(
        DataSetPair[] dataSetPair0,
        RectChecker rectCheckerNew0)
    {
        for (int index = 0; index < dataSetPair0.length; index++) {
            // A null set means no candidate is excluded during the search.
            HashSet hashSet = null;
            processOld2New2(dataSetPair0[index], rectCheckerNew0, hashSet);
        }

        ArrayList arrayList = new ArrayList(dataSetPair0.length);
        for (int i0 = 0; i0 < dataSetPair0.length; i0++) {
            if (dataSetPair0[i0].area > 0.0) {
                arrayList.add(dataSetPair0[i0]);
            }
        }
        // No pair overlapped anything, so every shpRecordDst is already null.
        if (arrayList.isEmpty()) {
            Chk.wrt("ForestNumber30Wakayama::processOld2New1 empty arrayList");
            return;
        }
        Object[] objectAy = arrayList.toArray();
        DataSetPair[] dataSetPair0Clone = new DataSetPair[objectAy.length];
        System.arraycopy(objectAy, 0, dataSetPair0Clone, 0, objectAy.length);
        Arrays.sort(dataSetPair0Clone);

        HashSet hashSet = new HashSet(dataSetPair0Clone.length);
        for (int i0 = 0; i0 < dataSetPair0Clone.length; i0++) {
            if (dataSetPair0Clone[i0].shpRecordDst != null) {
                if (hashSet.contains(dataSetPair0Clone[i0].shpRecordDst) == false) {
                    hashSet.add(dataSetPair0Clone[i0].shpRecordDst);
                } else {
                    dataSetPair0Clone[i0].shpRecordDst = null;
                    dataSetPair0Clone[i0].area = ZERO;
                }
            }
        }
        return;
    }

    /**
     * For one pair's source record, finds the record in the given index whose outside polygons
     * intersect it with the largest total 2D area, and stores that record and area in the pair.
     * Candidates come from bounding-box overlap. Records in hashSet1, when it is non-null, are
     * passed over.
     */
    private static void processOld2New2(
        DataSetPair dataSetPair0,
        RectChecker rectCheckerNew0,
        HashSet hashSet1)
    {
        SHPRecord shpRecordOld = dataSetPair0.shpRecordSrc;
        Rect2d rect2d = shpRecordOld.getBoundingBox();

        ArrayList arrayList0 = new ArrayList(100);
        int sizeOfRectangle =
            rectCheckerNew0.getRectByRectangle(rect2d, arrayList0);
        // No box overlaps, so the pair keeps a null target and area zero, which the later filters
        // treat as unmatched.
        if (sizeOfRectangle == 0) {
            return;
        }

        PolygonOutside[] polygonOutsideOld = shpRecordOld.createPolygonOutside();
        if (polygonOutsideOld == null) {
            Chk.wrt("ForestNumber30Wakayama::processOld2New2 null polygonOutsideOld");
            return;
        }
        for (int index = 0; index < sizeOfRectangle; index++) {
            SHPRecord shpRecordNew =
                (SHPRecord)(((Rect2s)arrayList0.get(index)).getSource());

            if (hashSet1 != null) {
                if (hashSet1.contains(shpRecordNew)) {
                    continue;
                }
            }
            PolygonOutside[] polygonOutsideNew = shpRecordNew.createPolygonOutside();
            if (polygonOutsideNew == null) {
                continue;
            }
            Polyline3d[] polyline3dAy =
                PolygonAreaUtil.getIntersection(polygonOutsideOld, polygonOutsideNew);

            if (polyline3dAy == null || polyline3dAy.length == 0) {
                continue;
            }
            // The score is the sum over all intersection pieces: pieces of 30 and 12 square units
            // give 42.
            double areaTmp = 0.0;
            for (int jndex = 0; jndex < polyline3dAy.length; jndex++) {
                areaTmp += polyline3dAy[jndex].getArea2D();
            }
            if (areaTmp <= 0.0) {
                Chk.wrt("ForestNumber30Wakayama::processOld2New2 area=" + areaTmp);
                continue;
            }
            // The null test accepts the first positive area; after that only a strictly larger
            // area replaces it, so ties go to the earlier candidate.
            if (dataSetPair0.shpRecordDst == null || areaTmp > dataSetPair0.area) {
                dataSetPair0.shpRecordDst = shpRecordNew;
                dataSetPair0.area = areaTmp;
            }
        }
        return;
    }

    /**
     * Builds the spatial index over the records' bounding boxes, with each entry carrying its
     * record as source. The index extent is a clone of the file rectangle of the first record's
     * SHPData, so the array must not be empty.
     */
    private static RectChecker createRectChecker(SHPRecord[] shpRecordAll) {
        Rect2d rect1 = (Rect2d)shpRecordAll[0].getShpData().getFileRect().clone();
        RectChecker rectChecker = new RectChecker(rect1, shpRecordAll.length, RECTANGLE_PER_TILE);
        for (int index = 0; index < shpRecordAll.length; index++) {
            Rect2d rect2d = shpRecordAll[index].getBoundingBox();
            rectChecker.addRect(rect2d.minX, rect2d.minY, rect2d.maxX, rect2d.maxY, shpRecordAll[index]);
        }
        return rectChecker;
    }

    /**
     * Groups pairs by the string 小班 of their source record, skipping null or empty keys, and turns
     * each group's list into a DataSetPair array. Returns null when no pair has a key; otherwise
     * returns a map from 小班 text to its pairs in their original order.
     */
    private static HashMap createHashMapOld(DataSetPair[] dataSetPair0) {
        HashMap hashMap = new HashMap(dataSetPair0.length);
        for (int index = 0; index < dataSetPair0.length; index++) {
            String key = getKey(dataSetPair0[index].shpRecordSrc);
            if (key != null && key.length() != 0) {

                ArrayList arrayList = (ArrayList)hashMap.get(key);
                if (arrayList == null) {
                    arrayList = new ArrayList(10);
                    hashMap.put(key, arrayList);
                }
                arrayList.add(dataSetPair0[index]);
            }
        }

        if (hashMap.isEmpty()) {
            return null;
        } else {
            HashMap hashMap0 = new HashMap(hashMap.size());
            Object[] mapObject = hashMap.entrySet().toArray();
            for (int iIndex = 0; iIndex < mapObject.length; iIndex++) {
                Map.Entry entry = (Map.Entry)mapObject[iIndex];
                String key = (String)entry.getKey();
                ArrayList arrayList = (ArrayList)entry.getValue();

                Object[] ptrObject = arrayList.toArray();
                DataSetPair[] dataSetPairAy = new DataSetPair[ptrObject.length];
                System.arraycopy(ptrObject, 0, dataSetPairAy, 0, ptrObject.length);
                hashMap0.put(key, dataSetPairAy);
            }
            return hashMap0;
        }
    }

    /**
     * The string form of 小班 is the grouping key for createHashMapOld.
     */
    private static String getKey(SHPRecord shpRecord) {
        return shpRecord.getAttributeString("小班");
    }

    /**
     * Rebuilds the SHOLB text from 小班 and 枝番 and rewrites each record where it differs, storing
     * state first and adding one report entry per change. Missing attributes count as empty
     * strings.
     */
    private static void processSHOLB(
        SHPRecord[] shpRecord,
        CheckInfo reportInfo,
        GeoStateEdit jUSM,
        AppMediator amed)
    {
        int countRepair = 0;

        for (int index = 0; index < shpRecord.length; index++) {
            String shouhan = shpRecord[index].getAttributeString("小班");
            String edaban = shpRecord[index].getAttributeString("枝番");
            String sholb = shpRecord[index].getAttributeString("SHOLB");
            if (shouhan == null) {
                shouhan = "";
            }
            if (edaban == null) {
                edaban = "";
            }
            if (sholb == null) {
                sholb = "";
            }

            String expandSH;
            if (shouhan.length() == 0) {
                expandSH = "";
            } else {
                expandSH = shouhan;
                // 枝番 is appended only when it parses to 1 or more: 小班 12 with 枝番 3 gives 12-3, and
                // with 枝番 0 gives 12. An empty 小班 gives an empty SHOLB whatever 枝番 holds.
                if (edaban.length() >= 1) {
                    int edabanInt = StringUtil.parseInt(edaban);
                    if (edabanInt >= 1) {
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(expandSH).append("-").append(edabanInt);
                        expandSH = buffer.toString();
                    }
                }
            }

            // Exact string comparison, so any difference triggers a rewrite, including an empty
            // expected value against a filled SHOLB.
            if (expandSH.compareTo(sholb) != 0) {
                shpRecord[index].storeState(jUSM.getPreState());
                shpRecord[index].setAttributeString("SHOLB", expandSH);

                Point3d ptUnder = null;
                SHPPolyline ptrLin = (SHPPolyline)shpRecord[index].getFirstAliveElem();
                if (ptrLin != null) {
                    ptUnder = ptrLin.getInsidePoint();
                }
                countRepair++;
                reportInfo.addInfo(countRepair,
                    "フィールド「SHOLB」を「" + sholb + "」から「" + expandSH + "」に変更", ptrLin, ptUnder);
            }
        }
        return;
    }

    /**
     * Turns the skip text into a lookup indexed by 小班 from 0 to 999, where true means skip. The
     * text is a comma-separated list of start-end ranges. Null text, or text shorter than three
     * characters (the length of the smallest range, such as 1-9), skips nothing.
     */
    private static boolean[] parseSkipNumber(String skip1, AppMediator amed) {
        LandReport landReport = amed.getLandReport();
        boolean[] ary = new boolean[SHOUHAN_MAX + 1];

        if (skip1 == null) {
            return ary;
        }
        if (skip1.length() < 3) {
            return ary;
        }

        ArrayList arrayList0 = StringUtil.parseComma(skip1);
        int size = arrayList0.size();
        if (size == 0) {
            return ary;
        }

        for (int iLoop0 = 0; iLoop0 < size; iLoop0++) {
            String subItem = (String)arrayList0.get(iLoop0);
            ArrayList arrayList1 = StringUtil.parseAny(subItem, "-");
            // An item without exactly two parts is only warned about and ignored; the remaining
            // items still apply.
            if (arrayList1.size() != 2) {
                String line = "「対象外のSHOID」の文字「" + subItem + "」は開始番号-終了番号の形式になっていません";
                landReport.report(Reportable.WARNING, line);
                continue;
            }

            String str0 = (String)arrayList1.get(0);
            String str1 = (String)arrayList1.get(1);
            if (str0 == null || str0.length() == 0 || str1 == null || str1.length() == 0) {
                String line = "「対象外のSHOID」の文字「" + subItem + "」は開始番号-終了番号の形式になっていません";
                landReport.report(Reportable.WARNING, line);
                // An empty or non-integer bound aborts the whole parse with null, which stops
                // process0 before any change.
                return null;
            }
            if (StringUtil.isIntegerNumber(str0) == false ||
                StringUtil.isIntegerNumber(str1) == false)
            {
                String line = "「対象外のSHOID」の文字「" + subItem + "」は開始番号-終了番号の形式になっていません";
                landReport.report(Reportable.WARNING, line);
                return null;
            }

            int bang0 = StringUtil.parseInt(str0);
            int bang1 = StringUtil.parseInt(str1);

            // Bounds are inclusive and clipped to the array: 5-7 marks 5, 6 and 7; 990-1200 marks
            // 990 to 999; a reversed range such as 7-5 marks nothing.
            for (int iLoop1 = bang0; iLoop1 <= bang1; iLoop1++) {
                if (iLoop1 >= 0 && iLoop1 < ary.length) {
                    ary[iLoop1] = true;
                }
            }
        }
        return ary;
    }

    /**
     * Values outside 0 to 999, including UNDEF, are logged and treated as not skipped.
     */
    private final static boolean isSkipShouhan(int shouhanOld, boolean[] arySkip) {
        boolean boolRet = false;
        if (shouhanOld < 0 || shouhanOld >= arySkip.length) {
            Chk.wrt("ForestNumber30Wakayama::isSkipShouhan out of index shouhan=" + shouhanOld);
            boolRet = false;
        } else {
            boolRet = arySkip[shouhanOld];
        }
        return boolRet;
    }

    /**
     * One directed overlap search. shpRecordSrc is fixed, shpRecordDst is the record of the other
     * set that it overlaps most, and area is that overlap. isMatch is set when the target chose
     * this source too. Ordering puts larger areas first, and equal areas compare as 0.
     */
    private static class DataSetPair implements Comparable {
        final SHPRecord shpRecordSrc;
        SHPRecord shpRecordDst;
        double area;
        boolean isMatch;
        DataSetPair(SHPRecord shpRecord0) {
            shpRecordSrc = shpRecord0;
            area = ZERO;
        }

        @Override
        public int compareTo(Object o) {
            DataSetPair dataSetPair = (DataSetPair)o;
            if (area > dataSetPair.area) {
                return -1;
            }
            if (area < dataSetPair.area) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * A record to be renumbered, with its computed 小班 and 枝番, both UNDEF until assigned. Ordering
     * is by bounding-box maxY, larger first, with the boxes read afresh from the records on each
     * comparison.
     */
    private static class DataSetNew implements Comparable {
        SHPRecord shpRecordNew;
        int shouhan;
        int edaban;
        DataSetNew(SHPRecord shpRecord0) {
            shpRecordNew = shpRecord0;
            shouhan = UNDEF;
            edaban = UNDEF;
        }
        /**
         * Logs non-positive values but stores them anyway.
         */
        void setShouhan(int shouhanNew) {
            shouhan = shouhanNew;
            if (shouhan <= 0) {
                Chk.wrt("ForestNumber30Wakayama::DataSetNew shouhan=" + shouhan);
            }
        }

        @Override
        public int compareTo(Object o) {
            DataSetNew dataSetPair = (DataSetNew)o;
            Rect2d rect2dMe = shpRecordNew.getBoundingBox();
            Rect2d rect2dOther = dataSetPair.shpRecordNew.getBoundingBox();
            if (rect2dMe.maxY > rect2dOther.maxY) {
                return -1;
            }
            if (rect2dMe.maxY < rect2dOther.maxY) {
                return 1;
            }
            return 0;
        }
    }
}
