/*
 * Builds a Java 3D scene graph of flags, each drawn as a billboard text label, a single point at
 * one end and a vertical line segment between two heights. A base BranchGroup holds a whole-scene
 * Switch, which holds a group of three Switches: one over a shared point Shape3D, one over a
 * shared line Shape3D, and one over a BranchGroup that collects one child BranchGroup per label.
 * addFlag appends geometry to the two shared shapes and a new label group, clear detaches the
 * labels and drops all geometry, and showNode flips the Switches. The capabilities set in
 * createBaseGraph are what let these later changes happen once the graph is live. Point and line
 * coordinates are shifted by subtracting the caller's offset vector.
 */
package ixdefen.j3d.loader;

import java.util.ArrayList;

import ixdefen.j3d.node.NodeUtil;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.loaders.SceneBase;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/** フラグ（点・線分・テキスト）のシーン
*   テキスト：BranchGroup、点：Shape3D、線：Shape3D
*/
public class FlagScene extends SceneBase {

    /** タイプ：全体 */
    public static final int TYPE_WHOLE = 1;
    /** タイプ：点 */
    public static final int TYPE_POINT = 2;
    /** タイプ：線分 */
    public static final int TYPE_LINE = 3;
    /** タイプ：テキスト */
    public static final int TYPE_TEXT = 4;

    /** テキストのオフセット高さ */
    private static final double TEXT_OFFSET = 0.1;
    /** テキストの高さ */
    private static final double TEXT_HEIGHT = 5.0;

    /** 色 */
    private static final Color3f COLOR3F = new Color3f(1.0f, 0.0f, 0.0f);
    /** 点のサイズ */
    private static final float POINT_SIZE = 3;

   /****************/
    /* フィールド
    /****************/
    /** 点属性 */
    private PointAttributes pointAttributes;
    /** 線属性 */
    private LineAttributes lineAttributes;
    /** 点部 */
    private Shape3D shape3dPoint;
    /** 線分部 */
    private Shape3D shape3dLine;
    /** 全スイッチ */
    private Switch switchWhole;
    /** 点スイッチ */
    private Switch switchPoint;
    /** 線分スイッチ */
    private Switch switchLine;
    /** テキストスイッチ */
    private Switch switchText;
    /** テキストを包むBranchGroup */
    private BranchGroup branchGroupText;

    /** 追加したテキストのBranchGroup */
    private ArrayList arrayListBranchGroup = new ArrayList(100);


   /****************/
    /* コンストラクタ
    /****************/
    /** コンストラクタ */
    public FlagScene() {

        // シーングラフの作成
        createBaseGraph();

    }


   /****************/
    /* ベースグラフの作成
    /****************/
    /** シーングラフの作成
    */
    protected void createBaseGraph() {

        // 点：PointAttributes
        pointAttributes = new PointAttributes();
        // The size capabilities let setPointSize change the size after the scene is live; without
        // the write bit Java 3D would reject the change.
        pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_READ);
        pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        // Point size is in pixels, so each flag point starts 3 pixels wide until setPointSize
        // changes it.
        pointAttributes.setPointSize             ( POINT_SIZE);

        // 線：LineAttributes
        lineAttributes = new LineAttributes();
        // Only capabilities are set here, so the line width stays at the library default while
        // remaining readable and writable later.
        lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_READ);
        lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);

        // 点：Shape3D
        shape3dPoint = new Shape3D();
        // Geometry write is required because addPoint and clear add and remove geometries on this
        // one shape after it is in the scene; the pick capabilities let picking report and inspect
        // it.
        shape3dPoint.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape3dPoint.setCapability(Shape3D.ENABLE_PICK_REPORTING);
        shape3dPoint.setCapability(Shape3D.ALLOW_BOUNDS_READ);
        shape3dPoint.setCapability(Shape3D.ALLOW_PICKABLE_READ);
        shape3dPoint.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape3dPoint.setPickable(true);

        // 点と同じ
        shape3dLine = new Shape3D();
        // addLine and clear change this shape's geometry list the same way addPoint and clear do
        // for the point shape.
        shape3dLine.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        shape3dLine.setCapability(Shape3D.ENABLE_PICK_REPORTING);
        shape3dLine.setCapability(Shape3D.ALLOW_BOUNDS_READ);
        shape3dLine.setCapability(Shape3D.ALLOW_PICKABLE_READ);
        shape3dLine.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape3dLine.setPickable(true);

        // 共通
        ColoringAttributes coloringAttributes;

        // 点：Shape3D
        coloringAttributes = new ColoringAttributes();
        // Both shapes use the same red constant, but each gets its own ColoringAttributes and
        // Appearance instance, so changing one shape's appearance does not touch the other.
        coloringAttributes.setColor(COLOR3F);
        Appearance appearance = new Appearance();
        appearance.setColoringAttributes(coloringAttributes);
        appearance.setPointAttributes(pointAttributes);
        appearance.setMaterial(new Material());
        shape3dPoint.setAppearance(appearance);

        // 線：Shape3D
        coloringAttributes = new ColoringAttributes();
        coloringAttributes.setColor(COLOR3F);
        appearance = new Appearance();
        appearance.setColoringAttributes(coloringAttributes);
        appearance.setLineAttributes(lineAttributes);
        appearance.setMaterial(new Material());
        shape3dLine.setAppearance(appearance);

        // 点スイッチ
        switchPoint = new Switch();
        // The switch write bit is what lets showNode change whichChild on the live graph.
        switchPoint.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchPoint.setCapability(Switch.ALLOW_SWITCH_READ);
        switchPoint.setCapability(Switch.ALLOW_PICKABLE_READ);
        switchPoint.setPickable(true);
        switchPoint.addChild(shape3dPoint);
        // CHILD_ALL makes the points visible from the start; showNode(TYPE_POINT,false) turns them
        // off.
        switchPoint.setWhichChild(Switch.CHILD_ALL);

        // 線分スイッチ
        switchLine = new Switch();
        switchLine.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchLine.setCapability(Switch.ALLOW_SWITCH_READ);
        switchLine.setCapability(Switch.ALLOW_PICKABLE_READ);
        switchLine.setPickable(true);
        switchLine.addChild(shape3dLine);
        switchLine.setWhichChild(Switch.CHILD_ALL);

        // テキストを包むBranchGroup（子の追加・削除とdetachを行う）
        branchGroupText = new BranchGroup();
        // Extend is used by addText to add label groups, write by removeText to remove them all,
        // and detach by attachText(false) to pull this group out of switchText.
        branchGroupText.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        branchGroupText.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        branchGroupText.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        branchGroupText.setCapability(BranchGroup.ALLOW_DETACH);

        // テキストスイッチ
        switchText = new Switch();
        // Besides switching, the children capabilities let attachText(true) add branchGroupText
        // back under this switch after it was detached.
        switchText.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchText.setCapability(Switch.ALLOW_SWITCH_READ);
        switchText.setCapability(Switch.ALLOW_PICKABLE_READ);
        switchText.setCapability(Switch.ALLOW_CHILDREN_READ);
        switchText.setCapability(Switch.ALLOW_CHILDREN_WRITE);
        switchText.setCapability(Switch.ALLOW_CHILDREN_EXTEND);
        switchText.setPickable(true);
        switchText.setWhichChild(Switch.CHILD_ALL);
        // At construction branchGroupText is this switch's only child.
        switchText.addChild(branchGroupText);

        // ＊＊＊点・線・テキスト切替えのグループ＊＊＊
        BranchGroup childrenGroup = new BranchGroup();
        // Points, lines and text sit side by side under one group so the whole switch can hide all
        // three at once.
        childrenGroup.addChild(switchPoint);                           // 点 Shape3D
        childrenGroup.addChild(switchLine);               // 線 Shape3D
        childrenGroup.addChild(switchText);                            // テキスト


        // ＊＊＊全体スイッチ＊＊＊
        switchWhole = new Switch();
        switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
        switchWhole.addChild(childrenGroup);
        switchWhole.setWhichChild(Switch.CHILD_ALL);

        // ＊＊＊BG＊＊＊
        BranchGroup baseBranchGroup = new BranchGroup();
        baseBranchGroup.addChild(switchWhole);

        // Registers the base group with SceneBase so getSceneGroup returns this graph.
        setSceneGroup(baseBranchGroup);
    }


   /****************/
    /* 全体・点・線・テキストの表示
    /****************/
    /** 全体・点・線・テキストの表示
    *   @param  type    全体 or 点 or 線 or テキスト
    *   @param  bFlag   true:表示 false:非表示
    */
    public void showNode(int type,boolean bFlag) {

        // A type outside the four TYPE_ constants matches no case and changes nothing.
        switch(type) {
        case TYPE_WHOLE:
            // A null switch is skipped silently, so the call then has no effect.
            if(switchWhole != null) {
                if(bFlag) {
                    switchWhole.setWhichChild(Switch.CHILD_ALL);
                } else {
                    switchWhole.setWhichChild(Switch.CHILD_NONE);
                }
            }
            break;
        case TYPE_POINT:
            if(switchPoint != null) {
                if(bFlag) {
                    switchPoint.setWhichChild(Switch.CHILD_ALL);
                } else {
                    switchPoint.setWhichChild(Switch.CHILD_NONE);
                }
            }
            break;
        case TYPE_LINE:
            if(switchLine != null) {
                if(bFlag) {
                    switchLine.setWhichChild(Switch.CHILD_ALL);
                } else {
                    switchLine.setWhichChild(Switch.CHILD_NONE);
                }
            }
            break;
        case TYPE_TEXT:
            if(switchText != null) {
                if(bFlag) {
                    switchText.setWhichChild(Switch.CHILD_ALL);
                } else {
                    switchText.setWhichChild(Switch.CHILD_NONE);
                }
            }
            break;
        }
    }

   /****************/
    /* テキストの表示
    /****************/
    /** テキストの付け外し
    *   @param  bFlag true:付ける false:外す
    */
    public void attachText(boolean bFlag) {

        // Java 3D refuses to add a node that already has a parent, so true only works after an
        // earlier false has detached the group.
        if(bFlag) {
           switchText.addChild(branchGroupText);
        } else {
            branchGroupText.detach();
        }

    }

   /****************/
    /* テキスト除去
    /****************/
    /** テキスト除去
    */
    public void removeText() {

        // Removes every per-flag label group at once; the list that clear walks still holds those
        // groups.
        branchGroupText.removeAllChildren();
    }

  /****************/
   /* 点のサイズ
   /****************/
   /** 点のサイズ
   *   @param  pointSize 点のサイズ
   */
    public void setPointSize(float pointSize) {

        // Zero or negative sizes are logged and ignored, leaving the previous size; for example
        // 0.0 is logged and the points keep their size.
        if(pointSize <= 0.0) {
            ErrorLog.println("FlagScene::setPointSize size="+pointSize);
            return;
        }
        pointAttributes.setPointSize(pointSize);
    }

   /****************/
    /* 全体スイッチの状態
    /****************/
    /** 全体スイッチの状態
    *   @return true:全体を表示 false:全体非表示
    */
    public boolean isShowWhole() {

        // A missing switch counts as shown; any state other than CHILD_NONE also counts as shown.
        if(switchWhole == null) return true;
        return(switchWhole.getWhichChild() != Switch.CHILD_NONE);
    }

   /****************/
    /* 線スイッチの状態
    /****************/
    /** 線スイッチの状態
    *   @return true:線を表示 false:線非表示
    */
    public boolean isShowLine(boolean bFlag) {

        // The result comes only from the switch state, and a missing switch counts as shown.
        if(switchLine != null) {
            return(switchLine.getWhichChild() != Switch.CHILD_NONE);
        }
        return true;
    }

   /****************/
    /* 点スイッチの状態
    /****************/
    /** 点スイッチの状態
    *   @return true:点を表示 false:点非表示
    */
    public boolean isShowPoint(boolean bFlag) {

        // The result comes only from the switch state, and a missing switch counts as shown.
        if(switchPoint != null) {
            return(switchPoint.getWhichChild() != Switch.CHILD_NONE);
        }
        return true;
    }

   /****************/
    /* クリア
    /****************/
    /** クリア
    */
    public void clear() {

        // Each label group recorded by addText is detached, relying on the ALLOW_DETACH bit set
        // there; the list itself is left as it is.
        int size = arrayListBranchGroup.size();
        for(int i=0;i<size;i++) {
            BranchGroup bg = (BranchGroup)arrayListBranchGroup.get(i);
            bg.detach();
        }

        // Removing every geometry clears all points and lines at once, since all flags share these
        // two shapes.
        shape3dPoint.removeAllGeometries();
        shape3dLine.removeAllGeometries();
    }


   /****************/
    /* フラグの追加
    /****************/
    /** フラグの追加（テキスト + 点 + 線分）
    * @param    text        テキスト
    * @param    x,y         位置
    * @param    zLow,zHigh  線分の両端の高さ
    * @param    width       テキストの大きさ
    * @param    length      テキストを上げる高さ
    * @param    color3f     色
    * @param    offsetEvent 表示位置のオフセット
    */
    public synchronized void addFlag(String text,double x,double y,double zLow,double zHigh,
    double width,double length,Color3f color3f,Vector3d offsetEvent) {

        // テキスト
        addText(text,x,y,(zLow>zHigh?zLow:zHigh),width,length,color3f,offsetEvent);

        // 点
        addPoint(x,y,zLow,offsetEvent);

        // 線分
        addLine(x,y,zLow,zHigh,offsetEvent);

    }

   /****************/
    /* テキスト追加
    /****************/
    /** テキスト追加
    * @param    text        テキスト
    * @param    x,y         位置
    * @param    z           高さ
    * @param    base        テキストの大きさ
    * @param    length      テキストを上げる高さ
    * @param    color3f     色
    * @param    offsetEvent 表示位置のオフセット
    */
    private synchronized void addText(String text,double x,double y,double z,double base,
    double length,Color3f color3f,Vector3d offsetEvent) {

        // addFlag passes the higher of its two heights as z, so the label sits length above the
        // top of the segment; for example zLow 10, zHigh 12 and length 3 put it at height 15. The
        // offset is passed on to NodeUtil rather than subtracted here.
        TransformGroup tg    = NodeUtil.createBillboardText(text,x,y,
        (z + length),0.0,base,color3f,false,offsetEvent);

        // Each label gets its own BranchGroup so clear can detach labels one by one without
        // touching the others.
        BranchGroup bg = new BranchGroup();
        bg.setCapability(BranchGroup.ALLOW_CHILDREN_EXTEND);
        bg.setCapability(BranchGroup.ALLOW_CHILDREN_READ);
        bg.setCapability(BranchGroup.ALLOW_CHILDREN_WRITE);
        bg.setCapability(BranchGroup.ALLOW_PICKABLE_READ);
        bg.setCapability(BranchGroup.ALLOW_PICKABLE_WRITE);
        bg.setCapability(BranchGroup.ALLOW_DETACH);                // detachのため
        bg.addChild(tg);

        // Adding to the live text group relies on the ALLOW_CHILDREN_EXTEND bit set in
        // createBaseGraph.
        branchGroupText.addChild(bg);

        // The list is what clear walks to find the label groups to detach.
        arrayListBranchGroup.add(bg);

    }

   /****************/
    /* 点追加
    /****************/
    /** 点追加
    * @param    x,y,z       位置
    * @param    offsetEvent 表示位置のオフセット
    */
    private synchronized void addPoint(double x,double y,double z,Vector3d offsetEvent) {

        // One vertex per PointArray, so every flag adds a separate geometry to the shared point
        // shape's list.
        PointArray geometryArray = new PointArray(1,                  // vertex count
                                  PointArray.COORDINATES);

        geometryArray.setCapability(8);
        geometryArray.setCapability(0);
        geometryArray.setCapability(17);

        // 座標配列
        double[] coordinates = new double[3];

        // Subtracting the offset moves the point into display coordinates; for example x 1000 with
        // offset x 990 gives 10.
        coordinates[0] = x - offsetEvent.x;
        coordinates[1] = y - offsetEvent.y;
        coordinates[2] = z - offsetEvent.z;

        geometryArray.setCoordinate(0,coordinates);

        // Geometryコンポーネントを登録
        shape3dPoint.addGeometry(geometryArray);
    }

   /****************/
    /* 線分追加
    /****************/
    /** 線分追加
    * @param x,y,z       下端の位置
    * @param zh          上端の高さ
    * @param offsetEvent 表示位置のオフセット
    */
    private synchronized void addLine(double x,double y,double z,double zh,
    Vector3d offsetEvent) {

        // Six doubles hold the x, y, z of the first end and then the x, y, z of the second end,
        // both ends sharing the same x and y.
        double[] coords = new double[3*2];

        // 下端
        int indexV = 0;
        coords[indexV++] = x - offsetEvent.x;
        coords[indexV++] = y - offsetEvent.y;
        coords[indexV++] = z - offsetEvent.z;
        // 上端
        coords[indexV++] = x - offsetEvent.x;
        coords[indexV++] = y - offsetEvent.y;

        // addFlag passes zLow and zHigh unordered, so if zLow is above zHigh the segment simply
        // runs downward. Equal heights such as 5 and 5 put the second end at 5.0001, before the
        // offset is subtracted.
        if(z != zh) {
            coords[indexV++] = zh - offsetEvent.z;
        } else {
            // 長さ0の線分にならないよう微小量ずらす
            coords[indexV++] = (z + 0.0001) - offsetEvent.z;
        }

        // ストリップごとの頂点数
        int[] indexSpace;
        // One strip of two vertices; the strip counts must add up to the vertex count of 2 given
        // to LineStripArray.
        indexSpace = new int[1];
        indexSpace[0] = 2;

        LineStripArray geometryArray = new LineStripArray(2,// vertex count
                                             LineStripArray.COORDINATES,
                                             indexSpace);

        geometryArray.setCapability(8);
        geometryArray.setCapability(0);
        geometryArray.setCapability(17);

        // Writes all six coordinates starting at vertex 0, filling both vertices in one call.
        geometryArray.setCoordinates(0,coords);

        // Geometryコンポーネントを登録
        shape3dLine.addGeometry(geometryArray);
    }

}
