package ixdefen.main;
import java.util.ArrayList;
import ixdefen.file.dm.DMData;
import ixdefen.file.dm.DMElem;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dm.DMTuple;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.jpgis.JPGISData;
import ixdefen.file.jpgis.JPGISPoint;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPPoint;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.sim.SIMField;
import ixdefen.geometry.Polyline3d;
import ixdefen.main.dm.DMMiscCheckAction;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.util.Chk;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 選択オブジェクトの設定と選択中のオブジェクト関連の処理を行う
 */
public class SelectManager implements KeyEventable {

    private AppMediator appMediator;
    /**
     * These three arrays are parallel and indexed by the same slot. A null entry in selectedObject
     * marks a free slot, and all three hold 1024 entries, matching maxFig.
     */
    private Object[] selectedObject = new Object[1024];
    private Polyline3d[] selectedPolyline = new Polyline3d[1024]; 
      //マップ表示上のポリラインデータ
    private double[] selectedUpShift = new double[1024];
    private int currentIndex; //このクラスでの選択オブジェクトの添え字

    private ExtendLengthDialog extendLengthDialog = null;




    /**
     * 矩形内のオブジェクトを選択する
     */
    void selectInRectangle(double x0, double y0, double x1, double y1, int setting) {
        final int maxFig = 1024;
        ArrayList<Object> tempList = new ArrayList<Object>(maxFig);
        // Every enabled data type appends into the same tempList, and the order of these blocks
        // decides which hit ends up last.
        if (appMediator.isShowWholeShape(setting)) {
            //表示設定上の全SHPを対象とする
            SHPData[] shpArray = appMediator.getShpDataArray();
            if (shpArray != null) {
                for (int i = 0; i < shpArray.length; i++) {
                    shpArray[i].selectInRectangle(x0, y0, x1, y1, tempList);
                }
            }
        }
        if (appMediator.isShowWholeDm(setting)) {
            //表示設定上の全DMを対象とする
            DMData[] dmArray = appMediator.getDmDataArray();
            if (dmArray != null) {
                for (int i = 0; i < dmArray.length; i++) {
                    dmArray[i].selectInRectangle(x0, y0, x1, y1, tempList);
                }
            }
        }
        if (appMediator.isShowWholeJpgis(setting)) {
            //表示設定上の全JPGISを対象とする
            JPGISData[] jgArray = appMediator.getJpgisDataArray();
            if (jgArray != null) {
                for (int i = 0; i < jgArray.length; i++) {
                    jgArray[i].selectInRectangle(x0, y0, x1, y1, tempList);
                }
            }
        }
        //選択オブジェクトの最大件数はトータルで1024件までとする。
        int num = tempList.size();
        // With no hits, nothing changes and there is no report or redraw.
        if (num == 0) {
            return;
        }
        //空いている個所に詰める
        int numFree = 0;
        for (int i = 0; i < maxFig; i++) {
            if (selectedObject[i] == null) {
                numFree++;
            }
        }
        // The whole batch is refused if it does not fit, so nothing is added. For example, with
        // 1000 slots taken (numFree 24) and 30 hits, the warning reports a total of 1030 against
        // 1024.
        if (num > numFree) {
            appMediator.showWarningDialog(
                    "２D：矩形内選択 矩形内選択",
                    "選択されたオブジェクトの総数" + (num + maxFig - numFree) + "が最大数" + maxFig + "を超えてしまいます");
            return;
        }
        Object[] tempArray = tempList.toArray();
        int index = 0;
        // The last collected object is left out of this loop because setSelectedObject below
        // stores it together with its reference point. index resumes the search after the slot
        // just filled, so each free slot is used at most once.
        for (int i = 0; i < tempArray.length-1; i++) {
            for (int j = index; j < maxFig; j++) {
                if (selectedObject[j] != null) {
                    continue;
                }
                selectedObject[j] = tempArray[i];
                selectedPolyline[j] = createPolyline3d(tempArray[i]);
                selectedUpShift[j] = getUpShift(tempArray[i]);
                index = j+1;
                break;
            }
        }
        //最終オブジェクトは参照点を求め、選択オブジェクトとして設定する
        Point3d pt = createPoint3d(tempArray[tempArray.length-1]);
        // Returning here skips the report and the redraw, but the objects stored by the loop above
        // stay in the slot arrays.
        if (pt == null) {
            ErrorLog.println("SelectManager::selectInRectangle null point3d");
            return;
        }
        // The object passed here becomes the current selection, so after a rectangle pick it is
        // the last hit collected, in SHP, DM, JPGIS order.
        setSelectedObject(tempArray[tempArray.length-1], pt, true, false);
        appMediator.getLandReport().report(3,
            "２D：矩形内選択 選択されたオブジェクトの数 = " + Fmt.insertComma(num));
        appMediator.draw2D();
    }


    /**
     * Returns a clone or a freshly built polyline, so the stored copy is separate from the source
     * geometry. Point types become one-vertex polylines. Any other type gives null.
     */
    private Polyline3d createPolyline3d(Object obj) {
        if (obj instanceof SHPPolyline) {
            return (Polyline3d) (((SHPPolyline) obj).getPolyline3d()).clone();
        }
        else if (obj instanceof SHPPoint) {
            Polyline3d pol = new Polyline3d(1);
            SHPPoint point = (SHPPoint) obj;
            pol.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
            return pol;
        }
        else if (obj instanceof JPGISCurve) {
            return (Polyline3d) (((JPGISCurve) obj).getPolyline3d()).clone();
        }
        else if (obj instanceof JPGISPoint) {
            Polyline3d pol = new Polyline3d(1);
            JPGISPoint point = (JPGISPoint) obj;
            pol.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
            return pol;
        }
        else if (obj instanceof DMPolyline) {
            DMPolyline pline = (DMPolyline) obj;
            return new Polyline3d(pline.getCount(),
                    pline.getX(), pline.getY(), pline.getZ());
        }
        else if (obj instanceof DMTuple) {
            DMTuple point = (DMTuple) obj;
            Polyline3d pol = new Polyline3d(1);
            pol.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
            return pol;
        }
        else {
            Chk.wrt("SelectManager::createPolyline3d unknown " + obj);
            return null;
        }
    }


    /**
     * Only SHPElem, DMPolyline, DMTuple and JPGISCurve yield a reference point. Every other type
     * gives null.
     */
    private Point3d createPoint3d(Object obj) {
        if (obj instanceof SHPElem) {
            return ((SHPElem) obj).getReferPoint();
        }
        else if (obj instanceof DMPolyline) {
            return ((DMPolyline) obj).getReferPoint(false);
        }
        else if (obj instanceof DMTuple) {
            return ((DMTuple) obj).getReferPoint();
        }
        else if (obj instanceof JPGISCurve) {
            Point3d point = ((JPGISCurve) obj).createReferPoint();
            if (point != null) {
                return point;
            }
            Chk.wrt("SelectManager::createPoint3d JPGISCurve null point3d");
            return null;
        }
        else {
            Chk.wrt("SelectManager::createPoint3d unknown");
            return null;
        }
    }


    private double getUpShift(Object obj) {
        if (obj instanceof SHPElem) {
            return ((SHPElem) obj).getUpShift();
        }
        else if (obj instanceof DMElem) {
            return ((DMElem) obj).getUpShift();
        }
        else {
            // Objects that are neither SHPElem nor DMElem get no vertical shift.
            return 0.0;
        }
    }



    /**
     * 選択されたオブジェクトがポリゴンとして扱えるかを調べ可能ならPolyline3dを作成する
     * 計算手順が共通な為ここに置くが、メッセージの引き渡しはresultにより行う
     * @param requestor 処理要求元でメッセージダイアログのタイトルである
     * @return　対象データを返す　問題が生じた場合にはnullを返す
     */
    public Polyline3d getSelectedPolygon(String requestor, boolean result) {
        Object obj = getSelectedObject();
        //選択ポリゴンの取得
        if (obj == null) {
            // When result is false, no dialog is shown, but null is still returned so the caller
            // can decide what to do.
            if (result) {
                appMediator.showWarningDialog(requestor, "ポリゴンが選択されていません");
            }
            return null;
        }
        Polyline3d pol3d = null;
        //SHPの場合
        if (obj instanceof SHPPolyline) {
            SHPPolyline shp = (SHPPolyline) obj;
            if (!shp.isClosed()) {
                if (result) {
                    appMediator.showWarningDialog(requestor, 
                            "選択されているシェープは閉じていません");
                }
                return null;
            }
            pol3d = shp.createPolyline3d ();
        }
        //DXF形状(ポリライン)の場合
        else if (obj instanceof DXFPolyline) {
            DXFPolyline pline = (DXFPolyline)obj;
            if (!pline.isClosed()) {
                if (result) {
                    appMediator.showWarningDialog(requestor, "選択されているDXFのポリライン" +
                            "は閉じていません");
                }
                return null;
            }
            pol3d = (Polyline3d) (pline.getPolyline3d()).clone();
        }
        //DXF形状(円)の場合
        else if (obj instanceof DXFCircle) {
            // A circle has no closedness check, because its approximating polyline is used as the
            // polygon.
            DXFCircle circle = (DXFCircle)obj;
            pol3d = (Polyline3d) (circle.getApproxPolyline()).clone();
        }
        //DMの場合
        else if (obj instanceof DMPolyline) {
            DMPolyline pline = (DMPolyline) obj;
            if (!pline.isClosed()) {
                if (result) {
                    appMediator.showWarningDialog(requestor, "選択されているDMの要素は閉じていません");
                }
                return null;
            }
            pol3d = new Polyline3d(pline.getCount(), pline.getX(), pline.getY(), pline.getZ());
        }
        //SIMA共通フォーマットの場合
        else if (obj instanceof SIMField) {
            SIMField sf = (SIMField) obj;
            if (!(sf.isClosed() || sf.isClosed())) {
                if (result) {
                    appMediator.showWarningDialog(requestor,
                            "選択されているSIMA共通フォーマットファイルの画地は閉じていません");
                }
                return null;
            }
            pol3d = (Polyline3d) (sf.getPolyline3d()).clone();
        }
        else {
            if (result) {
                appMediator.showWarningDialog(requestor, "選択されているオブジェクトでの処理は未サポートです");
            }
            return null;
        }
        //面積確認&向きの調整
        double area = pol3d.getArea2D();
        // The absolute value is used, so a degenerate shape is rejected in either orientation.
        // Areas up to 1.0e-05 count as zero.
        if (Math.abs(area) <= 1.0e-05) {
            if (result) {
                appMediator.showWarningDialog(requestor, "選択されているポリゴンの面積はゼロです");
            }
            return null;
        }
        //面積が負なら向きを逆にする
        if (area < 0.0) {
            pol3d.reverse();
        }
        return pol3d;
    }


    /**
     * 選択されたオブジェクトがポリラインとして扱えるかを調べ可能ならPolyline3dを作成する
     * 計算手順が共通な為ここに置くが、メッセージの引き渡しはresultに従う
     * @param requestor 処理要求元でメッセージダイアログのタイトルである
     * @return　対象データを返す　問題が生じた場合にはnullを返す
     */
    public Polyline3d getSelectedPolyline(String requestor, boolean result) {
        Object obj = getSelectedObject();
        //選択ポリラインの取得
        if (obj == null) {
            if (result) {
                appMediator.showWarningDialog(requestor, "ポリラインが選択されていません");
            }
            return null;
        }
        Polyline3d pol3d = null;
        //SHPの場合
        if (obj instanceof SHPPolyline) {
            SHPPolyline shp = (SHPPolyline) obj;
            pol3d = shp.createPolyline3d ();
        }
        //DXF形状(ポリライン)の場合
        else if (obj instanceof DXFPolyline) {
            DXFPolyline pline = (DXFPolyline)obj;
            pol3d = (Polyline3d) (pline.getPolyline3d()).clone();
        }
        //DXF形状(円)の場合
        else if (obj instanceof DXFCircle) {
            DXFCircle circle = (DXFCircle)obj;
            pol3d = (Polyline3d) (circle.getApproxPolyline()).clone();
        }
        //DMの場合
        else if (obj instanceof DMPolyline) {
            DMPolyline pline = (DMPolyline) obj;
            pol3d = new Polyline3d(pline.getCount(), pline.getX(), pline.getY(), pline.getZ());
        }
        //SIMA共通フォーマットの場合
        else if (obj instanceof SIMField) {
            SIMField sf = (SIMField) obj;
            pol3d = (Polyline3d) (sf.getPolyline3d()).clone();
        }
        else if (obj instanceof Polyline3d) {
            pol3d = (Polyline3d) (((Polyline3d)obj)).clone();
        }
        else {
            if (result) {
                appMediator.showWarningDialog(requestor, "選択されているオブジェクトでの処理は未サポートです");
            }
            return null;
        }
        return pol3d;
    }




    //
    //DM 頂点追加
    //


    /**
     * 選択要素が中点を挿入可能であるのか調べる
     */
    boolean canInsertMiddlePoint(int index) {
        if (selectedObject[currentIndex] == null) {
            return false;
        }
        if (selectedObject[currentIndex] instanceof DMPolyline) {
            int count = ((DMPolyline) selectedObject[currentIndex]).getCount();
            if (count < 2) {
                return false;
            }
            // A midpoint needs a following vertex, so the last vertex (count-1) is refused. Only
            // DMPolyline and SHPPolyline are accepted here.
            if (index == count-1) {
                return false;
            }
            return true;
        }
        else if (selectedObject[currentIndex] instanceof SHPPolyline) {
            int count = ((SHPPolyline) selectedObject[currentIndex]).getCount();
            if (count < 2) {
                return false;
            }
            if (index == count-1) {
                return false;
            }
            return true;
        }
        return false;
    }



    /**
     * 選択要素の頂点間に中点を挿入する
     */
    boolean insertMiddlePoint(int index, String requestor) {
        if (selectedObject[currentIndex] == null) {
            return false;
        }
        Vector3d offsetVec = appMediator.getOffsetVector();
        GeoStateEdit stateEdit;
        boolean flag;
        if (selectedObject[currentIndex] instanceof DMPolyline) {
            DMPolyline pline = (DMPolyline) selectedObject[currentIndex];
            if (pline.getCount() < 2) {
                appMediator.showWarningDialog("中点を追加するには2点以上必要です");
                return false;
            }
            // The edit record is created before the change so it captures the prior state, and
            // end() later captures the new one.
            stateEdit = new GeoStateEdit(pline, requestor);
            flag = pline.insertMiddlePoint(index);
            if (flag) {
                // removeSamePoint runs after roundMapPlace, so it works on the resulting
                // coordinates.
                pline.roundMapPlace(true);
                pline.removeSamePoint();
            }
        }
        else if (selectedObject[currentIndex] instanceof NIFPolyline) {
            NIFPolyline pline = (NIFPolyline) selectedObject[currentIndex];
            if (!pline.isEditable()) {
                appMediator.showWarningDialog("編集対象外です");
                return false;
            }
            if (pline.getCount() < 2) {
                appMediator.showWarningDialog("中点を追加するには2点以上必要です");
                return false;
            }
            stateEdit = new GeoStateEdit(pline, requestor);
            flag = pline.insertMiddlePoint(index);
        }
        else if (selectedObject[currentIndex] instanceof SHPPolyline) {
            SHPPolyline pline = (SHPPolyline) selectedObject[currentIndex];
            if (!pline.isEditable()) {
                appMediator.showWarningDialog("編集対象外です");
                return false;
            }
            if (pline.getCount() <= 2) {
                appMediator.showWarningDialog("中点を追加するには2点以上必要です");
                return false;
            }
            stateEdit = new GeoStateEdit(pline, requestor);
            flag = pline.insertMiddlePoint(index);
        }
        else {
            return false;
        }
        // Undo is registered only when the insertion succeeded, so a failed insertion leaves no
        // undo entry.
        if (flag) {
            appMediator.updateDraw();
            stateEdit.end();
            if (offsetVec != null) {
                // The offset vector is stored as both the before and the after state of the edit.
                stateEdit.addBothState("TrunkSceneOffsetVector", offsetVec);
            }
            appMediator.addUndoableEdit(stateEdit, false);
            updateInfo();
        }
        return flag;
    }
    //
    //DM 頂点追加　終了
    //




    
    //
    //DM 始点・終点延長
    //


    /**
     * 選択要素が延長処理可能か調べる
     */
    boolean canExtendLength(int index) {
        if (selectedObject[currentIndex] == null) {
            return false;
        }
        if (!(selectedObject[currentIndex] instanceof DMPolyline)) {
            return false;
        }
        int count = ((DMPolyline) selectedObject[currentIndex]).getCount();
        if (count < 2) {
            return false;
        }
        // Only the start (0) or the end (count-1) of a DM polyline with at least two vertices can
        // be extended.
        if (index == 0 || index == (count-1)) {
            //始点・終点ならOK
        }
        else {
            return false;
        }
        return true;
    }



    /**
     * 選択要素を延長する
     */
    void extendLength(int index, String requestor) {
        if (!canExtendLength(index)) {
            //異常時
            return;
        }
        if (selectedObject[currentIndex] == null) {
            //異常時
            return;
        }
        if (!(selectedObject[currentIndex] instanceof DMPolyline)) {
            //異常時
            appMediator.showWarningDialog(requestor, requestor+"の対象外です");
            return;
        }
        LandFrame parent = appMediator.getLandFrame();
        // The dialog is built and centred once and then reused. Later calls only re-initialize it,
        // so it keeps the requestor it was created with.
        if (extendLengthDialog == null) {
            extendLengthDialog = new ExtendLengthDialog(requestor);
            extendLengthDialog.initialize(appMediator);
            extendLengthDialog.pack();
            extendLengthDialog.setLocationToCenter(parent);
        }
        else {
            extendLengthDialog.initialize(appMediator);
        }
        extendLengthDialog.show();
        // The dialog values are read right after show() returns. A cancel leaves the polyline
        // unchanged.
        if (!extendLengthDialog.isOK()) {
            return;
        }
        boolean is2D = extendLengthDialog.isDimension2D();
        boolean isArr = extendLengthDialog.isAppendTrue();
        double length = extendLengthDialog.getLength();
        if (selectedObject[currentIndex] instanceof DMPolyline) {
            // index 0 extends from the start point, and any other allowed index extends from the
            // end point.
            boolean flag = DMMiscCheckAction.extendLength(
                    (DMPolyline) selectedObject[currentIndex],
                    (index == 0), requestor,
                    length, is2D, isArr, appMediator);
            if (!flag) {
                appMediator.showWarningDialog(requestor, "延長できませんでした");
            }
        }
    }
    //
    //DM 始点・終点延長　終了
    //



    /**
     * 選択中の全オブジェクトをmoveToNeighbor1で移動し、Undo用情報をまとめて登録する
     */
    boolean moveToNeighbor0(String requestor) {
        //undo用情報
        Vector3d vec3d = appMediator.getOffsetVector();
        // A single edit collects every moved object, so one undo reverts the whole move.
        GeoStateInfo geoState = new GeoStateInfo(vec3d);
        GeoStateEdit geoEdit = new GeoStateEdit(geoState, requestor);
        for (int i = 0; i < selectedObject.length; i++) {
            if (selectedObject[i] == null) {
                continue;
            }
            moveToNeighbor1(selectedObject[i], vec3d, geoState, geoEdit);
        }
        appMediator.updateDraw();
        // An edit is registered only if something was recorded. The selection is cleared and true
        // is returned either way.
        if (!geoEdit.isEmpty()) {
            geoEdit.end();
            appMediator.addUndoableEdit(geoEdit, false);
        }
        clearSelectAll(true);
        appMediator.draw2D();
        return true;
    }
}
