/*
 * Lists the alive records of one loaded shape file whose attributes and geometry meet the criteria
 * chosen in SHPQueryValueDialog, then reports them, deletes their elements, changes one attribute,
 * or copies them into another file. processDialog collects the file list and shows the dialog,
 * which is built with this action and the mediator. process00 then runs process2, which reads the
 * dialog's settings and calls listupMatched to filter the records into DataSetMatch entries,
 * optionally sorted by area or narrow ratio. process3 applies the chosen action, storing each
 * touched object's state into the GeoStateEdit pre-state before changing it. processFileName,
 * processAttrName and the static checks fill and validate the dialog's lists, and the inherited
 * measure fields carry progress and cancellation through the loops.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import ixdefen.check.TextPlacing;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.WelraTroAction;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.AppOpt;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;
import ixdefen.util.StringUtil;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * One instance keeps one dialog across runs, so criteria set in an earlier run stay in the dialog
 * and are re-read by process2, listupMatched and process3 on each execution.
 */
public class SHPQueryValueAction extends WelraTroAction {

    private static final long serialVersionUID = 1L;

    public static final String MENU_NAME_0 = "シェープ 地物リストアップ";
    public static final String MENU_NAME_1 = "地物リストアップ";
    public static final String MENU_NAME_2 = "SHP シェープリストアップ";
    /**
     * Title for the dialogs this action opens, copied from the constructor's name.
     */
    private String menuName;

    /**
     * Dropdown label that stands for an empty or null attribute value; listupMatched compares the
     * text before RECORD_COUNT_OPEN against it to decide whether an item selects blank values.
     */
    static final String NULL_VALUE = "(値が空白)";
    /**
     * Wraps the record count appended to each dropdown item, as in "A (レコード数=1,234)";
     * listupMatched recovers the value by cutting the item at the first occurrence of this text.
     */
    static final String RECORD_COUNT_OPEN = " (レコード数=";
    static final String RECORD_COUNT_CLOSE = ")";
    /**
     * Created on the first processDialog call and reused afterwards; processFileName and
     * processAttrName log and return while it is still null.
     */
    private SHPQueryValueDialog shpQueryValueDialog;
    
    public SHPQueryValueAction(String name, AppMediator appMediator) {
        super(name, appMediator);
        menuName = name;
    }

    @Override
    public boolean processDialog() {
        // The inherited measure setup runs before the early return, so it happens on every
        // invocation.
        super.measureInitialize();
        LandFrame landFrame = appMediator.getLandFrame();

        SHPData[] shpDataArray = appMediator.getShpDataArray();
        // Without loaded shape data the help dialog is shown and false is returned, so the dialog
        // is never built.
        if (shpDataArray == null) {
            OkHelpDialog.showDialog(menuName, "シェープデータがありません",
                    "SHPQueryValueDialog", landFrame);
            return false;
        }
        // Both arrays follow shpDataArray's order, so a dialog index maps straight back to
        // shpDataArray; the display form adds the alive record count, e.g. "a.shp (レコード数=1,234)".
        String[] fileName = new String[shpDataArray.length];
        String[] displayName = new String[shpDataArray.length];
        for (int ii = 0; ii < shpDataArray.length; ii++) {
            fileName[ii] = shpDataArray[ii].getFileName();
            displayName[ii] = shpDataArray[ii].getFileName() + RECORD_COUNT_OPEN + Fmt.insertComma(shpDataArray[ii].getRecordCountAlive()) + RECORD_COUNT_CLOSE;
        }
        // Only the first call packs and centres the dialog; later calls just reload the file list,
        // so the window keeps the size and position it had.
        if (shpQueryValueDialog == null) {
            shpQueryValueDialog = new SHPQueryValueDialog(menuName, this, appMediator);
            shpQueryValueDialog.initialize(fileName, displayName);
            shpQueryValueDialog.pack();
            shpQueryValueDialog.setLocationToCenter(landFrame);
        }
        else {
            shpQueryValueDialog.initialize(fileName, displayName);
        }
        shpQueryValueDialog.show();
        // A cancelled dialog returns false; on OK the status bar is cleared by passing null and
        // true is returned.
        if (!shpQueryValueDialog.isOK()) {
            return false;
        }
        appMediator.messageToStatusbar(null);
        return true;
    }

    @Override
    public boolean process00(CheckInfo checkInfo, CheckInfo actionInfo, GeoStateEdit geoStateEdit) {
        process2(checkInfo, actionInfo, geoStateEdit);
        return true;
    }

    private void process2(CheckInfo checkInfo, CheckInfo actionInfo, GeoStateEdit geoStateEdit) {

        // The selected index is checked against a freshly read shpDataArray; each failure is
        // written through Chk.wrt and ends the run with no entries.
        int indexFileName = shpQueryValueDialog.getIndexFileName();
        if (indexFileName < 0) {
            Chk.wrt("SHPQueryValueAction::process2 indexFileName=" + indexFileName);
            return;
        }
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            Chk.wrt("SHPQueryValueAction::process2 null shpDataArray");
            return;
        }
        if (indexFileName >= shpDataArray.length) {
            Chk.wrt("SHPQueryValueAction::process2 indexFileName=" + indexFileName + " shpDataArray.length=" + shpDataArray.length);
            return;
        }
        SHPData shpData = shpDataArray[indexFileName];

        SHPData moveData = null;
        // moveData stays null unless the move option is on; process3 needs both the option and a
        // non-null moveData to take the move branch.
        if (shpQueryValueDialog.isProcessMoveFile()) {
            moveData = shpDataArray[shpQueryValueDialog.getIndexMoveFile()];
        }
        String[] fieldName = shpData.getDbfData().getFieldNames();
        // Each of the six criteria slots yields a field index, or -1 when its checkbox is off;
        // listupMatched and process3 test the index against zero to skip a slot. Slots 0 to 2
        // carry dropdown items with counts, slot 3 exact values, slot 4 substrings and slot 5 a
        // minimum and maximum.
        int indexAttrName0 = shpQueryValueDialog.isAttr0() ? shpQueryValueDialog.getIndexAttrName(0) : -1;
        int indexAttrName1 = shpQueryValueDialog.isAttr1() ? shpQueryValueDialog.getIndexAttrName(1) : -1;
        int indexAttrName2 = shpQueryValueDialog.isAttr2() ? shpQueryValueDialog.getIndexAttrName(2) : -1;
        int indexAttrName3 = shpQueryValueDialog.isAttr3() ? shpQueryValueDialog.getIndexAttrName(3) : -1;
        int indexAttrName4 = shpQueryValueDialog.isAttr4() ? shpQueryValueDialog.getIndexAttrName(4) : -1;
        int indexAttrName5 = shpQueryValueDialog.isAttr5() ? shpQueryValueDialog.getIndexAttrName(5) : -1;
        // Value arrays are null for disabled slots; listupMatched reads them only after checking
        // the matching index, so the null is never dereferenced.
        String[] attrValue0 = shpQueryValueDialog.isAttr0() ? shpQueryValueDialog.getAttrValue(0) : null;
        String[] attrValue1 = shpQueryValueDialog.isAttr1() ? shpQueryValueDialog.getAttrValue(1) : null;
        String[] attrValue2 = shpQueryValueDialog.isAttr2() ? shpQueryValueDialog.getAttrValue(2) : null;
        String[] attrValue3 = shpQueryValueDialog.isAttr3() ? shpQueryValueDialog.getAttrValue(3) : null;
        String[] attrValue4 = shpQueryValueDialog.isAttr4() ? shpQueryValueDialog.getAttrValue(4) : null;
        String[] attrValue5 = shpQueryValueDialog.isAttr5() ? shpQueryValueDialog.getAttrValue(5) : null;
        // Only alive records are searched, so records already marked deleted never match.
        SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        if (shpRecord == null) {
            Chk.wrt("SHPQueryValueAction::process2 null shpRecord");
            return;
        }
        // Holds DataSetMatch objects; the capacity of 10000 only presizes the list and is no
        // limit.
        ArrayList list = new ArrayList(10000);

        listupMatched(indexAttrName0, attrValue0, indexAttrName1, attrValue1, indexAttrName2, attrValue2,
                indexAttrName3, attrValue3, indexAttrName4, attrValue4, indexAttrName5, attrValue5, fieldName,
                shpRecord, shpData, list);
        // A cancel during the search drops every match gathered so far, and an empty result ends
        // the run without adding any entry.
        if (measureCanceled) {
            return;
        }
        if (list.isEmpty()) {
            return;
        }
        // The untyped list is copied element by element into a typed array so it can be sorted and
        // indexed as DataSetMatch.
        Object[] objectArray = list.toArray();
        DataSetMatch[] dataSetMatch = new DataSetMatch[objectArray.length];
        System.arraycopy(objectArray, 0, dataSetMatch, 0, objectArray.length);
        // Only these three filters set a non-zero priority, so sorting happens only then and
        // orders matches by ascending area or ratio; Arrays.sort on objects is stable, so equal
        // priorities keep file order, and unsorted runs keep file order throughout.
        if (shpQueryValueDialog.isAreaUnder() || shpQueryValueDialog.isAreaOver() || shpQueryValueDialog.isNarrowRatio()) {
            Arrays.sort(dataSetMatch);
        }

        process3(dataSetMatch, indexAttrName0, indexAttrName1, indexAttrName2, indexAttrName3, indexAttrName4,
                indexAttrName5, fieldName, shpData, moveData, checkInfo, actionInfo, geoStateEdit);
    }

    /**
     * One action is applied per run, chosen in fixed precedence: delete, then attribute change,
     * then move, else a plain listing; only the listing goes to checkInfo, the three editing
     * actions write to actionInfo.
     */
    private void process3(DataSetMatch[] dataSetMatch, int indexAttrName0, int indexAttrName1, int indexAttrName2,
            int indexAttrName3, int indexAttrName4, int indexAttrName5, String[] fieldName, SHPData shpData,
            SHPData moveData, CheckInfo checkInfo, CheckInfo actionInfo, GeoStateEdit geoStateEdit) {

        LandReport landReport = appMediator.getLandReport();
        boolean isDelete = shpQueryValueDialog.isProcessDelete();
        boolean isChange = shpQueryValueDialog.isProcessChange();
        String changeValue = isChange ? shpQueryValueDialog.getProcessChangeValue() : null;
        int changeAttrName = isChange ? shpQueryValueDialog.getProcessChangeIndex() : -1;
        boolean isMoveFile = shpQueryValueDialog.isProcessMoveFile();
        boolean isMoveAsterisk = shpQueryValueDialog.isMoveFileAsterisk();
        boolean isPolygon = shpData.isPolygon();
        
        int count = 0;
        // Progress is counted over the matches, replacing the record count that listupMatched set.
        measureCountAll = dataSetMatch.length;
        for (int ii = 0; ii < dataSetMatch.length; ii++) {
            measureCountCurrent = ii;
            if (measureCanceled) {
                break;
            }
            // Attribute values are read again here for the messages; for a value matched through
            // NULL_VALUE the message prints an empty value.
            String attrValue0 = indexAttrName0 >= 0 ? dataSetMatch[ii].shpRecord.getAttributeString(indexAttrName0) : null;
            String attrValue1 = indexAttrName1 >= 0 ? dataSetMatch[ii].shpRecord.getAttributeString(indexAttrName1) : null;
            String attrValue2 = indexAttrName2 >= 0 ? dataSetMatch[ii].shpRecord.getAttributeString(indexAttrName2) : null;
            String attrValue3 = indexAttrName3 >= 0 ? dataSetMatch[ii].shpRecord.getAttributeString(indexAttrName3) : null;
            String attrValue4 = indexAttrName4 >= 0 ? dataSetMatch[ii].shpRecord.getAttributeString(indexAttrName4) : null;
            String attrValue5 = indexAttrName5 >= 0 ? dataSetMatch[ii].shpRecord.getAttributeString(indexAttrName5) : null;
            // The entry is located at the first alive element, or for polygon files at the largest
            // outer polygon from getOuterPolygonMax(false); that element also supplies the point,
            // the outline and the record for the info text.
            SHPElem  shpElem = dataSetMatch[ii].shpRecord.getFirstAliveElem();
            if (shpData.isPolygon()) {
                shpElem = dataSetMatch[ii].shpRecord.getOuterPolygonMax(false);
            }
            // Numbers the entries from 1 in processing order; after a cancel the loop breaks
            // before incrementing again.
            count++;
            if (isDelete) {
                SHPElem[] shpElems = dataSetMatch[ii].shpRecord.getShpElemsAlive();
                if (shpElems != null) {
                    for (int jj = 0; jj < shpElems.length; jj++) {
                        // The state is stored before setDeleted(true), so the pre-state holds each
                        // element as it was before the delete.
                        shpElems[jj].storeState(geoStateEdit.getPreState());
                        shpElems[jj].setDeleted(true);
                    }
                }
                actionInfo.addInfo(count, "削除 " + shpData.getFileName()
                        + (indexAttrName0 >= 0 ? (" 属性名=[" + fieldName[indexAttrName0]) + "]" : "")
                        + (indexAttrName0 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull0 ? "" : attrValue0) + "]" : "")
                        + (indexAttrName1 >= 0 ? (" 属性名=[" + fieldName[indexAttrName1]) + "]" : "")
                        + (indexAttrName1 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull1 ? "" : attrValue1) + "]" : "")
                        + (indexAttrName2 >= 0 ? (" 属性名=[" + fieldName[indexAttrName2]) + "]" : "")
                        + (indexAttrName2 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull2 ? "" : attrValue2) + "]" : "")
                        + (indexAttrName3 >= 0 ? (" 属性名=[" + fieldName[indexAttrName3]) + "]" : "")
                        + (indexAttrName3 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull3 ? "" : attrValue3) + "]" : "")
                        + (indexAttrName4 >= 0 ? (" 属性名=[" + fieldName[indexAttrName4]) + "]" : "")
                        + (indexAttrName4 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull4 ? "" : attrValue4) + "]" : "")
                        + (indexAttrName5 >= 0 ? (" 属性名=[" + fieldName[indexAttrName5]) + "]" : "")
                        + (indexAttrName5 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull5 ? "" : attrValue5) + "]" : "")
                        + (" レコード番号=" + dataSetMatch[ii].shpRecord.getRecordNumber()) + dataSetMatch[ii].message
                        + SHPApplicationUtil.getInfoString(shpElem.getShpRecord(), false),
                        shpElem, createCheckPoint(shpElem), createCheckPolyline(shpElem), getFillColor());
            }
            else if (isChange) {
                String beforeValue;
                // A missing old value is shown as an empty string in the message.
                if ((beforeValue = dataSetMatch[ii].shpRecord.getAttributeString(changeAttrName)) == null) {
                    beforeValue = "";
                }
                // The record's state is stored before setAttributeMisc so the pre-state keeps the
                // old attribute value.
                dataSetMatch[ii].shpRecord.storeState(geoStateEdit.getPreState());
                dataSetMatch[ii].shpRecord.setAttributeMisc(changeAttrName, changeValue, landReport);
                actionInfo.addInfo(count, "属性値を変更 " + shpData.getFileName()
                        + " 属性名=[" + fieldName[changeAttrName] + "]" + " 属性値=[" + beforeValue + "]" + " ->[" + (changeValue == null ? "" : changeValue) + "]"
                        + (indexAttrName0 >= 0 ? " 属性名=[" + fieldName[indexAttrName0] + "]" : "")
                        + (indexAttrName0 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull0 ? "" : attrValue0) + "]" : "")
                        + (indexAttrName1 >= 0 ? " 属性名=[" + fieldName[indexAttrName1] + "]" : "")
                        + (indexAttrName1 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull1 ? "" : attrValue1) + "]" : "")
                        + (indexAttrName2 >= 0 ? " 属性名=[" + fieldName[indexAttrName2] + "]" : "")
                        + (indexAttrName2 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull2 ? "" : attrValue2) + "]" : "")
                        + (indexAttrName3 >= 0 ? " 属性名=[" + fieldName[indexAttrName3] + "]" : "")
                        + (indexAttrName3 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull3 ? "" : attrValue3) + "]" : "")
                        + (indexAttrName4 >= 0 ? " 属性名=[" + fieldName[indexAttrName4] + "]" : "")
                        + (indexAttrName4 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull4 ? "" : attrValue4) + "]" : "")
                        + (indexAttrName5 >= 0 ? " 属性名=[" + fieldName[indexAttrName5] + "]" : "")
                        + (indexAttrName5 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull5 ? "" : attrValue5) + "]" : "")
                        + (" レコード番号=" + dataSetMatch[ii].shpRecord.getRecordNumber()) + dataSetMatch[ii].message
                        + SHPApplicationUtil.getInfoString(shpElem.getShpRecord(), false),
                        shpElem, createCheckPoint(shpElem), createCheckPolyline(shpElem), getFillColor());
            }
            else if (isMoveFile && moveData != null) {
                // When the record has no alive elements nothing is copied and no entry is added,
                // but count was already incremented, so that entry number is skipped.
                SHPElem[] shpElems = dataSetMatch[ii].shpRecord.getShpElemsAlive();
                if (shpElems != null) {
                    // The new record gets a copy of the attributes and a clone of every alive
                    // element, is tied to moveData, and is appended there.
                    SHPRecord moveRecord = moveData.createNewRecord();
                    moveRecord.copyAttribute(dataSetMatch[ii].shpRecord);
                    for (int jj = 0; jj < shpElems.length; jj++) {
                       moveRecord.addElement((SHPElem)shpElems[jj].clone());
                    }
                    moveRecord.setShpData(moveData);
                    moveData.addRecord(moveRecord);
                    SHPElem[] moveElems = moveRecord.getShpElems();
                    // Each new element is stored while flagged deleted and then flagged live
                    // again, so the pre-state shows it absent while it stays present afterwards.
                    for (int jj = 0; jj < moveElems.length; jj++) {
                        moveElems[jj].setDeleted(true);
                        moveElems[jj].storeState(geoStateEdit.getPreState());
                        moveElems[jj].setDeleted(false);
                    }
                    // The source elements are then stored and deleted as in the delete branch,
                    // completing the move.
                    for (int jj = 0; jj < shpElems.length; jj++) {
                        shpElems[jj].storeState(geoStateEdit.getPreState());
                        shpElems[jj].setDeleted(true);
                    }

                    // When the option is off or does not apply the message simply gets an empty
                    // suffix.
                    String changeAsterisk = (isMoveAsterisk ? appendAsterisToName(moveRecord, moveData) : "");
                    Vector3d offsetVector = appMediator.getOffsetVector();
                    SHPScene shpScene = moveData.getShpScene();
                    // Scene geometry is added only when the target file has a scene, and the type
                    // is judged from the first element alone; each element is placed with the
                    // mediator's current offset vector.
                    if (shpScene != null && moveElems[0] instanceof SHPPolyline) {
                        for (int jj = 0; jj < moveElems.length; jj++) {
                           SHPLoader.addPolyline((SHPPolyline)moveElems[jj], shpScene, offsetVector);
                        }
                    }
                    // The entry points at the first moved element and its check point, while the
                    // outline comes from the source element, which has the same vertices because
                    // the moved element is cloned from it.
                    actionInfo.addInfo(count, "ファイル間の移動 " + shpData.getFileName()
                            + " -> " + moveData.getFileName()
                            + (" レコード番号(元ファイル)=" + dataSetMatch[ii].shpRecord.getRecordNumber()) + (indexAttrName0 >= 0 ? " 属性名=[" + fieldName[indexAttrName0] + "]" : "")
                            + (indexAttrName0 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull0 ? "" : attrValue0) + "]" : "")
                            + (indexAttrName1 >= 0 ? " 属性名=[" + fieldName[indexAttrName1] + "]" : "")
                            + (indexAttrName1 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull1 ? "" : attrValue1) + "]" : "")
                            + (indexAttrName2 >= 0 ? " 属性名=[" + fieldName[indexAttrName2] + "]" : "")
                            + (indexAttrName2 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull2 ? "" : attrValue2) + "]" : "")
                            + (indexAttrName3 >= 0 ? " 属性名=[" + fieldName[indexAttrName3] + "]" : "")
                            + (indexAttrName3 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull3 ? "" : attrValue3) + "]" : "")
                            + (indexAttrName4 >= 0 ? " 属性名=[" + fieldName[indexAttrName4] + "]" : "")
                            + (indexAttrName4 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull4 ? "" : attrValue4) + "]" : "")
                            + (indexAttrName5 >= 0 ? " 属性名=[" + fieldName[indexAttrName5] + "]" : "")
                            + (indexAttrName5 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull5 ? "" : attrValue5) + "]" : "")
                            + dataSetMatch[ii].message + changeAsterisk 
                            + SHPApplicationUtil.getInfoString(shpElem.getShpRecord(), false),
                            moveElems[0], createCheckPoint(moveElems[0]), createCheckPolyline(shpElem), getFillColor());
                }
            }
            else {
                // Listing only: nothing is changed and the entry goes to checkInfo instead of
                // actionInfo.
                checkInfo.addInfo(count, shpData.getFileName()
                        + (indexAttrName0 >= 0 ? " 属性名=[" + fieldName[indexAttrName0] + "]" : "")
                        + (indexAttrName0 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull0 ? "" : attrValue0) + "]" : "")
                        + (indexAttrName1 >= 0 ? " 属性名=[" + fieldName[indexAttrName1] + "]" : "")
                        + (indexAttrName1 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull1 ? "" : attrValue1) + "]" : "")
                        + (indexAttrName2 >= 0 ? " 属性名=[" + fieldName[indexAttrName2] + "]" : "")
                        + (indexAttrName2 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull2 ? "" : attrValue2) + "]" : "")
                        + (indexAttrName3 >= 0 ? " 属性名=[" + fieldName[indexAttrName3] + "]" : "")
                        + (indexAttrName3 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull3 ? "" : attrValue3) + "]" : "")
                        + (indexAttrName4 >= 0 ? " 属性名=[" + fieldName[indexAttrName4] + "]" : "")
                        + (indexAttrName4 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull4 ? "" : attrValue4) + "]" : "")
                        + (indexAttrName5 >= 0 ? " 属性名=[" + fieldName[indexAttrName5] + "]" : "")
                        + (indexAttrName5 >= 0 ? " 属性値=[" + (dataSetMatch[ii].isNull5 ? "" : attrValue5) + "]" : "")
                        + " レコード番号=" + dataSetMatch[ii].shpRecord.getRecordNumber()
                        +   dataSetMatch[ii].message  + SHPApplicationUtil.getInfoString(shpElem.getShpRecord(), false),
                        shpElem, createCheckPoint(shpElem), createCheckPolyline(shpElem), getFillColor());
            }
        }
    }

    /**
     * A record must pass every enabled test, in this order: slots 0 to 5, the area and
     * narrow-ratio limits, the closed-polyline test and the inner-ring test. Any failure skips it
     * with continue. Inside a slot, matching any one listed value is enough. Passing records are
     * added to list with their null flags, a priority and the extra text.
     */
    private void listupMatched(int indexAttrName0, String[] attrValue0, int indexAttrName1, String[] attrValue1,
            int indexAttrName2, String[] attrValue2, int indexAttrName3, String[] attrValue3, int indexAttrName4,
            String[] attrValue4, int indexAttrName5, String[] attrValue5, String[] fieldName, SHPRecord[] shpRecord,
            SHPData shpData, ArrayList list) {
            
        LandReport landReport = appMediator.getLandReport();
        boolean isAreaUnder = shpQueryValueDialog.isAreaUnder();
        double limitAreaUnder= isAreaUnder ? shpQueryValueDialog.getAreaUnder(): 0.0;
        boolean isAreaOver = shpQueryValueDialog.isAreaOver();
        double limitAreaOver = isAreaOver ? shpQueryValueDialog.getAreaOver(): 0.0;
        boolean isNarrowRatio = shpQueryValueDialog.isNarrowRatio();
        double limitNarrowRatio = isNarrowRatio ? shpQueryValueDialog.getNarrowRatio(): 0.0;
        boolean isClosedPolyline = shpQueryValueDialog.isClosedPolyline();
        boolean isHasInnerCcrcumference = shpQueryValueDialog.isHasInnerCcrcumference();
        boolean isDelete = shpQueryValueDialog.isProcessDelete();
        boolean isMoveFile = shpQueryValueDialog.isProcessMoveFile();
        boolean isPolygon = shpData.isPolygon();

        boolean isNull0 = false;
        boolean isNull1 = false;
        boolean isNull2 = false;
        boolean isNull3 = false;
        boolean isNull4 = false;
        boolean isNull5 = false;

        // Open bounds by default; a blank or non-numeric minimum or maximum leaves that side
        // unbounded, so a minimum of "10" and an empty maximum keeps every value of 10 or more.
        double v1 = Double.NEGATIVE_INFINITY;
        double v2 = Double.POSITIVE_INFINITY;

        if (indexAttrName5 >= 0) {
            if (attrValue5[0] != null && attrValue5[0].length() > 0 && StringUtil.isNumberExponent(attrValue5[0])) {
                v1 = StringUtil.parseDouble(attrValue5[0]);
            }
            if (attrValue5[1] != null && attrValue5[1].length() > 0 && StringUtil.isNumberExponent(attrValue5[1])) {
                v2 = StringUtil.parseDouble(attrValue5[1]);
            }
        }

        measureCountAll = shpRecord.length;
for (int ii = 0; ii < shpRecord.length; ii++) {
    measureCountCurrent = ii;
    if (measureCanceled) {
        break;
    }
    // The null flags are reset for each record so a flag set by an earlier record is not carried
    // over.
    isNull0 = false;
    isNull1 = false;
    isNull2 = false;
    isNull3 = false;
    isNull4 = false;
    isNull5 = false;
    // Slot 0 matching: each item is cut before RECORD_COUNT_OPEN, so "A (レコード数=12)" gives "A";
    // items without that text are logged and skipped. A null or empty record value matches only
    // the NULL_VALUE item and sets isNull0; any other value must equal an item exactly.
    if (indexAttrName0 >= 0) {
        boolean isMatchEither = false;
        String value0 = shpRecord[ii].getAttributeString(indexAttrName0);
        for (int jj = 0; jj < attrValue0.length; jj++) {
            int ondex = attrValue0[jj].indexOf(RECORD_COUNT_OPEN);
            if (ondex < 0) {
                ErrorLog.println("SHPQueryValueAction::listupMatched attrValue0=[" + attrValue0[jj] + "]");
                continue;
            }
            String chook0 = attrValue0[jj].substring(0, ondex);
            boolean left0 = chook0.compareTo(NULL_VALUE) == 0;
            if (value0 == null || value0.length() == 0) {
                if (left0) {
                    isMatchEither = true;
                    isNull0 = true;
                    break;
                }
            } else {
                if (value0.compareTo(chook0) == 0) {
                    isMatchEither = true;
                    break;
                }
            }
        }
        if (!isMatchEither) {
            continue;
        }
    }

    // Same matching as slot 0, applied to slot 1.
    if (indexAttrName1 >= 0) {
        boolean isMatchEither = false;
        String value1 = shpRecord[ii].getAttributeString(indexAttrName1);
        for (int jj = 0; jj < attrValue1.length; jj++) {
            int ondex = attrValue1[jj].indexOf(RECORD_COUNT_OPEN);
            if (ondex < 0) {
                ErrorLog.println("SHPQueryValueAction::listupMatched attrValue1=[" + attrValue1[jj] + "]");
                continue;
            }
            String chook1 = attrValue1[jj].substring(0, ondex);
            boolean left1 = chook1.compareTo(NULL_VALUE) == 0;
            if (value1 == null || value1.length() == 0) {
                if (left1) {
                    isMatchEither = true;
                    isNull1 = true;
                    break;
                }
            }
            else {
                if (value1.compareTo(chook1) == 0) {
                    isMatchEither = true;
                    break;
                }
            }
        }
        if (!isMatchEither) {
            continue;
        }
    }

    // Same matching as slot 0, applied to slot 2.
    if (indexAttrName2 >= 0) {
        boolean isMatchEither = false;
        String value2 = shpRecord[ii].getAttributeString(indexAttrName2);
        for (int jj = 0; jj < attrValue2.length; jj++) {
            int ondex = attrValue2[jj].indexOf(RECORD_COUNT_OPEN);
            if (ondex < 0) {
                ErrorLog.println("SHPQueryValueAction::listupMatched attrValue21=[" + attrValue2[jj] + "]");
                continue;
            }
            String chook2 = attrValue2[jj].substring(0, ondex);
            boolean left2 = chook2.compareTo(NULL_VALUE) == 0;
            if (value2 == null || value2.length() == 0) {
                if (left2) {
                    isMatchEither = true;
                    isNull2 = true;
                    break;
                }
            }
            else {
                if (value2.compareTo(chook2) == 0) {
                    isMatchEither = true;
                    break;
                }
            }
        }
        if (!isMatchEither) {
            continue;
        }
    }

    // Slot 3 entries are raw values with no count suffix; an empty record value matches a null or
    // empty entry, otherwise equality is exact, so "A" does not match "a".
    if (indexAttrName3 >= 0) {
        boolean isMatchEither = false;
        String value3 = shpRecord[ii].getAttributeString(indexAttrName3);
        for (int jj = 0; jj < attrValue3.length; jj++) {
            String chook3 = attrValue3[jj];
            if ((value3 == null || value3.length() == 0)
                    && (chook3 == null || chook3.length() == 0)) {
                isMatchEither = true;
                isNull3 = true;
                break;
            }
            if (value3 == null || chook3 == null) {
                continue;
            }
            if (value3.compareTo(chook3) == 0) {
                isMatchEither = true;
                break;
            }
        }
        if (!isMatchEither) {
            continue;
        }
    }

    // Slot 4 matches by containment: entry "ab" matches value "cabd". An empty entry matches an
    // empty value, and because indexOf("") is 0 it also matches every non-empty value.
    if (indexAttrName4 >= 0) {
        boolean ismatchEither = false;
        String value4 = shpRecord[ii].getAttributeString(indexAttrName4);
        for (int jj = 0; jj < attrValue4.length; jj++) {
            String left4 = attrValue4[jj];
            if ((value4 == null || value4.length() == 0)
                    && (left4 == null || left4.length() == 0)) {
                ismatchEither = true;
                isNull4 = true;
                break;
            }
            if (value4 == null || left4 == null) {
                continue;
            }
            if (value4.indexOf(left4) >= 0) {
                ismatchEither = true;
                break;
            }
        }
        if (!ismatchEither) {
            continue;
        }
    }

//  区間比較
    if (indexAttrName5 >= 0) {
        // An empty or non-numeric value leaves ismatchEither false, so the record is skipped even
        // though isNull5 is set; only numbers within [v1, v2] inclusive pass, e.g. bounds 10 and
        // 20 keep 10, 15 and 20 and drop 9.9.
        boolean ismatchEither = false;
        String shpValue5 = shpRecord[ii].getAttributeString(indexAttrName5);
        if (shpValue5 == null || shpValue5.length() == 0) {
            isNull5 = true;
        }
        else if (shpValue5 != null && shpValue5.length() > 0 && StringUtil.isNumberExponent(shpValue5)) {
            double range = StringUtil.parseDouble(shpValue5);
            if (v1 <= range && range <= v2) {
                ismatchEither = true;
                isNull5 = false;
            }
        }
        if (!ismatchEither) {
            continue;
        }
    }

    // Priority stays 0 unless an area or ratio limit is applied; moreInfo collects text appended
    // to the entry's message.
    String moreInfo = "";
    double priority = 0.0d;
    // The area and ratio limits apply only to polygon files and are ignored otherwise. The negated
    // comparisons also reject a NaN result. Under keeps areas strictly below the limit (limit 100
    // keeps 99.9, drops 100), over keeps areas at or above it, and the ratio test keeps values at
    // or above its limit.
    if (isPolygon && isAreaUnder) {
        double area2D = shpRecord[ii].getArea2D();
        if (!(area2D < limitAreaUnder)) {
            continue;
        }priority = area2D;
        moreInfo += " 面積=" + Fmt.fmt(area2D, 5);
    }
    if (isPolygon && isAreaOver) {
        double area2D = shpRecord[ii].getArea2D();
        if (!(area2D >= limitAreaOver)) {
            continue;
        }
        // When several of these limits are on, the last one applied sets the sort priority, so the
        // narrow ratio takes precedence over area.
        priority = area2D;
        moreInfo += " 面積=" + Fmt.fmt(area2D, 5);
    }
    if (isPolygon && isNarrowRatio) {
        double narrowRatio = shpRecord[ii].getNarrowRatio();
        if (!(narrowRatio >= limitNarrowRatio)) {
            continue;
        }
        priority = narrowRatio;
        moreInfo += " 長狭度=" + Fmt.fmt(narrowRatio, 5);
    }
    // Only polyline files can pass this test, so with it on a file of another type yields no
    // matches; each closed alive element adds its own note to moreInfo.
    if (isClosedPolyline) {
        boolean isMatchEither = false;
        if (shpData.isPolyline()) {
            SHPElem[] shpElem = shpRecord[ii].getShpElemsAlive();
            if (shpElem != null) {
                for (int jj = 0; jj < shpElem.length; jj++) {
                    if (((SHPPolyline)shpElem[jj]).isClosed()) {
                        isMatchEither = true;
                        moreInfo += " 閉じたポリライン";
                    }
                }
            }
        }
        if (!isMatchEither) {
            continue;
        }
    }
    // Only polygon files can pass; an element counts when it is closed and getArea2D is positive,
    // which the message text describes as an inner, counter-clockwise ring. Records with more than
    // one alive element are also logged.
    if (isHasInnerCcrcumference) {
        boolean isMatchEither = false;
        if (shpData.isPolygon()) {
            SHPElem[] shpElem = shpRecord[ii].getShpElemsAlive();
            if (shpElem != null) {
                if (shpElem.length > 1) {
                    Chk.wrt("SHPQueryValueAction::listupMatched shpElem.length = " + shpElem.length);
                }
                for (int jj = 0; jj < shpElem.length; jj++) {
                    SHPPolyline not = (SHPPolyline)shpElem[jj];
                    if (not.isClosed() && not.getArea2D() > 0.0d) {
                        isMatchEither = true;
                        moreInfo += " ポリゴンの内周(反時計回り)がある";
                    }
                }
            }
        }
        if (!isMatchEither) {
            continue;
        }
    }

        // Each passing record is added once, since all the tests above end in continue on failure.
        list.add(new DataSetMatch(shpRecord[ii], isNull0, isNull1, isNull2, isNull3, isNull4, isNull5, priority, moreInfo));
}
    }

    /**
     * With the show-centre option on, a polygon element uses the record's inside point, then a
     * point computed from its vertices by TextPlacing, then its reference point; every other case
     * falls back to a reference point.
     */
    private Point3d createCheckPoint(SHPElem shpElem) {
        if (shpQueryValueDialog.isShowCenter()) {
            if (shpElem instanceof SHPPolyline) {
                SHPPolyline shpPolyline = (SHPPolyline)shpElem;
                if (shpPolyline.isPolygon()) {
                    Point3d point3d = shpPolyline.getShpRecord().getInsidePoint();
                    if (point3d == null) {
                        point3d = TextPlacing.getInsidePoint(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ());
                    }
                    if (point3d != null) {
                        return point3d;
                    }
                    return shpPolyline.getReferPoint(true);
                }
                return shpPolyline.getReferPoint(true);
            }
            return shpElem.getReferPoint();
        }
        return shpElem.getReferPoint();
     }

    /**
     * A copy of the element's vertices is returned when an outline or fill is requested;
     * non-polyline elements or both options off give null.
     */
    private Polyline3d createCheckPolyline(SHPElem shpElem) {
        if(shpQueryValueDialog.isShowOutline() || shpQueryValueDialog.isFillPolygon()) {
            if (shpElem instanceof SHPPolyline) {
                SHPPolyline shpPolyline = (SHPPolyline)shpElem;
                return new Polyline3d(shpPolyline.getCount(), shpPolyline.getX(), shpPolyline.getY(), shpPolyline.getZ());
            }
        }
        return null;
    }

    /**
     * Null when filling is off; the fill colour is the dialog's chosen background.
     */
    private Color getFillColor() {
        if (shpQueryValueDialog.isFillPolygon()) {
            return shpQueryValueDialog.getFillPolygonBackground();
        }
        return null;
    }

    /**
     * Checks a replacement value before it is applied. An empty value is accepted at once, before
     * any file checks. Otherwise the byte length from getBytes, in the platform default charset,
     * must not exceed the DBF field length, and N or F fields need a numeric string. C, D, L and M
     * fields accept any text that fits; unknown types are logged and still accepted.
     */
    static boolean canChangeValue(int indexAttrName, String attrValue, String title,
            SHPQueryValueDialog shpQueryValueDialog, AppMediator appMediator) {

        if (indexAttrName < 0) {
            Chk.wrt("SHPQueryValueAction::canChangeValue indexAttrName=" + indexAttrName);
            return false;
        }
        if (attrValue == null || attrValue.length() == 0) {
            return true;
        }
        int indexFileName = shpQueryValueDialog.getIndexFileName();
        if (indexFileName < 0) {
            Chk.wrt("SHPQueryValueAction::canChangeValue indexFileName=" + indexFileName);
            return false;
        }
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            Chk.wrt("SHPQueryValueAction::canChangeValue null shpDataArray");
            return false;
        }
        if (indexFileName >= shpDataArray.length) {
            Chk.wrt("SHPQueryValueAction::canChangeValue indexFileName=" + indexFileName + " shpDataArray.length=" + shpDataArray.length);
            return false;
        }
        DBFData dbfData = shpDataArray[indexFileName].getDbfData();
        int fieldLength = dbfData.getFieldLength(indexAttrName);
        byte[] bytevalue = attrValue.getBytes();
        if (bytevalue.length > fieldLength) {
            appMediator.showWarningDialog(title, "属性値[" + attrValue + "]のバイト数=" + bytevalue.length
                    + "は属性[" + dbfData.getFieldName(indexAttrName) + "]のフィールド長=" + fieldLength  + "より長すぎます");
            return false;
        }
        switch (dbfData.getFieldType(indexAttrName)) {
            case 'C':
            case 'D':
            case 'L':
            case 'M':
                break;
            case 'N':
            case 'F':
                if (!StringUtil.isNumberExponent(attrValue)) {
                    appMediator.showWarningDialog(title, "属性値[" + attrValue + "]は数値ではありません");
                    return false;
                }
                break;
            default:
                ErrorLog.println("SHPQueryValueAction::canChangeValue unknown type " + dbfData.getFieldType(indexAttrName));
        }
        return true;
    }

    /**
     * Runs when the file selection changes: loads that file's field names into the dialog and
     * clears the value lists of slots 0 to 2. An index that is still negative or beyond the array
     * simply returns.
     */
    void processFileName() {
        if (shpQueryValueDialog == null) {
            Chk.wrt("SHPQueryValueAction::processFileName null shpQueryValueDialog");
            return;
        }
        int indexFileName = shpQueryValueDialog.getIndexFileName();
        if (indexFileName < 0) {
            return;
        }
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            Chk.wrt("SHPQueryValueAction::processFileName null shpDataArray");
            return;
        }
        if (indexFileName >= shpDataArray.length) {
            return;
        }
        SHPData shpData = shpDataArray[indexFileName];
        DBFData dbfData = shpData.getDbfData();
        String[] attrName = dbfData.getFieldNames();
        shpQueryValueDialog.setAttrName(attrName);
        shpQueryValueDialog.setAttrValue(0, new String[]{});
        shpQueryValueDialog.setAttrValue(1, new String[]{});
        shpQueryValueDialog.setAttrValue(2, new String[]{});
    }

    /**
     * Fills slot indexNo's dropdown with each distinct non-empty value and its record count, plus
     * one NULL_VALUE item first when blanks exist. Example: an N field holding "10", "9", "9" and
     * "" gives "(値が空白) (レコード数=1)", "9 (レコード数=2)", "10 (レコード数=1)".
     */
    void processAttrName(int indexNo) {
        
        if (shpQueryValueDialog == null) {
            Chk.wrt("SHPQueryValueAction::processAttrName null shpQueryValueDialog");
            return;
        }
        int indexFileName = shpQueryValueDialog.getIndexFileName();
        if (indexFileName < 0) {
            return;
        }
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            Chk.wrt("SHPQueryValueAction::processAttrName null shpDataArray");
            return;
        }
        if (indexFileName >= shpDataArray.length) {
            Chk.wrt("SHPQueryValueAction::processAttrName indexFileName=" + indexFileName + " shpDataArray.length=" + shpDataArray.length);
            return;
        }
        SHPData shpData = shpDataArray[indexFileName];
        int indexAttrName = shpQueryValueDialog.getIndexAttrName(indexNo);
        if (indexAttrName < 0) {
            Chk.wrt("SHPQueryValueAction::processAttrName indexAttrName=" + indexAttrName);
            return;
        }
        DBFData dbfData = shpData.getDbfData();
        String[] fieldName = dbfData.getFieldNames();
        if (indexAttrName >= fieldName.length) {
            Chk.wrt("SHPQueryValueAction::processAttrName indexAttrName=" + indexAttrName  + " fieldName.length=" + fieldName.length);
            return;
        }
        char fieldType = dbfData.getFieldType(indexAttrName);
        SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        if (shpRecord == null) {
            // No alive records yields an empty list rather than leaving the previous file's values
            // in the dropdown.
            shpQueryValueDialog.setAttrValue(indexNo, new String[]{});
            return;
        }
        // Keys are exact strings, so "9" and "09" become separate items even in numeric fields.
        HashMap hashMap = new HashMap();
        int countNull = 0;
        for (int ii = 0; ii < shpRecord.length; ii++) {
            String attrValue = shpRecord[ii].getAttributeString(indexAttrName);
            if (attrValue == null || attrValue.length() == 0) {
                countNull++;
            }
            else {
                DataSetValue dataSetValue = (DataSetValue)hashMap.get(attrValue);
                if (dataSetValue == null) {
                    hashMap.put(attrValue, new DataSetValue(attrValue, fieldType));
                }
                else {
                    dataSetValue.increment();
                }
            }
        }
        String[] dropdownItems;
        if (!hashMap.isEmpty()) {
            Object[] objectArray = hashMap.values().toArray();
            // DataSetValue ordering sorts numeric fields by value and other fields by string,
            // since their numeric key is always 0.
            Arrays.sort(objectArray);
            if (countNull > 0) {
                dropdownItems = new String[objectArray.length + 1];
                dropdownItems[0] = NULL_VALUE + RECORD_COUNT_OPEN + Fmt.insertComma(countNull) + RECORD_COUNT_CLOSE;
                for (int ii = 0, jj = 1; ii < objectArray.length; ii++, jj++) {
                    DataSetValue dataSetValue = (DataSetValue)objectArray[ii];
                    dropdownItems[jj] = dataSetValue.string + RECORD_COUNT_OPEN + Fmt.insertComma(dataSetValue.count) + RECORD_COUNT_CLOSE;
                }
            }
            else {
                dropdownItems = new String[objectArray.length];
                for (int ii = 0; ii < objectArray.length; ii++) {
                    DataSetValue dataSetValue = (DataSetValue)objectArray[ii];
                    dropdownItems[ii] = dataSetValue.string + RECORD_COUNT_OPEN + Fmt.insertComma(dataSetValue.count) + RECORD_COUNT_CLOSE;
                }
            }
        }
        else {
            if (countNull > 0) {
                dropdownItems = new String[1];
                dropdownItems[0] = NULL_VALUE + RECORD_COUNT_OPEN + Fmt.insertComma(countNull) + RECORD_COUNT_CLOSE;
            }
            else {
                dropdownItems = new String[0];  
            }
        }
        shpQueryValueDialog.setAttrValue(indexNo, dropdownItems);
    }

    /**
     * Checks run in this order: same index, no data, source out of range, target out of range,
     * field definitions. Two equal negative indexes are therefore reported as the same file.
     * isSubsetFieldDefinition returns null when the fields allow the move, otherwise a message
     * that is shown to the user.
     */
    static boolean canFileMove(int indexMoveFrom, int indexMoveTo, String title, AppMediator appMediator) {
        if (indexMoveFrom == indexMoveTo) {
            appMediator.showWarningDialog(title, "移動元の移動先のファイルが同じです");
            return false;
        }
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        if (shpDataArray == null) {
            appMediator.showWarningDialog(title, "シェープデータがありません");
            return false;
        }

        if (indexMoveFrom < 0 || shpDataArray.length <= indexMoveFrom) {
            appMediator.showWarningDialog(title, "移動元のファイルが指定されていません");
            return false;
        }
        if (indexMoveTo < 0|| shpDataArray.length <= indexMoveTo) {
            appMediator.showWarningDialog(title, "移動先のファイルが指定されていません");
            return false;
        }
        DBFData dbfDataFrom = shpDataArray[indexMoveFrom].getDbfData();
        DBFData dbfDataTo = shpDataArray[indexMoveTo].getDbfData();
        String message = dbfDataTo.isSubsetFieldDefinition(dbfDataFrom);
        if (message != null) {
            appMediator.showWarningDialog(title, "移動先に移動元と異なる属性があるためシェープの移動はできません\n" + message);
            return false;
        }
        return true;
    }

    /**
     * For each multipart record, adds the record's own inside point to sourceInfo and, when the
     * largest outer polygon from getOuterPolygonMax(true) exists, an inside point computed from
     * its vertices to checkInfo, so the two results can be compared.
     */
    private void checkPolygon(SHPData shpData, CheckInfo checkInfo, CheckInfo sourceInfo) {

        Chk.wrt("SHPQueryValueAction::checkPolygon invoked");
        LandReport landReport = appMediator.getLandReport();
        SHPRecord[] shpRecord = shpData.getRecordArrayAlive();
        if (shpRecord == null) {
            return;
        }
        int count = 0;
        String idMessage = "check";
        // The label "check" is shown as the progress text for this loop.
        measureString0 = idMessage;
        measureCountAll = shpRecord.length;
for (int ii = 0; ii < shpRecord.length; ii++) {
    measureCountCurrent = ii;
    if (measureCanceled) {
        break;
    }
    if (shpRecord[ii].hasMultiPart()) {
        Chk.wrt("SHPQueryValueAction::checkPolygon multi part ii=" + ii);
        Point3d point3d = shpRecord[ii].getInsidePoint();
        if (point3d == null) {
            Chk.wrt("SHPQueryValueAction::checkPolygon null insidePoint ii=" + ii);
        }
        else {
            count++;
            sourceInfo.addInfo(count, "SHPQueryValueAction::checkPolygon multi part inside point",
                    shpRecord[ii].getOuterPolygonMax(false), point3d);
            SHPPolyline not = shpRecord[ii].getOuterPolygonMax(true);
            if (not == null) {
                checkInfo.addInfo("SHPQueryValueAction::checkPolygon ポリゴンに右回りの外周線がありません",
                        not, not.getReferPoint());
            }
            else {
                point3d = TextPlacing.getInsidePoint(not.getCount(), not.getX(), not.getY(), not.getZ());
                if (point3d == null) {
                    checkInfo.addInfo(" SHPQueryValueAction::checkPolygonポリゴンの中心が計算できません",
                            not, not.getReferPoint());
                }
                else {
                    checkInfo.addInfo(count, "SHPQueryValueAction::checkPolygon simple inside point",
                            shpRecord[ii].getOuterPolygonMax(false), point3d);
                }
            }
        }
    }
}
    }

   /**
    * One distinct attribute value and the number of records holding it; the numeric key is parsed
    * only for N or F fields whose text passes StringUtil.isNumber, and is 0 otherwise.
    */
   private class DataSetValue implements Comparable {
        String string;
        int count;
        double value;
        DataSetValue(String string, char fieldType) {
            this.string = string;
            count = 1;
            if (fieldType == 'N' || fieldType == 'F') {
                if (string != null && string.length() > 0 && StringUtil.isNumber(string)) {
                    value = StringUtil.parseDouble(string);
                }
                else {
                    value = 0.0d;
                }
            }
            else {
                value = 0.0d;
            }
        }
        void increment() {
            count++;
        }
        @Override
        public int compareTo(Object object) {
            DataSetValue dataSetValue = (DataSetValue)object;
            if (value < dataSetValue.value) {
                return -1;
            }
            if (value > dataSetValue.value) {
                return 1;
            }
            return string.compareTo(dataSetValue.string);
        }
    }

    /**
     * One matched record with its per-slot blank flags, its sort priority (area or narrow ratio)
     * and the extra text that process3 appends to the entry.
     */
    private class DataSetMatch implements Comparable {
        SHPRecord shpRecord;
        boolean isNull0;
        boolean isNull1;
        boolean isNull2;
        boolean isNull3;
        boolean isNull4;
        boolean isNull5;
        double value;
        final String message;
        DataSetMatch(SHPRecord shpRecord, boolean isNull0, boolean isNull1, boolean isNull2, boolean isNull3, boolean isNull4, boolean isNull5, double value,
                String message) {
            this.shpRecord = shpRecord;
            this.isNull0 = isNull0;
            this.isNull1 = isNull1;
            this.isNull2 = isNull2;
            this.isNull3 = isNull3;
            this.isNull4 = isNull4;
            this.isNull5 = isNull5;
            this.value = value;
            this.message = message;
        }
        @Override
        public int compareTo(Object object) {
            DataSetMatch dataSetMatch = (DataSetMatch)object;
            if (value < dataSetMatch.value) {
                return -1;
            }
            if (value > dataSetMatch.value) {
                return 1;
            }
            return 0;
        }
    }

    /**
     * For option key types 53 and 54, and only when one of the three listed options is set and the
     * target record has the "氏名" field, prefixes a full-width asterisk to that field's value; an
     * empty value becomes a single ASCII "*". Returns the change description for the entry's
     * message, or an empty string when nothing was changed.
     */
    private String appendAsterisToName(SHPRecord toRecord, SHPData toData) {
        String array = "";

        switch(AppOpt.getOptKeyType()) {
            case 53:
            case 54:
                if (!(OptOpt.hasOption(53, 8)
                        || OptOpt.hasOption(54, 4)
                        || OptOpt.hasOption(54, 512))) {
                    break;
                }
                if (!toRecord.hasFieldName("氏名")) {
                    break;
                }
                LandReport landReportGetResult = appMediator.getLandReport();
                String shpShimei = toRecord.getAttributeString("氏名");
                if (shpShimei != null && shpShimei.length() > 0) {
                    toRecord.setAttributeMisc("氏名", "＊" + shpShimei, landReportGetResult);
                    array =  " [氏名]:[" + shpShimei + "]->[＊" + shpShimei + "]";
                }
                else {
                    toRecord.setAttributeMisc("氏名", "*", landReportGetResult);
                    array =  " [氏名]:空白->[＊]"; 
                }
                break;

            default:
                break;
            }
        return array;
    }
}
