/*
 * Merges touching polygon records in the shapefiles the user selects, when the records agree on
 * RINPAN, SHOKIGOU, 森林簿行数, 01所氏名カ and on the 林種, 樹種 and 林齢 of every numbered row. actionPerformed
 * collects the selection through a dialog and starts a background thread. On that thread, process0
 * through process5 validate each file, group its records by an attribute key and try every pair
 * within a group. A pair that unions into fewer outlines loses both records' live elements, and
 * the union's rings are added to one of the two records. The two counter fields are shared by
 * process3 and process5 and restart for each file. Every element change goes into one GeoStateEdit
 * that is registered for undo, and two check lists collect zero-area records and each merge.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonArea;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

public class ForestMiyazakiBooleanMiscAction extends MeasurableAction {

    /**
     * Serves as the action label (with "..."), the title of the progress monitor and the undo
     * edit, and the prefix of report and status-bar messages.
     */
    final static private String MENU_NAME = "林種・樹種・林齢などによる統合";
    private AppMediator appMediator = null;
    /**
     * Created on the first invocation and then kept, so later invocations only reinitialize it
     * with the current list of file names.
     */
    private ForestMiyazakiBooleanMiscDialog forestMiyazakiBooleanMiscDialog = null;

    /**
     * Group number for zero-area entries added to the checked1 list. process3 resets it to 0 for
     * each file, so numbering restarts per file.
     */
    private int consecutiveChecked;
    /**
     * Number of merges in the current file. process5 raises it before adding entries, so all
     * entries from one merge share a number, and process3 reports its final value as the count of
     * merged pairs.
     */
    private int consecutiveConfirm;


    public ForestMiyazakiBooleanMiscAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }


    /**
     * Runs on the caller's thread: asks which loaded shapefiles to process, then hands them to a
     * worker thread and returns without waiting.
     */
    public void actionPerformed(ActionEvent e) {
        super.measureInitialize();

        // A null array means no shape data is loaded, so the action warns and stops before any
        // dialog appears.
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        String[] strArray = new String[shpDataArray.length];
        for (int i = 0; i < shpDataArray.length; i++) {
            strArray[i] = shpDataArray[i].getFileName();
        }

        LandFrame landFrame = appMediator.getLandFrame();
        if (forestMiyazakiBooleanMiscDialog == null) {
            forestMiyazakiBooleanMiscDialog = new ForestMiyazakiBooleanMiscDialog(MENU_NAME, appMediator);
            forestMiyazakiBooleanMiscDialog.initialize(strArray);
            forestMiyazakiBooleanMiscDialog.pack();
            forestMiyazakiBooleanMiscDialog.setLocationToCenter(landFrame);
        }
        else {
            forestMiyazakiBooleanMiscDialog.initialize(strArray);
        }
        forestMiyazakiBooleanMiscDialog.show();
        if (!forestMiyazakiBooleanMiscDialog.isOK()) {
            return;
        }

        // The dialog's indices refer to positions in shpDataArray, whose order matches the file
        // names passed to initialize.
        int[] indexShouhan = forestMiyazakiBooleanMiscDialog.getIndexShouhan();
        final SHPData[] shpData = new SHPData[indexShouhan.length];
        for (int i = 0; i < indexShouhan.length; i++) {
            shpData[i] = shpDataArray[indexShouhan[i]];
        }

        appMediator.messageToStatusbar(null);
        appMediator.popReportPanel();

        spawn(shpData);
    }


    /**
     * The thread is started and never joined; the end of the work is signalled only through
     * measureProcessDone in process0.
     */
    private void spawn(final SHPData[] shpData) {
        Runnable runa = new Runnable() {
            public void run() {
                ForestMiyazakiBooleanMiscAction.this.process0(shpData);
            }
        };
        Thread thread = new Thread(runa);
        thread.start();
    }


    /**
     * Shows a wait cursor and starts the progress monitor with this action before doing the work.
     */
    private void process0(SHPData[] shpData) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursor = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            MonitorMulti monitorMulti = new MonitorMulti(this, MENU_NAME);
            monitorMulti.spawn(appMediator.getLandFrame());
            process1(shpData);
        }
        catch (OutOfMemoryError e) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        }
        finally {
            landFrame.setCursor(cursor);
            measureProcessDone = true;
        }
    }


    /**
     * Wraps the per-file work with start and end reports, timing, redraw, check-list publication
     * and undo registration.
     */
    private void process1(SHPData[] shpData) {
        Performance performance = new Performance();
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        // checked1Info gathers zero-area records; confirmInfo gathers every deleted and created
        // polygon from the merges.
        CheckInfo checked1Info = new CheckInfo(1000);
        CheckInfo confirmInfo = new CheckInfo(1000);
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = (new GeoStateInfo(offsetVector));
        // A single edit spans all selected files, so one undo reverts the whole run.
        GeoStateEdit edit = (new GeoStateEdit(geoStateInfo, MENU_NAME));

        process2(shpData, checked1Info, confirmInfo, edit);

        if (measureCanceled) {
            landReport.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }

        appMediator.updateEditStatus();
        appMediator.draw2D();
        appMediator.updateDraw();

        performance.report(landReport);
        landReport.report(Reportable.REPORT, MENU_NAME + "終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");

        // After a cancel, the check lists from earlier runs stay in place, although the partial
        // merges are still registered for undo below. Otherwise checked2 is cleared, and the
        // checked1 panel takes precedence over the confirm panel when both have entries.
        if (!measureCanceled) {
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checked1Info, MENU_NAME);
            appMediator.setCheckInfoConfirm(confirmInfo);
            if (checked1Info.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            }
            else if (confirmInfo.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }

        appMediator.showReportLastRow();

        // An edit with no recorded state is not registered; end() is called before the edit is
        // handed to the undo manager.
        if (!edit.isEmpty()) {
            edit.end();
            appMediator.addUndoableEdit(edit, false);
        }
    }


    /**
     * Processes the selected files one after another in dialog order, sharing the two check lists
     * and the edit among them.
     */
    private void process2(SHPData[] shpData, CheckInfo checked1Info, CheckInfo confirmInfo,
                          GeoStateEdit edit) {
        appMediator.getLandReport();
        for (int i = 0; i < shpData.length; i++) {
            process3(shpData[i], checked1Info, confirmInfo, edit);
        }
    }


    /**
     * A file that is not a polygon shapefile, lacks any required field or has no alive records
     * produces a warning and is skipped; the other files are still processed.
     */
    private void process3(SHPData hikenSHP, CheckInfo checked1Info, CheckInfo confirmInfo,
                          GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();
        if (!hikenSHP.isPolygon()) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "はポリゴンのシェープファイルではありません");
            return;
        }

        DBFData dbf = hikenSHP.getDbfData();
        if (!dbf.hasFieldName("RINPAN")) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "にはフィールド「RINPAN」がありません");
            return;
        }
        if (!dbf.hasFieldName("SHOKIGOU")) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "にはフィールド「SHOKIGOU」がありません");
            return;
        }

        if (!dbf.hasFieldName("森林簿行数")) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "にはフィールド「森林簿行数」がありません");
            return;
        }

        if (!dbf.hasFieldName("01所氏名カ")) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "にはフィールド「01所氏名カ」がありません");
            return;
        }
        if (!dbf.hasFieldName("01林種")) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "にはフィールド「01林種」がありません");
            return;
        }
        if (!dbf.hasFieldName("01樹種")) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "にはフィールド「01樹種」がありません");
            return;
        }
        if (!dbf.hasFieldName("01林齢")) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "にはフィールド「01林齢」がありません");
            return;
        }

        SHPRecord[] shpRecord = hikenSHP.getRecordArrayAlive();
        if (shpRecord == null) {
            landReport.report(Reportable.WARNING, hikenSHP.getFileName() + "にはレコードがありません");
            return;
        }

        // The DBF width of RINPAN is the width used when formatting the forest number into the
        // key.
        int dbfLength = hikenSHP.getDbfData().getFieldLength("RINPAN");
        HashMap map = new HashMap(shpRecord.length);
        // Both counters restart per file, so group numbers in the check lists repeat across files.
        consecutiveChecked = 0;
        consecutiveConfirm = 0;
        for (int i = 0; i < shpRecord.length; i++) {
            int shourin = shpRecord[i].getAttributeInt("森林簿行数");
            // Records whose 森林簿行数 is below 1 are left out of grouping entirely.
            if (shourin < 1) {
                continue;
            }
            double polygonArea = shpRecord[i].getArea2D();
            // A record with zero or negative 2D area is never merged. It is listed in checked1 at
            // the reference point of its first alive element, or with a null point when it has
            // none.
            if (polygonArea <= 0) {
                consecutiveChecked++;
                SHPPolyline firstElem = (SHPPolyline) shpRecord[i].getFirstAliveElem();
                Point3d point = (firstElem != null ? (firstElem.getReferPoint(false)) : null);
                checked1Info.addInfo(consecutiveChecked, hikenSHP.getFileName() + " レコード番号=" + (i + 1) + " レコード全体の面積が" + Fmt.fmt(polygonArea, 5) + "平方メートルです", firstElem, point);
                continue;
            }

            // records with the same key (forest number, attributes of every row) are merge candidates
            int rinpan = shpRecord[i].getAttributeInt("RINPAN");
            String shokigou = shpRecord[i].getAttributeString("SHOKIGOU");
            // Because 森林簿行数 is part of the key, records with different row counts never group
            // together. With 森林簿行数=3, the loop below adds rows 02 and 03, giving 7 + 2*3 = 13
            // slash-separated parts.
            String key = Fmt.fmtZero(rinpan, dbfLength) + "/" + shokigou;
            key = key + "/" + shourin;
            key = key + "/" + shpRecord[i].getAttributeString("01所氏名カ");
            key = key + "/" + shpRecord[i].getAttributeString("01林種");
            key = key + "/" + shpRecord[i].getAttributeString("01樹種");
            key = key + "/" + shpRecord[i].getAttributeString("01林齢");
            for (int n = 2; n <= shourin; n++) {
                key = key + "/" + shpRecord[i].getAttributeString(Fmt.fmtZero(n, 2) + "林種");
                key = key + "/" + shpRecord[i].getAttributeString(Fmt.fmtZero(n, 2) + "樹種");
                key = key + "/" + shpRecord[i].getAttributeString(Fmt.fmtZero(n, 2) + "林齢");
            }

            // Each group keeps its records in file order, and that order fixes which record keeps
            // the merged geometry in process4.
            ArrayList arrayList = (ArrayList) map.get(key);
            if (arrayList == null) {
                arrayList = new ArrayList(10);
                map.put(key, arrayList);
            }
            arrayList.add(shpRecord[i]);
        }

        // The map is empty only when every record was skipped for its row count or area;
        // single-record groups still count here and are passed over below.
        if (map.isEmpty()) {
            landReport.report(Reportable.REPORT, hikenSHP.getFileName() + "に統合すべきレコードはありません");
            return;
        }

        Object[] keyArray = map.keySet().toArray();
        // Sorting the string keys makes the group order independent of HashMap iteration order.
        Arrays.sort(keyArray);

        // These are progress fields inherited from MeasurableAction: the file name, the group
        // count and the current group index. measureCanceled is checked before each group, so a
        // cancel stops between groups.
        measureString0 = hikenSHP.getFileName();
        measureCountAll = keyArray.length;

        for (int i = 0; i < keyArray.length; i++) {
            if (measureCanceled) {
                break;
            }
            measureCountCurrent = i;
            ArrayList arrayList = (ArrayList) map.get(keyArray[i]);
            if (arrayList == null) {
                ErrorLog.println("ForestMiyazakiBooleanMiscAction::process3 null arrayList for key=[" + keyArray[i] + "]");
                continue;
            }

            // A group of one record has nothing to merge with.
            if (arrayList.size() <= 1) {
                continue;
            }
            Object[] objs = arrayList.toArray();
            SHPRecord[] records = new SHPRecord[objs.length];
            System.arraycopy(objs, 0, records, 0, objs.length);

            Chk.wrt("ForestMiyazakiBooleanMiscAction::process3 key " + keyArray[i] + " length=" + objs.length);

            process4(records, hikenSHP, checked1Info, confirmInfo, edit);
        }

        landReport.report(Reportable.REPORT, hikenSHP.getFileName() + " 結合した組数=" + consecutiveConfirm);
    }


    /**
     * Tries every pair in a group, pairing each later record with the earlier ones. Take records
     * A, B, C at indices 0, 1, 2. C is tried against B; if they merge, C dies and B holds the
     * union. C is then skipped against A, and B (with the union) is tried against A. Touching
     * polygons therefore accumulate in the lowest-indexed record.
     */
    private void process4(SHPRecord[] records, SHPData hikenSHP, CheckInfo checked1Info, CheckInfo confirmInfo,
                          GeoStateEdit edit) {
        appMediator.getLandReport();
        for (int i = records.length - 1; i > 0; i--) {
            for (int j = i - 1; j >= 0; j--) {
                // A merge deletes every alive element of record i, so its remaining pairs are
                // skipped here rather than unioning empty geometry.
                if (!records[i].hasAliveElem() || !records[j].hasAliveElem()) {
                    continue;
                }
                process5(records[i], records[j], hikenSHP, checked1Info, confirmInfo, edit);
            }
        }
    }


    /**
     * record1 is the higher-indexed record of the pair and loses its elements; record2 receives
     * the union. Returning early at any check leaves both records untouched.
     */
    private void process5(SHPRecord record1, SHPRecord record2, SHPData hikenSHP, CheckInfo checked1Info, CheckInfo confirmInfo,
                          GeoStateEdit edit) {
        LandReport landReport = appMediator.getLandReport();
        String fileName = hikenSHP.getFileName();

        PolygonOutside[] polygonOutsideSrc = record1.createPolygonOutside();
        PolygonOutside[] polygonOutsideDst = record2.createPolygonOutside();

        // record2's outlines go in first and record1's second. The union then goes through
        // polylines back to outlines, and an empty result at either step is reported as a warning.
        PolygonArea polygonArea = new PolygonArea();
        polygonArea.add(polygonOutsideDst);
        polygonArea.add(polygonOutsideSrc);
        Polyline3d[] lineArray = polygonArea.getPolyline3d();
        if ((lineArray == null) || (lineArray.length == 0)) {
            landReport.report(Reportable.WARNING, fileName + " 合成したポリゴンの作成に失敗しました");
            return;
        }
        PolygonOutside[] polygonOutsideAnd = PolygonCheckerUtil.createPolylgonOutside(lineArray);
        if ((polygonOutsideAnd == null) || (polygonOutsideAnd.length == 0)) {
            landReport.report(Reportable.WARNING, fileName + " 合成したポリゴンの作成に失敗しました");
            return;
        }

        // unchanged outline count means the polygons do not touch, so nothing is merged
        if ((polygonOutsideSrc.length + polygonOutsideDst.length) == polygonOutsideAnd.length) {
            return;
        }
        // A union with more outlines than its inputs is only logged through Chk and produces no
        // merge.
        if ((polygonOutsideSrc.length + polygonOutsideDst.length) < polygonOutsideAnd.length) {
            Chk.wrt("ForestMiyazakiBooleanMiscAction::process3 error polygonOutsideSrc.length=" + polygonOutsideSrc.length);
            Chk.wrt("ForestMiyazakiBooleanMiscAction::process3 error polygonOutsideDst.length=" + polygonOutsideDst.length);
            Chk.wrt("ForestMiyazakiBooleanMiscAction::process3 error polygonOutsideAnd.length=" + polygonOutsideAnd.length);
            return;
        }

        Chk.wrt("ForestMiyazakiBooleanMiscAction::process3 polygonOutsideSrc.length=" + polygonOutsideSrc.length);
        Chk.wrt("ForestMiyazakiBooleanMiscAction::process3 polygonOutsideDst.length=" + polygonOutsideDst.length);
        Chk.wrt("ForestMiyazakiBooleanMiscAction::process3 polygonOutsideAnd.length=" + polygonOutsideAnd.length);

        // Reaching here means the union has fewer outlines than its inputs; for example, 1 + 1
        // input outlines yielding one. The counter is raised before any entry is added, so this
        // merge's entries all share the new number.
        consecutiveConfirm++;
        // Both records share the grouping key, so record2's label also describes record1.
        String infoString = getInfoString(record2);

        SHPElem[] elem = record1.getShpElemsAlive();
        if (elem != null) {
            for (int i = 0; i < elem.length; i++) {
                SHPPolyline shpPolyline = (SHPPolyline) elem[i];
                Point3d point = shpPolyline.getInsidePoint();
                // State is stored before setDeleted, so the edit's pre-state holds the element as
                // alive.
                shpPolyline.storeState(edit.getPreState());
                shpPolyline.setDeleted(true);
                confirmInfo.addInfo(consecutiveConfirm, fileName + " 削除したポリゴン " + infoString, shpPolyline, point);
            }
        }
        SHPElem[] elem2 = record2.getShpElemsAlive();
        if (elem2 != null) {
            for (int i = 0; i < elem2.length; i++) {
                SHPPolyline shpPolyline = (SHPPolyline) elem2[i];
                Point3d point = shpPolyline.getInsidePoint();
                shpPolyline.storeState(edit.getPreState());
                shpPolyline.setDeleted(true);
                confirmInfo.addInfo(consecutiveConfirm, fileName + " 削除したポリゴン " + infoString, shpPolyline, point);
            }
        }

        for (int i = 0; i < polygonOutsideAnd.length; i++) {
            Polyline3d polyline3d = polygonOutsideAnd[i].createPolyline3d();
            polyline3d.reverse();
            // The outer ring is reversed, while the inner rings below are added in the orientation
            // createInsidePolyline3d gives them. Each new element belongs to record2.
            SHPPolyline shpPolyline = new SHPPolyline(polyline3d, false, true, record2);
            // The element is marked deleted before storeState, so its pre-state shows it absent as
            // it was before the merge. It is then made live.
            shpPolyline.setDeleted(true);
            shpPolyline.storeState(edit.getPreState());
            shpPolyline.setDeleted(false);
            record2.addElement(shpPolyline);
            Point3d point = shpPolyline.getInsidePoint();
            confirmInfo.addInfo(consecutiveConfirm, fileName + " 統合したポリゴン " + infoString + " 外周", shpPolyline, point);
            // Each hole of this outline becomes a separate element of record2, and its confirm
            // entry reuses the outer ring's inside point.
            for (int j = 0; j < polygonOutsideAnd[i].getInsideSize(); j++) {
                Polyline3d polyline = polygonOutsideAnd[i].createInsidePolyline3d(j);
                SHPPolyline polylineElem = new SHPPolyline(polyline, false, true, record2);
                polylineElem.setDeleted(true);
                polylineElem.storeState(edit.getPreState());
                polylineElem.setDeleted(false);
                record2.addElement(polylineElem);
                confirmInfo.addInfo(consecutiveConfirm, fileName + " 統合したポリゴン " + infoString + " 内周", polylineElem, point);
            }
        }
    }


    /**
     * 森林簿行数 decides how many numbered rows appear in the label; with a value of 1 or less, only
     * the 01 fields are included. Rows 02 onward are separated by a full-width space, and their
     * labels carry no "=".
     */
    private String getInfoString(SHPRecord shpRecord) {
        String r = "";
        int shourinNum = shpRecord.getAttributeInt("森林簿行数");
        shpRecord.getAttributeInt("RINPAN");
        shpRecord.getAttributeString("SHOKIGOU");
        // RINPAN is read here as the stored string, not as the formatted int used in the grouping
        // key.
        r = r + " RINPAN=" + shpRecord.getAttributeString("RINPAN");
        r = r + " SHOKIGOU=" + shpRecord.getAttributeString("SHOKIGOU");
        r = r + " 森林簿行数=" + shpRecord.getAttributeString("森林簿行数");
        r = r + " 01所氏名カ=" + shpRecord.getAttributeString("01所氏名カ");
        r = r + " 01林種" + shpRecord.getAttributeString("01林種");
        r = r + " 01樹種" + shpRecord.getAttributeString("01樹種");
        r = r + " 01林齢" + shpRecord.getAttributeString("01林齢");
        for (int n = 2; n <= shourinNum; n++) {
            r = r + "　" + Fmt.fmtZero(n, 2) + "林種" + shpRecord.getAttributeString(Fmt.fmtZero(n, 2) + "林種");
            r = r + "　" + Fmt.fmtZero(n, 2) + "樹種" + shpRecord.getAttributeString(Fmt.fmtZero(n, 2) + "樹種");
            r = r + "　" + Fmt.fmtZero(n, 2) + "林齢" + shpRecord.getAttributeString(Fmt.fmtZero(n, 2) + "林齢");
        }
        return r;
    }

}
