/*
 * Copies DBF attribute values from a shape picked on the 2D map onto the shapes that are currently
 * selected, one SHPRecord at a time. actionPerformed checks that the selection holds only SHPElem
 * objects from one SHPData, stores them and their distinct records in fields, and shows a dialog
 * that picks which columns to copy and which file to search first. After OK, OperationSelect waits
 * for a click on the map panel, and spawn runs process0 on a new thread. There, process1 picks
 * reference records near the click, and process2 copies columns into every target record through
 * process3 inside one undoable edit. process0 then restores the target selection and clears the
 * shared fields.
 */
package ixdefen.main.shp;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandTransparent;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 選択中のシェープ[対象]へ、ピックしたシェープ[参照]の属性値をコピーする。SHPRecord単位に実行する。
 */
public class SHPCopyAttributeAction extends AbstractAction {
  /**
   * Used with "..." as the action label, and as the title and prefix of every dialog and report
   * line shown here.
   */
  static final String MENU_NAME = "属性値コピー";
  private AppMediator appMediator;
  /**
   * Every selected element, and several may share one record; set in actionPerformed, read on the
   * worker thread by process0, and set back to null on cancel or when process0 finishes.
   */
  private SHPElem[] shpElemTarget;
  /**
   * Distinct records of the selected elements in first-seen order; element 0 fixes the target file
   * used for picking and for the field-definition comparison.
   */
  private SHPRecord[] shpRecordTarget;
  /**
   * Created on the first run and reused afterwards; process1, process2 and both pick methods read
   * its options after it has closed.
   */
  private SHPCopyAttributeDialog shpCopyAttributeDialog;

  public SHPCopyAttributeAction(AppMediator app) {
    super(MENU_NAME + "...");
    appMediator = app;
  }//SHPCopyAttributeAction

  /**
   * Validates the selection, fills the two target fields, asks for copy options, then hands
   * control to a map click through OperationSelect.
   */
  public void actionPerformed(ActionEvent e) {
    SelectManager selectManager = appMediator.getSelectManager();
    Object selObj = selectManager.getSelectedObject();
    if (selObj == null) {
      String title = MENU_NAME;
      String s1 = "シェープが選択されていません";
      String basename = "SHPCopyAttributeDialog"; //ヘルプのファイル名に使用
      LandFrame landFrame = appMediator.getLandFrame();
      OkHelpDialog.showDialog(title, s1, basename, landFrame);
      return;
    }
    //オブジェクトがシェープではないとき
    if (!(selObj instanceof SHPElem)) {
      String title = MENU_NAME;
      String s1 = "シェープが選択されていません";
      String basename = "SHPCopyAttributeDialog"; //ヘルプのファイル名に使用
      LandFrame landFrame = appMediator.getLandFrame();
      OkHelpDialog.showDialog(title, s1, basename, landFrame);
      return;
    }
    // With zero or one entry this falls through to the single-shape branch, which uses selObj
    // already checked above.
    Object[] objAll = selectManager.getSelectedObjectAll();
     //オブジェクトが複数のときすべてシェープか
    if (objAll != null && objAll.length >= 2) {
      ArrayList arrayList = new ArrayList(objAll.length);
      SHPData shpData0 = null;
      for (int i = 0; i < objAll.length; i++) {
        if (!(objAll[i] instanceof SHPElem)) {
          String title = MENU_NAME;
          String s1 = "選択された複数のオブジェクトのうちシェープ以外があります";
          String basename = "SHPCopyAttributeDialog"; //ヘルプのファイル名に使用
          LandFrame landFrame = appMediator.getLandFrame();
          OkHelpDialog.showDialog(title, s1, basename, landFrame);
          return;
        }
        //オブジェクトが複数のとき同じファイルに属す
        SHPElem shpElem = (SHPElem) objAll[i];
        // The first element's file becomes the reference, and later elements must belong to that
        // same SHPData object, compared by identity.
        if (i == 0) {
          shpData0 = shpElem.getShpData();
        }
        else {
          if (shpElem.getShpData() != shpData0) {
            String title = MENU_NAME;
            String s1 = "異なるシェープファイルに属するシェープが選択されています";
            String basename = "SHPCopyAttributeDialog"; //ヘルプのファイル名に使用
            LandFrame landFrame = appMediator.getLandFrame();
            OkHelpDialog.showDialog(title, s1, basename, landFrame);
            return;
          }
        }
        SHPRecord shpRecord = shpElem.getShpRecord();
        // Each record is kept once, so a record with several selected elements is copied to and
        // reported only once.
        if (!arrayList.contains(shpRecord)) {
          arrayList.add(shpRecord);
        }
        // Both arrays are rebuilt on every pass; after the last pass, three elements where two
        // belong to record A and one to B give shpElemTarget length 3 and shpRecordTarget [A, B].
        shpElemTarget = new SHPElem[objAll.length];
        System.arraycopy(objAll, 0, shpElemTarget, 0, objAll.length);
        Object[] oo = arrayList.toArray();
        shpRecordTarget = new SHPRecord[oo.length];
        System.arraycopy(oo, 0, shpRecordTarget, 0, oo.length);
      }//for
    }
    else { //オブジェクトがシェープ1つ
      // A single shape gives one element and its record.
      shpElemTarget = new SHPElem[1];
      shpElemTarget[0] = (SHPElem) selObj;
      shpRecordTarget = new SHPRecord[1];
      shpRecordTarget[0] = shpElemTarget[0].getShpRecord();
    }
    //コピー内容と優先順位を選ぶダイアログ
    LandFrame landFrame = appMediator.getLandFrame();
    // On first use the dialog is built, packed and centred on the main frame; later runs only
    // reset its text.
    if (shpCopyAttributeDialog == null) {
      shpCopyAttributeDialog = new SHPCopyAttributeDialog(MENU_NAME, appMediator);
      shpCopyAttributeDialog.initialize(
          "現在選択されているシェープ[対象]の属性値を変更します。\n"
          + "「OK」ボタンの後、属性値を参照するシェープ[参照]を選択してください。\n"
          + "[対象]が属するシェープファイルのシェープが優先して選択されます。\n"
          + "参照するシェープがポリゴンの場合、ポリゴンの内側をクリックしてください。"
          );
      shpCopyAttributeDialog.pack();
      shpCopyAttributeDialog.setLocationToCenter(landFrame);
    }
    else {
      shpCopyAttributeDialog.initialize(
          "現在選択されているシェープ[対象]の属性値を変更します。\n"
          + "「OK」ボタンの後、属性値を参照するシェープ[参照]を選択してください。\n"
          + "[対象]が属するシェープファイルのシェープが優先して選択されます。\n"
          + "参照するシェープがポリゴンの場合、ポリゴンの内側をクリックしてください。"
          );
    }
    // isOK is read as soon as setVisible returns, and the options read later come from this same
    // dialog object.
    shpCopyAttributeDialog.setVisible(true);
    if (!shpCopyAttributeDialog.isOK()) { //キャンセルは戻る
      // Clearing the targets on cancel leaves nothing stale for a later worker thread.
      shpElemTarget = null;
      shpRecordTarget = null;
      return;
    }
    int panelIndex = appMediator.getPanelIndex(-1);
    Map2DPanel map2dPanel = appMediator.getMap2DPanel(panelIndex);
    // The constructor registers itself with the panel as the rubberband listener, so no reference
    // needs to be kept here.
    new OperationSelect(map2dPanel);
  }//actionPerformed

  /**
   * The coordinates and event are final so the anonymous Runnable can capture them; the pick, copy
   * and selection restore all run on the new thread.
   */
  private void spawn(final int mouseX, final int mouseY,
                     final MouseEvent mouseEvent) {
    Runnable runnable = new Runnable() {
      public void run() {
        process0(mouseX, mouseY, mouseEvent);
      }
    };
    new Thread(runnable).start();
  }//spawn

  /**
   * The order matters: pick and copy, show the last report row, pause, then reselect the targets,
   * so the picked reference stays highlighted for a moment.
   */
  private void process0(int mouseX, int mouseY, MouseEvent mouseEvent) {
    process1(mouseX, mouseY, mouseEvent);
    appMediator.showReportLastRow();
    try {
      // The one-second pause lets the selection of the picked reference shapes stay on screen
      // before it is replaced.
      Thread.sleep(1000);
    }
    catch(InterruptedException ie) {
      // An interruption is only logged; the restore below still runs.
      Chk.wrt("SHPCopyAttributeAction::process0 InterruptedException");
    }
    {
      SelectManager selectManager = appMediator.getSelectManager();
      // Reselects the original targets as process1 did for the hits: the first element through the
      // three-argument call, the rest through the four-argument call with true.
      for (int i = 0; i < shpElemTarget.length; i++) {
        //ヒットに向かう矢印引き出し点を設定する
        Point3d pointHit = shpElemTarget[i].getReferPoint();
        if (i == 0) {
          selectManager.setSelectedObject(shpElemTarget[i], pointHit, false);
        }
        else {
          selectManager.setSelectedObject(shpElemTarget[i], pointHit, true, false);
        }
      }
      appMediator.draw2D();
    }
    // Runs even when process1 returned early on a warning, so the targets are always released
    // after the selection is restored.
    shpElemTarget = null;
    shpRecordTarget = null;
  }//process0

  /**
   * Turns the click into world coordinates, finds reference records, selects them, and chooses one
   * reference by comparing field definitions with the first target's DBF.
   */
  private void process1(int mouseX, int mouseY, MouseEvent mouseEvent) {
    LandReport landReport = appMediator.getLandReport();
    int panelIndex = appMediator.getPanelIndex(-1);
    Map2DPanel map2dPanel = appMediator.getMap2DPanel(panelIndex);
    appMediator.getPickProcess();
    double aperWorld = map2dPanel.getApertureSize(); //ワールド座標系での値
    double[] worldPos = new double[2];
    map2dPanel.getWorldCoord(mouseX, mouseY, worldPos);
    // The aperture is a full width, so half of it is added on each side: an aperture of 10 at
    // world (100, 200) gives a rectangle from (95, 195) to (105, 205).
    aperWorld = aperWorld / 2;
    Rect3d rect3d = new Rect3d(
        worldPos[0] - aperWorld, worldPos[1] - aperWorld, -999,
        worldPos[0] + aperWorld, worldPos[1] + aperWorld, -999);
    //ポリゴンレコードのうち、目標が内側に含まれているシェープを調べる
    SHPRecord[] shpRecordHit = null;
    // Only a polygon target file tries the point-in-polygon search; the first target record is
    // passed in both record roles.
    if (shpRecordTarget[0].getShpData().isPolygon()) {//ポリゴン系のみ内側を調べる
      shpRecordHit = pickPolygonInside(worldPos[0], worldPos[1], shpRecordTarget[0], shpRecordTarget[0]);
    }
    //他のタイプのときはシェープを見つける
    if (shpRecordHit == null) {
      // Runs when the target is not a polygon file or no polygon contained the point, and searches
      // with the aperture rectangle instead.
      shpRecordHit = pickOther(worldPos[0], worldPos[1], rect3d,
                               shpRecordTarget[0], shpRecordTarget[0]);
    }
    if (shpRecordHit == null) {
      appMediator.showWarningDialog(MENU_NAME, "シェープががピックできませんでした");
      return;
    }
    //選択する
    SelectManager selectManager = appMediator.getSelectManager();
    // Only the first selected element goes through the three-argument call; every later one is
    // added with the four-argument form.
    boolean isSelectNew = true; //最初の選択しか新規扱いではない
    for (int i = 0; i < shpRecordHit.length; i++) {
      SHPElem[] shpElem = shpRecordHit[i].getShpElemsAlive();
      if (shpElem != null) {
        for (int k = 0; k < shpElem.length; k++) {
          //ヒットに向かう矢印引き出し点を設定する
          Point3d pointHit = shpElem[k].getReferPoint();
          if (isSelectNew) {
            selectManager.setSelectedObject(shpElem[k], pointHit, false);
            isSelectNew = false;
          }
          else {
            selectManager.setSelectedObject(shpElem[k], pointHit, true, false);
          }
        }//for k
      }
    }//for i
    appMediator.draw2D();
    ArrayList alShpRecUni = new ArrayList(shpRecordHit.length);
    for (int i = 0; i < shpRecordHit.length; i++) {
      // A null result is treated as identical field definitions, and those hits are collected in
      // alShpRecUni.
      String colAft = shpRecordTarget[0].getShpData().getDbfData().
          isSameFieldDefinition(shpRecordHit[i].getShpData().getDbfData(), false);
      if (colAft == null) {
        alShpRecUni.add(shpRecordHit[i]);
      }
    }//for
    int n = alShpRecUni.size(); //同じ属性定義のもの
    // With no matching definition, a single hit is still used and process3 copies only fields
    // whose name and type match; several such hits only give a warning.
    if (n == 0) {
      if (shpRecordHit.length == 1) {
        landReport.report(Reportable.REPORT, MENU_NAME +
                          " 属性の構成が異なるシェープから同じ属性名・型のみをコピーします");
        process2(shpRecordHit[0]);
      }
      else {
        appMediator.showWarningDialog(MENU_NAME, "属性の構成が異なる複数のシェープがピックされました");
      }
    }
    else if (n == 1) {
      // Exactly one hit with the same definition wins, even if hits with other definitions were
      // also picked.
      SHPRecord shpRecord = (SHPRecord) alShpRecUni.get(0);
      process2(shpRecord);
    }
    else {
      String msg = "属性の構成が同じシェープが" + n + "個ピックされました";
      appMediator.showWarningDialog(MENU_NAME, msg);
    }
  }//process1

  /**
   * Copies columns from the reference into every target record according to the single content
   * option chosen in the dialog, collecting all changes in one GeoStateEdit.
   */
  private void process2(SHPRecord shpRecordRef) {
    LandReport landReport = appMediator.getLandReport();
    Vector3d spOffV3d = appMediator.getOffsetVector();
    GeoStateInfo geoStateInfo = new GeoStateInfo(spOffV3d);
    GeoStateEdit edit = new GeoStateEdit(geoStateInfo, MENU_NAME);
    // Not reset per record, so each report line shows the running total over all targets processed
    // so far.
    int colCnt = 0;
    for (int i = 0; i < shpRecordTarget.length; i++) {
      String[] value = shpRecordTarget[i].getFieldValues();
      // The state is stored before any column changes so that undo returns the record to its
      // earlier values.
      shpRecordTarget[i].storeState(edit.getPreState());
      // The options are tested in this order and only the first true one runs; if none is true,
      // nothing is copied but the record is still stored and reported.
      if (shpCopyAttributeDialog.isContentAll()) {
        for (int k = 0; k < value.length; k++) {
          boolean isChanged = process3(shpRecordTarget[i], k, shpRecordRef);
          if (isChanged) {
            colCnt++;
          }
        }//for k
      }
      else if (shpCopyAttributeDialog.isContentEmptyAll()) {
        // Only empty or null target values are filled.
        for (int k = 0; k < value.length; k++) {
          if (value[k] == null || value[k].length() == 0) {
            boolean isChanged = process3(shpRecordTarget[i], k, shpRecordRef);
            if (isChanged) {
              colCnt++;
            }
          }
        }//for k
      }
      else if (shpCopyAttributeDialog.isContentEmpty39()) {
        // Zero-based columns 38 to 138, skipping 91 and 113, and only empty ones; with 100 columns
        // the loop stops at 99.
        for (int k = 38; k <= 138 && k < value.length; k++) {
          if (k == 91) {
            continue;
          }
          if (k == 113) {
            continue;
          }
          if (value[k] == null || value[k].length() == 0) {
            boolean isChanged = process3(shpRecordTarget[i], k, shpRecordRef);
            if (isChanged) {
              colCnt++;
            }
          }
        }//for k
      }
      else if (shpCopyAttributeDialog.isContentEmptyKumamoto()) {
        for (int k = 0; k < value.length; k++) {
          // k + 1 is the one-based column, so zero-based columns 8, 9, 10, 11 and 19 are skipped;
          // other empty columns are filled.
          switch(k + 1) {
            case 9:
            case 10:
            case 11:
            case 12:
            case 20:
              continue;
            default:
          }
          if (value[k] == null || value[k].length() == 0) {
            boolean isChanged = process3(shpRecordTarget[i], k, shpRecordRef);
            if (isChanged) {
              colCnt++;
            }
          }
        }//for k
      }
      else if (shpCopyAttributeDialog.isContentEmptyAkita()) {
        for (int k = 0; k < value.length; k++) {
          // Only one-based columns 17, 19 and 20, that is zero-based 16, 18 and 19, are
          // considered, and only when empty.
          switch(k + 1) {
            case 17:
            case 19:
            case 20:
              break;
            default:
              continue;
          }
          if (value[k] == null || value[k].length() == 0) {
            boolean isChanged = process3(shpRecordTarget[i], k, shpRecordRef);
            if (isChanged) {
              colCnt++;
            }
          }
        }//for k
      }
      else if (shpCopyAttributeDialog.isContentMiyazaki()) {
        // Every column is overwritten regardless of its value, except one-based columns 34 to 43,
        // that is zero-based 33 to 42.
        for (int k = 0; k < value.length; k++) {
          //4-3は除く
          if (34 <= k + 1 && k + 1 <= 43) {
            continue;
          }
          boolean isChanged = process3(shpRecordTarget[i], k, shpRecordRef);
          if (isChanged) {
            colCnt++;
          }
        }//for k
      }
      else if (shpCopyAttributeDialog.is06Yamagata2012()) {
        // Zero-based columns 35 to 142, skipping 88 and 110, are overwritten whether empty or not.
        for (int k = 35; k <= 142 && k < value.length; k++) {
          if (k == 88) {
            continue;
          }
          if (k == 110) {
            continue;
          }
          boolean isChanged = process3(shpRecordTarget[i], k, shpRecordRef);
          if (isChanged) {
            colCnt++;
          }
        }//for k
      }
      landReport.report(Reportable.REPORT, MENU_NAME + " " +
          (colCnt) + "個の属性をコピーしました(参照と対象が同じ属性値の場合も含む) " +
          shpRecordTarget[i].getShpData().getFileName() + " レコード番号=" +
          shpRecordTarget[i].getRecordNumber());
    }//for
    // The edit is closed once after every target has been changed, so a single undo reverts the
    // whole copy.
    edit.end();
    appMediator.addUndoableEdit(edit, false);
  }//process2

  //true=変更した
  private boolean process3(SHPRecord shpRecordTarget, int col,
                           SHPRecord shpRecordRef) {
    // Looks up the target's column name in the reference DBF, requires the same field type there,
    // and rejects a value whose byte length exceeds the target field length; true means the value
    // was written.
    LandReport landReport = appMediator.getLandReport();
    DBFData dbfDataTarget = shpRecordTarget.getShpData().getDbfData();
    DBFData dbfDataReference = shpRecordRef.getShpData().getDbfData();
    String[] fieldNames = dbfDataTarget.getFieldNames();
    // A name missing from the reference skips the column silently; only a type mismatch or an
    // over-long value is reported.
    if (!dbfDataReference.hasFieldName(fieldNames[col])) {
      return false;
    }
    int columnRef = dbfDataReference.getColumnIndex(fieldNames[col]);
    if (columnRef < 0) {
      ErrorLog.println("SHPCopyAttributeAction::process3 columnRef=" + columnRef);
      return false;
    }
    char[] fieldTypeTarget = dbfDataTarget.getFieldType();
    char[] fieldTypeRef = dbfDataReference.getFieldType();
    // Types are compared by position in each file, col in the target and columnRef in the
    // reference.
    if (fieldTypeTarget[col] != fieldTypeRef[columnRef]) {
      landReport.report(Reportable.WARNING, MENU_NAME +
                        " 参照側に属性名[" + fieldNames[col] + "]はありますが、型が異なるのでコピーできません");
      return false;
    }
    String value = shpRecordRef.getAttributeString(columnRef);
    if (value != null && value.length() > 0) {
      int[] fieldLength = dbfDataTarget.getFieldLength();
      // Length is measured in bytes of the default charset: a 3-byte value against a field length
      // of 2 is refused.
      if (value.getBytes().length > fieldLength[col]) {
        landReport.report(Reportable.WARNING, MENU_NAME +
             " 参照側に属性名[" + fieldNames[col] + "]の値[" + value +
             "]は対象のフィールド長より長いのでコピーできません");
        return false;
      }
    }
    // A null or empty reference value skips the length check and is written as well, so the target
    // column takes the reference's empty value.
    shpRecordTarget.setAttributeMisc(col, value, landReport);
    // True even when the new value equals the old one, which is why the report says identical
    // values are counted.
    return true;
  }//process3

  /**
   * Collects records whose polygon contains the world point, searching the target's own file and
   * the other polygon files in the order set by the priority option; returns null if nothing
   * contains the point.
   */
  private SHPRecord[] pickPolygonInside(double wldX, double wldY,
                                        SHPRecord shpRecordTarget,
                                        SHPRecord shpRecordReference) {
    SHPData[] shpData = appMediator.getShpDataArray();
    // With no shape files loaded there is nothing to pick from.
    if (shpData == null) {
      return null;
    }
    SHPData shpDataTarget = null;
    if (shpRecordTarget != null) {
      shpDataTarget = shpRecordTarget.getShpData();
    }
    // Own file first: a hit there is returned at once, and other files are searched only when it
    // gives nothing.
    if (shpCopyAttributeDialog.isPrioritySelf()) {
      if (shpDataTarget != null && shpDataTarget.isPolygon()) {
        ArrayList arrayList = new ArrayList();
        // The returned count sizes the result array, and that many entries are copied from the
        // list.
        int n = shpRecordTarget.getShpData().pickPolygonInside(
            wldX, wldY, shpRecordReference, arrayList);
        if (n > 0) {
          SHPRecord[] shpRecs = new SHPRecord[n];
          System.arraycopy(arrayList.toArray(), 0, shpRecs, 0, n);
          return shpRecs;
        }
      }
      //自分ファイルでピックしたが無いとき
      ArrayList arrayListAll = new ArrayList();
      for (int i = 0; i < shpData.length; i++) {
        // The target file is skipped here because it is searched before this loop.
        if (shpData[i] == shpDataTarget) { //既に調べたものは除く
          continue;
        }
        if (shpData[i].isPolygon()) {//ポリゴン系のみ
          ArrayList arrayList = new ArrayList();
          shpData[i].pickPolygonInside(wldX, wldY, shpRecordReference, arrayList);
          arrayListAll.addAll(arrayList);
        }
      }//for i
      if (!arrayListAll.isEmpty()) {
        Object[] oo = arrayListAll.toArray();
        SHPRecord[] shpRecs = new SHPRecord[oo.length]; //丸ごとコピー
        System.arraycopy(oo, 0, shpRecs, 0, oo.length);
        return shpRecs;
      }
      return null;
    }
    else { //他ファイルを先に
      // Other files first; hits from every other polygon file are merged, and the target file is
      // searched only when all of them are empty.
      ArrayList arrayListAll = new ArrayList();
      for (int i = 0; i < shpData.length; i++) {
        if (shpData[i] == shpDataTarget) { //対象のファイルは除く
          continue;
        }
        if (shpData[i].isPolygon()) {//ポリゴン系のみ
          ArrayList arrayList = new ArrayList();
          shpData[i].pickPolygonInside(wldX, wldY, shpRecordReference, arrayList);
          arrayListAll.addAll(arrayList);
        }
      }//for i
      if (!arrayListAll.isEmpty()) {
        Object[] oo = arrayListAll.toArray();
        SHPRecord[] shpRecs = new SHPRecord[oo.length]; //丸ごとコピー
        System.arraycopy(oo, 0, shpRecs, 0, oo.length);
        return shpRecs;
      }
      //他ファイルに無いとき自分ファイルでピックする
      if (shpDataTarget != null && shpDataTarget.isPolygon()) {
        ArrayList arrayList = new ArrayList();
        int n = shpRecordTarget.getShpData().pickPolygonInside(
            wldX, wldY, shpRecordReference, arrayList);
        if (n > 0) {
          SHPRecord[] shpRecs = new SHPRecord[n];
          System.arraycopy(arrayList.toArray(), 0, shpRecs, 0, n);
          return shpRecs;
        }
      }
      return null;
    }
  }//pickPolygonInside

  /**
   * Rectangle pick over all shape files in the priority order, turning the picked elements into
   * distinct records; unlike the polygon search, any shape type is accepted.
   */
  private SHPRecord[] pickOther(double wldX, double wldY, Rect3d rubberband,
                                SHPRecord shpRecordTarget,
                                SHPRecord shpRecordReference) {
    // Initial list capacity only; the lists grow past it as needed.
    final int allocate = 100;
    ArrayList alPick = new ArrayList(allocate);
    SHPData shpDataTarget = shpRecordTarget.getShpData();
    // Other files first: their hits are merged, and the target file is searched only when none of
    // them hit.
    if (!shpCopyAttributeDialog.isPrioritySelf()) {
      //他シェープ→自分で方形優先
      SHPData[] shpData = appMediator.getShpDataArray();
      for (int i = 0; i < shpData.length; i++) {
        if (shpData[i] == shpDataTarget) {
          continue;
        }
        ArrayList alTmp = new ArrayList(allocate);
        shpData[i].pickWithRectangle(rubberband.minX,
          rubberband.minY, rubberband.maxX, rubberband.maxY,
          shpRecordReference, alTmp);
        alPick.addAll(alTmp);
      }//for
      // Fallback to the target's own file fills alPick directly.
      if (alPick.isEmpty()) {
        shpDataTarget.pickWithRectangle(rubberband.minX,
            rubberband.minY, rubberband.maxX, rubberband.maxY,
            shpRecordReference, alPick);
      }
    }
    else {
      //自分→他シェープ→なし
      shpDataTarget.pickWithRectangle(rubberband.minX,
        rubberband.minY, rubberband.maxX, rubberband.maxY,
        shpRecordReference, alPick);
      if (alPick.isEmpty()) {
        SHPData[] shpData = appMediator.getShpDataArray();
        for (int i = 0; i < shpData.length; i++) {
          if (shpData[i] == shpDataTarget) {
            continue;
          }
          ArrayList alTmp = new ArrayList(allocate);
          shpData[i].pickWithRectangle(rubberband.minX,
            rubberband.minY, rubberband.maxX, rubberband.maxY,
            shpRecordReference, alTmp);
          alPick.addAll(alTmp);
        }//for
      }
    }
    if (alPick.isEmpty()) {
      return null;
    }
    // Picks are elements, so two parts of one record give one entry: elements [a1, a2, b1] of
    // records A and B become [A, B].
    int n = alPick.size();
    ArrayList alUni = new ArrayList(n); //unique
    for (int i = 0; i < n; i++) {
      SHPElem shpElem = (SHPElem) alPick.get(i);
      SHPRecord shpRecord = shpElem.getShpRecord();
      if (!alUni.contains(shpRecord)) {
        alUni.add(shpRecord);
      }
    }
    Object[] oo = alUni.toArray();
    SHPRecord[] shpRecs = new SHPRecord[oo.length];
    System.arraycopy(oo, 0, shpRecs, 0, oo.length);
    return shpRecs;
  }//pickOther

  /**
   * Waits for one click on the map: a transparent rubberband takes the mouse, and its end point
   * becomes the pick position.
   */
  private class OperationSelect implements Rubberbandable {
    private Map2DPanel map2DPanel;

    public OperationSelect(Map2DPanel map2DPanel) {
      this.map2DPanel = map2DPanel;
      RubberbandTransparent rubberband = new RubberbandTransparent();
      // The pushed cursor is popped again in rubberbandEnded.
      map2DPanel.cursorPushMove();
      map2DPanel.setRubberband(rubberband, this);
      // The anchor is a fixed point; only the end point is used when the rubberband ends.
      rubberband.anchor(new Point(0, 0));
    }//OperationSelect

    public void rubberbandEnded(Rubberband rubberband) {
      // The end point is the panel pixel where the mouse was released, later converted to world
      // coordinates in process1.
      Point pt = rubberband.getEnd();
      map2DPanel.cursorPopAll();
      // Removing the rubberband before spawning means later clicks no longer reach this listener.
      map2DPanel.setRubberband(null, null);
      spawn(pt.x, pt.y, rubberband.getMouseEventRelease());
    }//rubberbandEnded
  }//OperationSelect

}//SHPCopyAttributeAction
