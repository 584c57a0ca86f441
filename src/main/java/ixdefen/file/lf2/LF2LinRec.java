/*
 * Keeps one line record: a type code and an ordered list of LF2Point references, mirrored into a
 * Polyline3d of copied coordinates that is pushed to an optional LinesProxy for drawing. The
 * point-editing methods change the list and the polyline in step, so both must be changed only
 * through them. The polyline keeps at least two vertices; with zero or one point it holds a
 * degenerate segment. StateEditable support stores a clone keyed by this record and later copies
 * it back for undo and redo, and the record can also be written as text lines or SYLK cells.
 */
package ixdefen.file.lf2;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.swing.undo.StateEditable;

import ixdefen.file.slk.SLKWriteUtil;
import ixdefen.geometry.GeoStorable;
import ixdefen.geometry.Polyline3d;
import ixdefen.j3d.loader.LF2Scene;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.ErrorLog;

import org.jogamp.vecmath.Point3d;

public class LF2LinRec implements Cloneable, Comparable, StateEditable, GeoStorable {
    /**
     * Bit within flags; isDeleted and setDeleted test and change only this bit.
     */
    private final static byte FLAGS_IS_DELETED = 1;

    private int linType;
    /**
     * Raw list of LF2Point objects, cast on every read; the points themselves are shared, not
     * owned.
     */
    private ArrayList pointList;

    // 拡張データ
    private Polyline3d polyline3d;
    private byte flags;
    private LF2Data lf2Data;
    private LF2Scene lf2Scene;
    /**
     * Left untouched by restoreState, so the live record keeps drawing through the same proxy
     * after undo.
     */
    private LinesProxy linesProxy;

    public LF2LinRec(int linType, ArrayList pointList, LF2Data lf2Data) {
        this.linType = linType;
        this.pointList = pointList;

        this.lf2Data = lf2Data;
        createPolyline3d();
    }

    /**
     * Builds a fresh polyline from the point coordinates. With 0 points it holds two origin
     * vertices, with 1 point it holds that point twice, and with 3 points it holds exactly 3
     * vertices.
     */
    private void createPolyline3d() {
        int pCnt = pointList.size();
        if (pCnt == 0) {
            polyline3d = new Polyline3d(2);
            polyline3d.add(0.0, 0.0, 0.0);
            polyline3d.add(0.0, 0.0, 0.0);
        } else if (pCnt == 1) {
            polyline3d = new Polyline3d(2);
            LF2Point point = (LF2Point) pointList.get(0);
            polyline3d.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
            polyline3d.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
        } else {
            polyline3d = new Polyline3d(pCnt);
            for (int i = 0; i < pCnt; i++) {
                LF2Point point = (LF2Point) pointList.get(i);
                polyline3d.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
            }
        }
    }

    /**
     * The new record gets its own list holding the same LF2Point objects and a cloned polyline, so
     * edits to either record leave the other's geometry alone; super.clone also copies linesProxy.
     */
    public Object clone() {
        try {
            LF2LinRec clone = (LF2LinRec) super.clone();
            // 内容
            clone.linType = linType;
            int pCnt = pointList.size();
            clone.pointList = new ArrayList(pCnt);
            for (int i = 0; i < pCnt; i++) {
                clone.pointList.add(pointList.get(i));
            }

            // 拡張データ
            clone.polyline3d = (Polyline3d) polyline3d.clone();
            clone.lf2Data = lf2Data;
            clone.lf2Scene = lf2Scene;
            clone.flags = flags;

            return clone;
        } catch (CloneNotSupportedException exc) {
            throw new InternalError();
        }
    }

    /**
     * An out-of-range index is logged and the point is appended. Index and after are then
     * rewritten so the polyline branch appends too, e.g. with 3 points and index 7, index becomes
     * 2 with after true, giving polyline.add at the end.
     */
    public void addPoint(LF2Point point, int index, boolean after) {
        int pCnt = pointList.size();
        if (pCnt == 0) {
            // The list is replaced, so a list passed in earlier or obtained from getPointList is
            // no longer this record's list.
            pointList = new ArrayList(1);
            pointList.add(point);
        } else if (index < 0 || pCnt <= index) {
            ErrorLog.println("LF2UndRec::addPoint index=" + index);
            pointList.add(point);
            index = pCnt - 1;
            after = true;
        } else {
            if (after) {
                if (index == pCnt - 1) {
                    pointList.add(point);
                } else {
                    pointList.add(index + 1, point);
                }
            } else {
                pointList.add(index, point);
            }
        }

        // 拡張データ
        switch (pCnt) {
            case 0:
                polyline3d.setXYZ(0, point.getCoordX(), point.getCoordY(), point.getCoordZ());
                polyline3d.setXYZ(1, point.getCoordX(), point.getCoordY(), point.getCoordZ());
                break;
            case 1:
                if (after) {
                    polyline3d.setXYZ(1, point.getCoordX(), point.getCoordY(), point.getCoordZ());
                } else {
                    polyline3d.setXYZ(0, point.getCoordX(), point.getCoordY(), point.getCoordZ());
                }
                break;
            default:
                if (after) {
                    if (index == pCnt - 1) {
                        polyline3d.add(point.getCoordX(), point.getCoordY(), point.getCoordZ());
                    } else {
                        polyline3d.add(index + 1, point.getCoordX(), point.getCoordY(), point.getCoordZ());
                    }
                } else {
                    polyline3d.add(index, point.getCoordX(), point.getCoordY(), point.getCoordZ());
                }
                break;
        }

        updateLinesProxy();
    }

    public int getLinType() {
        return linType;
    }
    /**
     * Only codes 1, 2, 3, 11 and 12 are accepted; any other value is logged and the old type is
     * kept.
     */
    public void setLinType(int linType) {
        switch (linType) {
            case 1:
            case 2:
            case 3:
            case 11:
            case 12:
                this.linType = linType;
                break;
            default:
                ErrorLog.println("LF2UndRec::setLinType value=" + linType);
        }
    }

    /**
     * Returns the live list; changing it directly skips the polyline and proxy updates.
     */
    public ArrayList getPointList() {
        return pointList;
    }

    public final Polyline3d getPolyline3d() {
        return polyline3d;
    }
    public LF2Data getLf2Data() {
        return lf2Data;
    }
    public LF2Scene getLf2Scene() {
        return lf2Scene;
    }


    public int getPointCount() {
        if (this.pointList == null) {
            return 0;
        }
        return pointList.size();
    }

    /**
     * Copies the references into a new array sized to the current count; returns null when there
     * is no list.
     */
    public LF2Point[] getPointArray() {
        if (pointList == null) {
            return null;
        }
        int pCnt = pointList.size();
        LF2Point[] array = new LF2Point[pCnt];
        for (int i = 0; i < pCnt; i++) {
            array[i] = (LF2Point) pointList.get(i);
        }
        return array;
    }

    public LF2Point getPoint(int index) {
        if (this.pointList == null) {
            ErrorLog.println("LF2UndRec::getPoint null pointList");
            return null;
        }
        int pCnt = pointList.size();
        if (index < 0 || pCnt <= index) {
            ErrorLog.println("LF2UndRec::getPoint index=" + index);
            return null;
        }
        return (LF2Point) pointList.get(index);
    }

    /**
     * Out-of-range or missing-list calls are logged and change nothing.
     */
    public void setPoint(int index, LF2Point point) {
        if (this.pointList == null) {
            ErrorLog.println("LF2UndRec::setPoint null pointList");
            return;
        }
        int pCnt = pointList.size();
        if (index < 0 || pCnt <= index) {
            ErrorLog.println("LF2UndRec::setPoint index=" + index);
            return;
        }

        pointList.set(index, point);

        // 拡張データ
        if (pCnt == 1) {
            polyline3d.setXYZ(0, point.getCoordX(), point.getCoordY(), point.getCoordZ());
            polyline3d.setXYZ(1, point.getCoordX(), point.getCoordY(), point.getCoordZ());
        } else {
            polyline3d.setXYZ(index, point.getCoordX(), point.getCoordY(), point.getCoordZ());
        }

        updateLinesProxy();
    }

    /**
     * pCnt is the size before removal. Removing the last point resets both vertices to the origin,
     * matching the empty case of createPolyline3d. Going from 2 points to 1 duplicates the
     * survivor: deleting index 0 leaves the old point 1 at index 0, written to both vertices.
     */
    public void deletePoint(int index) {
        if (pointList == null) {
            ErrorLog.println("LF2UndRec::deletePoint null pointList");
            return;
        }
        int pCnt = pointList.size();
        if (index < 0 || pCnt <= index) {
            ErrorLog.println("LF2UndRec::deletePoint index=" + index);
            return;
        }

        pointList.remove(index);

        // 拡張データ
        switch (pCnt) {
            case 1:
                polyline3d.setXYZ(0, 0.0, 0.0, 0.0);
                polyline3d.setXYZ(1, 0.0, 0.0, 0.0);
                break;
            case 2:
                LF2Point point = (LF2Point) pointList.get(0);
                polyline3d.setXYZ(0, point.getCoordX(), point.getCoordY(), point.getCoordZ());
                polyline3d.setXYZ(1, point.getCoordX(), point.getCoordY(), point.getCoordZ());
                break;
            default:
                polyline3d.remove(index);
                break;
        }

        updateLinesProxy();
    }

    /**
     * Orders records only by linType; two records with equal types compare as 0 whatever their
     * points.
     */
    public int compareTo(Object o) {
        LF2LinRec linRec = (LF2LinRec) o;
        if (this.linType > linRec.linType) {
            return 1;
        } else if (this.linType < linRec.linType) {
            return -1;
        } else {
            return 0;
        }
    }

    public final Point3d getRefPoint() {
        if (polyline3d != null) {
            return polyline3d.getReferPoint(true);
        }
        return null;
    }

    /**
     * Membership uses the list's contains, which relies on LF2Point.equals.
     */
    public boolean isPointRefered(LF2Point point) {
        if (pointList == null) {
            return false;
        }
        return pointList.contains(point);
    }

    public final boolean isDeleted() {
        return (flags & FLAGS_IS_DELETED) != 0;
    }

    /**
     * Clearing the flag redraws from the current polyline, since edits made while deleted were not
     * pushed to the proxy.
     */
    public void setDeleted(boolean deleted) {
        if (deleted) {
            flags |= FLAGS_IS_DELETED;
            if (linesProxy != null) {
                linesProxy.setDrawOff();
            }
        } else {
            flags &= ~FLAGS_IS_DELETED;
            updateLinesProxy();
        }
    }

    // StateEditable
    public void storeState(Hashtable hashtable) {
        // An existing entry for this key is never overwritten, so the first stored state is kept.
        if (!hashtable.containsKey(this)) {
            hashtable.put(this, clone());
        }
    }

    public void restoreState(Hashtable hashtable) {
        Object redo = hashtable.get(this);
        if (redo == null) {
            ErrorLog.println("LF2LinRec::restoreState null this object");
            return;
        }
        if (!(redo instanceof LF2LinRec)) {
            ErrorLog.println("LF2LinRec::restoreState not LF2LinRec");
            return;
        }
        restoreState(redo);
    }

    /**
     * Copies the snapshot's fields into this record. The list is rebuilt and the polyline cloned,
     * so later edits here cannot change the stored snapshot used by repeated undo and redo.
     */
    public void restoreState(Object redo) {
        if (redo == null) {
            ErrorLog.println("LF2LinRec::restoreState null this object");
            return;
        }
        if (!(redo instanceof LF2LinRec)) {
            ErrorLog.println("LF2LinRec::restoreState not LF2LinRec");
            return;
        }
        LF2LinRec redoLinRec = (LF2LinRec) redo;

        linType = redoLinRec.linType;
        int pCnt = redoLinRec.pointList.size();
        pointList = new ArrayList(pCnt);
        for (int i = 0; i < pCnt; i++) {
            pointList.add(redoLinRec.pointList.get(i));
        }

        polyline3d = (Polyline3d) redoLinRec.polyline3d.clone();
        lf2Data = redoLinRec.lf2Data;
        lf2Scene = redoLinRec.lf2Scene;
        flags = redoLinRec.flags;

        // Applies the restored deleted flag to the display, either hiding the lines or redrawing
        // them.
        if (isDeleted()) {
            if (linesProxy != null) {
                linesProxy.setDrawOff();
            }
        } else {
            updateLinesProxy();
        }
    }

    public void setLf2Data(LF2Data lf2Data) {
        this.lf2Data = lf2Data;
    }
    public void setLf2Scene(LF2Scene lf2Scene) {
        this.lf2Scene = lf2Scene;
    }

    public void setLinesProxy(LinesProxy linesProxy) {
        this.linesProxy = linesProxy;
    }

    /**
     * Skipped while deleted or when no proxy is set; otherwise the whole polyline is sent with 0.0
     * as the second argument.
     */
    private final void updateLinesProxy() {
        if (isDeleted()) {
            return;
        }
        if (linesProxy == null) {
            return;
        }
        linesProxy.setCoordinate(polyline3d, 0.0);
    }

    /**
     * Writes a header "type,count" followed by one point name per line; for example type 2 with 3
     * points gives "2,3" and then three name lines.
     */
    void writeToFile(PrintWriter out) {
        int pn = 0;
        if (pointList != null) {
            pn = pointList.size();
        }
        out.println(this.linType + "," + pn);
        // 点番号のリスト
        for (int j = 0; j < pn; j++) {
            LF2Point point = (LF2Point) pointList.get(j);
            out.println(point.getPointName());
        }
    }

    /**
     * Puts the type in column 0 and the count in column 1 of row index. Each point name goes in
     * column 0 of the following rows. It returns the rows used: with index 5 and 3 points, rows 5
     * to 8 are filled and 4 is returned.
     */
    int writeToSYLK(int index, PrintWriter out) {
        int pn = 0;
        if (pointList != null) {
            pn = pointList.size();
        }
        int i = 0;
        SLKWriteUtil.writeCell(out, index, i++, linType);
        SLKWriteUtil.writeCell(out, index, i++, pn);
        // 点番号のリスト
        int x2 = 0;
        for (int j = 0; j < pn; j++) {
            LF2Point point = (LF2Point) pointList.get(j);
            index++;
            SLKWriteUtil.writeCell(out, index, x2, point.getPointName());
        }
        return 1 + pn;
    }


    /**
     * The polyline holds copied coordinates rather than point references, so after point
     * coordinates change it must be rebuilt here before being redrawn.
     */
    void transform() {
        // 拡張データを作り直す。
        createPolyline3d();
        updateLinesProxy();
    }

}
