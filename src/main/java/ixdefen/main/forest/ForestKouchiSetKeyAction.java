/*
 * Writes one generated key string into four link-key columns of the records of the shape files the
 * user picks. The action shows a dialog of the loaded shape files and maps the chosen indices back
 * to the data. It then runs the work on a new thread. For each file it checks that the needed
 * fields exist, sorts the live records by their forest numbering fields and builds a key per
 * record. Each record's state is stored in a GeoStateEdit before it is changed, so the whole run
 * becomes one undoable edit. The inherited cancel flag is checked between files and between
 * records.
 */
package ixdefen.main.forest;

import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.util.Arrays;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPRecord;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.util.CheckInfo;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Vector3d;

public class ForestKouchiSetKeyAction extends MeasurableAction {

    /**
     * Used as the menu label, dialog title, report and status prefix, and the name of the undoable
     * edit.
     */
    private final static String MENU_NAME = "高知県地図リンクキー設定";

    /**
     * The four column names declared first each receive the same generated key; process3 looks
     * them up by column index.
     */
    private final static String NAME_LINK_1 = "地図リンク";
    private final static String NAME_LINK_2 = "地図リ2";
    private final static String NAME_MKEY_1 = "MKey";
    private final static String NAME_MKEY_2 = "MKEY2";
    /**
     * The five field names starting here are only checked for presence, then read by name to build
     * keys and to sort.
     */
    private final static String NAME_SHICHOSON = "市町村番号";
    private final static String NAME_RINPAN = "林班番号";
    private final static String NAME_SHOUHAN = "小班番号";
    private final static String NAME_SEGYOU = "施業本番";
    private final static String NAME_EDABAN = "施業枝番";

    private AppMediator appMediator;

    /**
     * Created on the first action and reused after that; process3 later reads the key type and
     * start number from it, so it must keep the choices from the last show.
     */
    private ForestKouchiSetKeyDialog forestKouchiSetKeyDialog;

    public ForestKouchiSetKeyAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    /**
     * Stops with a warning when no shape data is loaded. The dialog is re-initialized with the
     * current file names on every call, because the loaded files can change between uses. The
     * indices it returns refer to positions in shpDataArray, which match filenameArray. An empty
     * selection or a cancelled dialog ends here without starting any work.
     */
    public void actionPerformed(ActionEvent e) {
        measureInitialize();
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            appMediator.showWarningDialog(MENU_NAME, "シェープデータがありません");
            return;
        }
        String[] filenameArray = new String[shpDataArray.length];
        for (int i = 0; i < shpDataArray.length; i++) {
            filenameArray[i] = shpDataArray[i].getFileName();
        }
        LandFrame landFrame = appMediator.getLandFrame();
        if (forestKouchiSetKeyDialog == null) {
            forestKouchiSetKeyDialog = new ForestKouchiSetKeyDialog(MENU_NAME, appMediator);
            forestKouchiSetKeyDialog.initialize(filenameArray);
            forestKouchiSetKeyDialog.pack();
            forestKouchiSetKeyDialog.setLocationToCenter(landFrame);
        } else {
            forestKouchiSetKeyDialog.initialize(filenameArray);
        }
        forestKouchiSetKeyDialog.show();
        if (! forestKouchiSetKeyDialog.isOK()) return;

        int[] indexSegyou = forestKouchiSetKeyDialog.getIndexSegyou();
        if (indexSegyou == null || indexSegyou.length == 0) return;
        SHPData[] shpDataSegyou = new SHPData[indexSegyou.length];
        for (int i = 0; i < indexSegyou.length; i++) {
            shpDataSegyou[i] = shpDataArray[indexSegyou[i]];
        }
        appMediator.messageToStatusbar(null);
        appMediator.popReportPanel();
        spawn(shpDataSegyou);
    }

    /**
     * Starts a plain thread and returns at once, so the event thread can keep updating the
     * progress monitor; nothing waits for the thread to finish.
     */
    private void spawn(final SHPData[] shpDataSegyou) {
        Runnable runnable = new Runnable() {
            public void run() {
                process0(shpDataSegyou);
            }
        };
        new Thread(runnable).start();
    }

    /**
     * Shows the wait cursor and starts a progress monitor that watches this action, then does the
     * work. If memory runs out, it writes a warning to the report and shows a dialog. The finally
     * block restores the cursor and sets measureProcessDone on every path, including the
     * out-of-memory return.
     */
    private void process0(SHPData[] shpDataSegyou) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor cursorBack = landFrame.getCursor();
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
         try {
             new MonitorMulti(this, MENU_NAME).spawn(appMediator.getLandFrame());
             process1(shpDataSegyou);
         } catch (OutOfMemoryError e) {
            System.gc();
            LandReport report = appMediator.getLandReport();
            report.report(Reportable.WARNING, "メモリ不足のため" + MENU_NAME + "が実行できませんでした");
            report.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
            return;
        } finally {
            landFrame.setCursor(cursorBack);
            measureProcessDone = true;
        }
    }

    /**
     * Wraps the run with start and end reports and timing. The check lists are passed to the
     * mediator only when the run was not cancelled. The undo edit is still ended and registered
     * after a cancel, so records already changed can be undone. The display is redrawn at the end.
     */
    private void process1(SHPData[] shpDataSegyou) {
        Performance performance = new Performance();
        LandReport report = appMediator.getLandReport();
        report.report(Reportable.REPORT, MENU_NAME + "開始...");
        appMediator.messageToStatusbar(MENU_NAME + "開始...");

        CheckInfo checkInfoChecked1 = new CheckInfo(100);
        CheckInfo checkInfoConfirm = new CheckInfo(100);

        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfoPre = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfoPre, MENU_NAME);

        process2(shpDataSegyou, checkInfoChecked1, checkInfoConfirm, geoStateEdit);

        if (measureCanceled) {
            report.report(Reportable.REPORT, "処理を途中でキャンセルしました");
        }
        performance.report(report);
        report.report(Reportable.REPORT, MENU_NAME + "終了");
        report.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(MENU_NAME + "終了");
        if (! measureCanceled) {
            appMediator.setCheckInfoChecked2(null);
            appMediator.setCheckInfoChecked1(checkInfoChecked1, MENU_NAME);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);
            if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            } else if (checkInfoChecked1.size() > 0) {
                appMediator.popCoordListPanelChecked1();
            }
        }
        appMediator.showReportLastRow();
        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);
        appMediator.getSelectManager().updateInfo();
        appMediator.draw2D();
        appMediator.updateDraw();
    }

    /**
     * Handles the files in the order chosen; a cancel skips the remaining files.
     */
    private void process2(SHPData[] shpDataSegyou, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm,
                                                                                         GeoStateEdit geoStateEdit) {
        for (int i = 0; i < shpDataSegyou.length; i++) {
            if (measureCanceled) return;
            SHPData shpData = shpDataSegyou[i];
            process3(shpData, checkInfoChecked1, checkInfoConfirm, geoStateEdit);
       }
    }

    /**
     * Each missing field writes a warning and skips only this file, so the other chosen files are
     * still processed. The checks run in the order the fields are declared, so only the first
     * missing field is reported.
     */
    private void process3(SHPData shpData, CheckInfo checkInfoChecked1, CheckInfo checkInfoConfirm,
                                                     GeoStateEdit geoStateEdit) {
        LandReport report = appMediator.getLandReport();

        DBFData dbfData = shpData.getDbfData();
        int columnIndexLink1 = dbfData.getColumnIndex(NAME_LINK_1);
        if (columnIndexLink1 < 0) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_LINK_1 +
                                                                                       "]がありません");
            return;
        }
        int columnIndexLink2 = dbfData.getColumnIndex(NAME_LINK_2);
        if (columnIndexLink2 < 0) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_LINK_2 +
                                                                                       "]がありません");
            return;
        }
        int columnIndexMKey1 = dbfData.getColumnIndex(NAME_MKEY_1);
        if (columnIndexMKey1 < 0) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_MKEY_1 +
                                                                                       "]がありません");
            return;
        }
        int columnIndexMKey2 = dbfData.getColumnIndex(NAME_MKEY_2);
        if (columnIndexMKey2 < 0) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_MKEY_2 +
                                                                                       "]がありません");
            return;
        }
        if (! dbfData.hasFieldName(NAME_SHICHOSON)) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_SHICHOSON +
                                                                                       "]がありません");
            return;
        }
        if (! dbfData.hasFieldName(NAME_RINPAN)) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_RINPAN +
                                                                                       "]がありません");
            return;
        }
        if (! dbfData.hasFieldName(NAME_SHOUHAN)) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_SHOUHAN +
                                                                                       "]がありません");
            return;
        }
        if (! dbfData.hasFieldName(NAME_SEGYOU)) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_SEGYOU +
                                                                                       "]がありません");
            return;
        }
        if (! dbfData.hasFieldName(NAME_EDABAN)) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはフィールド[" + NAME_EDABAN +
                                                                                       "]がありません");
            return;
        }
        // Only live records are keyed; a null array is reported as a file without records.
        SHPRecord[] shpRecordArray = shpData.getRecordArrayAlive();
        if (shpRecordArray == null) {
            report.report(Reportable.WARNING, shpData.getFileName() + "にはレコードがありません");
            return;
        }

        // The key type is read from the dialog for each file, but the dialog does not change
        // during a run, so every file in a run uses the same type.
        boolean isKeyType09 = forestKouchiSetKeyDialog.isKeyType09();

        // The municipality number comes from the first record only and is used in the keys of all
        // records in the file.
        int shichoson = shpRecordArray[0].getAttributeInt(NAME_SHICHOSON);
        report.report(Reportable.REPORT, NAME_SHICHOSON + "=" + shichoson);
        // The start number only matters for the sequential key type; the other type ignores it.
        int startNumber = 1;
        if (isKeyType09) {
            startNumber = forestKouchiSetKeyDialog.getStartNumber();
            report.report(Reportable.REPORT, "連番開始番号=" + startNumber);
        }

        DataSet[] dataSetArray = new DataSet[shpRecordArray.length];
        for (int i = 0; i < shpRecordArray.length; i++) {
            dataSetArray[i] = new DataSet(shpRecordArray[i]);
        }
        // Sorting by the four numbering fields sets the order in which sequential numbers are
        // given out.
        Arrays.sort(dataSetArray);

        for (int i = 0; i < dataSetArray.length; i++) {
            if (measureCanceled) return;
            SHPRecord shpRecord = dataSetArray[i].shpRecord;
            // The record's state is stored before any attribute changes, so undo can restore the
            // values it had before the run.
            shpRecord.storeState(geoStateEdit.getPreState());
            String key;
            if (isKeyType09) {
                // The key is the municipality number at width 3 followed by startNumber + i at
                // width 6. The number comes from the sorted position, not from any record field;
                // for example, with start number 1 the third sorted record gets 3.
                key = Fmt.fmtZero(shichoson, 3) + Fmt.fmtZero(startNumber + i, 6);
            } else {
                // The key joins the municipality number and the four numbering fields at widths 3,
                // 3, 2, 3 and 2, which is 13 digits in all.
                key = Fmt.fmtZero(shichoson, 3) +
                       Fmt.fmtZero(shpRecord.getAttributeInt(NAME_RINPAN), 3) +
                       Fmt.fmtZero(shpRecord.getAttributeInt(NAME_SHOUHAN), 2) +
                       Fmt.fmtZero(shpRecord.getAttributeInt(NAME_SEGYOU), 3) +
                       Fmt.fmtZero(shpRecord.getAttributeInt(NAME_EDABAN), 2);
            }
            // The same key goes into all four columns. The report is passed along so that each
            // write can add its own messages.
            shpRecord.setAttributeMisc(columnIndexLink1, key, report);
            shpRecord.setAttributeMisc(columnIndexLink2, key, report);
            shpRecord.setAttributeMisc(columnIndexMKey1, key, report);
            shpRecord.setAttributeMisc(columnIndexMKey2, key, report);
         }

        report.report(Reportable.REPORT, shpData.getFileName() + "の[" + NAME_LINK_1 + "][" + NAME_LINK_2
                       + "][" + NAME_MKEY_1 + "][" + NAME_MKEY_2 + "]を設定しました"
                       + " レコード数=" + dataSetArray.length);
    }

    /**
     * Holds a record together with its four numbering fields, read once at construction so that
     * sorting does not read the attributes again.
     */
    private class DataSet implements Comparable {
        SHPRecord shpRecord;
        private int rinpan, syouhan, segyou, edaban;

        DataSet (SHPRecord shpRecord) {
            this.shpRecord = shpRecord;
            rinpan = shpRecord.getAttributeInt(NAME_RINPAN);
            syouhan = shpRecord.getAttributeInt(NAME_SHOUHAN);
            segyou = shpRecord.getAttributeInt(NAME_SEGYOU);
            edaban = shpRecord.getAttributeInt(NAME_EDABAN);
        }

        /**
         * Compares the numbering fields in the order rinpan, shouhan, segyou, edaban, and returns
         * the difference of the first pair that differs. For example, (1, 2, …) comes before (1,
         * 5, …) because 2 − 5 is negative. Records that tie on all four fields keep their array
         * order, because Arrays.sort on objects is stable.
         */
        public int compareTo(Object obj) {
            DataSet other = (DataSet) obj;
            if (rinpan != other.rinpan) return rinpan - other.rinpan;
            if (syouhan != other.syouhan) return syouhan - other.syouhan;
            if (segyou != other.segyou) return segyou - other.segyou;
            if (edaban != other.edaban) return edaban - other.edaban;
            return 0;
        }
    }
}
