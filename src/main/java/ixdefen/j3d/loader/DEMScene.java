/*
 * Holds a point-cloud scene graph. Its root BranchGroup contains a Switch that shows or hides
 * everything, and under it a BranchGroup collects one detachable BranchGroup per batch of points.
 * Each addPoints or addPointsSingle call builds one Shape3D from a PointArray, with coordinates
 * relative to the given origin. All shapes share one PointAttributes, so setPointSize resizes
 * every batch at once. tearDown empties the point group and drops the references; after that the
 * show methods do nothing.
 */
package ixdefen.j3d.loader;

import java.awt.Color;

import ixdefen.geometry.Point3c;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.loaders.SceneBase;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
 * DEM（標高点群）の描画用シーン
 * <p>
 * 点群を点で描く。色はシーンの色、または点ごとの色（Point3c）。
 * getSceneGroup()でメンバ関数addChildを使用して
 * ルートノードにアクセスしないこと。
 */
public class DEMScene extends SceneBase {

    /** 色の指定が無いときの色 */
    private static final Color3f COLOR3F_DEFAULT = new Color3f(0.0f, 1.0f, 0.0f);

    /** 点の大きさの指定が無いときの大きさ */
    private static final float POINT_SIZE = 1.0f;

    /** 全体の表示スイッチ */
    private Switch switchWhole;

    /** 点の形状ノードの親 */
    private BranchGroup branchPoints;

    /** 共有する点の属性 */
    private PointAttributes pointAttributes;

    /** シーンの色 */
    private Color3f color3f;

    /**
     * @param color 点の色（null なら緑）
     * @param pointSize 点の大きさ（0以下なら 1）
     */
    public DEMScene(Color color, float pointSize) {
        super();
        color3f = (color != null) ? new Color3fCompensate(color) : new Color3f(COLOR3F_DEFAULT);
        // Sizes of zero or less fall back to 1. The size capabilities let setPointSize change the
        // value after the scene is live.
        pointAttributes = new PointAttributes(pointSize > 0.0f ? pointSize : POINT_SIZE, false);
        pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_READ);
        pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);

        branchPoints = new BranchGroup();
        branchPoints.setCapability(Group.ALLOW_CHILDREN_READ);
        branchPoints.setCapability(Group.ALLOW_CHILDREN_WRITE);
        // The children write and extend capabilities let point batches be added to and removed
        // from this group after it is live or compiled.
        branchPoints.setCapability(Group.ALLOW_CHILDREN_EXTEND);

        switchWhole = new Switch(Switch.CHILD_ALL);
        switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
        // The Switch starts with all children shown. Its switch capabilities let showNodeWhole and
        // isShowWhole work on a live scene.
        switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchWhole.setCapability(Group.ALLOW_CHILDREN_READ);
        switchWhole.addChild(branchPoints);

        BranchGroup bgTop = new BranchGroup();
        // ALLOW_DETACH lets the whole scene be removed from a live universe.
        bgTop.setCapability(BranchGroup.ALLOW_DETACH);
        bgTop.setCapability(Group.ALLOW_CHILDREN_READ);
        bgTop.addChild(switchWhole);
        setSceneGroup(bgTop);
    }

    /**
     * 点を追加する。Point3c の点はその色で描く。
     * @param points 点（GLOBAL）
     * @param org 座標原点
     */
    public synchronized void addPoints(Point3d[] points, Vector3d org) {
        addPoints(points, org, true);
    }

    /**
     * 点をすべてシーンの色で追加する。
     * @param points 点（GLOBAL）
     * @param org 座標原点
     */
    public synchronized void addPointsSingle(Point3d[] points, Vector3d org) {
        addPoints(points, org, false);
    }

    /**
     * Nothing is added for a null or empty array. The first element alone decides whether
     * per-point colors are used: with usePointColor true and a Point3c first element, the array
     * gets COLOR_3 vertex colors.
     */
    private void addPoints(Point3d[] points, Vector3d org, boolean usePointColor) {
        if (points == null || points.length == 0) {
            return;
        }
        boolean hasColor = usePointColor && points[0] instanceof Point3c;
        int format = GeometryArray.COORDINATES | (hasColor ? GeometryArray.COLOR_3 : 0);
        int count = points.length;
        PointArray pointArray = new PointArray(count, format);
        pointArray.setCapability(GeometryArray.ALLOW_COUNT_READ);
        pointArray.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
        double[] coord = new double[count * 3];
        float[] colors = hasColor ? new float[count * 3] : null;
        for (int i = 0; i < count; i++) {
            // Coordinates are stored relative to org. For example, a point at x 1000.5 with org.x
            // 1000 is stored as 0.5.
            coord[i * 3] = points[i].x - org.x;
            coord[i * 3 + 1] = points[i].y - org.y;
            coord[i * 3 + 2] = points[i].z - org.z;
            if (hasColor) {
                int rgb = ((Point3c) points[i]).getColor();
                // The packed int is split into 8-bit channels and scaled to 0 to 1, and any alpha
                // in the top byte is ignored. For example, 0xFF00FF00 gives red 0, green 1.0 and
                // blue 0.
                colors[i * 3] = ((rgb >> 16) & 0xff) / 255.0f;
                colors[i * 3 + 1] = ((rgb >> 8) & 0xff) / 255.0f;
                colors[i * 3 + 2] = (rgb & 0xff) / 255.0f;
            }
        }
        pointArray.setCoordinates(0, coord);
        if (hasColor) {
            pointArray.setColors(0, colors);
        }
        Appearance appearance = new Appearance();
        // The shared PointAttributes ties this shape's size to setPointSize. The
        // ColoringAttributes color is what Java 3D uses when the array carries no per-vertex
        // colors.
        appearance.setPointAttributes(pointAttributes);
        appearance.setColoringAttributes(new ColoringAttributes(color3f, ColoringAttributes.FASTEST));
        Shape3D shape3D = new Shape3D(pointArray, appearance);
        shape3D.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape3D.setPickable(true);
        BranchGroup branchGroup = new BranchGroup();
        // Each batch sits in its own detachable BranchGroup, so one batch can be removed without
        // touching the others.
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        branchGroup.addChild(shape3D);
        branchPoints.addChild(branchGroup);
    }

    /**
     * 点の大きさを設定する。
     * @param size 大きさ（>0）
     */
    public void setPointSize(float size) {
        // Sizes of zero or less are logged and ignored, and the current size stays.
        if (size <= 0.0f) {
            ErrorLog.println("DEMScene::setPointSize size=" + size);
            return;
        }
        pointAttributes.setPointSize(size);
    }

    /**
     * 全体の表示／非表示を設定する。
     * @param show true：表示
     */
    public void showNodeWhole(boolean show) {
        // switchWhole is null only after tearDown; the call then does nothing.
        if (switchWhole == null) {
            return;
        }
        switchWhole.setWhichChild(show ? Switch.CHILD_ALL : Switch.CHILD_NONE);
    }

    public boolean isShowWhole() {
        if (switchWhole == null) {
            // With no switch left, the scene is reported as shown.
            return true;
        }
        return switchWhole.getWhichChild() != Switch.CHILD_NONE;
    }

    /**
     * 点を消して参照を解放する。
     */
    public void tearDown() {
        if (branchPoints != null) {
            // Removing the children detaches every point batch. The fields are then nulled so the
            // nodes are no longer referenced from here.
            branchPoints.removeAllChildren();
        }
        branchPoints = null;
        switchWhole = null;
    }
}
