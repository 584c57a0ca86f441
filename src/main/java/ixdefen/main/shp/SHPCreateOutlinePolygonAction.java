/*
 * Builds the outer outline of all polygons in one shape file picked in a dialog, and writes the
 * result as new polygon shape data beside that file. actionPerformed shows the dialog and checks
 * the choice, then spawn runs process0, process1 and process2 on a new thread. process2 joins
 * every polygon with area into a network and extracts its boundary lines. It then groups those
 * lines into outer rings with their inner rings and builds an outline file, plus a gap file when
 * any inner ring exists. Progress is shared through the inherited measure fields, with this action
 * passed to each MonitorMulti.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.ArrayList;

import ixdefen.check.PolygonCheckerUtil;
import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.PolygonOutside;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect2d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.net.NetWork;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.MeasurableAction;
import ixdefen.swing.MonitorMulti;
import ixdefen.swing.OkHelpDialog;
import ixdefen.util.CheckInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.Performance;
import ixdefen.util.Reportable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * Runs the outline job. Step text, step numbers, cancel state and the done flag come from
 * MeasurableAction and are set here as the job moves through its five steps.
 */
public class SHPCreateOutlinePolygonAction extends MeasurableAction {
    private static final long serialVersionUID = 1;
  // メニュー名称
    public static final String MENU_NAME_0 = "ポリゴン全体の輪郭作成";
    public static final String MENU_NAME_1 ="シェープ "+MENU_NAME_0;
    // 出力したシェープファイル名称
    private static final String FILE_NAME_OUTLINE = "ポリゴンの輪郭.shp";
    private static final String FILE_NAME_OPENING = "ポリゴンの隙間.shp";
    // 1タイルあたりのセグメント数
    private static final int SEGMENT_PER_TILE = 30;
    
    private String menuName;
    private AppMediator appMediator;
    /**
     * Created on first use and kept, so later runs reuse the same dialog and only refill its file
     * list.
     */
    private SHPCreateOutlinePolygonDialog shpCreateOutlinePolygonDialog;
    
    public SHPCreateOutlinePolygonAction(final String menuName,
          final AppMediator appMediator) {
        // The button label gets "..." because it opens a dialog; the plain menuName is kept for
        // dialog titles and report lines.
        super(menuName+"...");
        this.menuName = menuName;
        this.appMediator = appMediator;
    }
    
    public void actionPerformed(final ActionEvent e) {
        // Resets the progress state before a new run.
        super.measureInitialize();
      // まず、選択ダイアログを呼び出す
        LandFrame landFrame = appMediator.getLandFrame();
        SHPData[] shpDataArray = appMediator.getShpDataArray(false);
        if (shpDataArray == null) {
            OkHelpDialog.showDialog(menuName, "シェープデータがありません",
                  "SHPCreateOutlinePolygonDialog",landFrame);
            return;
        }
        // Names are kept in the same order as shpDataArray, so the index the dialog returns from
        // getIndexShapeRef points straight back into that array.
        String[] fileNames = new String[shpDataArray.length];
        for (int i=0; i<shpDataArray.length; i++) {
            fileNames[i] = shpDataArray[i].getFileName();
        }
      // 初回はダイアログを生成する
        if (shpCreateOutlinePolygonDialog == null) {
            shpCreateOutlinePolygonDialog =
                  new SHPCreateOutlinePolygonDialog(menuName, appMediator);
            shpCreateOutlinePolygonDialog.initialize(fileNames);
            shpCreateOutlinePolygonDialog.pack();
            shpCreateOutlinePolygonDialog.setLocationToCenter(landFrame);
        } else {
            shpCreateOutlinePolygonDialog.initialize(fileNames);
        }
        shpCreateOutlinePolygonDialog.setVisible(true);
        // If the dialog was not confirmed with OK, nothing is done.
        if (shpCreateOutlinePolygonDialog.isOK() == false) {return;}
        SHPData shpDataRefer = shpDataArray[
              shpCreateOutlinePolygonDialog.getIndexShapeRef()];
      // ポリゴン以外の種類がありえるのでポリゴン限定とする
        boolean isPolygon = shpDataRefer.isPolygon();
        if (isPolygon == false) {
            appMediator.showWarningDialog(menuName,
                    "選択された"+shpDataRefer.getFileName()+"はポリゴンの"+
                        "シェープファイルではありません");
            return;
        }
        // Clears the status bar and brings up the report panel before the work moves to the worker
        // thread.
        appMediator.messageToStatusbar(null);
        appMediator.popReportPanel();
        spawn(shpDataRefer);
    }
    
  // スレッドを生成する
    private void spawn(final SHPData shpDataRefer) {
        Runnable runner = new Runnable() {
            public void run() {
                process0(shpDataRefer);
            }
        };
        // The work runs on its own thread, so actionPerformed returns as soon as the thread
        // starts.
        Thread t = new Thread(runner);
        t.start();
    }
    
    private void process0(final SHPData shpDataRefer) {
        LandFrame landFrame = appMediator.getLandFrame();
        Cursor oldCursor = landFrame.getCursor();
        // The wait cursor is always put back in the finally block, even when the work throws.
        landFrame.setCursor(new Cursor(Cursor.WAIT_CURSOR));
        try {
            // This monitor covers the whole run; process2 starts a second one only for the ring
            // grouping step.
            MonitorMulti monitorMulti =
                  new MonitorMulti(this, menuName);
            monitorMulti.spawn(appMediator.getLandFrame());
            process1(shpDataRefer);
        } catch (OutOfMemoryError oome) {
            System.gc();
            LandReport landReport = appMediator.getLandReport();
            landReport.report(Reportable.WARNING,
                "メモリ不足のため"+menuName+"が実行できませんでした");
            landReport.report(Reportable.SEPARATOR, null);
            appMediator.showWarningDialog("メモリ不足で処理を中断しました");
        } finally {
            landFrame.setCursor(oldCursor);
            measureProcessDone = true;
        }
    }
    
    private void process1(final SHPData shpDataRefer) {
      // 処理の開始
        Performance performance = new Performance();
      // 開始メッセージ
        LandReport landReport = appMediator.getLandReport();
        landReport.report(Reportable.REPORT, menuName+"開始...");
        appMediator.messageToStatusbar(menuName+"開始...");
      // Undo用の編集
        CheckInfo checkInfo = new CheckInfo(1000);
        // process2 adds one entry to checkInfoConfirm for each outer or inner ring it writes.
        CheckInfo checkInfoConfirm = new CheckInfo(1000);
        Vector3d offsetVector = appMediator.getOffsetVector();
        GeoStateInfo geoStateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit undoableEdit = new GeoStateEdit(geoStateInfo, menuName);
      // 実際の処理呼び出し
        process2(shpDataRefer, checkInfo, checkInfoConfirm, undoableEdit);
      // 途中でキャンセルされたとき
        if (measureCanceled == true) {
            landReport.report(Reportable.REPORT,
                  "処理を途中でキャンセルしました");
        }
        appMediator.updateEditStatus();
        appMediator.draw2D();
        appMediator.updateDraw();
        performance.report(landReport);
      // 終了メッセージ
        landReport.report(Reportable.REPORT, menuName+"終了");
        landReport.report(Reportable.SEPARATOR, performance.getMemoryInformation(true));
        appMediator.messageToStatusbar(menuName+"終了");
      // キャンセルしたときはチェック結果を受け渡さない
        if (measureCanceled == false) {
          // ダイアログにチェック結果を受け渡す
            appMediator.setCheckInfoChecked(checkInfo, menuName);
            appMediator.setCheckInfoConfirm(checkInfoConfirm);
            // When both lists have entries, the confirm panel is shown instead of the checked
            // panel.
            if (checkInfoConfirm.size() > 0) {
                appMediator.popCoordListPanelConfirm();
            } else if (checkInfo.size() > 0) {
                appMediator.popCoordListPanelChecked();
            }
        }
        appMediator.showReportLastRow();
      // 操作をUndoに登録する
        if (undoableEdit.isEmpty() == false) {
            undoableEdit.end();
            appMediator.addUndoableEdit(undoableEdit,false);
        }
    }
    
    private void process2(final SHPData shpDataRefer, final CheckInfo checkInfo,
            final CheckInfo checkInfoConfirm, final GeoStateEdit undoableEdit) {
        LandReport landReport = appMediator.getLandReport();
      // 有効なレコードを取得する
        SHPRecord[] shpRecordArray =
              shpDataRefer.getRecordArrayAlive();
        // At least two alive records are needed; null or a single record gives a warning and stops
        // before any step starts.
        if (shpRecordArray == null) {
            appMediator.showWarningDialog(menuName,
                  shpDataRefer.getFileName()+"にはレコードがありません");
            return;
        } else if (shpRecordArray.length == 1) {
            appMediator.showWarningDialog(menuName,
                  shpDataRefer.getFileName()+"にはレコードがひとつです");
            return;
        }
        measureString0 = "ステップ1 ネットワーク作成";
        measureCountCurrent = 1;
        measureCountAll = 5;
      // 面積のあるポリゴンからネットワークを作成する
        Rect2d area = (Rect2d)shpDataRefer.getFileRect().clone();
        int vertexCount = shpDataRefer.getVertexCount();
        NetWork netWork = new NetWork(area, vertexCount, SEGMENT_PER_TILE);
        for (int i=0; i<shpRecordArray.length; i++) {
            SHPElem[] shpElemArray = shpRecordArray[i].getShpElemsAlive();
            if (shpElemArray == null) {
                continue;
            }
            for (int j=0; j<shpElemArray.length; j++) {
                // The cast relies on the isPolygon check in actionPerformed: every element of a
                // polygon file is read as an SHPPolyline.
                SHPPolyline shpPolyline = (SHPPolyline)shpElemArray[j];
                // Only rings whose 2D area is exactly 0.0 are skipped. Very small areas are kept,
                // and both clockwise and counterclockwise rings are kept.
                if (shpPolyline.getArea2D() == 0.0) {
                    continue;
                }
                netWork.addPolygonForOutline(
                      shpPolyline.getCount(), shpPolyline.getX(),
                      shpPolyline.getY(), shpPolyline.getZ(), shpPolyline, false);
            }
        }
        Chk.wrt("SHPCreateOutlinePolygonAction::process2 done create network");
        measureString0 = "ステップ2 輪郭線抽出";
        measureCountCurrent = 2;
      // 輪郭線を抽出する
        ArrayList polylineList = netWork.createOutline();
        // A null or empty result means no outline could be built; a warning is shown and no shape
        // data is made.
        if (polylineList == null || polylineList.size() == 0) {
            appMediator.showWarningDialog(menuName,
                  "ポリゴン全体の輪郭線が作成できませんでした");
            return;
        }
        Object[] objectArray = polylineList.toArray();
        Polyline3d[] polyline3dArray = new Polyline3d[objectArray.length];
        // Copies the untyped list into a typed array; an element that is not a Polyline3d would
        // throw ArrayStoreException here.
        System.arraycopy(objectArray, 0, polyline3dArray, 0, objectArray.length);
        Chk.wrt("SHPCreateOutlinePolygonAction::process2 done create outline");
      // 輪郭線の包含関係を調べる
        measureString0 = "ステップ3 輪郭線の包含関係";
        measureCountCurrent = 3;
        MonitorMulti monitorMulti =
              new MonitorMulti(this, menuName);
        monitorMulti.spawn(appMediator.getLandFrame());
        // Groups the outline rings into outer rings, each holding the inner rings found inside it.
        // The new monitor follows this call, and changeMeasureable then points it back to this
        // action. On null, only a log line is written and the step ends with no dialog.
        PolygonOutside[] polygonOutsides =
              PolygonCheckerUtil.createPolylgonOutside(
              polyline3dArray, true, monitorMulti);
        if (polygonOutsides == null) {
            ErrorLog.println(
                  "SHPCreateOutlinePolygonAction::process2 null "+
                  "polygonOutside0");
            return;
        }
      // ここで監視の対象を戻す
        monitorMulti.changeMeasureable(this);
        Chk.wrt("SHPCreateOutlinePolygonAction::process2 polygonOutside.length"+
                "="+polygonOutsides.length);
        measureString0 = "ステップ4 シェープファイルデータ作成";
        measureCountCurrent = 4;
      // 輪郭線を使って最終的にポリゴンファイルを生成する
        SHPData shpDataOutline = createShpData(FILE_NAME_OUTLINE, shpDataRefer);
        boolean isShp = true;
        boolean isSelect = true;
        SHPRecord shpRecord;
        int countPoly = 0;
        boolean isOpening = false;
        for (int i=0; i<polygonOutsides.length; i++) {
            Polyline3d polyline3d;
            Polyline3d copyPolyline3d;
            Point3d insidePoint;
            // Makes one record per outer ring. The outer ring is reversed, and its inner rings are
            // added to the same record as they come back, without being reversed.
            shpRecord = shpDataOutline.createNewRecord();
            polyline3d = polygonOutsides[i].createPolyline3d();
          // ！！！向きを逆転！！！ シェープファイルでは時計回りがソリッド
            polyline3d.reverse();
            SHPPolyline shpPolyline =
                  new SHPPolyline(polyline3d,isShp,isSelect,shpRecord);
            shpRecord.addElement(shpPolyline);
            // The inside point is where the check list places this entry; when none is found, the
            // first vertex is used.
            insidePoint = shpPolyline.getInsidePoint();
          // 内点がない場合はやむを得ないので第一頂点とする
            if (insidePoint == null) {
                insidePoint = shpPolyline.getFirstPoint();
            }
            // The check list gets its own copy of the ring, apart from the one held by the
            // SHPPolyline.
            copyPolyline3d = (Polyline3d)polyline3d.clone();
            // countPoly starts at 1 and counts outer and inner rings over all records. For
            // example, with two outlines where the first has one hole, the entries are 1 "1 外周", 2
            // "1 内周 1", 3 "2 外周".
            countPoly++;
            checkInfoConfirm.addInfo(countPoly,
                  (i+1)+" 外周 面積="+
                  Fmt.fmt(Math.abs(shpPolyline.getArea2D()),3)+" 頂点数="+
                  Fmt.insertComma(copyPolyline3d.size()),
                  shpPolyline, insidePoint, copyPolyline3d);
          // 内周があればそれらを創る
            int insideSize = polygonOutsides[i].getInsideSize();
            for (int j=0; j<insideSize; j++) {
              // 内周を登録するので！
                isOpening = true;
                polyline3d = polygonOutsides[i].createInsidePolyline3d(j);
                shpPolyline =
                      new SHPPolyline(polyline3d,isShp,isSelect,shpRecord);
                shpRecord.addElement(shpPolyline);
                insidePoint = shpPolyline.getInsidePoint();
                if (insidePoint == null) {
                    insidePoint = shpPolyline.getFirstPoint();
                }
                copyPolyline3d = (Polyline3d)polyline3d.clone();
                countPoly++;
                checkInfoConfirm.addInfo(countPoly,
                      (i+1)+" 内周 "+(j+1)+
                      " 面積="+Fmt.fmt(Math.abs(shpPolyline.getArea2D()),3)+
                      " 頂点数="+Fmt.insertComma(copyPolyline3d.size()),
                      shpPolyline, insidePoint, copyPolyline3d);
            }
            shpDataOutline.addRecord(shpRecord);
            // The record number is the size after the add, so records are numbered 1, 2, 3 in the
            // order they are added.
            shpRecord.setRecordNumber(shpDataOutline.size());
        }
        landReport.report(Reportable.REPORT,
              "輪郭のレコード数="+polygonOutsides.length);
        landReport.report(Reportable.REPORT,
              "輪郭のポリゴン数="+countPoly);
        SHPData shpDataOpening = null;
        if (isOpening == true) {
            Chk.wrt("SHPCreateOutlinePolygonAction::process2 begin space between"+
                    " polygon");
            shpDataOpening = createShpData(FILE_NAME_OPENING, shpDataRefer);
            Chk.wrt("SHPCreateOutlinePolygonAction::process2 polygonOutside.length"+
                    "="+polygonOutsides.length);
            // Each inner ring becomes its own record in the gap file. It is reversed so the hole
            // is stored with the solid orientation. For example, outlines with 1 and 2 holes give
            // 3 records.
            for (int i=0; i<polygonOutsides.length; i++) {
                int insideSize = polygonOutsides[i].getInsideSize();
              // 内周があればそれらを創る
                for (int j=0; j<insideSize; j++) {
                    shpRecord = shpDataOpening.createNewRecord();
                    Polyline3d polyline3d = polygonOutsides[i].createInsidePolyline3d(j);
                  // ！！！向きを逆転！！！ シェープファイルでは時計回りがソリッド
                    polyline3d.reverse();
                    SHPPolyline shpPolyline =
                          new SHPPolyline(polyline3d,isShp,isSelect,shpRecord);
                    shpRecord.addElement(shpPolyline);
                    shpDataOpening.addRecord(shpRecord);
                    shpRecord.setRecordNumber(shpDataOpening.size());
                }
            }
            Chk.wrt("SHPCreateOutlinePolygonAction::process2 end space between polygon");
        }
      // ステップ5 ここで新しく作成したシェープファイルを表示する
        measureString0 = "ステップ5 シェープファイルデータ表示";
        measureCountCurrent = 5;
        Color color = null;
        float lengthBoost = 0.0f;
        boolean isVisible = true;
        CheckInfo checkedInfo = null;
        SHPReadPanel shpReadPanel = null;
        // The edit count is raised before display, so the new data counts as edited.
        shpDataOutline.incrementEditCount();
        SHPReadAction.process5(shpDataOutline, 8, shpDataOutline.getFileName(),
              menuName, lengthBoost, color,
              isVisible, checkedInfo, shpReadPanel, appMediator, false);
        if (shpDataOpening != null) {
            shpDataOpening.incrementEditCount();
            SHPReadAction.process5(shpDataOpening, 8, shpDataOutline.getFileName(),
                  menuName, lengthBoost, color,
                  isVisible, checkedInfo, shpReadPanel, appMediator, false);
        }
      // シェープファイルの一覧表示を更新
        appMediator.updateShpFileTablePanel();
        appMediator.updateEditStatus();
        Chk.wrt("SHPCreateOutlinePolygonAction::process2 end");
    }
    
    /**
     * Makes an empty, editable polygon shape data set with the same attribute field layout as the
     * source file's DBF. Each field array is copied into a new array, so the source arrays are not
     * shared. The full path is the source file's parent folder, the platform separator, and
     * fileNameGen.
     */
    private SHPData createShpData(final String fileNameGen,
          final SHPData shpDataRefer) {
      // メッセージを出力するためのレポート
        LandReport landReport = appMediator.getLandReport();
        DBFData dbfData = shpDataRefer.getDbfData();
        int fieldCount = dbfData.getFieldCount();
        String[] fieldNames = dbfData.getFieldNames();
        char[] fieldType = dbfData.getFieldType();
        int[] fieldLength = dbfData.getFieldLength();
        int[] decimalLength = dbfData.getDecimalLength();
        int[] workAreaID = dbfData.getWorkAreaID();
        int[] mdxInteger = dbfData.getMdxField();
        String[] dbfFieldNames = new String[fieldCount];
        char[] dbfFieldType = new char[fieldCount];
        int[] dbfFieldLength = new int[fieldCount];
        int[] dbfDecimalLength = new int[fieldCount];
        int[] dbfWorkAreaID = new int[fieldCount];
        int[] dbfMdxInteger = new int[fieldCount];
        for (int i=0; i<fieldCount; i++) {
            dbfFieldNames[i] = fieldNames[i];
            dbfFieldType[i] = fieldType[i];
            dbfFieldLength[i] = fieldLength[i];
            dbfDecimalLength[i] = decimalLength[i];
            dbfWorkAreaID[i] = workAreaID[i];
            dbfMdxInteger[i] = mdxInteger[i];
        }
      // 元データと同じフォルダに作成
        File fileRefer = new File(shpDataRefer.getFullName());
        String parent = fileRefer.getParent();
        String fullName = parent+File.separator+fileNameGen;
        SHPData shpData =
              new SHPData(SHPData.SHAPE_TYPE_POLYGON_0,fileNameGen,fullName,
              dbfFieldNames, dbfFieldType, dbfFieldLength,
              dbfDecimalLength,dbfWorkAreaID,dbfMdxInteger,
              landReport);
        shpData.setEditable();
        return shpData;
    }

}
