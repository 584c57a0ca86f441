/*
 * Builds the scene for LF2 cadastral data on top of SLMScene. Line elements are grouped into
 * LF2Set collections keyed by type number, dimension and kind. Every collection hangs under one
 * BranchGroup that the constructor inserts through addMidNode. addPolyline and addField look up or
 * create a collection through searchSet and register a LinesProxy in its proxy group, but nothing
 * appears until updateDraw pushes every collection's proxies with a coordinate origin.
 * setBigSmallLoop toggles the big and small parcel collections and loads them from LF2Data the
 * first time they are shown.
 */
package ixdefen.j3d.loader;

import java.util.ArrayList;

import ixdefen.file.lf2.LF2Data;
import ixdefen.file.lf2.LF2Field;
import ixdefen.file.lf2.LF2Point;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Switch;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * LF2（地籍調査）データの描画用シーン
 * <p>
 * 境界ボックス、基準点、地名の文字列と矩形は SLMScene と同じに描き、
 * 筆界（4:筆 5:大きな筆 6:小さな筆）、地図（13）、線（14）は
 * 種類番号ごとの集合（LF2Set）に LinesProxy で登録する。
 */
public class LF2Scene extends SLMScene {

    /** 種類番号：筆 */
    private static final int TYPE_FIELD = 4;
    /** 種類番号：大きな筆 */
    private static final int TYPE_FIELD_BIG = 5;
    /** 種類番号：小さな筆 */
    private static final int TYPE_FIELD_SMALL = 6;
    /** 種類番号：地図 */
    private static final int TYPE_MAP = 13;

    /**
     * Line colors that searchSet picks by type number: yellow for parcels, orange for big parcels,
     * pink for small parcels, and green for every other type, including maps and plain lines.
     */
    private static final Color3f COLOR3F_FIELD = new Color3f(1.0f, 1.0f, 0.0f);
    private static final Color3f COLOR3F_FIELD_BIG = new Color3f(1.0f, 0.5f, 0.0f);
    private static final Color3f COLOR3F_FIELD_SMALL = new Color3f(1.0f, 0.5f, 1.0f);
    private static final Color3f COLOR3F_OTHER = new Color3f(0.0f, 1.0f, 0.0f);

    /** 種類番号ごとの集合 */
    private ArrayList<LF2Set> nodeList = new ArrayList<LF2Set>();

    /** 集合の親 */
    private BranchGroup branchSet;

    /** 地図の線をピックできるか */
    private boolean pickableMapRec = true;

    public LF2Scene() {
        super();
        branchSet = new BranchGroup();
        // The children capabilities let collections be added under this group after the scene is
        // live, which searchSet does whenever a new type, dimension and kind combination appears.
        branchSet.setCapability(Group.ALLOW_CHILDREN_READ);
        branchSet.setCapability(Group.ALLOW_CHILDREN_WRITE);
        branchSet.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        addMidNode(branchSet);
    }

    /**
     * 種類番号と次元の集合を探し、無ければ作る。
     */
    private synchronized LF2Set searchSet(int objectType, int dimension, int kind) {
        // Linear scan where a collection matches only when type, dimension and kind are all equal,
        // so the same type at two dimensions gets two separate collections.
        for (LF2Set lf2Set : nodeList) {
            if (lf2Set.getObjectType() == objectType && lf2Set.dimension == dimension
                    && lf2Set.kind == kind) {
                return lf2Set;
            }
        }
        Color3f color3f;
        switch (objectType) {
            case TYPE_FIELD:
                color3f = COLOR3F_FIELD;
                break;
            case TYPE_FIELD_BIG:
                color3f = COLOR3F_FIELD_BIG;
                break;
            case TYPE_FIELD_SMALL:
                color3f = COLOR3F_FIELD_SMALL;
                break;
            default:
                color3f = COLOR3F_OTHER;
                break;
        }
        // Each new collection receives its own Color3f instance rather than the shared static
        // constant.
        LF2Set lf2Set = new LF2Set(objectType, dimension, kind, true, true, new Color3f(color3f));
        // The pickable-write capability is set on every collection so setPickableMapRec can change
        // it later, but only map collections are given the current flag here.
        lf2Set.shape3D.setCapability(Node.ALLOW_PICKABLE_WRITE);
        if (objectType == TYPE_MAP) {
            lf2Set.shape3D.setPickable(pickableMapRec);
        }
        // Adding to nodeList and to branchSet together keeps the list and the scene graph in step,
        // and every later loop in this class walks nodeList alone.
        nodeList.add(lf2Set);
        branchSet.addChild(lf2Set.branchGroup);
        return lf2Set;
    }

    /**
     * 線を追加する。
     * @param objectType 種類番号
     * @param count 点数
     * @param x X座標
     * @param y Y座標
     * @param z Z座標
     * @param upShift 持ち上げ量
     * @param dimension 次元
     * @param offset 座標原点
     * @return 線の LinesProxy
     */
    public synchronized LinesProxy addPolyline(int objectType, int count, double[] x, double[] y,
            double[] z, double upShift, int dimension, Vector3d offset) {
        // A count of zero or less is logged and yields null, so callers must check the result
        // before using it.
        if (count < 1) {
            ErrorLog.println("LF2Scene::addPolyline count=" + count);
            return null;
        }
        LF2Set lf2Set = searchSet(objectType, dimension, LF2Set.KIND_LINE);
        // The proxy is registered in the collection's proxy group and is drawn only after
        // updateDraw runs.
        LinesProxy linesProxy = new LinesProxy(lf2Set.proxyGroup, true);
        linesProxy.setCoordinate(count, x, y, z, upShift);
        return linesProxy;
    }

    /**
     * 点（図根点など）を追加する。
     * @param points LF2Pointのリスト：GLOBAL
     * @param orgCoord 座標原点
     */
    public synchronized void addPoints(ArrayList points, Vector3d orgCoord) {
        // Copies each point's coordinates into a Point3d so the inherited array overload can draw
        // them; any element that is not an LF2Point makes the cast throw ClassCastException.
        Point3d[] array = new Point3d[points.size()];
        for (int i = 0; i < array.length; i++) {
            LF2Point point = (LF2Point) points.get(i);
            array[i] = new Point3d(point.getCoordX(), point.getCoordY(), point.getCoordZ());
        }
        addPoints(array, orgCoord);
    }

    /**
     * 筆界を追加する。
     * @param coord 筆界の座標（X,Y,Z の繰り返し）
     * @param objectType 4:筆 5:大きな筆 6:小さな筆
     * @param offset 座標原点
     */
    public synchronized void addField(double[] coord, int objectType, Vector3d offset) {
        // Fewer than six values means fewer than two points, so no line can be formed and the call
        // is ignored. For example, 9 values give count 3, and 10 or 11 values also give 3 because
        // the integer division drops the trailing values.
        if (coord == null || coord.length < 6) {
            return;
        }
        int count = coord.length / 3;
        double[] x = new double[count];
        double[] y = new double[count];
        double[] z = new double[count];
        for (int i = 0; i < count; i++) {
            x[i] = coord[i * 3];
            y[i] = coord[i * 3 + 1];
            z[i] = coord[i * 3 + 2];
        }
        // Parcels always go into the 3D collections with no upward shift.
        addPolyline(objectType, count, x, y, z, 0.0, LF2Set.DIMENSION_3D, offset);
    }

    /**
     * 大きな筆・小さな筆の筆界の表示／非表示を設定する。表示するときに
     * まだ登録されていなければ、データから登録する。
     * @param lf2Data データ
     * @param show true：表示
     * @param offset 座標原点
     */
    public void setBigSmallLoop(LF2Data lf2Data, boolean show, Vector3d offset) {
        // Each type is handled on its own: existing collections are only switched on or off, and
        // data is loaded only when showing and no collection of that type exists yet.
        int[] types = {TYPE_FIELD_BIG, TYPE_FIELD_SMALL};
        for (int type : types) {
            boolean found = false;
            for (LF2Set lf2Set : nodeList) {
                if (lf2Set.getObjectType() == type) {
                    // Every collection of the type is switched, since one type can own several
                    // dimension or kind collections.
                    lf2Set.showSwitch.setWhichChild(show ? Switch.CHILD_ALL : Switch.CHILD_NONE);
                    found = true;
                }
            }
            // Hiding never loads data. If the list has no undeleted fields, no collection is
            // created and the next show tries loading again.
            if (show && !found) {
                ArrayList list = (type == TYPE_FIELD_BIG) ? lf2Data.getBigList() : lf2Data.getSmallList();
                for (Object object : list) {
                    LF2Field lf2Field = (LF2Field) object;
                    if (!lf2Field.isDeleted()) {
                        addField(lf2Field.getPointCoord(), type, offset);
                        lf2Field.setLf2Scene(this);
                    }
                }
                // Redraws every collection, not just the new ones, so the freshly added proxies
                // appear with the given origin.
                updateDraw(offset);
            }
        }
    }

    /**
     * 種類番号の要素が表示されていてピックの対象になるかを返す。
     * @param objectType 種類番号
     * @return 表示中なら true
     */
    public boolean isShowAndPick(int objectType) {
        // Returns false whenever the whole scene is hidden, even if the type's own collection is
        // switched on.
        if (!isShowWhole()) {
            return false;
        }
        for (LF2Set lf2Set : nodeList) {
            // One visible collection of the type is enough, and a type with no collection yet
            // counts as hidden.
            if (lf2Set.getObjectType() == objectType
                    && lf2Set.showSwitch.getWhichChild() != Switch.CHILD_NONE) {
                return true;
            }
        }
        return false;
    }

    /**
     * 地図（図郭）の線をピックできるかを設定する。
     * @param isPickable true：ピック可能
     */
    public void setPickableMapRec(boolean isPickable) {
        // Stored so that map collections created later by searchSet start with this setting.
        pickableMapRec = isPickable;
        for (LF2Set lf2Set : nodeList) {
            if (lf2Set.getObjectType() == TYPE_MAP) {
                lf2Set.shape3D.setPickable(isPickable);
            }
        }
    }

    /**
     * 登録された LinesProxy を描画する。
     * @param offset 座標原点
     */
    public void updateDraw(Vector3d offset) {
        // Must run after proxies are added; the same origin is passed to every collection's proxy
        // group.
        for (LF2Set lf2Set : nodeList) {
            lf2Set.proxyGroup.updateDraw(offset);
        }
    }
}
