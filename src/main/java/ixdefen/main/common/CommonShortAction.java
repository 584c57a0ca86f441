package ixdefen.main.common;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.geometry.Geom2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Finds segments no longer than the limit set in the dialog and reports them. When the dialog asks
 * for it, it also deletes points as one undoable edit.
 */
public class CommonShortAction extends AbstractAction {
    private static final long serialVersionUID = 1L;

    public static final String MENU_NAME = "\u5fae\u5c0f\u7dda\u5206";

// digits after the decimal point in reported values
    private static final int DIGIT_PLACE = 3;

    private AppMediator appMediator;

    private CommonShortDialog commonShortDialog;

// true: sort results by segment length, false: by area change
    private boolean sortByLength = true;

// area change of the point last chosen by selectIndex
    private double diffArea;

// running number of the reported items
    private int consecutiveChecked;

    public CommonShortAction(AppMediator appMediator) {
        super(MENU_NAME+"...");
        this.appMediator = appMediator;
    }

    public void actionPerformed(ActionEvent ae) {
        String[] fileNames = CommonUtil.getFileNames(false, true, true,
            MENU_NAME, "CommonShortDialog", appMediator);
        if(fileNames == null){
            return;
        }

        appMediator.popReportPanel();

        LandFrame landFrame = appMediator.getLandFrame();

        // The dialog is built, packed and centred once, then reused. initialize runs before every
        // showing.
        if(commonShortDialog == null){
            commonShortDialog = new CommonShortDialog(
                MENU_NAME, fileNames, landFrame, appMediator);
            commonShortDialog.initialize();
            commonShortDialog.pack();
            commonShortDialog.setLocationToCenter(landFrame);
        }else{
            commonShortDialog.initialize();
        }

        commonShortDialog.setVisible(true);
        // Cancel ends the action before any data is selected or changed.
        if(!commonShortDialog.isOK()){
            return;
        }

        SHPData[] shpData = CommonUtil.getSelectedShpData(
            commonShortDialog.isFileAll(),
            commonShortDialog.getSelectedFileNames(),
            false, true, true, appMediator);
        // null means no shape data matched the selection, so nothing runs.
        if(shpData == null){
            appMediator.showWarningDialog(
                MENU_NAME,
                "\u8a72\u5f53\u3059\u308b\u30b7\u30a7\u30fc\u30d7\u30c7\u30fc\u30bf\u304c\u3042\u308a\u307e\u305b\u3093"
            );
            return;
        }

        appMediator.messageToStatusbar(null);

        // The check runs on its own thread, so the action returns at once. Everything from the
        // check onward happens on that thread.
        spawn(shpData);
    }

/**
 Runs the check in a separate thread.

@param shpData shape data to check
 */
    private void spawn(final SHPData[] shpData) {
        Runnable runnable = new Runnable() {
            public void run() {
                runWithCursor(shpData);
            }
        };

        Thread thread = new Thread(runnable);

        thread.start();
    }

/**
 Runs the check with a wait cursor and reports a lack of memory.

@param shpData shape data to check
 */
    private void runWithCursor(SHPData[] shpData) {
        LandFrame landFrame = appMediator.getLandFrame();

        // The previous cursor is kept so the finally block can restore it whatever the check
        // throws.
        Cursor cursor = landFrame.getCursor();

        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));

        try{
            shortCheck(shpData);
        }catch(OutOfMemoryError er){
            // Memory is asked back before the report strings and the dialog are built, since they
            // allocate too.
            System.gc();

            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                "\u30e1\u30e2\u30ea\u4e0d\u8db3\u306e\u305f\u3081"+
                MENU_NAME+"\u304c\u5b9f\u884c\u3067\u304d\u307e\u305b\u3093\u3067\u3057\u305f"
            );
            landReport.report(Reportable.SEPARATOR, null);

            appMediator.showWarningDialog(
                "\u30e1\u30e2\u30ea\u4e0d\u8db3\u3067\u51e6\u7406\u3092\u4e2d\u65ad\u3057\u307e\u3057\u305f"
            );

        }finally{
            landFrame.setCursor(cursor);
        }
    }

/**
 Checks the shape data for short segments and reports the results.

@param shpData shape data to check
 */
    private void shortCheck(SHPData[] shpData) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME+"\u958b\u59cb...");
        appMediator.messageToStatusbar(MENU_NAME+"\u958b\u59cb...");

        Vector3d offset = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offset);
        GeoStateEdit undoInfo = new GeoStateEdit(
            geoStateInfo, MENU_NAME);
// found short segments
        CheckInfo checkInfo = new CheckInfo(1000);
// deleted points
        CheckInfo editInfo = new CheckInfo(1000);
        ArrayList lineSets = new ArrayList(1000);
        ArrayList pointSets = new ArrayList(1000);
        // Numbering of single-point, all-short and two-point entries runs across every polyline
        // and file of one run, so it restarts here.
        consecutiveChecked = 0;

        checkDatas(shpData, checkInfo, lineSets, pointSets, undoInfo);

        // sortByLength must be set before the sorts below, because DataSet.compareTo reads it.
        // Deletions are ranked by largest area change and plain reports by shortest length.
        boolean isDeletePoint = commonShortDialog.isDeletePoint();
        if(isDeletePoint){
            sortByLength = false;
        }else{
            sortByLength = true;
        }

        if(lineSets.size() > 0){
            Object[] lineSetArray = lineSets.toArray();
            // Sorting an object array is stable, so entries with equal keys stay in file, polyline
            // and segment order.
            Arrays.sort(lineSetArray);

            for(int i = 0; i < lineSetArray.length ; i++){
                DataSet ds = (DataSet)lineSetArray[i];

                // Sorted entries are numbered from 1, independent of consecutiveChecked. When hide
                // is true the entry keeps its text but carries no polyline or point.
                boolean hide = AppOpt.hide(i);

// lengths in cm, areas in square cm
                String length = " \u9577\u3055=" + Fmt.fmt(ds.length*100.0, DIGIT_PLACE) + "cm";
                // Coordinates are taken as metres: a length of 0.0123 becomes 1.23 cm and an area
                // of 0.0005 becomes 5 square cm, shown with DIGIT_PLACE decimals.
                String area = " \u70b9\u524a\u9664\u6642\u306e\u9762\u7a4d\u306e\u5909\u5316=" +
                    Fmt.fmt(ds.area*10000.0,DIGIT_PLACE) + "\u5e73\u65b9cm";

                checkInfo.addInfo(
                    "(" + (i+1) + ") " +
                    ds.fileName + " " +
                    ds.typeName +
                    " " + MENU_NAME +
                    (isDeletePoint ? area+length : length+area) +
                    " " + Fmt.getCoord(ds.point3d, hide),
                    (hide ? null : ds.shpPolyline),
                    (hide ? null : ds.point3d)
                );
            }
        }

        // pointSets is filled only when deleting, so this list is ranked by area change, largest
        // first.
        if(pointSets.size() > 0){
            Object[] pointSetArray = pointSets.toArray();
            Arrays.sort(pointSetArray);

            for(int i = 0; i < pointSetArray.length; i++){
                DataSet ds = (DataSet)pointSetArray[i];

                boolean hide = AppOpt.hide(i);

                String length = " \u9577\u3055=" +
                    Fmt.fmt(ds.length*100.0, DIGIT_PLACE) + "cm";
                String area = " \u70b9\u524a\u9664\u306b\u3088\u308b\u9762\u7a4d\u306e\u5909\u5316=" +
                    Fmt.fmt(ds.area*10000.0,DIGIT_PLACE) + "\u5e73\u65b9cm";

                editInfo.addInfo(
                    "(" + (i+1) + ") " +
                    ds.fileName + " " +
                    ds.typeName +
                    " " +
                    MENU_NAME + "\u306e\u70b9\u3092\u524a\u9664" +
                    area+length +
                    " " + Fmt.getCoord(ds.point3d, hide),
                    (hide ? null : ds.shpPolyline),
                    (hide ? null : ds.point3d)
                );
            }
            landReport.report(Reportable.REPORT,
                pointSetArray.length + "\u500b\u306e\u70b9\u3092\u524a\u9664\u3057\u307e\u3057\u305f"
            );
        }

        // The count covers found segments and special polylines, not the deleted points listed in
        // editInfo.
        if(checkInfo.size() == 0){
            landReport.report(Reportable.REPORT, MENU_NAME+"\u306f\u3042\u308a\u307e\u305b\u3093");
        }else{
            landReport.report(Reportable.REPORT, MENU_NAME+"\u306e\u6570 = " + checkInfo.size());
        }

        appMediator.updateDraw();

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME+"\u7d42\u4e86");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME+"\u7d42\u4e86");

        appMediator.setCheckInfoChecked(checkInfo, MENU_NAME);

        appMediator.setCheckInfoConfirm(editInfo);

        // When points were deleted the confirm list is shown instead of the checked list.
        if(editInfo.size() > 0){
            appMediator.popCoordListPanelConfirm();
        }else if(checkInfo.size() > 0){
            appMediator.popCoordListPanelChecked();
        }

        // undoInfo stays empty unless some polyline stored its state before a deletion. The edit
        // is closed after all files are done, and only then registered.
        if(!undoInfo.isEmpty()){
            undoInfo.end();

            appMediator.addUndoableEdit(undoInfo, false);
        }

        appMediator.showReportLastRow();

    }

/**
 Checks every given shape data.

@param shpData    shape data
@param checkInfo  found short segments
@param lineSets   short segments to report
@param pointSets  points to delete
@param undoInfo   undo information
 */
    private void checkDatas(
        SHPData[] shpData,
        CheckInfo checkInfo,
        ArrayList lineSets,
        ArrayList pointSets,
        GeoStateEdit undoInfo){

        // The flag is read once and applies to every file of the run.
        boolean ignore99 = commonShortDialog.isIgnore99();

        for(int i = 0; i < shpData.length; i++){
            // isPolyline only chooses the wording of the two-point or zero-area report.
            boolean isPolyline = shpData[i].isPolyline();

            checkData(shpData[i], isPolyline, ignore99,
                checkInfo, lineSets, pointSets, undoInfo);
        }
    }

/**
 Checks every polyline of one shape data.

@param shpData    shape data
@param isPolyline true for polylines, false for polygons
@param ignore99   skip figures of kind 99
@param checkInfo  found short segments
@param lineSets   short segments to report
@param pointSets  points to delete
@param undoInfo   undo information
 */
    private void checkData(
        SHPData shpData,
        boolean isPolyline,
        boolean ignore99,
        CheckInfo checkInfo,
        ArrayList lineSets,
        ArrayList pointSets,
        GeoStateEdit undoInfo
    ){
        SHPPolyline[] shpPolylineArrayOriginal = shpData.getPolylineArray();
        // Shape data without polylines is skipped.
        if(shpPolylineArrayOriginal == null){
            return;
        }

        String fileName = shpData.getFileName();

        String typeName = shpData.getShapeTypeName(true);

        double shortLength = commonShortDialog.getShortLength();

// small tolerance against rounding errors
        shortLength += 1e-05;

        // Squared lengths avoid a square root per segment. A limit of 0.01 becomes 0.01001 and is
        // compared as about 0.0001002.
        double squareShortLength = shortLength * shortLength;

        boolean isDeletePoint = commonShortDialog.isDeletePoint();

        double toleranceArea = commonShortDialog.getToleranceArea();

        int polylineCount = shpPolylineArrayOriginal.length;

        for(int i=0; i<polylineCount ; i++){
            if(ignore99){
                int figureKind =
                    CommonUtil.getFigureKind(shpPolylineArrayOriginal[i]);
                // Kind 99 figures are skipped only when the dialog asks for it.
                if(figureKind == 99){
                    continue;
                }
            }

            checkPolyline(shpPolylineArrayOriginal[i], isPolyline,
                squareShortLength, isDeletePoint, toleranceArea,
                fileName, typeName,
                checkInfo, lineSets, pointSets, undoInfo);
        }
    }

/**
 Checks one polyline for short segments and deletes points if requested.

@param poly              polyline
@param isPolyline        true for polylines, false for polygons
@param squareShortLength squared limit length
@param isDeletePoint     delete points of short segments
@param toleranceArea     largest area change allowed for a deletion
@param fileName          file name
@param typeName          shape type name
@param checkInfo         found short segments
@param lineSets          short segments to report
@param pointSets         points to delete
@param undoInfo          undo information
 */
    private void checkPolyline(
        SHPPolyline poly,
        boolean isPolyline,
        double squareShortLength,
        boolean isDeletePoint,
        double toleranceArea,
        String fileName,
        String typeName,
        CheckInfo checkInfo,
        ArrayList lineSets,
        ArrayList pointSets,
        GeoStateEdit undoInfo){

        int count = poly.getCount();

        // Empty polylines produce no entry.
        if(count < 1){
            return;
        }

        double[] x = poly.getX();
        double[] y = poly.getY();
        double[] z = poly.getZ();

// polyline of a single point
        if(count == 1){
            // Post-increment: hide sees the 0-based index while the label shows the 1-based
            // number, so the first entry uses hide(0) and "(1)".
            boolean hide = AppOpt.hide(consecutiveChecked++);

            Point3d point3d = new Point3d(x[0], y[0], z[0]);

            checkInfo.addInfo(
                "(" + consecutiveChecked + ") " +
                fileName + " " +
                typeName + " 1\u70b9\u306e\u30dd\u30ea\u30e9\u30a4\u30f3 " + Fmt.getCoord(point3d, hide),
                (hide ? null : poly),
                (hide ? null : point3d)
            );
            return;
        }

// test whether all segments are short
        boolean allShort = true;

        // j trails i by one, so each consecutive pair is tested once. One segment over the limit
        // ends the test.
        int j = 0;

        for(int i = 1; i < count; i++){
            double dx = x[i] - x[j];
            double dy = y[i] - y[j];
            double squareLength = dx * dx + dy * dy;
            if(squareLength > squareShortLength){
                allShort = false;
                break;
            }
            j++;
        }

        // A polyline made only of short segments is reported once as a whole and never edited.
        if(allShort){
            boolean hide = AppOpt.hide(consecutiveChecked++);

            Point3d point3d = new Point3d(x[0], y[0], z[0]);

            checkInfo.addInfo(
                "(" + consecutiveChecked + ") " +
                fileName + " " +
                typeName + " \u3059\u3079\u3066\u306e\u7dda\u5206\u304c" + MENU_NAME +
                " \u70b9\u6570=" + count + "\t\u5168\u4f53\u306e\u9577\u3055=" +
                poly.getLength2D() + " " +
                Fmt.getCoord(point3d, hide),
                (hide ? null : poly),
                (hide ? null : point3d)
            );
            return;
        }

// marks the points to delete
        boolean[] pointToDelete = new boolean[count];

        for(int i = 0; i < pointToDelete.length; i++){
            pointToDelete[i] = false;
        }

        boolean isClosed = poly.isClosed();

        // The area is only compared with zero below, to find closed polygons that enclose none.
        double area = Geom2d.getArea(count, x, y);

        ArrayList deletePointList = null;

        // p always equals i - 1 because it advances on both paths. Indices refer to the unedited
        // arrays, since removal waits until after the loop.
        int p = 0;
        for(int i = 1; i < count; i++){

            double dx = x[i] - x[p];
            double dy = y[i] - y[p];
            double dr = dx * dx + dy * dy;

            if(dr > squareShortLength){
                p++;
                continue;
            }

// a two point polyline or a closed polygon without area: report only
            if(count == 2 || (isClosed && area == 0.0)){
                boolean hide = AppOpt.hide(consecutiveChecked++);

                Point3d point3d = new Point3d(x[p], y[p], z[p]);

                checkInfo.addInfo(
                    "(" + consecutiveChecked + ") " +
                    fileName + " " +
                    typeName +
                    (isPolyline ? " \uff12\u70b9\u306e\u30dd\u30ea\u30e9\u30a4\u30f3" : " \u9762\u7a4d\uff10\u306e\u9589\u3058\u305f\u30dd\u30ea\u30b4\u30f3") +
                    "\u306e" + MENU_NAME +
                    " \u9577\u3055=" + Fmt.fmt(Math.sqrt(dr),DIGIT_PLACE) +
                    " " +
                    Fmt.getCoord(point3d, hide),
                    (hide ? null : poly),
                    (hide ? null : point3d)
                );
                break;
            }

            // selectIndex also sets diffArea, which the next lines read, so it must be called
            // first.
            int index = selectIndex(p,i,poly);

            pointToDelete[index] = isDeletePoint && diffArea <= toleranceArea;

            // The reported coordinate is the chosen point, which may be either end of the segment.
            Point3d point3d = new Point3d(x[index], y[index], z[index]);
            if(isDeletePoint){
// delete only if the area change is within the tolerance
                if(diffArea > toleranceArea){
                    lineSets.add(new DataSet(
                        Math.sqrt(dr),diffArea, point3d, poly,
                        fileName, typeName));
                }else{
                    pointSets.add(new DataSet(
                        Math.sqrt(dr),diffArea, point3d, poly,
                        fileName, typeName));
                    // The list stays null until a deletion is accepted. Null ends the method below
                    // without storing undo state or touching the polyline.
                    if(deletePointList == null){
                        deletePointList = new ArrayList(10);
                    }

                    deletePointList.add(
                        new Point3d(x[index], y[index], z[index])
                    );
                }
            }else{
                lineSets.add(new DataSet(
                    Math.sqrt(dr),diffArea, point3d, poly,
                    fileName, typeName));
            }
            p++;
        }

        if(deletePointList == null){
            return;
        }

        deletePointList.toArray();

        // The state is stored before the first removal so the edit can restore the unedited
        // polyline.
        poly.storeState(undoInfo.getPreState());

// delete from the end so that the indices stay valid
        for(int i = pointToDelete.length - 1; i >= 0; i--){
            if(pointToDelete[i]){
                 poly.removePoint(i);
            }
        }

    }

/**
 Chooses which end point of a short segment to delete.
 <p>
 The point whose removal changes the area less is chosen and the change is stored in diffArea.
 At the ends of an open polyline the inner point is chosen.
 </p>

@param st    start index of the segment
@param ed    end index of the segment
@param poly  polyline
@return index of the chosen point
 */
    private int selectIndex(int st, int ed, SHPPolyline poly){

        int count = poly.getCount();

        double[] x = poly.getX();
        double[] y = poly.getY();
        poly.getZ();

        double area0, area1;
        int p0, p1, p2;

        // A closed ring repeats its first point at count - 1, so neighbours wrap past that
        // duplicate. With count 5, segment 0-1 uses p0 = 3 and segment 3-4 uses p2 = 1.
        if(poly.isClosed()){
// the last point equals the first one
            if(st == 0){
                p0 = count - 2;
                p1 = st;
                p2 = ed + 1;

            }else if(ed == count - 1){
                p0 = st - 1;
                p1 = st;
                p2 = 1;

            }else{
                p0 = st - 1;
                p1 = st;
                p2 = ed + 1;
            }
        }else{
            // The end points of an open polyline are kept, so the inner point is returned and
            // diffArea holds the area change of its removal.
            if(st == 0){
                diffArea = Math.abs(Geom2d.getArea(x[st], y[st], x[ed], y[ed], x[ed + 1], y[ed + 1]));
                return ed;

            }else if(ed == count - 1){
                diffArea = Math.abs(Geom2d.getArea(x[st - 1], y[st - 1], x[st], y[st], x[ed], y[ed]));
                return st;

            }else{
                p0 = st - 1;
                p1 = st;
                p2 = ed + 1;
            }
        }
        // area0 is the triangle lost when st goes and p0 joins ed. area1 is the triangle lost when
        // ed goes. abs drops the winding sign.
        area0 = Math.abs(Geom2d.getArea(x[p0], y[p0], x[p1], y[p1], x[ed], y[ed]));
        area1 = Math.abs(Geom2d.getArea(x[st], y[st], x[ed], y[ed], x[p2], y[p2]));

        // Ties choose st.
        if(area0 <= area1){
            diffArea = area0;
            return st;
        }else{
            diffArea = area1;
            return ed;
        }
    }

/**
 One found short segment.
 */
    private class DataSet implements Comparable {
        double length;
        double area;
        Point3d point3d;
        SHPPolyline shpPolyline;
        String fileName;
        String typeName;

        DataSet(double length, double area, Point3d point3d,
            SHPPolyline shpPolyline, String fileName, String typeName){
            this.length = length;
            this.area = area;
            this.point3d = point3d;
            this.shpPolyline = shpPolyline;
            this.fileName = fileName;
            this.typeName = typeName;
        }

/**
 Ascending by length, or descending by area change.
 */
        public int compareTo(Object obj){
            DataSet ds = (DataSet) obj;

            // The order depends on the outer field sortByLength, so that field must not change
            // while a sort runs.
            if(sortByLength){

                if(this.length < ds.length){
                    return -1;
                }else if(this.length > ds.length){
                    return 1;
                }else{
                    return 0;
                }
            }else{
                if(this.area > ds.area){
                    return -1;
                }else if(this.area < ds.area){
                    return 1;
                }else{
                    return 0;
                }
            }
        }
    }
}
