/*
 * Builds and owns the Java 3D scene graph for the 3D view. The root holds the background, the
 * mouse behaviors and an InfoBehavior, plus a chain of six TransformGroups whose product maps
 * offset-subtracted data coordinates into the virtual world. The first valid rectangle given to
 * addMapRectangle fixes the offset vector and the common Offset; until then, the coordinate
 * methods return null, false or do nothing. The view methods read and write those transforms, and
 * the projection helpers combine them with the View to get screen pixels. Four PointLineSet
 * instances hold checked, confirm, selected and test marks that can be added and cleared at run
 * time.
 */
package ixdefen.j3d.node;

import java.awt.Color;

import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.loader.FlagScene;
import ixdefen.util.ErrorLog;
import ixdefen.util.Offset;
import ixdefen.util.PickInfo;
import ixdefen.util.ZoomMediatable;

import org.jogamp.java3d.AmbientLight;
import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Background;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Canvas3D;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.DirectionalLight;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Light;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TriangleArray;
import org.jogamp.java3d.View;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehavior;
import org.jogamp.java3d.utils.behaviors.mouse.MouseBehaviorCallback;
import org.jogamp.java3d.utils.behaviors.mouse.MouseTranslate;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Matrix4d;
import org.jogamp.vecmath.Point2d;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;
import org.jogamp.vecmath.Vector3f;
import org.jogamp.vecmath.Vector4d;

/**
 * <p>タイトル: TrunkScene</p>
 * <pre>
 * 3D表示のシーングラフの幹です。
 * 地図・TIN・一時表示・点検点などのグループと、背景・光源・マウス操作を持ちます。
 *
 * root
 *  ├ 背景、マウス操作、情報ビヘイビア
 *  └ tgTranslate（平行移動）
 *     └ tgElevation（仰角 X軸回り）
 *        └ tgRotate（方位 Z軸回り）、光源
 *           └ tgScale（表示倍率）
 *              └ tgElevationScale（立体スケール Z方向）
 *                 └ tgOrigin（基準点を原点へ）
 *                    └ 地図、TIN、一時表示、点検点・確認点、選択表示、テスト線
 * </pre>
 * データの座標はオフセットベクトル（最初の地図矩形の中心）を差し引いて登録します。
 */
public class TrunkScene {

    /** 点の大きさの初期値 */
    private static final float POINT_SIZE = 4.0f;

    /** 点検点の色 */
    private static final Color3f COLOR_CHECKED = new Color3f(0.0f, 1.0f, 1.0f);

    /** 確認点の色 */
    private static final Color3f COLOR_CONFIRM = new Color3f(1.0f, 0.6f, 0.0f);

    /** 選択表示の色 */
    private static final Color3f COLOR_SELECTED = new Color3f(1.0f, 0.0f, 0.0f);

    /** 選択点の高さの差を示す線の色 */
    private static final Color3f COLOR_ALTI_DIFF = new Color3f(1.0f, 1.0f, 0.0f);

    /** 選択点の印の大きさ（画素） */
    private static final float SELECTED_POINT_SIZE = 9.0f;

    /** 矢じりの開き角（ラジアン） */
    private static final double ARROW_ANGLE = Math.toRadians(20.0);

    /** テスト線を描くシーン（static の addTestPolyline 用） */
    private static TrunkScene testScene;

    /** 3D表示のキャンバス */
    private Canvas3D canvas3d;

    /** ビュープラットフォームの変換 */
    private Transform3D triad;

    /** シーンのルート */
    private BranchGroup root;

    /** 背景 */
    private Background background;

    /** 環境光 */
    private AmbientLight ambientLight;

    /** 平行光 */
    private DirectionalLight directionalLight;

    /** 平行光の方向（水平成分）と仰角（度） */
    private double lightX = 1.0;
    /**
     * lightX and lightY give only the horizontal heading of the light, since their length is
     * normalised away; lightElevation is the downward angle in degrees. The defaults send light
     * toward +X and -Y, falling at 45 degrees.
     */
    private double lightY = -1.0;
    private double lightElevation = 45.0;

    /** 視点の変換 */
    private TransformGroup tgTranslate;
    /**
     * Listed from outermost to innermost. getViewGroups, getMatrix, setMatrix and getWorldToVworld
     * all depend on this order.
     */
    private TransformGroup tgElevation;
    private TransformGroup tgRotate;
    private TransformGroup tgScale;
    private TransformGroup tgElevationScale;
    private TransformGroup tgOrigin;

    /** マウス操作 */
    private HorizontalMouseRotate mouseRotate;
    private MouseTranslate mouseTranslate;
    private MouseScale mouseScale;

    /** 情報ビヘイビア */
    private InfoBehavior infoBehavior;

    /** 地図・TIN のグループと表示スイッチ */
    private Switch switchMap;
    /**
     * mapGroup sits under switchMap, and both TIN groups sit under switchTin, so each switch hides
     * its whole layer at once. tmpGroup has no switch and is always shown.
     */
    private BranchGroup mapGroup;
    private Switch switchTin;
    private BranchGroup tinGroup;
    private BranchGroup tinGroupTransparent;
    private BranchGroup tmpGroup;

    /** 点検点・確認点・選択表示・テスト線 */
    private PointLineSet checkedSet;
    private PointLineSet confirmSet;
    private PointLineSet selectedSet;
    private PointLineSet testSet;

    /** オフセットベクトル（最初の地図矩形で決まる） */
    private Vector3d offsetVector;

    /** 全地図矩形 */
    private Rect3d mapRect;

    /** 地図矩形に高さの範囲があるか */
    private boolean hasMapElevation = false;

    /** 表示倍率と立体スケール */
    private double scale = 1.0;
    /**
     * Cached value of the Z factor in tgElevationScale, kept in step by setElevationScale and
     * setMatrix. scale is refreshed from tgScale by getScale.
     */
    private double elevationScale = 1.0;

    /** 矢印の表示設定 */
    private boolean showArrow = false;
    /**
     * These settings only affect lines added by addSelectedPolyline after setArrowSetting is
     * called; lines already drawn are not changed.
     */
    private double arrowLength = 1.0;
    private boolean fillArrow = false;

    /** 選択点の高さの差を表示中か */
    private boolean altiDiff = false;

    /** 標高差の旗(最初の旗で作る) */
    private FlagScene altiDiffFlagScene;

    /**
     * コンストラクタです。
     * @param canvas3d 3D表示のキャンバス
     * @param triad ビュープラットフォームの変換
     * @param zoomMediatable マウスによる倍率変更の通知先
     * @param has3D 3D表示あり（false なら回転させない）
     * @param callback マウスによる視点変更の通知先
     */
    public TrunkScene(Canvas3D canvas3d, Transform3D triad,
            ZoomMediatable zoomMediatable, boolean has3D, MouseBehaviorCallback callback) {
        this.canvas3d = canvas3d;
        // The view platform transform is copied, so later changes to the caller's object are not
        // seen by getEyePoint or getWorldToScreen.
        this.triad = new Transform3D(triad);
        // A radius of Double.MAX_VALUE keeps the background, the lights and the behaviors active
        // wherever the view moves.
        BoundingSphere bounds = new BoundingSphere(new Point3d(), Double.MAX_VALUE);

        root = new BranchGroup();
        root.setCapability(BranchGroup.ALLOW_DETACH);

        background = new Background(new Color3f(0.0f, 0.0f, 0.0f));
        // Capabilities can only be set before the node goes live. These let setBackgroudColor
        // change the colour later.
        background.setCapability(Background.ALLOW_COLOR_READ);
        background.setCapability(Background.ALLOW_COLOR_WRITE);
        background.setApplicationBounds(bounds);
        root.addChild(background);

        // The nesting order defines the transform: a data point is first shifted by tgOrigin, then
        // stretched vertically, scaled, turned in azimuth, tilted, and finally translated.
        tgTranslate = createTransformGroup();
        tgElevation = createTransformGroup();
        tgRotate = createTransformGroup();
        tgScale = createTransformGroup();
        tgElevationScale = createTransformGroup();
        tgOrigin = createTransformGroup();
        root.addChild(tgTranslate);
        tgTranslate.addChild(tgElevation);
        tgElevation.addChild(tgRotate);
        tgRotate.addChild(tgScale);
        tgScale.addChild(tgElevationScale);
        tgElevationScale.addChild(tgOrigin);

        // 光源は方位の回転に従う
        ambientLight = new AmbientLight(new Color3f(0.4f, 0.4f, 0.4f));
        directionalLight = new DirectionalLight(new Color3f(0.8f, 0.8f, 0.8f), new Vector3f(0, 0, -1));
        Light[] lights = {ambientLight, directionalLight};
        for (Light light : lights) {
            // The capabilities are set before going live, so state and colour can still be changed
            // through getAmbientLight and getDirectionalLight. Because the lights sit under
            // tgRotate and tgElevation, they turn and tilt with the terrain and keep the same
            // shading as the view moves.
            light.setCapability(Light.ALLOW_STATE_READ);
            light.setCapability(Light.ALLOW_STATE_WRITE);
            light.setCapability(Light.ALLOW_COLOR_READ);
            light.setCapability(Light.ALLOW_COLOR_WRITE);
            light.setInfluencingBounds(bounds);
            tgRotate.addChild(light);
        }
        directionalLight.setCapability(DirectionalLight.ALLOW_DIRECTION_READ);
        directionalLight.setCapability(DirectionalLight.ALLOW_DIRECTION_WRITE);
        // Applies the default heading and 45-degree elevation to the directional light.
        updateLightDirection();

        // データのグループ
        mapGroup = createBranchGroup();
        switchMap = createSwitch();
        switchMap.addChild(mapGroup);
        tinGroup = createBranchGroup();
        tinGroupTransparent = createBranchGroup();
        switchTin = createSwitch();
        switchTin.addChild(tinGroup);
        // Both TIN groups share one switch, so setTinVisible shows or hides the opaque and the
        // transparent TIN together.
        switchTin.addChild(tinGroupTransparent);
        // TIN だけのピック用のルート
        BranchGroup tinRoot = new BranchGroup();
        tinRoot.addChild(switchTin);
        tmpGroup = createBranchGroup();
        tgOrigin.addChild(switchMap);
        tgOrigin.addChild(tinRoot);
        tgOrigin.addChild(tmpGroup);

        checkedSet = new PointLineSet(COLOR_CHECKED, POINT_SIZE);
        confirmSet = new PointLineSet(COLOR_CONFIRM, POINT_SIZE);
        selectedSet = new PointLineSet(COLOR_SELECTED, SELECTED_POINT_SIZE);
        testSet = new PointLineSet(COLOR_SELECTED, POINT_SIZE);
        // Each set's switch hangs under tgOrigin, so the marks use the same offset-subtracted
        // coordinates and the same view transforms as the data.
        tgOrigin.addChild(checkedSet.switchSet);
        tgOrigin.addChild(confirmSet.switchSet);
        tgOrigin.addChild(selectedSet.switchSet);
        tgOrigin.addChild(testSet.switchSet);

        // マウス操作（左:回転 右:平行移動 中・ホイール:倍率）
        mouseRotate = new HorizontalMouseRotate(tgRotate, tgElevation, this, has3D);
        mouseRotate.setupCallback(callback);
        mouseTranslate = new MouseTranslate(tgTranslate);
        mouseTranslate.setupCallback(callback);
        mouseScale = new MouseScale(tgScale, zoomMediatable);
        infoBehavior = new InfoBehavior(canvas3d, tinRoot, mapGroup, this);
        MouseBehavior[] mouseBehaviors = {mouseRotate, mouseTranslate, mouseScale};
        for (MouseBehavior behavior : mouseBehaviors) {
            behavior.setSchedulingBounds(bounds);
            root.addChild(behavior);
        }
        infoBehavior.setSchedulingBounds(bounds);
        root.addChild(infoBehavior);

        // The most recently built TrunkScene becomes the target of the static addTestPolyline.
        testScene = this;
        return;
    }//end of コンストラクタ

    /**
     * 実行時に変換を書き換えられる TransformGroup を作ります。
     */
    private static TransformGroup createTransformGroup() {
        TransformGroup transformGroup = new TransformGroup();
        // Transform read and write capabilities let the view methods and the mouse behaviors
        // change the group after it is live. Pick reporting keeps the group visible in pick paths.
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        transformGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        transformGroup.setCapability(Node.ENABLE_PICK_REPORTING);
        return transformGroup;
    }

    /**
     * 実行時に子を追加・削除できる BranchGroup を作ります。
     */
    private static BranchGroup createBranchGroup() {
        BranchGroup branchGroup = new BranchGroup();
        branchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        branchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
        // Extend and write capabilities allow children to be added to and removed from the live
        // group; read capability allows indexOfChild in removeMapGroup.
        branchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        return branchGroup;
    }

    /**
     * 表示を切り替えられる Switch を作ります（最初は表示）。
     */
    private static Switch createSwitch() {
        // CHILD_ALL makes every child visible from the start; the switch capabilities let the
        // set*Visible methods change this while live.
        Switch showSwitch = new Switch(Switch.CHILD_ALL);
        showSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
        showSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
        showSwitch.setCapability(Group.ALLOW_CHILDREN_READ);
        return showSwitch;
    }

    //------------------------------------------------------------ グループ

    /**
     * シーンのルートを返します。
     * @return ルート
     */
    public BranchGroup getRoot() {
        return root;
    }

    /**
     * 地図のグループを追加します。
     * @param branchGroup 追加するグループ
     */
    public void addMapGroup(BranchGroup branchGroup) {
        addGroup(mapGroup, branchGroup);
    }

    /**
     * 地図のグループを外します。
     * @param branchGroup 外すグループ
     */
    public void removeMapGroup(BranchGroup branchGroup) {
        // A group that is not a direct child of mapGroup is only logged, and the graph is left
        // unchanged.
        if (mapGroup.indexOfChild(branchGroup) < 0) {
            ErrorLog.println("TrunkScene::removeMapGroup not in map group");
            return;
        }
        mapGroup.removeChild(branchGroup);
    }

    /**
     * 不透明な TIN のグループを追加します。
     * @param branchGroup 追加するグループ
     */
    public void addTinGroup(BranchGroup branchGroup) {
        addGroup(tinGroup, branchGroup);
    }

    /**
     * 半透明な TIN のグループを追加します（不透明な TIN の後に描かれる）。
     * @param branchGroup 追加するグループ
     */
    public void addTinGroupTransparent(BranchGroup branchGroup) {
        addGroup(tinGroupTransparent, branchGroup);
    }

    /**
     * 一時表示のグループを追加します。
     * @param branchGroup 追加するグループ
     */
    public void addTmpGroup(BranchGroup branchGroup) {
        addGroup(tmpGroup, branchGroup);
    }

    /**
     * グループを追加します。後で外せるように、まだ生きていなければ切り離しを許可します。
     */
    private static void addGroup(BranchGroup parent, BranchGroup branchGroup) {
        if (branchGroup == null) {
            ErrorLog.println("TrunkScene::addGroup null branchGroup");
            return;
        }
        // Capabilities cannot be set once a node is live or compiled, so ALLOW_DETACH is added
        // only while that is still allowed. Groups that arrive live or compiled keep whatever
        // capabilities they already have.
        if (!branchGroup.isLive() && !branchGroup.isCompiled()) {
            branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        }
        parent.addChild(branchGroup);
    }

    /**
     * 地図の表示・非表示を設定します。
     * @param flag true:表示
     */
    public void setMapVisible(boolean flag) {
        switchMap.setWhichChild(flag ? Switch.CHILD_ALL : Switch.CHILD_NONE);
    }

    /**
     * TIN の表示・非表示を設定します。
     * @param flag true:表示
     */
    public void setTinVisible(boolean flag) {
        switchTin.setWhichChild(flag ? Switch.CHILD_ALL : Switch.CHILD_NONE);
    }

    //------------------------------------------------------------ 地図矩形と原点

    /**
     * 地図矩形を追加します。最初の矩形の中心がオフセットベクトルになります。
     * null や範囲の無い矩形（何も読まなかった処理の矩形）は使いません。
     * @param rect 地図矩形
     * @param elevation true なら高さの範囲も使う
     */
    public void addMapRectangle(Rect3d rect, boolean elevation) {
        // Rectangles without an XY range are dropped before they can change mapRect or the offset.
        if (rect == null || !rect.isValidXY()) {
            ErrorLog.println("TrunkScene::addMapRectangle null or empty rect");
            return;
        }
        // 高さの範囲が無い矩形 (2次元のデータ) は高さを使わない
        elevation = elevation && rect.isValidZ();
        if (mapRect == null) {
            // The first rectangle seeds mapRect with a zero Z range; later rectangles only widen
            // the X and Y bounds.
            mapRect = new Rect3d(rect.minX, rect.minY, 0.0, rect.maxX, rect.maxY, 0.0);
        } else {
            mapRect.minX = Math.min(mapRect.minX, rect.minX);
            mapRect.minY = Math.min(mapRect.minY, rect.minY);
            mapRect.maxX = Math.max(mapRect.maxX, rect.maxX);
            mapRect.maxY = Math.max(mapRect.maxY, rect.maxY);
        }
        if (elevation) {
            // The first rectangle with heights replaces the zero placeholder instead of merging
            // with it, so a 0 that never came from data does not widen the height range. Later
            // rectangles with heights are merged.
            if (hasMapElevation) {
                mapRect.minZ = Math.min(mapRect.minZ, rect.minZ);
                mapRect.maxZ = Math.max(mapRect.maxZ, rect.maxZ);
            } else {
                mapRect.minZ = rect.minZ;
                mapRect.maxZ = rect.maxZ;
                hasMapElevation = true;
            }
        }
        // Only the first valid rectangle sets the offset. Example: a first rectangle spanning X
        // 1000 to 2000 and Y 500 to 700, without heights, gives an offset of (1500, 600, 0); later
        // rectangles widen mapRect but leave the offset as it is.
        if (offsetVector == null) {
            double z = elevation ? (rect.minZ + rect.maxZ) / 2.0 : 0.0;
            offsetVector = new Vector3d((rect.minX + rect.maxX) / 2.0,
                    (rect.minY + rect.maxY) / 2.0, z);
            // 線の Proxy などが使う共通オフセットにもする
            Offset.setCommonOffset(offsetVector.x, offsetVector.y, offsetVector.z, true);
            // Passing the offset itself gives tgOrigin a zero translation, so rotation and scaling
            // start centred on the middle of the first rectangle.
            setOrigin(offsetVector.x, offsetVector.y, offsetVector.z, 0.0);
        }
    }

    /**
     * オフセットベクトルを返します。地図矩形が無いときは null です。
     * @return オフセットベクトル
     */
    public Vector3d getOffsetVector() {
        return offsetVector;
    }

    /**
     * 全地図矩形の中心を返します。地図矩形が無いときは null です。
     * @return 中心
     */
    public Point3d getCenter() {
        if (mapRect == null) {
            return null;
        }
        // This is the centre of all merged rectangles, so it can differ from the offset vector
        // once more rectangles have been added.
        return new Point3d((mapRect.minX + mapRect.maxX) / 2.0,
                (mapRect.minY + mapRect.maxY) / 2.0,
                hasMapElevation ? (mapRect.minZ + mapRect.maxZ) / 2.0 : 0.0);
    }

    /**
     * 基準点を原点（回転と拡大の中心）にします。
     * @param x 基準点X
     * @param y 基準点Y
     * @param z 基準点Z
     * @param elevation 基準点から視点中心までの高さ
     */
    public void setOrigin(double x, double y, double z, double elevation) {
        if (offsetVector == null) {
            ErrorLog.println("TrunkScene::setOrigin null offsetVector");
            return;
        }
        Transform3D transform3D = new Transform3D();
        // The translation moves the data point (x, y, z + elevation), already offset-subtracted,
        // to the origin. Example: with offset (1500, 600, 0), a point (1600, 650, 20) and
        // elevation 5, the translation is (-100, -50, -25).
        transform3D.setTranslation(new Vector3d(-(x - offsetVector.x),
                -(y - offsetVector.y), -(z + elevation - offsetVector.z)));
        tgOrigin.setTransform(transform3D);
    }

    //------------------------------------------------------------ 視点

    /**
     * 回転と平行移動を初期化します。
     */
    public void initPosition() {
        resetTranslate();
        resetRotation();
    }

    /**
     * 平行移動を初期化します。
     */
    public void resetTranslate() {
        tgTranslate.setTransform(new Transform3D());
    }

    /**
     * 回転（方位と仰角）を初期化し、真上からの視点にします。
     */
    public void resetRotation() {
        // Both tilt and azimuth become identity, which gives the straight-down view.
        tgRotate.setTransform(new Transform3D());
        tgElevation.setTransform(new Transform3D());
    }

    /**
     * 回転できるかを設定します。回転不可にすると回転は初期化されます。
     * @param flag true:回転可
     */
    public void setCanRotate(boolean flag) {
        mouseRotate.setCanRotate(flag);
    }

    public boolean isCanRotate() {
        return mouseRotate.isCanRotate();
    }

    /**
     * 視点の仰角を度で設定します。0 なら水平視点です。
     * @param degrees 仰角（度）
     */
    public void setCameraEyesHorizontal(double degrees) {
        mouseRotate.setCameraEyesHorizontal(degrees);
    }

    public double getCameraEyesHorizontal() {
        return mouseRotate.getCameraEyesHorizontal();
    }

    /**
     * 視線の方位角（X軸から反時計回り、ラジアン）を設定します。0 なら東を見ます。
     * @param radian 方位角
     */
    public void setDirectionAngleWorld(double radian) {
        Transform3D transform3D = new Transform3D();
        // The Z rotation is a quarter turn minus the angle, so radian π/2 gives the identity set
        // by resetRotation, and radian 0 turns the scene by π/2. getDirectionAngleWorld inverts
        // this.
        transform3D.rotZ(Math.PI / 2.0 - radian);
        tgRotate.setTransform(transform3D);
    }

    /**
     * 視線の方位角（X軸から反時計回り、ラジアン）を返します。
     * @return 方位角
     */
    public double getDirectionAngleWorld() {
        Transform3D transform3D = new Transform3D();
        tgRotate.getTransform(transform3D);
        Matrix4d matrix = new Matrix4d();
        transform3D.get(matrix);
        // atan2(m10, m00) recovers the Z rotation angle held in tgRotate, which is then converted
        // back. Example: after setDirectionAngleWorld(0), the matrix angle is π/2 and the result
        // is 0.
        return Math.PI / 2.0 - Math.atan2(matrix.m10, matrix.m00);
    }

    /**
     * 指定の方向（X軸から反時計回り、ラジアン）が画面の上になるように回転します。
     * @param radian 方向
     */
    public void setUpperAngle(double radian) {
        // Uses the same rotation as setDirectionAngleWorld, so the direction given here is treated
        // exactly as a viewing azimuth.
        setDirectionAngleWorld(radian);
    }

    /**
     * 表示倍率を設定します。
     * @param scale 倍率
     */
    public void setScale(double scale) {
        // Non-positive values are rejected before the cached field or the transform changes.
        if (scale <= 0.0) {
            ErrorLog.println("TrunkScene::setScale scale=" + scale);
            return;
        }
        this.scale = scale;
        Transform3D transform3D = new Transform3D();
        transform3D.setScale(scale);
        tgScale.setTransform(transform3D);
    }

    public double getScale() {
        Transform3D transform3D = new Transform3D();
        tgScale.getTransform(transform3D);
        // The value is read back from tgScale because mouseScale, which holds tgScale, can change
        // it without going through setScale. The cached field is refreshed as a side effect.
        scale = transform3D.getScale();
        return scale;
    }

    /**
     * 立体スケール（高さ方向の倍率）を設定します。
     * @param elevationScale 倍率
     */
    public void setElevationScale(double elevationScale) {
        if (elevationScale <= 0.0) {
            ErrorLog.println("TrunkScene::setElevationScale scale=" + elevationScale);
            return;
        }
        this.elevationScale = elevationScale;
        Transform3D transform3D = new Transform3D();
        // Only Z is scaled, so heights are exaggerated while X and Y stay as they are. For
        // example, 2.0 doubles every height difference on screen.
        transform3D.setScale(new Vector3d(1.0, 1.0, elevationScale));
        tgElevationScale.setTransform(transform3D);
    }

    public double getElevationScale() {
        return elevationScale;
    }

    /**
     * 視点の変換（6個の4×4行列、行優先）を返します。
     * 順に平行移動、仰角、方位、倍率、立体スケール、原点です。
     * @return 行列
     */
    public double[][] getMatrix() {
        TransformGroup[] groups = getViewGroups();
        double[][] matrix = new double[groups.length][16];
        Transform3D transform3D = new Transform3D();
        for (int i = 0; i < groups.length; i++) {
            groups[i].getTransform(transform3D);
            // Transform3D.get(double[]) fills 16 values row by row. One Transform3D is reused
            // because each call copies its values out into the matrix row.
            transform3D.get(matrix[i]);
        }
        return matrix;
    }

    /**
     * getMatrix で得た視点の変換を設定します。
     * @param matrix 6個の4×4行列
     */
    public void setMatrix(double[][] matrix) {
        TransformGroup[] groups = getViewGroups();
        // Only the outer length is checked. Each inner array is passed straight to the Transform3D
        // constructor, which reads 16 values.
        if (matrix == null || matrix.length != groups.length) {
            ErrorLog.println("TrunkScene::setMatrix bad matrix");
            return;
        }
        for (int i = 0; i < groups.length; i++) {
            groups[i].setTransform(new Transform3D(matrix[i]));
        }
        Transform3D transform3D = new Transform3D();
        tgElevationScale.getTransform(transform3D);
        Vector3d scaleVector = new Vector3d();
        transform3D.getScale(scaleVector);
        // The cached values are re-derived from the newly set matrices: elevationScale takes the Z
        // component of tgElevationScale's scale, and getScale refreshes scale from tgScale.
        elevationScale = scaleVector.z;
        getScale();
    }

    private TransformGroup[] getViewGroups() {
        TransformGroup[] groups = {tgTranslate, tgElevation, tgRotate, tgScale, tgElevationScale, tgOrigin};
        return groups;
    }

    /**
     * データ座標から仮想世界座標への変換を返します。
     * @return 変換
     */
    private Transform3D getWorldToVworld() {
        Transform3D result = new Transform3D();
        Transform3D transform3D = new Transform3D();
        TransformGroup[] groups = getViewGroups();
        // Multiplying on the right in outer-to-inner order builds translate · elevation · rotate ·
        // scale · elevationScale · origin, the same product the scene graph applies to data nodes.
        for (int i = 0; i < groups.length; i++) {
            groups[i].getTransform(transform3D);
            result.mul(transform3D);
        }
        Transform3D offset = new Transform3D();
        if (offsetVector != null) {
            offset.setTranslation(new Vector3d(-offsetVector.x, -offsetVector.y, -offsetVector.z));
        }
        // The offset translation is applied first to a point, so the result accepts raw data
        // coordinates. This matches the offset that was subtracted when the data was registered;
        // with no offset yet, it is the identity.
        result.mul(offset);
        return result;
    }

    /**
     * 仮想世界座標の点をデータ座標に戻します。
     * @param point 仮想世界座標の点
     * @return データ座標の点
     */
    Point3d vworldToWorld(Point3d point) {
        Transform3D transform3D = getWorldToVworld();
        // Inverting the full data-to-virtual-world product maps a virtual-world point back into
        // raw data coordinates.
        transform3D.invert();
        Point3d result = new Point3d(point);
        transform3D.transform(result);
        return result;
    }

    /**
     * 視点の位置（データ座標）を返します。
     * @return 視点
     */
    public Point3d getEyePoint() {
        if (offsetVector == null) {
            return null;
        }
        Vector3d eye = new Vector3d();
        // The translation part of triad is the view platform position in the virtual world; it is
        // mapped back into data coordinates.
        triad.get(eye);
        return vworldToWorld(new Point3d(eye));
    }

    /**
     * 画面中心の参照点（データ座標）を返します。
     * @return 参照点
     */
    public Point3d getReferPoint() {
        if (offsetVector == null) {
            return null;
        }
        // The virtual-world origin is taken as the reference point at the screen centre and mapped
        // back into data coordinates.
        return vworldToWorld(new Point3d());
    }

    /**
     * データ座標からクリップ座標への変換を返します（calcScreenCoordinate で使う）。
     * @return 変換
     */
    public Transform3D getWorldToScreen() {
        View view = canvas3d.getView();
        // Width and height are clamped to at least 1, so the aspect ratio never divides by zero
        // before the canvas has a size.
        int width = Math.max(1, canvas3d.getWidth());
        int height = Math.max(1, canvas3d.getHeight());
        Transform3D projection = new Transform3D();
        projection.perspective(view.getFieldOfView(), (double) width / height,
                view.getFrontClipDistance(), view.getBackClipDistance());
        Transform3D viewInverse = new Transform3D(triad);
        viewInverse.invert();
        // The composed transform is projection · inverse view platform · data-to-virtual-world. A
        // data point goes into the virtual world, then into eye space, then into clip space.
        projection.mul(viewInverse);
        projection.mul(getWorldToVworld());
        return projection;
    }

    /**
     * データ座標の点の画面位置（画素）を求めます。
     * @param projection getWorldToScreen の変換
     * @param point データ座標の点
     * @param result 画面位置
     * @return 視点の前にあれば true
     */
    public boolean calcScreenCoordinate(Transform3D projection, Point3d point, Point2d result) {
        Vector4d point4d = new Vector4d(point.x, point.y, point.z, 1.0);
        projection.transform(point4d);
        // A non-positive w means the point is at or behind the eye, where the perspective divide
        // would flip it. In that case, false is returned and result is left unchanged.
        if (point4d.w <= 0.0) {
            return false;
        }
        // Normalised coordinates from -1 to 1 are mapped to pixels, with Y flipped because screen
        // Y grows downward. Example: on an 800 by 600 canvas, (0.5, 0.5) gives pixel (600, 150).
        result.x = (point4d.x / point4d.w + 1.0) / 2.0 * canvas3d.getWidth();
        result.y = (1.0 - point4d.y / point4d.w) / 2.0 * canvas3d.getHeight();
        return true;
    }

    public int getCanvas3dWidth() {
        return canvas3d.getWidth();
    }

    public int getCanvas3dHeight() {
        return canvas3d.getHeight();
    }

    /**
     * ピック情報の点が画面位置の近く（4画素以内）に見えるかを返します。
     * @param viewX 画面X
     * @param viewY 画面Y
     * @param pickInfo ピック情報（高さは持ち上げ量を加える）
     * @return 近ければ true
     */
    public boolean isPointPicked(int viewX, int viewY, PickInfo pickInfo) {
        if (pickInfo == null || offsetVector == null) {
            return false;
        }
        Point2d screen = new Point2d();
        // The pick's Z shift is added, so the test uses the raised position at which the point is
        // drawn.
        Point3d point = new Point3d(pickInfo.x, pickInfo.y, pickInfo.z + pickInfo.getShiftZ());
        if (!calcScreenCoordinate(getWorldToScreen(), point, screen)) {
            return false;
        }
        // The tolerance is a square of plus or minus 4 pixels on each axis, not a circle.
        return Math.abs(screen.x - viewX) <= 4.0 && Math.abs(screen.y - viewY) <= 4.0;
    }

    //------------------------------------------------------------ 描画

    /**
     * 再描画します。
     */
    public void redraw() {
        canvas3d.getView().repaint();
    }

    /**
     * View の最初のキャンバスを再描画します。
     */
    public void repaintCanvas3d0() {
        repaintCanvas3d(0);
    }

    /**
     * View の2番目のキャンバスを再描画します。
     */
    public void repaintCanvas3d1() {
        repaintCanvas3d(1);
    }

    private void repaintCanvas3d(int index) {
        View view = canvas3d.getView();
        // An index at or beyond the View's canvas count is ignored, so these calls do nothing when
        // fewer canvases are attached.
        if (view != null && index < view.numCanvas3Ds()) {
            view.getCanvas3D(index).repaint();
        }
    }

    public void requestFocus() {
        canvas3d.requestFocus();
    }

    /**
     * マウス操作モードを設定します。
     * @param mode 0:点移動・追加 1:水平方向移動 2:鉛直方向移動 3:延長 4:等高線の標高値設定
     */
    public void setOperationMode(int mode) {
        infoBehavior.setOperationMode(mode);
    }

    public InfoBehavior getInfoBehavior() {
        return infoBehavior;
    }

    //------------------------------------------------------------ 背景と光源

    public Background getBackgroundNode() {
        return background;
    }

    /**
     * 背景色を設定します。
     * @param color 色
     */
    public void setBackgroudColor(Color color) {
        // The colour is converted through Color3fCompensate before being set; this works while
        // live thanks to the capabilities set in the constructor.
        background.setColor(new Color3fCompensate(color));
    }

    public AmbientLight getAmbientLight() {
        return ambientLight;
    }

    public DirectionalLight getDirectionalLight() {
        return directionalLight;
    }

    /**
     * 平行光の進む方向（水平成分）を設定します。
     * @param x X成分
     * @param y Y成分
     */
    public void setDirectionalLightDirection(double x, double y) {
        lightX = x;
        lightY = y;
        updateLightDirection();
    }

    /**
     * 平行光の仰角（度）を設定します。
     * @param degree 仰角
     */
    public void setDirectionalLightElevation(double degree) {
        lightElevation = degree;
        updateLightDirection();
    }

    /**
     * 方向と仰角から、上から下へ進む平行光の向きを求めます。
     */
    private void updateLightDirection() {
        double horizontal = Math.hypot(lightX, lightY);
        double radian = Math.toRadians(lightElevation);
        Vector3f direction;
        // With no horizontal heading, the light points straight down whatever the elevation.
        if (horizontal == 0.0) {
            direction = new Vector3f(0.0f, 0.0f, -1.0f);
        } else {
            // The heading is normalised and then split by the elevation angle. Example: with the
            // defaults (1, -1, 45), this gives about (0.5, -0.5, -0.707), a unit vector pointing
            // downward.
            direction = new Vector3f((float) (lightX / horizontal * Math.cos(radian)),
                    (float) (lightY / horizontal * Math.cos(radian)),
                    (float) -Math.sin(radian));
        }
        directionalLight.setDirection(direction);
    }

    //------------------------------------------------------------ 点検点・確認点

    public void addCheckedPoints(int count, double[] x, double[] y, double[] z) {
        // Checked points are drawn without a raise; each call appends another PointArray until
        // clearCheckedPoints is called.
        checkedSet.addPoints(count, x, y, z, 0.0);
    }

    public void addCheckedPolylines(Polyline3d[] polylines) {
        checkedSet.addPolylines(polylines);
    }

    public void clearCheckedPoints(Vector3d offset) {
        checkedSet.clearPoints();
    }

    public void clearCheckedPolylines() {
        checkedSet.clearLines();
    }

    public void setCheckedPointsPointSize(float size) {
        checkedSet.setPointSize(size);
    }

    public void setCheckedPointsVisible(boolean flag) {
        checkedSet.setVisible(flag);
    }

    public void addConfirmPoints(int count, double[] x, double[] y, double[] z) {
        confirmSet.addPoints(count, x, y, z, 0.0);
    }

    public void addConfirmPolylines(Polyline3d[] polylines) {
        confirmSet.addPolylines(polylines);
    }

    public void clearConfirmPoints(Vector3d offset) {
        confirmSet.clearPoints();
    }

    public void clearConfirmPolylines() {
        confirmSet.clearLines();
    }

    public void setConfirmPointsPointSize(float size) {
        confirmSet.setPointSize(size);
    }

    public void setConfirmPointsVisible(boolean flag) {
        confirmSet.setVisible(flag);
    }

    //------------------------------------------------------------ 選択表示

    /**
     * 選択点を表示します。持ち上げがあれば元の高さとの間を線で結びます。
     * @param x X座標
     * @param y Y座標
     * @param elevation 高さ
     * @param shift 持ち上げ量
     * @param vectorMapped true なら高さの差の線を描く
     */
    public void addSelectedPoint(double x, double y, double elevation, double shift,
            boolean vectorMapped) {
        double[] xs = {x};
        double[] ys = {y};
        double[] zs = {elevation};
        // Points are cleared first, so only the latest selected point is shown; it is drawn raised
        // by shift.
        selectedSet.clearPoints();
        selectedSet.addPoints(1, xs, ys, zs, shift);
        // The vertical line from the data height up to the raised height is coloured with
        // COLOR_ALTI_DIFF, which routes it into extraGroup. clearSelectedPolyline therefore leaves
        // it in place, and only clearAltiDiffFlag removes it.
        if (vectorMapped && shift != 0.0) {
            double[] lx = {x, x};
            double[] ly = {y, y};
            double[] lz = {elevation, elevation + shift};
            selectedSet.addLine(2, lx, ly, lz, 0.0, COLOR_ALTI_DIFF);
            altiDiff = true;
        }
    }

    /**
     * 選択点の表示を消します。
     * @param offset オフセットベクトル
     */
    public void clearSelectedPoint(Vector3d offset) {
        selectedSet.clearPoints();
    }

    /**
     * 高さの差の線を消します。
     */
    public void clearAltiDiffFlag() {
        // Extra lines are removed only after addSelectedPoint has drawn one, as recorded by
        // altiDiff. Flags are emptied whenever a flag scene exists.
        if (altiDiff) {
            selectedSet.clearExtraLines();
            altiDiff = false;
        }
        if (altiDiffFlagScene != null) {
            altiDiffFlagScene.clear();
        }
    }

    /**
     * 標高差の旗(2つの高さを結ぶ線分、下の点、上に持ち上げたテキスト)を加えます。
     * @param text テキスト
     * @param x X座標
     * @param y Y座標
     * @param zLow 線分の一端の高さ
     * @param zHigh 線分の他端の高さ
     * @param textHeight テキストの大きさ
     * @param offset テキストを上げる高さ
     * @param color 色
     */
    public void addAltiDiffFlag(String text, double x, double y, double zLow, double zHigh,
            double textHeight, double offset, Color3f color) {
        if (offsetVector == null) {
            return;
        }
        // The FlagScene is built on first use and added to tmpGroup once; later flags are added to
        // the same scene, so clearAltiDiffFlag can empty it.
        if (altiDiffFlagScene == null) {
            altiDiffFlagScene = new FlagScene();
            addTmpGroup(altiDiffFlagScene.getSceneGroup());
        }
        altiDiffFlagScene.addFlag(text, x, y, zLow, zHigh, textHeight, offset, color, offsetVector);
    }

    /**
     * 選択線を表示します。矢印の表示が有効なら各線分の終点に矢じりを描きます。
     * @param count 点数
     * @param x X座標
     * @param y Y座標
     * @param z Z座標
     * @param upShift 持ち上げ量
     * @param lineWidth 線幅
     * @param worldMap true なら選択点の大きさを pointWidth にする
     * @param pointWidth 点の大きさ
     * @param vectorMap true なら頂点も表示する
     */
    public void addSelectedPolyline(int count, double[] x, double[] y, double[] z,
            double upShift, int lineWidth, boolean worldMap, int pointWidth, boolean vectorMap) {
        // Earlier selected lines and arrowheads are cleared, but earlier selected points are not;
        // points are only cleared by addSelectedPoint and clearSelectedPoint.
        selectedSet.clearLines();
        // Line width and point size live in attributes shared by every shape in this set, so the
        // new values also restyle marks that are already drawn. Non-positive widths are ignored.
        selectedSet.setLineWidth(lineWidth);
        if (worldMap && pointWidth > 0) {
            selectedSet.setPointSize(pointWidth);
        }
        selectedSet.addLine(count, x, y, z, upShift, null);
        if (vectorMap) {
            selectedSet.addPoints(count, x, y, z, upShift);
        }
        if (showArrow) {
            // One arrowhead is added per segment, at each segment's end point, using the raised
            // heights.
            for (int i = 1; i < count; i++) {
                addArrowHead(x[i - 1], y[i - 1], z[i - 1] + upShift, x[i], y[i], z[i] + upShift);
            }
        }
    }

    /**
     * 線分の終点に矢じりを描きます。
     */
    private void addArrowHead(double x0, double y0, double z0, double x1, double y1, double z1) {
        double dx = x1 - x0;
        double dy = y1 - y0;
        double length = Math.hypot(dx, dy);
        // A segment with no horizontal length has no heading, so no arrowhead is drawn.
        if (length == 0.0) {
            return;
        }
        double angle = Math.atan2(dy, dx);
        // The two barbs point back from the tip at 20 degrees on either side of the segment.
        // Example: for a segment from (0, 0) to (10, 0) with arrowLength 1, the barb ends are
        // about (9.06, 0.34) and (9.06, -0.34).
        double[] ax = {x1 - arrowLength * Math.cos(angle - ARROW_ANGLE), x1,
                x1 - arrowLength * Math.cos(angle + ARROW_ANGLE)};
        double[] ay = {y1 - arrowLength * Math.sin(angle - ARROW_ANGLE), y1,
                y1 - arrowLength * Math.sin(angle + ARROW_ANGLE)};
        // The arrowhead lies flat at the tip's height.
        double[] az = {z1, z1, z1};
        if (fillArrow) {
            // A filled head is a triangle; an open head is a 3-point strip running barb, tip,
            // barb.
            selectedSet.addTriangle(ax, ay, az);
        } else {
            selectedSet.addLine(3, ax, ay, az, 0.0, null);
        }
    }

    /**
     * 選択線の表示を消します。
     * @param offset オフセットベクトル
     */
    public void clearSelectedPolyline(Vector3d offset) {
        selectedSet.clearLines();
    }

    /**
     * 矢印の表示を設定します。
     * @param isShowArrow 表示するか
     * @param length 矢じりの長さ
     * @param isFillArrow 塗りつぶすか
     */
    public void setArrowSetting(boolean isShowArrow, double length, boolean isFillArrow) {
        this.showArrow = isShowArrow;
        this.arrowLength = length;
        this.fillArrow = isFillArrow;
    }

    public boolean isShowArrow() {
        return showArrow;
    }

    public double getArrowLength() {
        return arrowLength;
    }

    /**
     * 確認用の線を表示します。線が null なら確認用の線をすべて消します。
     * @param color 色
     * @param polyline 線
     */
    public static void addTestPolyline(Color color, Polyline3d polyline) {
        if (testScene == null) {
            ErrorLog.println("TrunkScene::addTestPolyline no scene");
            return;
        }
        // A null polyline clears all test lines rather than adding one.
        if (polyline == null) {
            testScene.testSet.clearLines();
            return;
        }
        testScene.testSet.addLine(polyline.size(), polyline.getX(), polyline.getY(),
                polyline.getZ(), 0.0, new Color3fCompensate(color));
    }

    //------------------------------------------------------------ 点と線の集合

    /**
     * 点と線を実行時に追加・削除できる集合です。
     */
    private class PointLineSet {
        /**
         * switchSet is left package-visible so the constructor of TrunkScene can hang it under
         * tgOrigin.
         */
        Switch switchSet;
        private Shape3D shapePoint;
        private BranchGroup lineGroup;
        private BranchGroup extraGroup;
        private PointAttributes pointAttributes;
        private LineAttributes lineAttributes;
        private Color3f color;

        PointLineSet(Color3f color, float pointSize) {
            this.color = color;
            // pointAttributes and lineAttributes are shared by every Appearance this set creates,
            // which is why setPointSize and setLineWidth change all existing marks at once. Their
            // write capabilities allow those changes while live.
            pointAttributes = new PointAttributes(pointSize, false);
            pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
            lineAttributes = new LineAttributes();
            lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
            shapePoint = new Shape3D();
            shapePoint.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
            shapePoint.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
            shapePoint.setAppearance(createAppearance(color));
            // Marks are not pickable, so they never get in the way of picking the terrain or map
            // beneath them.
            shapePoint.setPickable(false);
            lineGroup = createBranchGroup();
            extraGroup = createBranchGroup();
            switchSet = createSwitch();
            switchSet.addChild(shapePoint);
            switchSet.addChild(lineGroup);
            switchSet.addChild(extraGroup);
        }

        private Appearance createAppearance(Color3f color3f) {
            Appearance appearance = new Appearance();
            appearance.setColoringAttributes(new ColoringAttributes(color3f, ColoringAttributes.FASTEST));
            appearance.setPointAttributes(pointAttributes);
            appearance.setLineAttributes(lineAttributes);
            PolygonAttributes polygonAttributes = new PolygonAttributes();
            // Culling is disabled, so filled arrowheads are visible from both sides.
            polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
            appearance.setPolygonAttributes(polygonAttributes);
            return appearance;
        }

        /** データ座標の点列を、オフセットを引いた座標にします。 */
        private double[] toLocal(int count, double[] x, double[] y, double[] z, double shift) {
            // Before any map rectangle exists, the coordinates are used without an offset.
            Vector3d offset = (offsetVector != null) ? offsetVector : new Vector3d();
            double[] coord = new double[count * 3];
            for (int i = 0; i < count; i++) {
                coord[i * 3] = x[i] - offset.x;
                coord[i * 3 + 1] = y[i] - offset.y;
                // A null Z array means height 0 for every point, plus the shift.
                coord[i * 3 + 2] = (z != null ? z[i] : 0.0) + shift - offset.z;
            }
            return coord;
        }

        void addPoints(int count, double[] x, double[] y, double[] z, double shift) {
            if (count < 1) {
                return;
            }
            // Each call adds another PointArray to shapePoint, so points accumulate until
            // clearPoints removes all geometries.
            PointArray pointArray = new PointArray(count, GeometryArray.COORDINATES);
            pointArray.setCoordinates(0, toLocal(count, x, y, z, shift));
            shapePoint.addGeometry(pointArray);
        }

        void addPolylines(Polyline3d[] polylines) {
            if (polylines == null) {
                return;
            }
            for (Polyline3d polyline : polylines) {
                if (polyline != null) {
                    addLine(polyline.size(), polyline.getX(), polyline.getY(), polyline.getZ(), 0.0, null);
                }
            }
        }

        /** 線を追加します。色が null なら集合の色です。 */
        void addLine(int count, double[] x, double[] y, double[] z, double shift, Color3f lineColor) {
            // A strip needs at least two points; shorter input is ignored.
            if (count < 2) {
                return;
            }
            LineStripArray lineStripArray = new LineStripArray(count, GeometryArray.COORDINATES,
                    new int[] {count});
            lineStripArray.setCoordinates(0, toLocal(count, x, y, z, shift));
            addShape(lineStripArray, lineColor);
        }

        void addTriangle(double[] x, double[] y, double[] z) {
            TriangleArray triangleArray = new TriangleArray(3, GeometryArray.COORDINATES);
            triangleArray.setCoordinates(0, toLocal(3, x, y, z, 0.0));
            addShape(triangleArray, null);
        }

        private void addShape(GeometryArray geometryArray, Color3f shapeColor) {
            Shape3D shape3D = new Shape3D(geometryArray,
                    createAppearance(shapeColor != null ? shapeColor : color));
            shape3D.setPickable(false);
            // Each shape gets its own detachable BranchGroup, because only such children can be
            // removed from a live group; removeAllChildren in clearLines and clearExtraLines
            // depends on this.
            BranchGroup branchGroup = new BranchGroup();
            branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
            branchGroup.addChild(shape3D);
            // 高さの差の線は別のグループに入れる
            if (shapeColor == COLOR_ALTI_DIFF) {
                extraGroup.addChild(branchGroup);
            } else {
                lineGroup.addChild(branchGroup);
            }
        }

        void clearPoints() {
            shapePoint.removeAllGeometries();
        }

        void clearLines() {
            lineGroup.removeAllChildren();
        }

        void clearExtraLines() {
            extraGroup.removeAllChildren();
        }

        void setPointSize(float size) {
            // Non-positive sizes are logged and the current size is kept.
            if (size <= 0.0f) {
                ErrorLog.println("TrunkScene::setPointSize size=" + size);
                return;
            }
            pointAttributes.setPointSize(size);
        }

        void setLineWidth(float width) {
            if (width > 0.0f) {
                lineAttributes.setLineWidth(width);
            }
        }

        void setVisible(boolean flag) {
            switchSet.setWhichChild(flag ? Switch.CHILD_ALL : Switch.CHILD_NONE);
        }
    }

}//end of TrunkSceneクラス
