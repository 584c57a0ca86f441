/*
 * Recomputes four derived attributes (se, eda2, key2, key3) on the selected stand-boundary polygon
 * records from their source attributes, on a background thread. actionPerformed gathers and
 * filters the selection and hands an array to spawn. The chain process0 → process1 → process2 →
 * process3 then wraps the work in a wait cursor and cancel monitor, sets up reporting and undo
 * state, loops over records, and rewrites each record. Every changed record is listed in the
 * confirm list and the report, and all changes are collected into one undoable edit.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Vector3d;

/**
 SE,EDA2,KEY2,KEY3更新処理アクション
 選択された施業班界ポリゴンについて、以下の属性値を他の属性値から再計算して更新します。
 ・se(segyoから)
 ・eda2(edaから)
 ・key2(keiku,city,rin,sho,segyo,edaを連結)
 ・key3(keiku,city,rin,sho,segyoを連結)
 */
public class ForestYamagataResetMiscAction extends MeasurableAction {
    /**
     * Used as the menu label (with "..." appended), as dialog titles and as the prefix of report
     * and status-bar messages.
     */
    static final String MENU_NAME = "SE,EDA2,KEY2,KEY3を更新";
    private AppMediator appMediator;
    /**
     * Running number given to confirm-list entries; process2 resets it so each run numbers its
     * entries from 1.
     */
    private int consecutive;

    /**
     コンストラクタ
     @param appMediator AppMediator
     */
    public ForestYamagataResetMiscAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * Runs on the event thread and only collects and validates the selection; the per-record work
     * happens on the thread started by spawn, so the UI stays responsive.
     */
    public void actionPerformed(ActionEvent actionEvent) {
        super.measureInitialize();
        Object[] objects = appMediator.getSelectManager().getSelectedObjectAll();
        if (objects == null || objects.length == 0) {
            appMediator.showWarningDialog(MENU_NAME, "シェープが選択されていません");
            return;
        }
        List<SHPRecord> records = new ArrayList<SHPRecord>(objects.length);
        for (int i = 0; i < objects.length; i++) {
            // Only SHPPolyline selections qualify; other selected objects are skipped silently.
            if (objects[i] instanceof SHPPolyline) {
                SHPRecord shpRecord =
                        ((SHPPolyline) objects[i]).getShpRecord();
                // A record qualifies only if all ten fields exist either all in lower case or all
                // in upper case; a mixed-case set matches neither branch and is skipped, which
                // lets process3 pick the case from "keiku" alone.
                if ((shpRecord.hasFieldName("keiku") &&
                        shpRecord.hasFieldName("city") &&
                        shpRecord.hasFieldName("rin") &&
                        shpRecord.hasFieldName("sho") &&
                        shpRecord.hasFieldName("segyo") &&
                        shpRecord.hasFieldName("eda") &&
                        shpRecord.hasFieldName("se") &&
                        shpRecord.hasFieldName("eda2") &&
                        shpRecord.hasFieldName("key2") &&
                        shpRecord.hasFieldName("key3")) ||
                        (shpRecord.hasFieldName("KEIKU") &&
                        shpRecord.hasFieldName("CITY") &&
                        shpRecord.hasFieldName("RIN") &&
                        shpRecord.hasFieldName("SHO") &&
                        shpRecord.hasFieldName("SEGYO") &&
                        shpRecord.hasFieldName("EDA") &&
                        shpRecord.hasFieldName("SE") &&
                        shpRecord.hasFieldName("EDA2") &&
                        shpRecord.hasFieldName("KEY2") &&
                        shpRecord.hasFieldName("KEY3"))) {
                    // Several selected polylines can share one record, so duplicates are dropped
                    // to process each record once.
                    if (!records.contains(shpRecord)) {
                        records.add(shpRecord);
                    }
                }
            }
        }
        // Reached when shapes were selected but none had the required field set.
        if (records.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME, "施業班界のポリゴンが選択されていません");
            return;
        }
        Object[] predeterminedObjects = records.toArray();
        SHPRecord[] shpRecords = new SHPRecord[predeterminedObjects.length];
        // Copies the untyped toArray result into a typed SHPRecord array for the worker thread.
        System.arraycopy(predeterminedObjects, 0, shpRecords, 0, predeterminedObjects.length);
        appMediator.popReportPanel();
        appMediator.messageToStatusbar(null);
        spawn(shpRecords);
    }

    /**
     * Starts a plain new thread for each invocation; records is final so the anonymous Runnable
     * can capture it.
     */
    private void spawn(final SHPRecord[] records) {
        Runnable process = new Runnable() {
            public void run() {
                process0(records);
            }
        };
        Thread t = new Thread(process);
        t.start();
    }

    /**
     * Saves the frame cursor so the finally block can restore it whatever happens.
     */
    private void process0(SHPRecord[] records) {
        LandFrame frame = appMediator.getLandFrame();
        Cursor cursor = frame.getCursor();
        frame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        // Opens the progress monitor for this action; it watches the measure fields inherited from
        // MeasurableAction.
        new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
        try {
            process1(records);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            frame.setCursor(cursor);
            // Tells the monitor the work is over, on normal completion and on failure alike.
            measureProcessDone = true;
        }
    }

    /**
     * Sets up timing, the two check lists (created with argument 1000), and a GeoStateEdit whose
     * pre-state snapshot holds record states before modification.
     */
    private void process1(SHPRecord[] records) {
        Performance performance = new Performance();
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");
        CheckInfo infoChecked1 = new CheckInfo(1000);
        CheckInfo infoConfirm = new CheckInfo(1000);
        Vector3d offset = appMediator.getOffsetVector();
        GeoStateInfo preState = new GeoStateInfo(offset);
        GeoStateEdit geoStateEdit = new GeoStateEdit(preState, MENU_NAME);
        process2(records, infoChecked1, infoConfirm, geoStateEdit);
        // On cancel, the application's check lists are left as they were; the confirm entries
        // gathered so far are not published.
        if (measureCanceled) {
            report.report(Reportable.WARNING, "処理が途中でキャンセルされました");
        } else {
            // Clears the second check list and installs the new first and confirm lists; the first
            // list's panel is preferred when it has entries, otherwise the confirm panel is shown
            // if any record changed.
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(infoChecked1, MENU_NAME);
            appMediator.setCheckInfoConfirm(infoConfirm);
            if (infoChecked1.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            } else if (infoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            }
        }
        // Table and edit status are refreshed even after a cancel, because records changed before
        // the cancel stay changed.
        appMediator.updateShpFileTablePanel();
        appMediator.updateEditStatus();
        // end() closes the edit; it is registered for undo only when it captured something, so a
        // run that changed nothing leaves no undo entry.
        geoStateEdit.end();
        if (!geoStateEdit.isEmpty()) {
            appMediator.addUndoableEdit(geoStateEdit, false);
            appMediator.getSelectManager().updateInfo();
            appMediator.draw2D();
            appMediator.updateDraw();
        }
        performance.report(report);
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        appMediator.showReportLastRow();
    }

    /**
     * Checks the cancel flag before each record, so a cancel stops between records and never
     * leaves one half-updated.
     */
    private void process2(SHPRecord[] records,
                          CheckInfo infoChecked1,
                          CheckInfo infoConfirm,
                          GeoStateEdit geoStateEdit) {
        appMediator.getLandReport();
        consecutive = 0;
        for (int index = 0; index < records.length; index++) {
            if (measureCanceled) {
                break;
            }
            process3(records[index],
                    infoChecked1,
                    infoConfirm,
                    geoStateEdit);
        }
    }

    private void process3(SHPRecord shpRecord,
                          CheckInfo infoChecked1,
                          CheckInfo infoConfirm,
                          GeoStateEdit geoStateEdit) {
        // Derivation example: keiku "1", city "02", rin "003", sho "4", segyo "05", eda "1" give
        // key2 "1020034051" and key3 "102003405"; se comes from segyo and eda2 from eda through
        // StringUtil.parseInt.
        LandReport report = appMediator.getLandReport();
        // The case is taken from the presence of "keiku" alone; the filter in actionPerformed
        // ensures the whole field set then exists in that case.
        boolean isLowerCase = shpRecord.getDbfData().hasFieldName("keiku");
        String rin = isLowerCase ? shpRecord.getAttributeString("rin") :
                shpRecord.getAttributeString("RIN");
        String sho = isLowerCase ? shpRecord.getAttributeString("sho") :
                shpRecord.getAttributeString("SHO");
        String segyo = isLowerCase ? shpRecord.getAttributeString("segyo") :
                shpRecord.getAttributeString("SEGYO");
        String eda = isLowerCase ? shpRecord.getAttributeString("eda") :
                shpRecord.getAttributeString("EDA");
        int se = isLowerCase ? shpRecord.getAttributeInt("se") :
                shpRecord.getAttributeInt("SE");
        int eda2 = isLowerCase ? shpRecord.getAttributeInt("eda2") :
                shpRecord.getAttributeInt("EDA2");
        String key2 = isLowerCase ? shpRecord.getAttributeString("key2") :
                shpRecord.getAttributeString("KEY2");
        String key3 = isLowerCase ? shpRecord.getAttributeString("key3") :
                shpRecord.getAttributeString("KEY3");
        int se1 = StringUtil.parseInt(isLowerCase ? shpRecord.getAttributeString("segyo") :
                shpRecord.getAttributeString("SEGYO"));
        int eda21 = StringUtil.parseInt(isLowerCase ? shpRecord.getAttributeString("eda") :
                shpRecord.getAttributeString("EDA"));
        String key21 =
                (isLowerCase ? shpRecord.getAttributeString("keiku") : shpRecord.getAttributeString("KEIKU")) +
                        (isLowerCase ? shpRecord.getAttributeString("city") : shpRecord.getAttributeString("CITY")) +
                        (isLowerCase ? shpRecord.getAttributeString("rin") : shpRecord.getAttributeString("RIN")) +
                        (isLowerCase ? shpRecord.getAttributeString("sho") : shpRecord.getAttributeString("SHO")) +
                        (isLowerCase ? shpRecord.getAttributeString("segyo") : shpRecord.getAttributeString("SEGYO")) +
                        (isLowerCase ? shpRecord.getAttributeString("eda") : shpRecord.getAttributeString("EDA"));
        String key31 =
                (isLowerCase ? shpRecord.getAttributeString("keiku") : shpRecord.getAttributeString("KEIKU")) +
                        (isLowerCase ? shpRecord.getAttributeString("city") : shpRecord.getAttributeString("CITY")) +
                        (isLowerCase ? shpRecord.getAttributeString("rin") : shpRecord.getAttributeString("RIN")) +
                        (isLowerCase ? shpRecord.getAttributeString("sho") : shpRecord.getAttributeString("SHO")) +
                        (isLowerCase ? shpRecord.getAttributeString("segyo") : shpRecord.getAttributeString("SEGYO"));
        // Collects one " <field>を<old>から<new>に変更" fragment per changed field; a non-empty result
        // marks the record as modified.
        String attr = "";
        if (!(se1 == se)) {
            // The record state is stored into the edit's pre-state before each change so undo can
            // restore the original values.
            shpRecord.storeState(geoStateEdit.getPreState());
            if (isLowerCase) {
                shpRecord.setAttributeInt("se", se1);
                attr += " se" + "を" + se + "から" + se1 + "に変更";
            } else {
                shpRecord.setAttributeInt("SE", se1);
                attr += " SE" + "を" + se + "から" + se1 + "に変更";
            }
        }
        if (!(eda21 == eda2)) {
            shpRecord.storeState(geoStateEdit.getPreState());
            if (isLowerCase) {
                shpRecord.setAttributeInt("eda2", eda21);
                attr += " eda2" + "を" + eda2 + "から" + eda21 + "に変更";
            } else {
                shpRecord.setAttributeInt("EDA2", eda21);
                attr += " EDA2" + "を" + eda2 + "から" + eda21 + "に変更";
            }
        }
        // Keys are compared as strings, so a stored key that differs only in format, such as
        // padding, is rewritten too.
        if (key21.compareTo(key2) != 0) {
            shpRecord.storeState(geoStateEdit.getPreState());
            if (isLowerCase) {
                shpRecord.setAttributeMisc("key2", key21, report);
                attr += " key2" + "を" + key2 + "から" + key21 + "に変更";
            } else {
                shpRecord.setAttributeMisc("KEY2", key21, report);
                attr += " KEY2" + "を" + key2 + "から" + key21 + "に変更";
            }
        }
        if (key31.compareTo(key3) != 0) {
            shpRecord.storeState(geoStateEdit.getPreState());
            if (isLowerCase) {
                shpRecord.setAttributeMisc("key3", key31, report);
                attr += " key3" + "を" + key3 + "から" + key31 + "に変更";
            } else {
                shpRecord.setAttributeMisc("KEY3", key31, report);
                attr += " KEY3" + "を" + key3 + "から" + key31 + "に変更";
            }
        }
        // Each modified record gets one report line and one confirm entry, located at its first
        // alive element's reference point; records needing no change add nothing.
        if (attr.length() > 0) {
            report.report(Reportable.REPORT, attr);
            consecutive++;
            infoConfirm.addInfo(consecutive,
                    attr,
                    shpRecord.getFirstAliveElem(),
                    shpRecord.getFirstAliveElem().getReferPoint());
        }
    }
}
