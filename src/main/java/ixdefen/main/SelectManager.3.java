package ixdefen.main;
import ixdefen.file.dm.DMAnnotation;
import ixdefen.file.dm.DMArc;
import ixdefen.file.dm.DMDirection;
import ixdefen.file.dm.DMPolyline;
import ixdefen.file.dxf.DXF3DFace;
import ixdefen.file.dxf.DXFCircle;
import ixdefen.file.dxf.DXFHatch;
import ixdefen.file.dxf.DXFLine;
import ixdefen.file.dxf.DXFPolyline;
import ixdefen.file.dxf.DXFSolid;
import ixdefen.file.jpgis.JPGISCurve;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2LinRec;
import ixdefen.file.lf2.LF2MapRec;
import ixdefen.file.nif.NIFPolyline;
import ixdefen.file.s57.S57Record;
import ixdefen.file.shp.SHPPolyline;
import ixdefen.file.sim.SIMCross;
import ixdefen.file.sim.SIMField;
import ixdefen.file.sim.SIMRoute;
import ixdefen.file.sim.SIMVertical;
import ixdefen.geometry.Polyline3d;
import ixdefen.util.Chk;
import ixdefen.util.KeyEventable;

import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * 選択用のマネージャークラス -------------- このクラスでは表データと図形データとの選択同期を取る。 ----------------
 */
public class SelectManager implements KeyEventable {

    /* =========================================================
     *変数
     * =========================================================
     */

    /**
     * アプリケーションマディエータ。
     */
    private AppMediator appMediator;
    /**
     * 座標表。
     */
    private CoordTable coordTable;
    /**
     * 選択したポリゴンなどオブジェクトの配列。
     */
    private Object[] selectedObject = new Object[1024];
    /**
     * 現在使用している選択したポリゴンなどオブジェクトの配列インデックス。
     */
    private int currentIndex;
    /**
     * 選択された行のインデックス。
     */
    private int selectedIndex = -1;

    private Point3d indexPoint = new Point3d();

    /* ---------------------------------------------------------
     * ゲッター
     * ---------------------------------------------------------
     */
    public Object getSelectedObject() {
        // The slot at currentIndex can be null when nothing is selected there.
        return selectedObject[currentIndex];
    }

    /**
     * 選択されたオブジェクト（複数）を取得する。
     */
    public Object[] getSelectedObjectAll() {
        int count = 0;
        // All 1024 slots are scanned, and empty slots are skipped. The result keeps slot order
        // without gaps, e.g. objects in slots 3 and 10 give a two-element array. The method
        // returns null rather than an empty array when nothing is selected.
        for (int i = 0; i < 1024; i++) {
            if (selectedObject[i] != null) {
                count++;
            }
        }
        if (count == 0) {
            return null;
        }
        Object[] objArray = new Object[count];
        int index = 0;
        for (int i = 0; i < 1024; i++) {
            if (selectedObject[i] != null) {

                objArray[index++] = selectedObject[i];
            }
        }
        return objArray;
    }

    public Point3d getIndexPoint() {
        // A copy is returned, so callers cannot change the stored point.
        return (Point3d) indexPoint.clone();
    }

    /**
     * 選択中のインデックスを取得する。
     */
    public int getSelectedIndex() {
        // The index starts at -1 before any object has been highlighted.
        return selectedIndex;
    }

    public Polyline3d getPolyline3d() {
        if (coordTable != null) {
            // The method returns null while no coordinate table is attached.
            return coordTable.getPolyline3d();
        } else {
            return null;
        }
    }

    /**
     * 線をハイライトする。
     */
    private void highlightPolyline(Object polyObj, int index) {
        // A null object clears every selection and leaves selectedIndex untouched. Any other
        // object sets selectedIndex before its type is checked, so the index is kept even when a
        // branch returns early or the type is not handled.
        if (polyObj == null) {
            clearSelectAll(false);
            return;
        } else {
            selectedIndex = index;
        }
        // The offset is read once, before the type dispatch, and is used only for text placement.
        Vector3d shiftVec = appMediator.getOffsetVector();
        /* ---------------------------------------------------------
         * DM
         * ---------------------------------------------------------
         */
        if (polyObj instanceof DMPolyline dmPoly) {
            // Fewer than two points cannot form a line. The method returns without drawing, but
            // the selected index has already been recorded.
            int count = dmPoly.getCount();
            if (count < 2) {
                return;
            }
            double[] px = dmPoly.getX();
            double[] py = dmPoly.getY();
            double[] pz = dmPoly.getZ();
            double upShift = dmPoly.getUpShift();
            // In 2D data the stored z values are replaced by the application's common 2D
            // elevation, so flat objects are drawn in one plane whatever their own z holds.
            if (!dmPoly.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DMArc dmArc) {
            // The arc is drawn through its polyline approximation, which has the same minimum of
            // two points.
            Polyline3d polyline3d = dmArc.getApproxPolyline();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double upShift = dmArc.getUpShift();
            if (!dmArc.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DMDirection dmDirection) {
            double[] dx = dmDirection.getDataX();
            double[] dy = dmDirection.getDataY();
            double[] dz = dmDirection.getDataZ();
            double upShift = dmDirection.getUpShift();
            double[] px = new double[2];
            double[] py = new double[2];
            double[] pz = new double[2];
            int index2 = 0;
            // Direction data holds separate two-point segments: (0,1), (2,3), and so on. index2 is
            // the start of each pair and i is its end. With an odd length, the last point is never
            // drawn. A length of 4 gives two segments.
            for (int i = 1; i < dx.length; i = i + 2) {
                px[0] = dx[index2];
                py[0] = dy[index2];
                px[1] = dx[i];
                py[1] = dy[i];
                if (dmDirection.is3D()) {
                    pz[0] = dz[index2];
                    pz[1] = dz[i];
                } else {
                    pz[0] = appMediator.getElevation2D();
                    pz[1] = appMediator.getElevation2D();
                }
                // The same three arrays are refilled for every pair. The pair's start index is
                // passed in place of the row index, and index2 / 2 is the segment number, e.g.
                // pairs starting at 0 and 2 pass segment numbers 0 and 1.
                highlightPolyline(2, px, py, pz, upShift, index2, false, index2 / 2, true);
                index2 = index2 + 2;
            }
            // This is only logged. A length of 3 or more means at least one segment was drawn
            // beyond the first pair or a trailing point was left over.
            if (dx.length >= 3) {
                Chk.wrt("SelectManager::highlightPolyline dataX.length=" + dx.length);
            }
        } else if (polyObj instanceof DMAnnotation dmAnno) {
            Polyline3d polyline3d = dmAnno.getRegionPolyline();
            double upShift = dmAnno.getUpShift();
            // Annotations always pass index 0 and false as the last argument; no other branch does
            // either. There is no point-count check, and the region's z values are used without
            // the 2D elevation swap.
            highlightPolyline(
                    polyline3d.size(),
                    polyline3d.getX(),
                        polyline3d.getY(),
                        polyline3d.getZ(),
                    upShift, 0, false, 0, false);
        } else if (polyObj instanceof SIMField simField) {
            /* ---------------------------------------------------------
             * SIM
             * ---------------------------------------------------------
             */
            Polyline3d polyline3d = simField.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!simField.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                // SIM objects are drawn with no vertical lift.
                highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
            }
            /* ------------
             * 文字列表示
             * ------------
             */
            Polyline3d textline = simField.getTextline();
            if (textline != null) {
                int size = textline.size();
                double[] textX = textline.getX();
                double[] textY = textline.getY();
                double[] textZ = textline.getZ();
                if (!simField.is3D()) {
                    double elevation = appMediator.getElevation2D();
                    double[] pz2d = new double[size];
                    for (int i = 0; i < size; i++) {
                        pz2d[i] = elevation;
                    }
                    // The text guide line is drawn with index 0 and 1 as the eighth argument,
                    // which keeps it apart from the outline drawn above with 0. It has no
                    // fewer-than-two-points check.
                    highlightPolyline(size, textX, textY, pz2d, 0.0, 0, false, 1, true);
                } else {
                    highlightPolyline(size, textX, textY, textZ, 0.0, 0, false, 1, true);
                }
                // Text width and height are multiplied by the map scale and divided by 1000, e.g.
                // a width of 4 at scale 500 gives 2.0. shiftVec is the offset read at the start of
                // the method and is used only here and in the LF2 text.
                int scale = appMediator.textPlacingMapScale;
                simField.showPlaceText(
                        appMediator.textPlacingTextWidth * scale / 1000.0,
                            appMediator.textPlacingTextHeight * scale / 1000.0, shiftVec);
            }
        } else if (polyObj instanceof SIMVertical) {
            SIMVertical simVertical = (SIMVertical) polyObj;
            Polyline3d polyline3d = simVertical.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!simVertical.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
            }
        } else if (polyObj instanceof SIMCross) {
            SIMCross simCross = (SIMCross) polyObj;
            Polyline3d polyline3d = simCross.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!simCross.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
            }
        } else if (polyObj instanceof SIMRoute) {
            SIMRoute simRoute = (SIMRoute) polyObj;
            Polyline3d polyline3d = simRoute.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!simRoute.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
            }
        } else if (polyObj instanceof SHPPolyline) {
            /* ---------------------------------------------------------
             * SHP
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            SHPPolyline shpPolyline = (SHPPolyline) polyObj;
            Polyline3d polyline3d = shpPolyline.getPolyline3d();
            // clearSelectedPolyline has already run above this check, so an object with fewer than
            // two points still removes the previous highlight. The DM, SIM, S57, LF2, NIF, circle
            // and plain Polyline3d branches do not clear first.
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double upShift = shpPolyline.getUpShift();
            double shiftDisplay = shpPolyline.getShiftDisplay();
            if (!shpPolyline.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                // The SHP and JPGIS branches lift the outline by the sum of the object's up-shift
                // and its display shift. Other branches use the up-shift alone or 0.0.
                highlightPolyline(count, px, py, pz2d, upShift + shiftDisplay, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift + shiftDisplay, index, false, 0, true);
            }

        } else if (polyObj instanceof JPGISCurve) {
            /* ---------------------------------------------------------
             * JPGIS
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            JPGISCurve jpgisCurve = (JPGISCurve) polyObj;
            Polyline3d polyline3d = jpgisCurve.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double upShift = jpgisCurve.getUpShift();
            double shiftDisplay = jpgisCurve.getShiftDisplay();
            if (!jpgisCurve.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift + shiftDisplay, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift + shiftDisplay, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFPolyline) {
            /* ---------------------------------------------------------
             * DXF
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXFPolyline dxfPolyline = (DXFPolyline) polyObj;
            int count = dxfPolyline.getCount();
            if (count < 2) {
                return;
            }
            double[] px = dxfPolyline.getX();
            double[] py = dxfPolyline.getY();
            double[] pz = dxfPolyline.getZ();
            double upShift = dxfPolyline.getUpShift();
            // This branch is the only one that tests is3DReal rather than is3D to decide whether
            // the stored z values are used.
            if (!dxfPolyline.is3DReal()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFLine) {
            /* ---------------------------------------------------------
             * DXF Line
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXFLine dxfLine = (DXFLine) polyObj;
            double[] px = new double[2];
            double[] py = new double[2];
            double[] pz = new double[2];
            px[0] = dxfLine.getInitX();
            py[0] = dxfLine.getInitY();
            pz[0] = dxfLine.getInitZ();
            px[1] = dxfLine.getTermX();
            py[1] = dxfLine.getTermY();
            pz[1] = dxfLine.getTermZ();
            double upShift = dxfLine.getUpShift();
            if (!dxfLine.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[2];
                for (int i = 0; i < 2; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(2, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(2, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFSolid) {
            /* ---------------------------------------------------------
             * SOLID
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXFSolid dxfSolid = (DXFSolid) polyObj;
            double[] px = new double[5];
            double[] py = new double[5];
            double[] pz = new double[5];
            for (int i = 0; i < 4; i++) {
                px[i] = dxfSolid.getX(i, false);
                py[i] = dxfSolid.getY(i, false);
                pz[i] = dxfSolid.getZ(i, false);
            }
            int count;
            // A DXF SOLID with equal third and fourth corners is a triangle, so the closing copy
            // of corner 0 overwrites slot 3 and four points are drawn. A quadrilateral keeps all
            // four corners and closes in slot 4. For example, corners (0,0),(1,0),(1,1),(1,1) give
            // count 4 and x values 0,1,1,0.
            if (px[2] == px[3] && py[2] == py[3] && pz[2] == pz[3]) {
                count = 4;
                px[3] = px[0];
                py[3] = py[0];
                pz[3] = pz[0];
            } else {
                count = 5;
                px[4] = px[0];
                py[4] = py[0];
                pz[4] = pz[0];
            }
            double upShift = dxfSolid.getUpShift();
            if (dxfSolid.is3D()) {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            } else {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXF3DFace) {
            /* ---------------------------------------------------------
             * 3DFace
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXF3DFace dxf3DFace = (DXF3DFace) polyObj;
            double[] px = new double[5];
            double[] py = new double[5];
            double[] pz = new double[5];
            for (int i = 0; i < 4; i++) {
                px[i] = dxf3DFace.getX(i);
                py[i] = dxf3DFace.getY(i);
                pz[i] = dxf3DFace.getZ(i);
            }
            int count;
            // The same triangle-or-quadrilateral rule as the SOLID branch applies to the face
            // corners. Slot 3 or slot 4 receives corner 0 so the outline closes.
            if (px[2] == px[3] && py[2] == py[3] && pz[2] == pz[3]) {
                count = 4;
                px[3] = px[0];
                py[3] = py[0];
                pz[3] = pz[0];
            } else {
                count = 5;
                px[4] = px[0];
                py[4] = py[0];
                pz[4] = pz[0];
            }
            double upShift = dxf3DFace.getUpShift();
            if (dxf3DFace.is3D()) {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            } else {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFHatch) {
            /* ---------------------------------------------------------
             * DXFHatch
             * ---------------------------------------------------------
             */
            clearSelectedPolyline();
            DXFHatch dxfHatch = (DXFHatch) polyObj;
            int count = dxfHatch.getCount();
            if (count < 2) {
                return;
            }
            double[] px = dxfHatch.getX();
            double[] py = dxfHatch.getY();
            double[] pz = dxfHatch.getZ();
            double upShift = dxfHatch.getUpShift();
            if (!dxfHatch.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof DXFCircle) {
            /* ---------------------------------------------------------
             * DXFCircle
             * ---------------------------------------------------------
             */
            DXFCircle dxfCircle = (DXFCircle) polyObj;
            Polyline3d polyline3d = dxfCircle.getApproxPolyline();
            // There is no minimum-size check here, so the approximation's size is passed on as it
            // is.
            int count = polyline3d.size();
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double upShift = dxfCircle.getUpShift();
            if (!dxfCircle.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof S57Record) {
            /* ---------------------------------------------------------
             * S57
             * ---------------------------------------------------------
             */
            S57Record s57Record = (S57Record) polyObj;
            Polyline3d polyline3d = s57Record.getVectorPolyline();
            // A record with no vector polyline draws nothing, but selectedIndex has already been
            // set.
            if (polyline3d != null) {
                int count = polyline3d.size();
                if (count < 2) {
                    return;
                }
                double[] px = polyline3d.getX();
                double[] py = polyline3d.getY();
                double[] pz = polyline3d.getZ();
                if (!s57Record.isVector3D()) {
                    double elevation = appMediator.getElevation2D();
                    double[] pz2d = new double[count];
                    for (int i = 0; i < count; i++) {
                        pz2d[i] = elevation;
                    }
                    highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
                } else {
                    highlightPolyline(count, px, py, pz, 0.0, index, false, 0, true);
                }
            }
        } else if (polyObj instanceof LF2Field) {
            /* ---------------------------------------------------------
             * LF2
             * ---------------------------------------------------------
             */
            LF2Field lf2Field = (LF2Field) polyObj;
            Polyline3d polyline3d = lf2Field.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            if (!lf2Field.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                // Only LF2 fields pass true as the seventh argument.
                highlightPolyline(count, px, py, pz2d, 0.0, index, true, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, 0.0, index, true, 0, true);
            }
            /* ------------
             * 文字列表示
             * ------------
             */
            Polyline3d textline = lf2Field.getTextline();
            if (textline != null) {
                int size = textline.size();
                double[] textX = textline.getX();
                double[] textY = textline.getY();
                double[] textZ = textline.getZ();

                if (!lf2Field.is3D()) {
                    double elevation = appMediator.getElevation2D();
                    double[] pz2d = new double[size];
                    for (int i = 0; i < size; i++) {
                        pz2d[i] = elevation;
                    }
                    // As with SIM text, the guide line uses index 0 and 1 as the eighth argument,
                    // and it has no size check.
                    highlightPolyline(size, textX, textY, pz2d, 0.0, 0, false, 1, true);
                } else {
                    highlightPolyline(size, textX, textY, textZ, 0.0, 0, false, 1, true);
                }
                int scale = appMediator.textPlacingMapScale;
                lf2Field.showPlaceText(
                        appMediator.textPlacingTextWidth * scale / 1000.0,
                            appMediator.textPlacingTextHeight * scale / 1000.0, shiftVec);
            }
        } else if (polyObj instanceof LF2MapRec) {
            /* ---------------------------------------------------------
             * LF2 Map
             * ---------------------------------------------------------
             */
            LF2MapRec lf2MapRec = (LF2MapRec) polyObj;
            Polyline3d polyline3d = lf2MapRec.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            // LF2 map and line records are always flattened to the 2D elevation. Their own z
            // values are never used.
            double elevation = appMediator.getElevation2D();
            double[] pz2d = new double[count];
            for (int i = 0; i < count; i++) {
                pz2d[i] = elevation;
            }
            highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
        } else if (polyObj instanceof LF2LinRec) {
            /* ---------------------------------------------------------
             * LF2 Line
             * ---------------------------------------------------------
             */
            LF2LinRec lf2LinRec = (LF2LinRec) polyObj;
            Polyline3d polyline3d = lf2LinRec.getPolyline3d();
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            double[] px = polyline3d.getX();
            double[] py = polyline3d.getY();
            double[] pz = polyline3d.getZ();
            double elevation = appMediator.getElevation2D();
            double[] pz2d = new double[count];
            for (int i = 0; i < count; i++) {
                pz2d[i] = elevation;
            }
            highlightPolyline(count, px, py, pz2d, 0.0, index, false, 0, true);
        } else if (polyObj instanceof NIFPolyline) {
            /* ---------------------------------------------------------
             * NIFPolyline
             * ---------------------------------------------------------
             */
            NIFPolyline nifPolyline = (NIFPolyline) polyObj;
            int count = nifPolyline.getCount();
            if (count < 2) {
                return;
            }
            double[] px = nifPolyline.getX();
            double[] py = nifPolyline.getY();
            double[] pz = nifPolyline.getZ();
            double upShift = nifPolyline.getUpShift();
            if (!nifPolyline.is3D()) {
                double elevation = appMediator.getElevation2D();
                double[] pz2d = new double[count];
                for (int i = 0; i < count; i++) {
                    pz2d[i] = elevation;
                }
                highlightPolyline(count, px, py, pz2d, upShift, index, false, 0, true);
            } else {
                highlightPolyline(count, px, py, pz, upShift, index, false, 0, true);
            }
        } else if (polyObj instanceof Polyline3d) {
            /* ---------------------------------------------------------
             * Polyline3d
             * ---------------------------------------------------------
             */
            Polyline3d polyline3d = (Polyline3d) polyObj;
            int count = polyline3d.size();
            if (count < 2) {
                return;
            }
            // A bare Polyline3d uses its own z values with no lift and no 2D flattening.
            highlightPolyline(polyline3d.size(),  polyline3d.getX(), polyline3d.getY(),  polyline3d.getZ(), 0.0, index, false, 0, true);
        } else {
            // Unhandled types are only logged. Nothing is cleared or drawn, but selectedIndex has
            // been updated.
            Chk.wrt("SelectManager::highlightPolyline not yet object　" + polyObj);
        }
    }
}
