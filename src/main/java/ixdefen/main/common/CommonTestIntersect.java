package ixdefen.main.common;

import java.util.ArrayList;
import java.util.HashMap;

import ixdefen.check.CheckSegmentTile;
import ixdefen.check.PointChecker;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Point3s;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.swing.MeasurableAdapter;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Reportable;

/**
 * CommonTestIntersect - checks polylines for intersections with other feature types.
 */
public class CommonTestIntersect extends MeasurableAdapter {
    static final String MENU_NAME =
        "[\u8ad6\u7406\u4e00\u8cab\u6027]-[\u4f4d\u76f8\u4e00\u8cab\u6027]-[\u7dda\u4ea4\u5dee]";

    /**
     * Per-tile count passed to CheckSegmentTile. POINT_PER_TILE plays the same part for the
     * PointChecker.
     */
    private static final int SEGMENT_PER_TILE = 30;

    private static final int POINT_PER_TILE = 30;

    private AppMediator appMediator;

// segment tiles by feature type code
    private HashMap hashMap;

// running number of the found intersections
    private int consecutive;

/**
 @param appMediator Application Mediator
 */
    public CommonTestIntersect(AppMediator appMediator){
        this.appMediator = appMediator;
    }

/**
 Checks the polylines of the shape data for intersections.

 @param shpData        shape data
 @param clearance      distance from the line ends within which intersections are ignored
 @param ignore99       ignore records with IFLAG 1
 @param checkInfo      found intersections
 @param result         check result
 @param reportable     Reportable
 @return               false if the check was canceled
 */
    boolean process0(
        SHPData shpData,
        double clearance,
        boolean ignore99,
        CheckInfo checkInfo,
        CommonCheckResult result,
        Reportable reportable
    ){
        // Only polyline data is checked. Anything else returns as done, not as canceled.
        if(!shpData.isPolyline()){
            return true;
        }
        try{
            // Measure state is reset before and after, so a cancel or progress count from an
            // earlier run does not carry over.
            super.initialize();

            // The cache lives for one call only and the finally block drops it, so tiles are
            // rebuilt on every call.
            hashMap = new HashMap();

            // The clearance is squared once to match squared distances, so 0.5 becomes 0.25.
            checkTypes(shpData, clearance * clearance,
                ignore99, checkInfo, result, reportable);

            return !measureCanceled;

        }finally{
            super.initialize();

            hashMap = null;
        }
    }

/**
 Checks against every feature type that must not be intersected.

 @param shpData        shape data
 @param clearanceSq    squared clearance
 @param ignore99       ignore records with IFLAG 1
 @param checkInfo      found intersections
 @param result         check result
 @param reportable     Reportable
 */
    private void checkTypes(
        SHPData shpData,
        double clearanceSq,
        boolean ignore99,
        CheckInfo checkInfo,
        CommonCheckResult result,
        Reportable reportable
    ){
        int featureTypeCode = shpData.getFeatureTypeCode();
        // Code 0 has no type, so nothing is checked.
        if(featureTypeCode == 0){
            return;
        }

        // null means the type has no types to check against.
        int[] types = CommonDefIntersect.getIntersectionCode(featureTypeCode);
        if(types == null){
            return;
        }

        // The counter is reset once per shape data and summed over all checked types.
        result.countLineIntersection = 0;

        String featureTypeName = CommonDefList.getFeatureTypeName(featureTypeCode);

        measureString0 = "" + featureTypeCode + " " + featureTypeName;

        measureCountAll = 0;

        for(int i = 0; i < types.length; i++){
            checkFeature(shpData, types[i], clearanceSq,
                ignore99, featureTypeName, checkInfo, result, reportable);

            // Cancel is checked between types. A type already started runs through all its
            // polylines.
            if(measureCanceled){
                return;
            }
        }
    }

/**
 Checks the shape data against one feature type.

 @param shpData        shape data
 @param checkTypeCode  feature type code to check against
 @param squareLength   squared clearance
 @param ignore99       ignore records with IFLAG 1
 @param dataTypeName   feature type name of the shape data
 @param checkInfo      found intersections
 @param result         check result
 @param reportable     Reportable
 */
    private void checkFeature(
        SHPData shpData,
        int checkTypeCode,
        double squareLength,
        boolean ignore99,
        String dataTypeName,
        CheckInfo checkInfo,
        CommonCheckResult result,
        Reportable reportable
    ){
        DBFData dbfData = shpData.getDbfData();

        measureCountAll = 0;

        SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();

        if(shpPolylineArray == null){
            return;
        }

        Rect2d rect2d = shpData.getFileRect();

        if(rect2d == null){
            return;
        }

        // null when no loaded data has that code, or that data is not a line or polygon type, or
        // it lacks a rectangle or polylines.
        CheckSegmentTile csts = getCheckSegmentTile(checkTypeCode, ignore99);
        if(csts == null){
            return;
        }

// without an IFLAG field nothing can be ignored
        if(ignore99 && !dbfData.hasFieldName("IFLAG")){
            ignore99 = false;
        }

        // The PointChecker gets its own copy of the file rectangle.
        rect2d = (Rect2d)rect2d.clone();

// remembers the reported intersections to avoid duplicates
        PointChecker pointChecker = new PointChecker(
            rect2d, 100, POINT_PER_TILE);

        ArrayList pointList = new ArrayList(100);

        String featureTypeName = CommonDefList.getFeatureTypeName(checkTypeCode);

        // consecutive restarts per checked type, so both the final count and the hide indices are
        // per type.
        consecutive = 0;

        measureCountAll = shpPolylineArray.length;
        measureString1 = MENU_NAME + " " + dataTypeName +
            "\u3068" + featureTypeName;

        for(int i = 0; i < shpPolylineArray.length; i++){
            measureCountCurrent = i;

            // Records with IFLAG 1 are skipped only when requested and the field exists.
            if(ignore99 && shpPolylineArray[i].getAttributeInt("IFLAG") == 1){
                continue;
            }

            checkPolyline(shpPolylineArray[i], csts , squareLength,dataTypeName,
                featureTypeName, checkInfo, result, pointChecker, pointList);
        }

        reportable.report(Reportable.REPORT, 1,
            MENU_NAME + " " + dataTypeName +
            " : " + featureTypeName + " = " + consecutive);
    }

/**
 Checks every segment of one polyline.

 @param shpPolyline     polyline
 @param csts            CheckSegmentTile
 @param squareLength    squared clearance
 @param dataTypeName    feature type name of the polyline
 @param featureTypeName feature type name checked against
 @param checkInfo       found intersections
 @param result          check result
 @param pointChecker    PointChecker
 @param pointList       receives the intersection points
 */
    private void checkPolyline(
        SHPPolyline shpPolyline,
        CheckSegmentTile csts,
        double squareLength,
        String dataTypeName,
        String featureTypeName,
        CheckInfo checkInfo,
        CommonCheckResult result,
        PointChecker pointChecker,
        ArrayList pointList
    ){
        int count = shpPolyline.getCount();

        double[] x = shpPolyline.getX();
        double[] y = shpPolyline.getY();

        // Segment p0-p1 is reported by its end index p1, so the first segment is [1].
        for(int p0 = 0, p1 = 1; p1 < count; p0++, p1++){
            int found = csts.getAllIntersection1(
                x[p0], y[p0], x[p1], y[p1], shpPolyline, pointList);
            if(found == 0){
                continue;
            }
            // Only the first found entries of pointList belong to this segment.
            for(int j = 0; j < found; j++){
                Point3s point3s = (Point3s)pointList.get(j);

// ignore intersections near the ends of the polyline
                if(isInClearance(point3s.x, point3s.y, count, x, y, squareLength)){
                    continue;
                }

                SHPPolyline shpPolyline1 = (SHPPolyline)point3s.getSource();
                // Closed lines and polygons have no free ends to exclude.
                if(shpPolyline1.isPolyline() && !shpPolyline1.isClosed()){
// ignore intersections near the ends of the other open polyline
                    if(isInClearance(point3s.x, point3s.y,
                        shpPolyline1.getCount(), shpPolyline1.getX(), shpPolyline1.getY(), squareLength)){
                        continue;
                    }
                }

                if(Geom2d.isTouch(point3s.x, point3s.y,
                    count,                    x,                   y,
                    shpPolyline1.getCount(),  shpPolyline1.getX(), shpPolyline1.getY(), true)){
                    continue;
                }

// already reported
                if(pointChecker.searchPoint(point3s.x, point3s.y, null, true) != null){
                    continue;
                }

                // The point is added before reporting so later hits at the same place are skipped.
                pointChecker.addPoint(point3s.x, point3s.y, point3s.z, point3s, false);

                boolean hide = AppOpt.hide(consecutive++);

                checkInfo.addInfo(
                    ixdefen.main.common.CommonCheckAction.getLineString(
                        dataTypeName,
                        "\u8ad6\u7406\u4e00\u8cab\u6027",
                        "\u4f4d\u76f8\u4e00\u8cab\u6027",
                        "\u7dda\u4ea4\u5dee",
                        "[" + shpPolyline.getRecordNumber() + "]:[" + p1 + "]\u756a\u76ee\u306e\u7dda\u5206" +
                            "\u304c" + featureTypeName + "\u3068\u7dda\u4ea4\u5dee",
                        point3s, null, hide),
                    (hide ? null : shpPolyline),
                    (hide ? null : point3s)
                );
                result.countLineIntersection++;
            }
        }
    }

/**
 Tests whether a point lies within the clearance of the first or last point of a line.

 @param x, y            point
 @param count           number of points of the line
 @param ox, oy          coordinates of the line
 @param squareLength    squared clearance
 @return                true if the point is near an end of the line
 */
    private boolean isInClearance(
        double x, double y,
        int count, double[] ox, double[] oy, double squareLength
    ){
        // Only the first and last point count as ends, so count must be at least 1.
        double dx = x - ox[0];
        double dy = y - oy[0];
        if(dx * dx + dy * dy < squareLength){
            return true;
        }

        dx = x - ox[count - 1];
        dy = y - oy[count - 1];
        if(dx * dx + dy * dy < squareLength){
            return true;
        }

        return false;
    }

/**
 Returns the segment tile of a feature type, building and caching it on first use.

 @param checkTypeCode   feature type code
 @param iFlagIgnoreFlag true to leave out records with IFLAG 1
 @return                CheckSegmentTile, or null if there is no such data
 */
    private CheckSegmentTile getCheckSegmentTile(
        int checkTypeCode,
        boolean iFlagIgnoreFlag
    ){
        Integer key = new Integer(checkTypeCode);

        // Tiles are cached by type code for the current call. iFlagIgnoreFlag is not part of the
        // key, which holds because one call passes a single flag value.
        CheckSegmentTile csts = (CheckSegmentTile)hashMap.get(key);
        if(csts != null){
            return csts;
        }

        SHPData shpData = null;
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        // The first shape data with the code is used. Further data with the same code is not
        // indexed.
        for(int i = 0; i < shpDataArray.length; i++){
            if(shpDataArray[i].getFeatureTypeCode() == checkTypeCode){
                shpData = shpDataArray[i];
                break;
            }
        }
        if(shpData == null){
            return null;
        }

        if(!shpData.isPoly()){
            return null;
        }

        Rect2d rect2d = shpData.getFileRect();

        if(rect2d == null){
            return null;
        }

        SHPPolyline[] shpPolylineArray = shpData.getPolylineArray();

        if(shpPolylineArray == null){
            return null;
        }

        if(iFlagIgnoreFlag && !shpData.getDbfData().hasFieldName("IFLAG")){
            iFlagIgnoreFlag = false;
        }

        rect2d = (Rect2d)rect2d.clone();

        // The vertex count of the whole file sizes the tile, including records later skipped for
        // IFLAG.
        int count = shpData.getVertexCount();

        CheckSegmentTile tile = new CheckSegmentTile(
            rect2d, count, SEGMENT_PER_TILE);

        for(int i = 0; i < shpPolylineArray.length; i++){

            if(iFlagIgnoreFlag && shpPolylineArray[i].getAttributeInt("IFLAG") == 1){
                continue;
            }

            tile.addPolyline(shpPolylineArray[i].getCount(),
                shpPolylineArray[i].getX(),
                shpPolylineArray[i].getY(),
                shpPolylineArray[i].getZ(),
                shpPolylineArray[i]
            );
        }

        hashMap.put(key, tile);

        return tile;
    }
}
