/*
 * Copies the selected shapes that have the same shape type as the target SHP data into that data,
 * each as a new record. actionPerformed keeps only the matching selected SHP elements and shows a
 * confirmation dialog. The user can suppress that dialog for later runs. process0 wraps the whole
 * batch in one undoable geometry edit and then refreshes the display. process2 builds each copy by
 * target type: a polygon is closed and reoriented, a polyline is copied, and a point copies its
 * coordinates. It adds the copy as a record, and process3 copies the attributes. The kept dialog
 * instance also supplies the delete-original choice that process2 reads.
 */
package ixdefen.main.shp;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.DBFData;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.SHPLoader;
import ixdefen.j3d.loader.SHPScene;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.CheckInfo;
import ixdefen.util.ErrorLog;
import ixdefen.util.FileColor;
import ixdefen.util.Fmt;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * ＳＨＰデータへのシェープ複製アクションです
 * 選択されているシェープと同じタイプのシェープを対象ＳＨＰデータに複製します
 */
public class SHPCopyShapeAction extends AbstractAction {
    /**
     * シェープ複製メニュー名
     */
    public static final String MENU_NAME = "シェープ複製";

    /**
     * 対象とするＳＨＰデータ
     */
    private SHPData shpDataTarget;

    /**
     * Created on the first action and reused afterwards. process2 reads isDeleteOriginal from it,
     * so copying must only start after actionPerformed has set it up.
     */
    private SHPCopyShapeDialog shpCopyShapeDialog;

    /**
     * アプリ連携クラス
     */
    private AppMediator appMediator;

    /**
     * コンストラクタ
     * @param shpDataTarget 対象とするＳＨＰデータ
     * @param appMediator アプリ連携クラス
     */
    public SHPCopyShapeAction(SHPData shpDataTarget, AppMediator appMediator) {
        // The trailing "..." in the menu label marks that a dialog follows.
        super(MENU_NAME + "...");
        this.shpDataTarget = shpDataTarget;
        this.appMediator = appMediator;
    }

    /**
     * シェープ複製
     * @param evt イベント
     */
    public void actionPerformed(ActionEvent evt) {
        Object[] object = appMediator.getSelectManager().getSelectedObjectAll();
        if (object == null || object.length == 0) {
            appMediator.showWarningDialog(MENU_NAME, "参照するシェープが選択されていません");
            return;
        }

        // Keeps only SHPElem objects whose own SHP data has the target's shape type, and silently
        // drops the rest. For example, selecting two polylines and one point for a polyline target
        // copies the two polylines.
        ArrayList objectList = new ArrayList(object.length);
        for (int i = 0; i < object.length; i++) {
            if (!(object[i] instanceof SHPElem)) {
                continue; // ＳＨＰ以外は無視
            }
            SHPElem shpFileElem = (SHPElem) object[i];
            if (shpFileElem.getShpData().getShapeType()
                == shpDataTarget.getShapeType()) {
                objectList.add(shpFileElem);
            }
        }
        // Reached when the selection holds shapes, but none of them match the target type.
        if (objectList.isEmpty()) {
            appMediator.showWarningDialog(MENU_NAME,
                    "同じタイプ(ポリゴン、ポリライン、ポイント)のシェープが選択されていません");
            return;
        }

        // ダイアログ表示
        boolean dialogNoShow = false;
        LandFrame landFrame = appMediator.getLandFrame();
        // The first call builds, packs and centers the dialog. Later calls only re-initialize it
        // and check isNotShowNext. When that is set, the dialog is skipped and its previous
        // settings, including delete-original, are reused.
        if (shpCopyShapeDialog == null) {
            shpCopyShapeDialog = new SHPCopyShapeDialog(MENU_NAME,
                    appMediator);
            shpCopyShapeDialog.initialize(
                "選択されているシェープと同じシェープをこのシェープデータに複製します");
            shpCopyShapeDialog.pack();
            shpCopyShapeDialog.setLocationToCenter(landFrame);
        }
        else {
            shpCopyShapeDialog.initialize(
                "選択されているシェープと同じシェープをこのシェープデータに複製します");
            dialogNoShow = shpCopyShapeDialog.isNotShowNext();
        }
        // Cancelling returns before any selection or data is changed.
        if (!dialogNoShow) {
            shpCopyShapeDialog.show();
            if (!shpCopyShapeDialog.isOK()) {
                return;
            }
        }

        // toArray yields Object[], so the elements are copied into a typed SHPElem array for
        // process0.
        Object[] object2 = objectList.toArray();
        SHPElem[] shpElem = new SHPElem[object2.length];
        System.arraycopy(object2, 0, shpElem, 0, object2.length);
        process0(shpElem);
    }

    /**
     * シェープ複製
     * @param shpElemArray 選択ＳＨＰ要素配列
     */
    private void process0(SHPElem[] shpElemArray) {
        // ステート変更して編集可能にする
        SelectManager selectManager = appMediator.getSelectManager();

        Vector3d offsetVector = appMediator.getOffsetVector();
        CheckInfo checkInfo = new CheckInfo(shpElemArray.length);

        // The state info starts from the current offset vector. Every change in process1 is
        // recorded into this single edit, so one undo reverts the whole batch.
        GeoStateInfo stateInfo = new GeoStateInfo(offsetVector);
        GeoStateEdit geoStateEdit = new GeoStateEdit(stateInfo, MENU_NAME);
        // 選択中のオブジェクトをクリア
        selectManager.clearSelectAll(false);

        // The selection was cleared just before this call, so after the copy only the new shapes,
        // which process2 selects, remain selected.
        process1(shpElemArray, checkInfo, geoStateEdit);

        CheckInfo checkInfo2 = checkInfo;
        // Publishes the per-copy entries as the confirm list and brings its panel forward.
        appMediator.setCheckInfoConfirm(checkInfo2);
        appMediator.popCoordListPanelConfirm();

        // 編集終了
        geoStateEdit.end();
        // end() must come before registering the edit, so the post-state is taken after all copies
        // and deletions.
        appMediator.addUndoableEdit(geoStateEdit, false);

        // ＳＨＰを再作成して表示する
        appMediator.updateDraw();

        // 平面グラフィックの更新をする
        appMediator.draw2D();

        // The count is the number of elements passed in, including any that process2 skipped as an
        // unknown type.
        appMediator.reportReport(MENU_NAME + " : " + shpElemArray.length +
                                 "個のレコードを追加しました");

    }

    /**
     * Copies each element in turn, sharing one check list and one undo edit.
     */
    private void process1(SHPElem[] shpElemArray, CheckInfo checkInfo,
                          GeoStateEdit geoStateEdit) {
        for (int i = 0; i < shpElemArray.length; i++) {
            process2(shpElemArray[i], checkInfo, geoStateEdit);
        }
    }

    /**
     * シェープ複製
     * @param shpElem2d 選択ＳＨＰ要素
     * @param checkInfo チェック情報
     * @param geoStateEdit ジオメトリ変更編集
     */
    private void process2(SHPElem shpElem2d, CheckInfo checkInfo,
                          GeoStateEdit geoStateEdit) {
        // The copy keeps the source's 2D/3D flag.
        boolean is3d = shpElem2d.is3D();

        SHPElem newElem;
        SHPRecord newRecord;
        Point3d referPoint = null;

        // The branch is chosen by the target's type. The casts rely on actionPerformed having
        // passed only elements whose shape type equals the target's.
        if (shpDataTarget.isPolygon()) {
            // ポリゴンからポリゴン作成
            Polyline3d trace = ((SHPPolyline)shpElem2d).createPolyline3d();
            // Closing appends a copy of the first point, so A,B,C becomes A,B,C,A.
            if (!trace.isClosedStrict()) {
                // 閉じてなければ閉じる
                Point3d p0 = new Point3d();
                trace.getFirst(p0);
                trace.add(p0.x, p0.y, p0.z);
            }
            // The sign of the 2D area gives the ring orientation. Reversing a positive-area ring
            // means every new polygon ring ends with a non-positive area.
            if (trace.getArea2D() > 0d) {
                trace.reverse(); // 右回りにする
            }
            SHPPolyline newPolyline = new SHPPolyline(trace, is3d, true, null);
            newElem = newPolyline;
            // The refer point is used for the check entry and the selection. It stays null for
            // point copies.
            referPoint = newPolyline.getReferPoint();
        }
        else if (shpDataTarget.isPolyline()) {
            // ポリラインからポリライン作成
            Polyline3d trace = ((SHPPolyline)shpElem2d).createPolyline3d();
            SHPPolyline newPolyline = new SHPPolyline(trace, is3d, true, null);
            newElem = newPolyline;
            referPoint = newPolyline.getReferPoint();
        }
        else if (shpDataTarget.isPoint()) {
            // ポイントからポイント作成
            SHPPoint shpPoint = (SHPPoint) shpElem2d;
            newElem = new SHPPoint(shpPoint.getCoordX(), shpPoint.getCoordY(),
                                   shpPoint.getCoordZ(), is3d, true, null);
        }
        else {
            // Types other than polygon, polyline or point are logged and skipped, and no record is
            // created.
            ErrorLog.println(
                "SHPCopyShapeAction::process2 unknown type shape");
            return;
        }

        // 追加された新しいレコード
        newRecord = shpDataTarget.createNewRecord();
        newRecord.addElement(newElem);

        // ステート記録(undoable)
        newElem.setDeleted(true);
        // Storing the pre-state while the element is flagged deleted makes undo return the copy to
        // deleted. The flag is cleared before the record is added.
        newElem.storeState(geoStateEdit.getPreState());
        newElem.setDeleted(false);
        // レコード追加
        shpDataTarget.addRecord(newRecord);

        // 属性をコピーする
        process3(newRecord, shpElem2d.getShpRecord());
        // 色をセット
        if (newRecord.hasAttributeField("COLOR")) {
            // Decodes the COLOR attribute that process3 copied into the draw color. An empty or
            // undecodable value leaves the record's color unchanged.
            String str = newRecord.getAttributeString("COLOR");
            if (str != null && str.length() > 0) {
                Color color = FileColor.decideColor(str);
                if (color != null) {
                    newRecord.setColorDraw(color);
                }
            }
        }

        // The original's state is stored before it is flagged deleted, so undo brings it back.
        if (shpCopyShapeDialog.isDeleteOriginal()) {
            // 元シェープを削除
            shpElem2d.storeState(geoStateEdit.getPreState());
            shpElem2d.setDeleted(true);
        }

        Vector3d offsetVector = appMediator.getOffsetVector();

        // When the target already has a 3D scene, polylines are added to it directly. Point copies
        // get no direct 3D addition here.
        SHPScene shpScene = shpDataTarget.getShpScene();
        if (shpScene != null) {
            // 3D表示もする
            if (newElem instanceof SHPPolyline) {
                SHPLoader.addPolyline((SHPPolyline)newElem, shpScene,
                                      offsetVector);
            }
        }

        // チェック情報に追加
        DBFData dbfData = shpDataTarget.getDbfData();
        // Numbering by size()+1 gives each copy its own entry number. The label adds the 林班, 小班
        // and 枝番 values only when the target's DBF has those fields.
        checkInfo.addInfo(checkInfo.size() + 1,
                          "シェープ複製 " +
                          shpElem2d.getShpData().getFileName() + " -> " +
                          shpDataTarget.getFileName() +
                          (dbfData.hasFieldName("林班") ?
                           "林班=" + newRecord.getAttributeString("林班") : "") +
                          (dbfData.hasFieldName("小班") ?
                           "小班=" + newRecord.getAttributeString("小班") : "") +
                          (dbfData.hasFieldName("枝番") ?
                           "枝番=" + newRecord.getAttributeString("枝番") : "") +
                          " " +
                          Fmt.getCoord(referPoint, false), newElem, referPoint);
        // 複製したシェープを選択状態にする
        appMediator.getSelectManager().setSelectedObject(
            newElem, referPoint, true, false);
    }

    /**
     * 複製新属性レコードに属性値をセット
     * 同じ属性データの場合は全属性を複製し、異なる場合は同じ属性名で
     * フィールドタイプが同じで切り捨てが発生しない属性のみ複製する
     * @param newRecord 複製新属性レコード
     * @param dbfRecord 複製元属性レコード
     */
    private void process3(SHPRecord newRecord, SHPRecord dbfRecord) {
        LandReport landReport = appMediator.getLandReport();
        DBFData dbfData = shpDataTarget.getDbfData();
        // With no target fields, the new record's attributes are left as createNewRecord produced
        // them.
        if (dbfData.getFieldCount() == 0) {
            return; // 属性が無ければ処理しない
        }
        DBFData dbfDataSrc = dbfRecord.getShpData().getDbfData();

        String[] fieldName = dbfData.getFieldNames();
        char[] fieldType = dbfData.getFieldType();
        int[] fieldLength = dbfData.getFieldLength();
        for (int i = 0; i < fieldName.length; i++) {
            String attrValue = null;
            // This is an identity check. When both layers share the same DBF object, every field
            // is copied by name unchanged. Otherwise a field is copied only if the source has the
            // same name, the same type character and a length no greater than the target's. For
            // example, a 10-wide source field into an 8-wide target field stays null.
            if (dbfData == dbfDataSrc) {
                // 同じ属性データの場合はそのまま複製
                attrValue = dbfRecord.getAttributeString(fieldName[i]);
            }
            else {
                if (dbfDataSrc.hasFieldName(fieldName[i])) {
                    // 属性名が同じ場合
                    // フィールドタイプが同じで切り捨てが発生しない場合のみ複製
                    int index = dbfDataSrc.getColumnIndex(fieldName[i]);
                    char[] fieldTypeSrc = dbfDataSrc.getFieldType();
                    int[] fieldLengthSrc = dbfDataSrc.getFieldLength();
                    if (fieldType[i] == fieldTypeSrc[index] &&
                        fieldLength[i] >= fieldLengthSrc[index]) {
                        // The source value is read by its own column index, because field
                        // positions can differ between the two DBFs.
                        attrValue = dbfRecord.getAttributeString(index);
                    }
                }
            }
            // 属性をセット
            newRecord.setAttributeMisc(fieldName[i], attrValue, landReport);
        }
    }

}
