/*
 * Joins nearby loose ends of polylines in the chosen shape data by adding short two-point
 * segments, and lists gaps or small loops that are not joined so they can be checked.
 * actionPerformed checks the loaded data, lets the user pick target and reference sets in a
 * dialog, then starts a thread that runs runProcess. runProcess wraps executeProcess with a wait
 * cursor, a progress monitor and out-of-memory handling. executeProcess passes the targets to
 * processPolylineGroups, which splits the polylines into groups by attribute key and runs
 * processTerminals on a network built from each group. Each pair of terminals either becomes a
 * check entry or a new segment made by addRoadLine. The dialog field must be set by
 * actionPerformed before any processing reads its conditions, and the two counters number the
 * entries within one run.
 */
package ixdefen.main.fgd;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetNode;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Menu action whose work runs off the calling thread and reports progress through the inherited
 * measure fields (measureCanceled, measureCountAll, measureCountCurrent, measureProcessDone).
 */
public class FGDAddRoadHiddenLineAction extends MeasurableAction {

    /**
     * The fields are cleared first and the mediator is assigned last; the dialog is not built here
     * but on the first actionPerformed.
     */
    public FGDAddRoadHiddenLineAction(AppMediator appMediator)
    {
        super("\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B...");
        this.appMediator = null;
        fgdAddRoadHiddenLineDialog = null;
        consecutiveConfirm = 0;
        consecutiveChecked = 0;
        this.appMediator = appMediator;
    }

    /**
     * Returns with a warning when the array is null or empty. Otherwise the dialog lists one body
     * name per loaded file in array order, so the indices it returns point straight back into
     * ashpdata. For example, target indices {0, 2} select the first and third loaded files.
     */
    public void actionPerformed(ActionEvent actionevent)
    {
        super.measureInitialize();
        SHPData ashpdata[] = appMediator.getShpDataArray();
        if(ashpdata == null)
        {
            appMediator.showWarningDialog("\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B", "\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u30C7\u30FC\u30BF\u304C\u3042\u308A\u307E\u305B\u3093");
            return;
        }
        if(ashpdata.length < 1)
        {
            appMediator.showWarningDialog("\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B", "\u5BFE\u8C61\u306E\u30B7\u30A7\u30FC\u30D7\u30D5\u30A1\u30A4\u30EB\u30C7\u30FC\u30BF\u304C\u5FC5\u8981\u3067\u3059");
            return;
        }
        String as[] = new String[ashpdata.length];
        for(int i = 0; i < ashpdata.length; i++)
            as[i] = StringUtil.getBodyName(ashpdata[i].getFileName());

        appMediator.popReportPanel();
        LandFrame landframe = appMediator.getLandFrame();
        // The dialog is built, packed and centred only once; later calls just load the current
        // file names into it again, so its condition settings stay on the same object.
        if(fgdAddRoadHiddenLineDialog == null)
        {
            fgdAddRoadHiddenLineDialog = new FGDAddRoadHiddenLineDialog("\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B", appMediator);
            fgdAddRoadHiddenLineDialog.initialize(as);
            fgdAddRoadHiddenLineDialog.pack();
            fgdAddRoadHiddenLineDialog.setLocationToCenter(landframe);
        } else
        {
            fgdAddRoadHiddenLineDialog.initialize(as);
        }
        fgdAddRoadHiddenLineDialog.show();
        // Nothing runs unless the dialog reports OK; the rest reads getIndexTarget and
        // getIndexRefer from it.
        if(!fgdAddRoadHiddenLineDialog.isOK())
            return;
        int ai[] = fgdAddRoadHiddenLineDialog.getIndexTarget();
        int ai1[] = fgdAddRoadHiddenLineDialog.getIndexRefer();
        SHPData ashpdata1[] = new SHPData[ai.length];
        SHPData ashpdata2[] = new SHPData[ai1.length];
        for(int j = 0; j < ai.length; j++)
            ashpdata1[j] = ashpdata[ai[j]];

        for(int k = 0; k < ai1.length; k++)
            ashpdata2[k] = ashpdata[ai1[k]];

        appMediator.messageToStatusbar(null);
        spawn(ashpdata1, ashpdata2);
    }

    /**
     * Runs the work on a new thread so actionPerformed can return at once. The anonymous Runnable
     * captures both arrays, which works because the parameters are never reassigned.
     */
    private void spawn(SHPData ashpdata[], SHPData ashpdata1[])
    {
        Runnable runnable = new Runnable() {
            @Override
            public void run()
            {
                runProcess(ashpdata, ashpdata1);
            }
        };
        (new Thread(runnable)).start();
    }

    /**
     * Saves the frame cursor and switches to AWT cursor type 3, the wait cursor. The finally block
     * restores it and sets measureProcessDone even when an error escapes. Only OutOfMemoryError is
     * caught here: it is reported to the log and a dialog, and any other throwable passes on after
     * the finally block.
     */
    private void runProcess(SHPData ashpdata[], SHPData ashpdata1[])
    {
        LandFrame landframe = appMediator.getLandFrame();
        Cursor cursor = landframe.getCursor();
        landframe.setCursor(new Cursor(3));
        try
        {
            MonitorMulti monitormulti = new MonitorMulti(this, "\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B");
            monitormulti.spawn(appMediator.getLandFrame());
            executeProcess(ashpdata, ashpdata1, monitormulti);
        }
        catch(OutOfMemoryError outofmemoryerror)
        {
            System.gc();
            LandReport landreport = appMediator.getLandReport();
            landreport.report(Reportable.WARNING, "\u30E1\u30E2\u30EA\u4E0D\u8DB3\u306E\u305F\u3081\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B\u304C\u5B9F\u884C\u3067\u304D\u307E\u305B\u3093\u3067\u3057\u305F");
            landreport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("\u30E1\u30E2\u30EA\u4E0D\u8DB3\u3067\u51E6\u7406\u3092\u4E2D\u65AD\u3057\u307E\u3057\u305F");
        }
        finally
        {
            landframe.setCursor(cursor);
            appMediator.showReportLastRow();
            measureProcessDone = true;
        }
    }

    /**
     * checkInfo collects entries to look at, such as narrow gaps and small loops, and checkInfo1
     * collects the segments that were added. After processing, the order is: report a cancel if
     * there was one, log totals and timing, hand both lists to the mediator, open the panel that
     * fits, then register the undo edit.
     */
    private void executeProcess(SHPData ashpdata[], SHPData ashpdata1[], MonitorMulti monitorMulti)
    {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, "\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B\u958B\u59CB...");
        appMediator.messageToStatusbar("\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B\u958B\u59CB...");
        Vector3d vector3d = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(vector3d);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, "\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B");
        CheckInfo checkInfo = new CheckInfo(1000);
        CheckInfo checkInfo1 = new CheckInfo(1000);
        processPolylineGroups(ashpdata, ashpdata1, checkInfo, checkInfo1, geoStateEdit, monitorMulti);
        // A cancel does not roll anything back. Segments added before the cancel stay in place and
        // are still covered by the undo edit below.
        if(measureCanceled)
        {
            appMediator.showWarningDialog("\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B", "\u51E6\u7406\u3092\u9014\u4E2D\u3067\u30AD\u30E3\u30F3\u30BB\u30EB\u3057\u307E\u3057\u305F");
            landReport.report(Reportable.WARNING, "\u51E6\u7406\u3092\u9014\u4E2D\u3067\u30AD\u30E3\u30F3\u30BB\u30EB\u3057\u307E\u3057\u305F");
        }
        if(checkInfo1.size() > 0)
            landReport.report(Reportable.REPORT, checkInfo1.size() + "\u500B\u306E\u70B9\u306B\u3064\u3044\u3066\u51E6\u7406\u3057\u307E\u3057\u305F");
        performance.report(landReport);
        landReport.report(Reportable.REPORT, "\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B\u7D42\u4E86");
        landReport.report(Reportable.SEPARATOR, null);
        appMediator.messageToStatusbar("\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B\u7D42\u4E86");
        appMediator.setCheckInfoChecked2(null);
        appMediator.setCheckInfoChecked1(checkInfo, "\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B");
        appMediator.setCheckInfoConfirm(checkInfo1);
        // When segments were added, the confirm list is shown and the view is redrawn. The checked
        // list is opened only when nothing was added but something was flagged.
        if(checkInfo1.size() > 0)
        {
            appMediator.popCoordListPanelConfirm();
            appMediator.updateDraw();
            appMediator.getSelectManager().updateInfo();
        } else
        if(checkInfo.size() > 0)
            appMediator.popCoordListPanelChecked1();
        // The edit is closed with end() before it is passed to the undo manager, and only when it
        // holds recorded state.
        if(geoStateEdit != null && !geoStateEdit.isEmpty())
        {
            geoStateEdit.end();
            appMediator.addUndoableEdit(geoStateEdit, false);
        }
        appMediator.showReportLastRow();
    }

    /**
     * Resets both counters so entry numbers start at 1 in each run. The group keys are sorted so
     * groups run in a fixed lexical order; cancellation is checked before each group. When neither
     * grouping condition is on, every polyline gets key "0/0" and all of them form one group.
     */
    private void processPolylineGroups(SHPData ashpdata[], SHPData ashpdata1[], CheckInfo checkInfo, CheckInfo checkInfo1, GeoStateEdit state, MonitorMulti multimonitor)
    {
        appMediator.getLandReport();
        consecutiveConfirm = 0;
        consecutiveChecked = 0;
        HashMap hashmap = createHashMap(ashpdata);
        if(hashmap.isEmpty())
            return;
        Object aobj[] = hashmap.keySet().toArray();
        Arrays.sort(aobj);
        for(int i = 0; i < aobj.length; i++)
        {
            if(measureCanceled)
                return;
            String s = (String)aobj[i];
            Chk.wrt("FGDAddRoadHiddenLineAction::process2 ii=" + i + " key=[" + s + "]");
            ArrayList arraylist = (ArrayList)hashmap.get(s);
            // The list holds raw objects, so it is copied element by element into a typed
            // SHPPolyline array for processTerminals.
            Object aobj1[] = arraylist.toArray();
            SHPPolyline ashppolyline[] = new SHPPolyline[aobj1.length];
            System.arraycopy(aobj1, 0, ashppolyline, 0, aobj1.length);
            processTerminals(ashppolyline, ashpdata1, checkInfo, checkInfo1, state, multimonitor);
        }

    }

    /**
     * Pairs the terminal nodes of one group's network. With fewer than two terminals nothing can
     * be paired. The dialog widths are squared so distances can be compared without square roots;
     * with min 2 and max 10, squared distances are compared against 4 and 100.
     */
    private void processTerminals(SHPPolyline ashppolyline[], SHPData ashpdata[], CheckInfo checkInfo, CheckInfo checkInfo1, GeoStateEdit geoEdit, MonitorMulti multimonitor)
    {
        appMediator.getLandReport();
        NetWork netWork = createNetWork(ashppolyline);
        NetNode netnode[] = netWork.getTerminalNode();
        if(netnode == null || netnode.length <= 1)
            return;
        double conditionRoadWidthMin = fgdAddRoadHiddenLineDialog.getConditionRoadWidthMin();
        double conditionRoadWidthMax = fgdAddRoadHiddenLineDialog.getConditionRoadWidthMax();
        double conditionRoadWidthMin2 = conditionRoadWidthMin * conditionRoadWidthMin;
        double conditionRoadWidthMax2 = conditionRoadWidthMax * conditionRoadWidthMax;
        double conditionPolygonAreaMin = fgdAddRoadHiddenLineDialog.getConditionPolygonAreaMin();
        Chk.wrt("FGDAddRoadHiddenLineAction::process3 netNode0.length=" + netnode.length);
        // Holds nodes already paired. A node in this set is skipped as a starting node, but it can
        // still be returned as the partner of a later node.
        HashSet used = new HashSet(netnode.length);
        // Sets the progress total to this group's terminal count, and the loop index is reported
        // as the current position.
        measureCountAll = netnode.length;
        for(int j = 0; j < netnode.length; j++)
        {
            measureCountCurrent = j;
            if(measureCanceled)
                return;
            if(used.contains(netnode[j]))
                continue;
            double nodeCoordX = netnode[j].getCoordX();
            double nodeCoordY = netnode[j].getCoordY();
            double nodeCoordZ = netnode[j].getCoordZ();
            // nearest other terminal within the maximum road width
            NetNode netnode2 = netWork.pickNearestTerm(nodeCoordX, nodeCoordY, nodeCoordZ, nodeCoordX - conditionRoadWidthMax, nodeCoordY - conditionRoadWidthMax, nodeCoordX + conditionRoadWidthMax, nodeCoordY + conditionRoadWidthMax, false, netnode[j]);
            if(netnode2 == null)
                continue;
            double nodeCoordX2 = netnode2.getCoordX();
            double nodeCoordY2 = netnode2.getCoordY();
            double nodeCoordZ2 = netnode2.getCoordZ();
            // Only the planar distance counts; Z plays no part in the thresholds. The search box
            // is a square, so a partner in its corner can lie farther than the maximum. For
            // example, with max 10 a partner offset by (8, 8) gives 128 > 100, so it is neither
            // marked nor joined.
            double distSquareWithinMap = (nodeCoordX2 - nodeCoordX) * (nodeCoordX2 - nodeCoordX) + (nodeCoordY2 - nodeCoordY) * (nodeCoordY2 - nodeCoordY);
            // 組にした両端は処理済みにする（逆向きにもう一度つながないように）
            if(!(distSquareWithinMap > conditionRoadWidthMax2))
            {
                used.add(netnode[j]);
                used.add(netnode2);
            }
            // A gap narrower than the minimum adds no geometry. It is only listed, with the
            // connecting segment and its midpoint. For example, a gap of 1.5 with min 2 gives 2.25
            // < 4.
            if(distSquareWithinMap < conditionRoadWidthMin2)
            {
                Point3d point3d = new Point3d((nodeCoordX + nodeCoordX2) / 2D, (nodeCoordY + nodeCoordY2) / 2D, (nodeCoordZ + nodeCoordZ2) / 2D);
                Polyline3d polyline3d = new Polyline3d(2);
                polyline3d.add(nodeCoordX, nodeCoordY, nodeCoordZ);
                polyline3d.add(nodeCoordX2, nodeCoordY2, nodeCoordZ2);
                consecutiveChecked++;
                checkInfo.addInfo(consecutiveChecked, " \u72ED\u3044\u9699\u9593=" + Fmt.fmt(Math.sqrt(distSquareWithinMap), 5) + "m", polyline3d, point3d);
            } else
            if(!(distSquareWithinMap > conditionRoadWidthMax2))
            {
                SHPPolyline ppoly = (SHPPolyline)netnode[j].getSource();
                SHPPolyline ppoly2 = (SHPPolyline)netnode2.getSource();
                // Ends that belong to different polylines are joined without further tests.
                if(ppoly != ppoly2)
                {
                    addRoadLine(nodeCoordX, nodeCoordY, nodeCoordZ, nodeCoordX2, nodeCoordY2, nodeCoordZ2, ppoly, ppoly2, checkInfo1, geoEdit);
                } else
                {
                    // both ends of the same polyline: skip when the gap is not shorter than the polyline itself
                    double len2D = ppoly.getLength2D();
                    double len2Dsq = len2D * len2D;
                    // Requires the squared length to be strictly larger than the squared gap, and
                    // not equal within Geom2d.isSame. A straight line of length 5 whose ends are 5
                    // apart is therefore skipped, while a bent line of length 8 whose ends are 3
                    // apart goes on.
                    if(len2Dsq > distSquareWithinMap && !Geom2d.isSame(distSquareWithinMap, len2Dsq))
                    {
                        // The ring is closed on the clone by repeating its first point at the end,
                        // then its planar area is measured.
                        Polyline3d polygonZ = ppoly.createPolyline3d();
                        polygonZ = (Polyline3d)polygonZ.clone();
                        Point3d firstPoint = polygonZ.getFirstPoint();
                        polygonZ.add(firstPoint.x, firstPoint.y, firstPoint.z);
                        // The absolute value makes the comparison independent of the sign
                        // getArea2D returns.
                        double area2D = Math.abs(polygonZ.getArea2D());
                        // A loop smaller than the minimum area is listed with its area instead of
                        // being closed.
                        if(area2D < conditionPolygonAreaMin)
                        {
                            Point3d midPoint = new Point3d((nodeCoordX + nodeCoordX2) / 2D, (nodeCoordY + nodeCoordY2) / 2D, (nodeCoordZ + nodeCoordZ2) / 2D);
                            Polyline3d polyline3d1 = new Polyline3d(2);
                            polyline3d1.add(nodeCoordX, nodeCoordY, nodeCoordZ);
                            polyline3d1.add(nodeCoordX2, nodeCoordY2, nodeCoordZ2);
                            consecutiveChecked++;
                            checkInfo.addInfo(consecutiveChecked, " \u72ED\u3044\u9762\u7A4D=" + Fmt.fmt(area2D, 2) + "\u5E73\u65B9\u30E1\u30FC\u30C8\u30EB", polyline3d1, midPoint);
                        } else
                        {
                            addRoadLine(nodeCoordX, nodeCoordY, nodeCoordZ, nodeCoordX2, nodeCoordY2, nodeCoordZ2, ppoly, ppoly2, checkInfo1, geoEdit);
                        }
                    }
                }
            }
        }

    }

    /**
     * Adds a new record to the shape data of the first polyline, holding one two-point line from
     * the start point to the end point. It then lists that line as a confirm entry, numbered by
     * consecutiveConfirm.
     */
    private void addRoadLine(double segStartX, double segStartY, double segStartZ, double segEndX, double segEndY, double segEndZ, SHPPolyline ppoly1, SHPPolyline ppoly2, CheckInfo checkInfo, GeoStateEdit geoEdit)
    {
        LandReport landreport = appMediator.getLandReport();
        SHPData data1 = ppoly1.getShpData();
        SHPData data2 = ppoly2.getShpData();
        DBFData dbf1 = data1.getDbfData();
        DBFData dbf2 = data2.getDbfData();
        SHPRecord rec1 = ppoly1.getShpRecord();
        SHPRecord rec2 = ppoly2.getShpRecord();
        String names1[] = dbf1.getFieldNames();
        dbf2.getFieldNames();
        SHPRecord newRecord = data1.createNewRecord();
        // Copies only fields that exist in both tables and whose string values are non-null and
        // equal in both source records.
        if(fgdAddRoadHiddenLineDialog.isSettingCopySame())
        {
            for(int k = 0; k < names1.length; k++)
                if(dbf2.hasFieldName(names1[k]))
                {
                    String s = rec1.getAttributeString(names1[k]);
                    String s2 = rec2.getAttributeString(names1[k]);
                    if(s != null && s2 != null && s.compareTo(s2) == 0)
                        newRecord.setAttributeMisc(names1[k], s, landreport);
                }

        }
        // Only the first of the two field names found in the first table is set to "1".
        if(fgdAddRoadHiddenLineDialog.isSettingEditFlagOne())
            if(dbf1.hasFieldName("\u7DE8\u96C6\u30D5\u30E9\u30B0"))
                newRecord.setAttributeMisc("\u7DE8\u96C6\u30D5\u30E9\u30B0", "1", landreport);
            else
            if(dbf1.hasFieldName("\u7DE8\u96C6\u5B9F\u65BD\u30D5"))
                newRecord.setAttributeMisc("\u7DE8\u96C6\u5B9F\u65BD\u30D5", "1", landreport);
        if(fgdAddRoadHiddenLineDialog.isSettingVisibleFlagZero() && dbf1.hasFieldName("\u53EF\u8996\u30D5\u30E9\u30B0"))
            newRecord.setAttributeMisc("\u53EF\u8996\u30D5\u30E9\u30B0", "0", landreport);
        // The first of the two code field names found in the first table is used. The new record
        // gets "2100" only when both source records hold 2101 in that field.
        if(fgdAddRoadHiddenLineDialog.isSettingCode2101To2100())
        {
            String codeField = null;
            if(data1.getDbfData().hasFieldName("\u5206\u985E\u30B3\u30FC\u30C9"))
                codeField = "\u5206\u985E\u30B3\u30FC\u30C9";
            else
            if(data1.getDbfData().hasFieldName("DM\u5206\u985E\u30B3\u30FC"))
                codeField = "DM\u5206\u985E\u30B3\u30FC";
            if(codeField != null)
            {
                int i1 = rec1.getAttributeInt(codeField);
                if(i1 == 2101 && dbf2.hasFieldName(codeField) && rec2.getAttributeInt(codeField) == 2101)
                    newRecord.setAttributeMisc(codeField, "2100", landreport);
            }
        }
        Polyline3d buf = new Polyline3d(2);
        buf.add(segStartX, segStartY, segStartZ);
        buf.add(segEndX, segEndY, segEndZ);
        // The flag passed to SHPPolyline is true only when both Z values are greater than -999.
        boolean flag = segStartZ > -999D && segEndZ > -999D;
        SHPPolyline addPoly = new SHPPolyline(buf, flag, true, newRecord);
        // The line is marked deleted while its state is stored into the edit's pre-state, so that
        // snapshot carries the deleted mark; the line is then made live again.
        addPoly.setDeleted(true);
        addPoly.storeState(geoEdit.getPreState());
        addPoly.setDeleted(false);
        newRecord.addElement(addPoly);
        data1.addRecord(newRecord);
        // The 3D scene is updated only when this data has one loaded; otherwise only the record is
        // added.
        SHPScene scene = data1.getShpScene();
        if(scene != null)
            SHPLoader.addPolyline(addPoly, scene, appMediator.getOffsetVector());
        // Planar length of the new line; for example, from (0, 0) to (3, 4) it is 5.
        double line_length = Math.sqrt((segEndX - segStartX) * (segEndX - segStartX) + (segEndY - segStartY) * (segEndY - segStartY));
        Point3d midPoint = new Point3d((segStartX + segEndX) / 2D, (segStartY + segEndY) / 2D, (segStartZ + segEndZ) / 2D);
        consecutiveConfirm++;
        checkInfo.addInfo(consecutiveConfirm, data1.getFileName() + "\u3000\u8FFD\u52A0 \u9577\u3055=" + Fmt.fmt(line_length, 3) + "m", addPoly, midPoint);
    }

    /**
     * Groups every polyline of the polygon-type data into lists under a "kind/code" key. Data that
     * is not poly or has no polyline array is skipped. Polylines from different files with the
     * same key share a group, so their ends can be joined across files.
     */
    private HashMap createHashMap(SHPData ashpdata[])
    {
        boolean judgeKind = fgdAddRoadHiddenLineDialog.isConditionKind();
        boolean judgeCode = fgdAddRoadHiddenLineDialog.isConditionClassCode();
        HashMap map = new HashMap();
        for(int i = 0; i < ashpdata.length; i++)
        {
            if(!ashpdata[i].isPoly())
                continue;
            SHPPolyline polyline[] = ashpdata[i].getPolylineArray();
            if(polyline == null)
                continue;
            // The kind part of the key is used only when that condition is on and the table has
            // the field; otherwise that part is "0".
            boolean kindFlag = judgeKind && ashpdata[i].getDbfData().hasFieldName("\u7A2E\u5225");
            boolean codeFlag = false;
            String sCodeField = null;
            if(judgeCode)
            {
                // The first of the two code field names found in the table is used; if neither
                // exists, the code part stays "0".
                if(ashpdata[i].getDbfData().hasFieldName("\u5206\u985E\u30B3\u30FC\u30C9"))
                {
                    sCodeField = "\u5206\u985E\u30B3\u30FC\u30C9";
                    codeFlag = true;
                } else
                if(ashpdata[i].getDbfData().hasFieldName("DM\u5206\u985E\u30B3\u30FC"))
                {
                    sCodeField = "DM\u5206\u985E\u30B3\u30FC";
                    codeFlag = true;
                }
            }
            for(int j = 0; j < polyline.length; j++)
            {
                // group key "kind/code", with "0" for a condition that is not used
                String s2 = (kindFlag ? polyline[j].getAttributeString("\u7A2E\u5225") : "0") + "/" + (codeFlag ? polyline[j].getAttributeString(sCodeField) : "0");
                // A null attribute value becomes the text "null" in the key, so such polylines
                // share one group.
                ArrayList arraylist = (ArrayList)map.get(s2);
                if(arraylist == null)
                {
                    arraylist = new ArrayList(10000);
                    map.put(s2, arraylist);
                }
                arraylist.add(polyline[j]);
            }

        }

        return map;
    }

    /**
     * Returns null for a null array. Otherwise the bounds are grown over every vertex and the
     * total vertex count is summed, then both are passed with 30 to the NetWork constructor before
     * each polyline is added as a link, with the polyline itself as the link's source.
     */
    private NetWork createNetWork(SHPPolyline ppoly[])
    {
        if(ppoly == null)
            return null;
        Rect2d rect2d = new Rect2d();
        int linkAllCount = 0;
        for(int i = 0; i < ppoly.length; i++)
        {
            rect2d.expand(ppoly[i].getCount(), ppoly[i].getX(), ppoly[i].getY());
            linkAllCount += ppoly[i].getCount();
        }

        NetWork netwk = new NetWork(rect2d, linkAllCount, 30);
        for(int j = 0; j < ppoly.length; j++)
            netwk.addLink(ppoly[j].getCount(), ppoly[j].getX(), ppoly[j].getY(), ppoly[j].getZ(), ppoly[j]);

        return netwk;
    }

    private static final int POINT_PER_TILE = 30;
    private static final int SEGMENT_PER_TILE = 30;
    private static final double SMALL_AREA = 1D;
    private AppMediator appMediator;
    private FGDAddRoadHiddenLineDialog fgdAddRoadHiddenLineDialog;
    /**
     * Running number for added segments; it is reset at the start of each run.
     */
    private int consecutiveConfirm;
    /**
     * Running number for listed gaps and small loops; it is reset at the start of each run.
     */
    private int consecutiveChecked;
    private static final String MENU_NAME = "\u9053\u8DEF\u7E01\u306E\u7AEF\u3092\u9589\u3058\u308B";
}
