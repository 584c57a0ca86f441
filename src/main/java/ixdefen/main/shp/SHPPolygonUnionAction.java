/*
 * Merges a selected closed shape, either a polygon or a closed polyline, with a second shape that
 * the user clicks on the 2D map, and writes the union back into the target's record.
 * actionPerformed validates the selection, may show a confirmation dialog, stores the target in a
 * field and installs a rubberband on the map panel. When the click ends, process0 calls process1,
 * which looks for the partner shape in several ways. process2 turns an open partner into a ring
 * against the target, and process3 builds the union with Area2d and swaps the parts inside one
 * undoable edit. The target field is the state these steps share: it is set before the rubberband
 * starts and cleared once the click has been handled.
 */
package ixdefen.main.shp;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.AbstractAction;

import ixdefen.file.shp.SHPData;
import ixdefen.file.shp.SHPElem;
import ixdefen.file.shp.SHPInfo;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.shp.SHPRecord;
import ixdefen.geometry.Area2d;
import ixdefen.geometry.Geom2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.main.AppMediator;
import ixdefen.main.LandFrame;
import ixdefen.main.LandReport;
import ixdefen.main.Map2DPanel;
import ixdefen.main.PickProcess;
import ixdefen.main.SelectManager;
import ixdefen.swing.GeoStateEdit;
import ixdefen.swing.GeoStateInfo;
import ixdefen.swing.OkHelpDialog;
import ixdefen.swing.Rubberband;
import ixdefen.swing.RubberbandTransparent;
import ixdefen.swing.Rubberbandable;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;
import ixdefen.util.Fmt;
import ixdefen.util.OptOpt;

import org.jogamp.vecmath.Vector3d;

/** Menu, ポリゴン結合... */
public class SHPPolygonUnionAction extends AbstractAction {
    static private final long serialVersionUID = 1L;
    static public final String MENU_NAME = "ポリゴン結合";
    private AppMediator appMediator;
    /**
     * Target of the running union, read by process1 to getClosedPolyline and set back to null at
     * the end of process0.
     */
    private SHPPolyline shpPolylineTarget;
    /**
     * Built on first use and kept, so later runs reuse it; getClearance also supplies the
     * extension length used by getClosedPolyline.
     */
    private SHPPolygonUnionDialog shpPolygonUnionDialog;
    /** Class Constructor */
    public SHPPolygonUnionAction(AppMediator appMediator) {
        super(MENU_NAME + "...");
        this.appMediator = appMediator;
    }

    //===================================================== ActionListener
    public void actionPerformed(ActionEvent e) {
        //---- select polygon
        Object obj = appMediator.getSelectManager().getSelectedObject();
        // A missing selection and a selection of the wrong type show the same help message and
        // stop before any state changes.
        if (obj == null) {
            OkHelpDialog.showDialog(MENU_NAME,
                    "ポリゴンあるいは閉じたポリライン" +
                    "が選択されていません",
                    "SHPPolygonUnionDialog", appMediator.getLandFrame());
            return;
        }
        if (!(obj instanceof SHPPolyline)) {
            OkHelpDialog.showDialog(MENU_NAME,
                    "ポリゴンあるいは閉じたポリライン" +
                    "が選択されていません",
                    "SHPPolygonUnionDialog", appMediator.getLandFrame());
            return;
        }
        SHPPolyline target = (SHPPolyline) obj;
        // An open polyline is refused because the union needs a target that encloses an area.
        if (!target.isClosed()) {
            OkHelpDialog.showDialog(MENU_NAME,
                    "選択されているのはポリゴンあるいは閉じたポリライン" +
                    "ではありません",
                    "SHPPolygonUnionDialog", appMediator.getLandFrame());
            return;
        }
        String geoName = (target.isPolygon()) ? "ポリゴン" : "閉じたポリライン";
        // The area is signed, and a positive value counts as left-turning (counter-clockwise), as
        // the single-part check below shows; a degenerate outline such as collinear points gives
        // exactly 0.0 and is refused.
        double targetArea = target.getPolyline3d().getArea2D();
        if (targetArea == 0.0) {
            OkHelpDialog.showDialog(MENU_NAME,
                    "選択されている" + geoName +
                            "の面積が0.0です",
                    "SHPPolygonUnionDialog", appMediator.getLandFrame());
            return;
        }
        // Polygon targets get stricter checks: the record must be a valid polygon, every alive
        // part must be closed, and a one-part polygon must run clockwise.
        if (target.isPolygon()) {
            //---- すべての要素が閉じたポリラインか
            SHPRecord targetRecord = target.getShpRecord();
            String errmsg = targetRecord.isValidPolygon();
            if (errmsg != null) {
                OkHelpDialog.showDialog(MENU_NAME,
                        "選択されている" + errmsg,
                        "SHPPolygonUnionDialog", appMediator.getLandFrame());
                return;
            }
            SHPElem[] targetElems = targetRecord.getShpElemsAlive();
            // A null parts array is logged as an internal error and no dialog is shown.
            if (targetElems == null) {
                ErrorLog.println("SHPpolygonUniteAction::actionPerformed" +
                        " null shpElem");
                return;
            }
            for (int i = 0; i < targetElems.length; i++) {
                if (!((SHPPolyline) targetElems[i]).isClosed()) {
                    OkHelpDialog.showDialog(MENU_NAME,
                            "選択されているポリゴンのレコードの全てのパートが" +
                                    "閉じていません",
                            "SHPPolygonUnionDialog", appMediator.getLandFrame());
                    return;
                }
            }
            //---- １つしか要素がなく 左まわり ならエラー
            if (targetElems.length == 1 && targetArea > 0.0) {
                OkHelpDialog.showDialog(MENU_NAME,
                        "選択されているポリゴンが左回りです",
                        "SHPPolygonUnionDialog", appMediator.getLandFrame());
                return;
            }
        }
        String msg = "現在選択されている" + geoName + "に結合するポリゴンあるいはポリラインを選択してください。\n" +
                "同じシェープファイルのポリゴンが優先して選択されます。\n" + "同じシェープファイルのポリゴンが選択された場合、取り込まれ、削除されます。";

        boolean isOK = false;
        //---- Parent LandFrame
        LandFrame appFrame1 = appMediator.getLandFrame();
        // On the first run isOK stays false, so the dialog is always shown at least once.
        if (shpPolygonUnionDialog == null) {
            shpPolygonUnionDialog = new SHPPolygonUnionDialog(MENU_NAME);
            shpPolygonUnionDialog.initialize(msg);
            shpPolygonUnionDialog.pack();
            shpPolygonUnionDialog.setLocationToCenter(appFrame1);
        } else {
            shpPolygonUnionDialog.initialize(msg);
            // When isNotShowNext returns true, isOK becomes true and the dialog is skipped, as if
            // it had been confirmed.
            isOK = shpPolygonUnionDialog.isNotShowNext();
        }

        //---- ダイアログ表示
        if (isOK == false) {
            shpPolygonUnionDialog.setVisible(true);
            // Cancelling returns before the target is stored, so no rubberband is installed and
            // nothing is left to clean up.
            if (shpPolygonUnionDialog.isOK() == false) {
                return;
            }
        }
        //---- ターゲットを保存
        shpPolylineTarget = target;
        //---- OperationSelect
        int panelIndex = appMediator.getPanelIndex(-1);
        Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);
        // The instance registers itself with the panel in its constructor, and the panel calls it
        // back, so no reference is kept here.
        new OperationSelect(map2DPanel);
    }

    //===================================================== Rubber Band Methods
    /** 結合する相手を画面上で選択する */
    private class OperationSelect implements Rubberbandable {
        /**
         * Kept so the cursor and rubberband state can be restored on this same panel when the
         * click finishes.
         */
        private Map2DPanel map2DPanel;
        /** Class Constructor */
        public OperationSelect(Map2DPanel map2DPanel) {
            this.map2DPanel = map2DPanel;
            Rubberband rubberband = new RubberbandTransparent();
            //select
            map2DPanel.cursorPushMove();
            map2DPanel.setRubberband(rubberband, this);
            // Only the end point of the drag is used, so the anchor is a fixed origin.
            rubberband.anchor(new Point(0, 0));
        }

        /** from Rubberbandable interface */
        public void rubberbandEnded(Rubberband rubberband) {
            // The end point and the release event are read before the rubberband is detached from
            // the panel.
            Point stop = rubberband.getEnd();
            map2DPanel.cursorPopAll();
            map2DPanel.setRubberband(null, null);
            process0(stop.x, stop.y, rubberband.getMouseEventRelease());
        }
    }

    //===========================================================================
    private void process0(int xStop, int yStop, MouseEvent e) {
        // process1 returns the first new part of the union, or null on any refusal, error or
        // missing partner.
        SHPPolyline elem = process1(xStop, yStop, e);
        SelectManager selectManager = appMediator.getSelectManager();
        // On success the new part becomes the selection so that the result is visible.
        if (elem != null) {
            selectManager.setSelectedObject(elem, elem.getReferPoint(true), false);
        } else {
            // On failure the target is selected again, because the pick step in process1 may have
            // changed the selection.
            selectManager.setSelectedObject(shpPolylineTarget, shpPolylineTarget
                    .getReferPoint(true), false);
        }
        appMediator.draw2D();
        // Cleared so that a later click cannot act on an old target.
        shpPolylineTarget = null;
    }

    //===========================================================================
    private SHPPolyline process1(int xStop, int yStop, MouseEvent e) {
        SelectManager selectManager = appMediator.getSelectManager();
        int panelIndex = appMediator.getPanelIndex(-1);
        Map2DPanel map2DPanel = appMediator.getMap2DPanel(panelIndex);
        PickProcess pickProcess = appMediator.getPickProcess();
        //---- 画面座標 --> Geo座標
        double[] point = new double[2];
        // Converts the click from screen pixels into world coordinates, which is the space all
        // later searches use.
        map2DPanel.getWorldCoord(xStop, yStop, point);
        //---- Aperture
        double half = map2DPanel.getApertureSize() / 2.0;
        // A square aperture centred on the click. For example, a click at (100, 200) with an
        // aperture size of 4 searches x from 98 to 102 and y from 198 to 202.
        Rect3d rect3d = new Rect3d(point[0] - half, point[1] - half, -999., point[0] + half, point[1] + half, -999.);
        //---- search nearest point by SHPInfo
        Object arg = null;
        Polyline3d targetLine = null;
        SHPData targetData = shpPolylineTarget.getShpData();
        // The first search uses the target's own shapefile data. The target is passed as
        // elem_self, and a hit on it is still checked for below.
        SHPInfo shpInfo = targetData.searchNearestPoint(point[0], point[1], // Point3d
                -999., // Point3d
                rect3d.minX, rect3d.minY, rect3d.minZ, // rect
                rect3d.maxX, rect3d.maxY, rect3d.maxZ, // rect
                true, // forceSnap
                false, // isFullEncircle
                shpPolylineTarget, // elem_self
                false, // isUndo
                false); // isDrag
        if (shpInfo != null) {
            SHPPolyline self = (SHPPolyline) shpInfo.getSource();
            // Hitting the target itself ends the pick quietly, with only a log entry.
            if (self == shpPolylineTarget) {
                ErrorLog.println("SHPpolygonUniteAction::process3 same polyline selected");
                return null;
            }
            arg = self;
            targetLine = self.getPolyline3d();
        }
        //---- 同一データで見つからない場合 他のデータを探す
        if (arg == null) {
            // If nothing was found, the other loaded files are searched in array order, and the
            // first file with a hit wins.
            SHPData[] shpDataArray = appMediator.getShpDataArray();
            for (int i = 0; i < shpDataArray.length; i++) {
                // The target's own data is skipped because it was already searched above.
                if (shpDataArray[i] != targetData) {
                    SHPInfo shpInfo2 = shpDataArray[i].searchNearestPoint(point[0], point[1], // Point3d
                            -999., // Point3d
                            rect3d.minX, rect3d.minY, rect3d.minZ, // rect
                            rect3d.maxX, rect3d.maxY, rect3d.maxZ, // rect
                            true, // forceSnap
                            false, // isFullEncircle
                            shpPolylineTarget, // elem_self
                            false, // isUndo
                            false); // isDrag
                    if (shpInfo2 != null) {
                        SHPPolyline self = (SHPPolyline) shpInfo2.getSource();
                        arg = self;
                        targetLine = self.getPolyline3d();
                        break;
                    }
                }
            }
        }
        //---- 別のポリゴン or ポリラインが選択されていないかもしれない 選択されているオブジェクトを探す
        if (arg == null) {
            //---- 画面スナップ
            pickProcess.processPickPoint(e, point[0], point[1], -999., // screen point
                    0, 0, 0., 0., 0., // refer point
                    rect3d, false, shpPolylineTarget, panelIndex);

            // processPickPoint may change the global selection, so the partner is read back from
            // the select manager.
            arg = selectManager.getSelectedObject();
            if (arg != null) {
                // The screen pick can land on the target itself, which is refused with a warning.
                if (arg == shpPolylineTarget) {
                    appMediator.showWarningDialog(MENU_NAME, "同じオブジェクトが選択されました");
                    return null;
                }
                // The partner may be any selectable object, so only its outline is used, and it
                // needs at least two points to form a line.
                targetLine = selectManager.getSelectedPolyline();
                if (targetLine == null) {
                    ErrorLog.println("SHPpolygonUniteAction::process1 null polyline3d");
                    return null;
                }
                if (targetLine.size() < 2) {
                    ErrorLog.println("SHPpolygonUniteAction::process1" +
                            " polyline3dRefer size=" + targetLine.size());
                    return null;
                }
            }
        }
        //---- ポイントの中にあるポリゴン
        if (arg == null) {
            // The last fallback is a one-part polygon whose interior contains the click point.
            SHPPolyline ret = pickPolygonInside(point[0], point[1], shpPolylineTarget);

            if (ret != null) {
                arg = ret;
                targetLine = ret.getPolyline3d();
            }
        }
        if (arg == null) {
            OkHelpDialog.showDialog(MENU_NAME,
                    "参照するオブジェクトが選択されていません",
                    "SHPPolygonUnionDialog", appMediator.getLandFrame());
            return null;
        }
        // arg is kept as an Object because process3 only needs to know whether it is a polygon
        // SHPPolyline, while the geometry travels as polyline3dRefer.
        return process2(arg, targetLine);
    }

    //===========================================================================
    /** 参照するオブジェクトのポリラインをターゲットと結合する */
    private SHPPolyline process2(Object arg, Polyline3d polyline3dRefer) {
        // A closed partner is used as it is, but only if its outline crosses the target's outline.
        if (polyline3dRefer.isClosedStrict()) {
            //---- ターゲットと交差しているか
            Polyline3d polyline3d = shpPolylineTarget.getPolyline3d();
            boolean isIntersect = Geom2d.getIntersection(polyline3d.size(), polyline3d.getX(),
                    polyline3d.getY(), polyline3dRefer.size(), polyline3dRefer.getX(), polyline3dRefer.getY());
            if (!isIntersect) {
                OkHelpDialog.showDialog(MENU_NAME,
                        "二つのポリゴンあるいは閉じたポリラインは交わりません",
                        "SHPPolygonUnionDialog", appMediator.getLandFrame());
                return null;
            }
        } else {
            //---- 閉じていない 近似的に閉じているかもしれない
            polyline3dRefer = getClosedPolyline(polyline3dRefer, shpPolygonUnionDialog.getClearance());
            if (polyline3dRefer == null) {
                return null;
            }
        }
        return process3(arg, polyline3dRefer);
    }
    //===========================================================================
    private SHPPolyline process3(Object arg, Polyline3d polyline3dResult) {
        // Stays null if the union yields no loops; otherwise it holds the first part created.
        SHPPolyline retPoly = null;
        SHPRecord shpRecordTarget = shpPolylineTarget.getShpRecord();
        SHPPolyline[] elemBoth;
        Area2d area2d;
        //---- 対象がポリゴンの場合は削除しない 選択したものだけ削除する
        if (arg instanceof SHPPolyline && ((SHPPolyline) arg).isPolygon()) {
            // When the partner is a polygon record, all alive parts of both records go into one
            // Area2d, and the ring from process2 is not used.
            SHPRecord shpRecore = ((SHPPolyline) arg).getShpRecord();
            //---- すべての要素が閉じたポリラインか
            String errmsg = shpRecore.isValidPolygon();
            if (errmsg != null) {
                OkHelpDialog.showDialog(MENU_NAME,
                        "参照する" + errmsg,
                        "SHPPolygonUnionDialog", appMediator.getLandFrame());
                return null;
            }
            //---- 要素数
            SHPElem[] shpElemTarget = shpRecordTarget.getShpElemsAlive();
            if (shpElemTarget == null) {
                ErrorLog.println("SHPpolygonUniteAction::process3" +
                        " null shpElemTarget");
                return null;
            }
            SHPElem[] shpElemRefer = shpRecore.getShpElemsAlive();
            if (shpElemRefer == null) {
                ErrorLog.println("SHPpolygonUniteAction::process3" +
                        " null shpElemRefer");
                return null;
            }
            //---- ひとつのポリゴンにする
            int elemCount = shpElemTarget.length + shpElemRefer.length;
            // Holds target parts followed by partner parts. Every part in this array is marked
            // deleted later.
            elemBoth = new SHPPolyline[elemCount];
            int index0 = 0;
            for (int i = 0; i < shpElemTarget.length; i++) {
                elemBoth[index0++] = (SHPPolyline) shpElemTarget[i];
            }
            for (int i = 0; i < shpElemRefer.length; i++) {
                elemBoth[index0++] = (SHPPolyline) shpElemRefer[i];
            }
            //---- 面積で sort
            double[] areaBoth = new double[elemCount];
            // Signed areas are computed once, so the sort below swaps the parts and their areas in
            // step.
            for (int i = 0; i < elemCount; i++) {
                areaBoth[i] = elemBoth[i].getPolyline3d().getArea2D();
            }
            // A selection sort in ascending signed area. For example, parts of -50, +5 and -30
            // become -50, -30, +5, so the largest clockwise ring comes first.
            for (int i = 0; i < elemCount - 1; i++) {
                for (int j = i + 1; j < elemCount; j++) {
                    if (areaBoth[j] < areaBoth[i]) {
                        SHPPolyline tmpElem = elemBoth[i];
                        double tmpArea = areaBoth[i];
                        elemBoth[i] = elemBoth[j];
                        areaBoth[i] = areaBoth[j];
                        elemBoth[j] = tmpElem;
                        areaBoth[j] = tmpArea;
                    }
                }
            }
            //---- 絶対値最大のものが左回りならエラー 本当はすべてのパーツが左回りでないと行けない
            if (areaBoth[0] >= 0.0) {
                // If even the first area is not negative, no clockwise ring exists and the union
                // is abandoned before any state changes.
                ErrorLog.println("SHPpolygonUniteAction::process3" +
                        " positive areaBoth[0]=" + areaBoth[0]);
                return null;
            }
            // A clone is reversed so the stored part is not changed; the reversed ring has
            // positive area, like the rings added below.
            Polyline3d polyline3d = (Polyline3d) elemBoth[0].getPolyline3d().clone();
            polyline3d.reverse();
            area2d = new Area2d(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
            // Continuing the example, the -30 ring is reversed and added and the +5 ring is
            // subtracted as a hole; a ring with zero area is ignored.
            for (int i = 1; i < elemCount; i++) {
                polyline3d = (Polyline3d) elemBoth[i].getPolyline3d().clone();
                //---- 左回り引き算 右回り足し算
                if (areaBoth[i] < 0.) {
                    polyline3d.reverse();
                    area2d.add(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
                } else if (areaBoth[i] > 0.0) {
                    area2d.subtract(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
                }
            }
        } else {
            // A non-polygon partner is either an SHPPolyline or some other selected object.
            elemBoth = new SHPPolyline[2];
            elemBoth[0] = shpPolylineTarget;
            // Stays null when the partner comes from another file, so that partner is left
            // untouched.
            elemBoth[1] = null;
            //---- 同じシェープファイルであれば入れ替え
            if (arg instanceof SHPPolyline) {
                SHPPolyline shpPolylineRefer = (SHPPolyline) arg;
                // Only a partner in the same shapefile data is absorbed and deleted together with
                // the target part.
                if (shpPolylineRefer.getShpData() == shpPolylineTarget.getShpData()) {
                    elemBoth[1] = shpPolylineRefer;
                }
            }
            //---- 正回りに
            Polyline3d polyline3d = shpPolylineTarget.getPolyline3d();
            // The ring is normalised to positive area, and it is cloned first so the stored target
            // geometry is not reversed in place.
            if (polyline3d.getArea2D() < 0.0) {
                polyline3d = (Polyline3d) polyline3d.clone();
                polyline3d.reverse();
            }
            area2d = new Area2d(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
            polyline3d = polyline3dResult;
            // The partner ring is normalised the same way, so the add below is a union of two
            // rings with the same orientation.
            if (polyline3d.getArea2D() < 0.0) {
                polyline3d = (Polyline3d) polyline3d.clone();
                polyline3d.reverse();
            }
            area2d.add(polyline3d.size(), polyline3d.getX(), polyline3d.getY());
        }
        //---- Union
        Polyline3d[] polyline3dR = area2d.getLoops();
        // This abort still happens before any part is touched, so a failed union leaves the record
        // unchanged.
        if (polyline3dR == null) {
            ErrorLog.println("SHPpolygonUniteAction::process3" +
                    " null polyline3dR");
            return null;
        }
        //---- 新しいポリゴンの追加
        Vector3d vector3d = appMediator.getOffsetVector();
        // The edit gathers the pre-state of every old and new part, so a single undo restores the
        // whole union.
        GeoStateInfo geoStateInfo = new GeoStateInfo(vector3d);
        GeoStateEdit geoStateEdit = new GeoStateEdit(geoStateInfo, MENU_NAME);
        for (int i = 0; i < elemBoth.length; i++) {
            if (elemBoth[i] != null) {
                //---- GeoState add
                elemBoth[i].storeState(geoStateEdit.getPreState());
                // Old parts are marked deleted rather than removed, after their state has been
                // stored for undo.
                elemBoth[i].setDeleted(true);
            }
        }
        if (polyline3dR != null && polyline3dR.length > 1) {
            // Loops are only sorted when there is more than one of them.
            Polyline3d.sortByArea(polyline3dR);
        }
        boolean is3D = shpPolylineTarget.is3D();
        // Loops are walked from the last to the first, and each is reversed before becoming a
        // part. Every new part is stored as deleted in the pre-state, so undo hides it, and then
        // made live. retPoly ends up as the part built from the last loop.
        for (int i = polyline3dR.length - 1; i >= 0; i--) {
            polyline3dR[i].reverse();
            SHPPolyline shpPolylineNew = new SHPPolyline(polyline3dR[i], is3D, true, shpRecordTarget);
            shpPolylineNew.setDeleted(true);
            shpPolylineNew.storeState(geoStateEdit.getPreState());
            shpPolylineNew.setDeleted(false);
            shpRecordTarget.addElement(shpPolylineNew);
            if (retPoly == null) {
                retPoly = shpPolylineNew;
            }
        }
        // The attribute update runs after the parts change, so getArea2D in processForest sees the
        // union, and it runs before the edit is closed.
        processForest(shpRecordTarget);
        geoStateEdit.end();
        appMediator.addUndoableEdit(geoStateEdit, false);
        return retPoly;
    }

    /**
     * 優良造林のオプションが有効な場合 ポリゴン面と第１調査面を更新する
     */
    private void processForest(SHPRecord shpRecord) {
        // 優良造林
        LandReport landReport = appMediator.getLandReport();
        // Only option key types 53 and 54 can reach the update, and each only with one of its two
        // listed option values set; every other type returns at once.
        switch (AppOpt.getOptKeyType()) {
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            case 18:
            case 19:
            case 20:
            case 21:
            case 22:
            case 23:
            case 24:
            case 25:
            case 26:
            case 27:
            case 28:
            case 29:
            case 30:
            case 31:
            case 32:
            case 33:
            case 34:
            case 35:
            case 36:
            case 37:
            case 38:
            case 39:
            case 40:
            case 41:
            case 42:
            case 43:
            case 44:
            case 45:
            case 51:
            case 52:
                return;
            case 53:
                if (OptOpt.hasOption(53, 8)
                        || OptOpt.hasOption(53, 16)
                ) {
                    break;
                } else {
                    return;
                }
            case 54:
                if (OptOpt.hasOption(54, 4)
                        || OptOpt.hasOption(54, 512)
                ) {
                    break;
                } else {
                    return;
                }
            default:
                return;
        }

        // All three attribute fields must exist on the record, otherwise nothing is written.
        if (!shpRecord.hasFieldName("ポリゴン面")
                || !shpRecord.hasFieldName("第２林種")
                || !shpRecord.hasFieldName("第１調査面")
        ) {
            return;
        }

        // ポリゴン面積 [m2] -> [ha]
        double area = shpRecord.getArea2D();
        // The area of the whole record in square metres becomes hectares. For example, 12345 m²
        // gives 1.2345, which is formatted to two decimals.
        shpRecord.setAttributeMisc("ポリゴン面",
                Fmt.fmt(area / 10000.0, 2), landReport);

        // 第2林種
        String forestType = shpRecord.getAttributeString("第２林種");
        // The first survey area is written only when the second forest type is null or empty. For
        // example, 12345 m² gives 123.45 ares, which is formatted with no decimals.
        if (forestType == null || forestType.length() == 0) {
            // 第1調査面 [m2] -> [a]
            shpRecord.setAttributeMisc("第１調査面",
                    Fmt.fmt(area / 100.0, 0), landReport);
        }
    }

    //===========================================================================
    private Polyline3d getClosedPolyline(Polyline3d polyline3dRefer, double clearance) {
        // Both outlines are cloned so that moving the partner's end points never changes stored
        // geometry.
        Polyline3d polyline3d = (Polyline3d) shpPolylineTarget.getPolyline3d().clone();
        int nPoint = polyline3d.size();
        double[] xT = polyline3d.getX();
        double[] yT = polyline3d.getY();
        //----
        polyline3dRefer = (Polyline3d) polyline3dRefer.clone();
        int nR = polyline3dRefer.size();
        double[] xR = polyline3dRefer.getX();
        double[] yR = polyline3dRefer.getY();
        //----
        if (nR < 2) {
            return null;
        }
        // Set to 1 when the partner, walked from its start, crosses the target outline at least
        // once.
        int status = 0;

        //----
        double xIRef = 0.0;
        double yIRef = 0.0;
        // Geom2d passes the crossing back through its static fields, so the point is copied before
        // the next Geom2d call.
        if (Geom2d.getIntersection(nR, xR, yR, nPoint, xT, yT)) {
            xIRef = Geom2d.intersectionX;
            yIRef = Geom2d.intersectionY;
            status = 1;
        }
        //----
        double xIRev = 0.0;
        double yIRev = 0.0;
        // Running the same search on a reversed copy finds the crossing nearest the partner's end.
        // If it differs from the first crossing, the partner already crosses twice and needs no
        // extension.
        if (status != 0) {
            Polyline3d inverse = (Polyline3d) polyline3dRefer.clone();
            inverse.reverse();
            if (Geom2d.getIntersection(inverse.size(), inverse.getX(), inverse.getY(), nPoint, xT, yT)) {
                xIRev = Geom2d.intersectionX;
                yIRev = Geom2d.intersectionY;
            }
        }
        //----
        if (status != 0 && !Geom2d.isSame(xIRef, yIRef, xIRev, yIRev)) {
            //---- 二重の交点
        } else {
            //---- 交点が一重の場合 近似的に閉じているかもしれない
            if (!Geom2d.isInsideAngle(xR[0], yR[0], nPoint, xT, yT, true, false)) {
                //---- 外の場合 延長する
                if (!Geom2d.getExtendPoint(nR, xR, yR, false, clearance)) {
                    return null;
                }
                // This end lies outside the target, so it is extended backward by at most
                // clearance. The extended point is copied, and the segment from the start to it
                // must then reach the target outline.
                double xExt = Geom2d.intersectionX;
                double yExt = Geom2d.intersectionY;
                //---- 延長してもポリゴンと交わらない ERROR
                if (!Geom2d.getIntersection(xR[0], yR[0], xExt, yExt, nPoint, xT, yT)) {
                    appMediator.showWarningDialog(MENU_NAME, "ポリラインの始点側に延長してもポリゴンと交わりません");
                    return null;
                }
                // The start point is moved onto the target outline, which gives the partner a
                // crossing near that end.
                polyline3dRefer.setXY(0, Geom2d.intersectionX, Geom2d.intersectionY);
            }
            // The end point gets the same treatment, with the extension flag set to true for the
            // forward direction.
            if (!Geom2d.isInsideAngle(xR[nR - 1], yR[nR - 1], nPoint, xT, yT, true, false)) {
                //---- 外の場合 延長する
                if (!Geom2d.getExtendPoint(nR, xR, yR, true, clearance)) {
                    return null;
                }
                double xExt = Geom2d.intersectionX;
                double yExt = Geom2d.intersectionY;
                //---- 延長してもポリゴンと交わらない ERROR
                if (!Geom2d.getIntersection(xR[nR - 1], yR[nR - 1], xExt, yExt, nPoint, xT, yT)) {
                    appMediator.showWarningDialog(MENU_NAME, "ポリラインの終点側に延長してもポリゴンと交わりません");
                    return null;
                }
                // The last point is moved onto the target outline.
                polyline3dRefer.setXY(nR - 1, Geom2d.intersectionX, Geom2d.intersectionY);
            }
        }
        //---- 交点
        if (!Geom2d.getIntersection(nR, xR, yR, nPoint, xT, yT)) {
            // After any extension, a crossing found from the start of the partner must exist.
            ErrorLog.println("SHPpolygonUniteAction::process3" +
                    " no init intersection");
            return null;
        }
        //---- 始点終点への交点
        double xT0 = Geom2d.intersectionX;
        double yT0 = Geom2d.intersectionY;
        //
        Polyline3d inverse = (Polyline3d) polyline3dRefer.clone();
        inverse.reverse();
        //---- termPt
        if (!Geom2d.getIntersection(inverse.size(), inverse.getX(), inverse.getY(), nPoint, xT, yT)) {
            ErrorLog.println("SHPpolygonUniteAction::process3" +
                    " no term intersection");
            return null;
        }
        double xT1 = Geom2d.intersectionX;
        double yT1 = Geom2d.intersectionY;
        //---- ２つの交点が同じ点の場合のエラー処理
        if (Geom2d.isSame(xT0, yT0, xT1, yT1)) {
            // If T0 and T1 are the same point, the shapes only touch, and there is no area to
            // close between them.
            appMediator.showWarningDialog(MENU_NAME, "ふたつのポリゴンは接触しているだけです");
            return null;
        }
        //---- Ti側Polyline
        double xTI[] = new double[nPoint];
        // The target ring is split at T0 and T1 into two arcs, TI running from T0 to T1 and IT
        // running from T1 to T0. Each arc needs at least two points.
        double yTI[] = new double[nPoint];
        int nTI = Geom2d.getPartPolyline(xT0, yT0, xT1, yT1, nPoint, xT, yT, xTI, yTI, false);
        if (nTI < 2) {
            ErrorLog.println("SHPpolygonUniteAction::process3" +
                    " nIT" + nTI);
            return null;
        }
        //---- IT側Polyline
        double xIT[] = new double[nPoint];
        double yIT[] = new double[nPoint];
        int nIT = Geom2d.getPartPolyline(xT1, yT1, xT0, yT0, nPoint, xT, yT, xIT, yIT, false);
        if (nIT < 2) {
            ErrorLog.println("SHPpolygonUniteAction::process3" +
                    " nTI" + nIT);
            return null;
        }
        //---- 短い方に Ref を結合
        double lenTI = Geom2d.getLength(nTI, xTI, yTI);
        // The arc lengths are compared so that the shorter target arc closes the new ring.
        double lenIT = Geom2d.getLength(nIT, xIT, yIT);
        //---- R側Polyline
        double xWork[] = new double[Math.max(nPoint, nR)];
        // The buffers are sized to the larger point count because they hold the piece of the
        // partner that runs from T0 to T1.
        double yWork[] = new double[Math.max(nPoint, nR)];
        int nWork = Geom2d.getPartPolyline(xT0, yT0, xT1, yT1, nR, xR, yR, xWork, yWork, false);
        if (nWork < 2) {
            ErrorLog.println("SHPpolygonUniteAction::process3" +
                    " nW=" + nWork);
            return null;
        }
        //---- 短い方に E を結合
        Polyline3d polyline3dNew = new Polyline3d(nWork, xWork, yWork);
        // The walk along the partner ends at T1, so the ring returns to T0 along the target. TI is
        // walked backward, so with nTI = 5 the points at indices 3, 2 and 1 are added; IT is
        // walked forward. Both skip their end points.
        if (lenTI <= lenIT) {
            for (int j = nTI - 2; j > 0; j--) {
                polyline3dNew.add(xTI[j], yTI[j], -999.);
            }
        } else {
            for (int j = 1; j < nIT - 1; j++) {
                polyline3dNew.add(xIT[j], yIT[j], -999.);
            }
        }
        // Repeating the first point closes the ring.
        polyline3dNew.add(xWork[0], yWork[0], -999.);
        // The result is the partner piece plus the shorter target arc, and process3 unions this
        // ring with the target.
        return polyline3dNew;
    }

    //===========================================================================
    private SHPPolyline pickPolygonInside(double x, double y, SHPPolyline shpPolylineT) {
        SHPData[] shpDataArray = appMediator.getShpDataArray();
        // With no loaded data there is nothing to pick, so null is returned.
        if (shpDataArray == null) {
            return null;
        }
        SHPRecord shpRecordT = shpPolylineT.getShpRecord();
        SHPData shpDataT = shpRecordT.getShpData();
        //---- ターゲットと同じファイルから拾う
        ArrayList<SHPRecord> arrayList = new ArrayList<SHPRecord>(100);
        // Records in the target's own file that contain the point are collected first, and the
        // target record is passed along to the search.
        shpDataT.pickPolygonInside(x, y, shpRecordT, arrayList);

        //---- 他のファイルを加える
        if (arrayList.isEmpty()) {
            // Other files are only consulted when the target's file gave no hit, and only files
            // that hold polygons are searched.
            ArrayList<SHPRecord> arrayList2 = new ArrayList<SHPRecord>(100);
            for (int i = 0; i < shpDataArray.length; i++) {
                if (shpDataArray[i] != shpDataT && shpDataArray[i].isPolygon()) {
                    shpDataArray[i].pickPolygonInside(x, y, shpRecordT, arrayList2);
                    arrayList.addAll(arrayList2);
                }
            }
        }
        //---- 要素がひとつのポリゴン
        int nPick = arrayList.size();
        for (int i = 0; i < nPick; i++) {
            SHPRecord shpRecord2 = arrayList.get(i);
            SHPElem[] shpElems = shpRecord2.getShpElemsAlive();
            // The first record with exactly one alive part is returned, so records with several
            // parts, such as polygons with holes, are never picked here.
            if (shpElems != null && shpElems.length == 1) {
                return (SHPPolyline) shpElems[0];
            }
        }
        return null;
    }

}
