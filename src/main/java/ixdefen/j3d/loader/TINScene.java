/*
 * Renders triangulated surfaces in Java 3D. Each addTriPoint call turns a batch of triangles into
 * one Shape3D with per-face normals and optional texture coordinates, placed under a fixed graph
 * of visibility switch, elevation transform and parts group. All shapes share one Material,
 * PolygonAttributes, ColoringAttributes and optional transparency through one Appearance per
 * texture, so color, polygon mode and shading changes reach every shape at once. The scene starts
 * hidden until setVisible(true), and shapes stay unpickable until setPickable(true). Coordinates
 * are shifted by the origin when built, while the elevation offset is applied only through the
 * transform.
 */
package ixdefen.j3d.loader;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.geometry.TriPoint;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.PolygonAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.TextureAttributes;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.TransparencyAttributes;
import org.jogamp.java3d.TriangleArray;
import org.jogamp.java3d.loaders.SceneBase;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
 * TIN（三角形網）の描画用シーン
 * <p>
 * addTriPoint ごとに三角形の形状ノードを作り、表示スイッチの下に登録する。
 * 色は Material の拡散色、テクスチャがあれば三角形のテクスチャ座標で貼る。
 * 座標は原点（オフセット）を差し引き、標高オフセットだけ上下に移す。
 * getSceneGroup()でメンバ関数addChildを使用して
 * ルートノードにアクセスしないこと。
 */
public class TINScene extends SceneBase {

    /** 色の指定が無いときの拡散色 */
    public static final Color3f DIFFUSE_NORMAL = new Color3f(0.75f, 0.75f, 0.75f);

    /** 環境光の反射色の比率 */
    private static final float AMBIENT_RATIO = 0.4f;

    /** 表示スイッチ */
    private Switch switchVisible;

    /** 標高オフセットの変換 */
    private TransformGroup transformElevOffset;

    /** 形状ノードの親 */
    private BranchGroup branchParts;

    /** 標高オフセット */
    private double elevOffset = 0.0;

    /** 共有する表示属性 */
    private Material material;
    /**
     * These attribute objects are shared by every Appearance, so one setter call updates all
     * shapes.
     */
    private PolygonAttributes polygonAttributes;
    private ColoringAttributes coloringAttributes;
    private TransparencyAttributes transparencyAttributes;
    private TextureAttributes textureAttributes;

    /** テクスチャ（無ければ null） */
    private Texture[] textures;

    /** テクスチャごとの見え方（テクスチャが無ければ1個） */
    private Appearance[] appearances;

    /** ピック可能か */
    private boolean pickable = false;

    /** 作成した形状ノード */
    private ArrayList<Shape3D> shapeList = new ArrayList<Shape3D>();

    /**
     * Gray, opaque, back faces culled, and no textures.
     */
    public TINScene() {
        this(null, 0.0f, null, true, false);
    }

    public TINScene(Color color) {
        this(color, 0.0f, null, true, false);
    }

    /**
     * A transparency above 0 adds transparency attributes, while 0 leaves the shapes opaque.
     */
    public TINScene(Color color, float transparency) {
        this(color, transparency, null, true, false);
    }

    /**
     * @param color 色（null なら DIFFUSE_NORMAL）
     * @param transparency 透明度（0.0 で不透明）
     * @param isCullBack true なら裏面を描かない
     */
    public TINScene(Color color, float transparency, boolean isCullBack) {
        this(color, transparency, null, isCullBack, false);
    }

    /**
     * @param color 色（null ならテクスチャの色だけで描く）
     * @param textures テクスチャ
     * @param isCullBack true なら裏面を描かない
     * @param isTextureEnable true ならテクスチャを表示する
     */
    public TINScene(Color color, Texture[] textures, boolean isCullBack, boolean isTextureEnable) {
        // Textures start hidden here; setTextureEnable(true) shows them.
        this(color, 0.0f, textures, isCullBack, isTextureEnable);
    }

    /**
     * @param color 色
     * @param transparency 透明度
     * @param textures テクスチャ（表示する）
     * @param isCullBack true なら裏面を描かない
     */
    public TINScene(Color color, float transparency, Texture[] textures, boolean isCullBack) {
        // Textures are enabled from the start.
        this(color, transparency, textures, isCullBack, true);
    }

    private TINScene(Color color, float transparency, Texture[] textures,
            boolean isCullBack, boolean isTextureEnable) {
        super();
        createBaseGraph();
        createAppearance(color, transparency, textures, isCullBack, isTextureEnable);
    }

    /**
     * SCENE GRAPH の基準ノードを生成する。
     */
    private void createBaseGraph() {
        // branchParts receives one group per added batch while the scene may be live, so it needs
        // the children capabilities.
        branchParts = new BranchGroup();
        branchParts.setCapability(Group.ALLOW_CHILDREN_READ);
        branchParts.setCapability(Group.ALLOW_CHILDREN_WRITE);
        branchParts.setCapability(Group.ALLOW_CHILDREN_EXTEND);

        // Keeping the parts under this transform lets setElevOffset move every shape vertically
        // without touching the geometry.
        transformElevOffset = new TransformGroup();
        transformElevOffset.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        transformElevOffset.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        transformElevOffset.setCapability(Group.ALLOW_CHILDREN_READ);
        transformElevOffset.addChild(branchParts);

        // 最初は非表示、setVisible(true) で表示する
        switchVisible = new Switch(Switch.CHILD_NONE);
        switchVisible.setCapability(Switch.ALLOW_SWITCH_READ);
        switchVisible.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchVisible.setCapability(Group.ALLOW_CHILDREN_READ);
        switchVisible.addChild(transformElevOffset);

        BranchGroup bgTop = new BranchGroup();
        // Detachable so the scene can be removed from a live universe.
        bgTop.setCapability(BranchGroup.ALLOW_DETACH);
        bgTop.setCapability(Group.ALLOW_CHILDREN_READ);
        bgTop.addChild(switchVisible);
        setSceneGroup(bgTop);
    }

    /**
     * 表示属性を作る。
     */
    private void createAppearance(Color color, float transparency, Texture[] textures,
            boolean isCullBack, boolean isTextureEnable) {
        // Without a color, a copy of the gray default is used, so the public constant is never
        // handed to the Material.
        Color3f diffuse = (color != null) ? new Color3fCompensate(color)
                : new Color3f(DIFFUSE_NORMAL);
        // Ambient is 40% of diffuse; for example, the default 0.75 gray gives an ambient of 0.3.
        Color3f ambient = new Color3f(diffuse.x * AMBIENT_RATIO, diffuse.y * AMBIENT_RATIO,
                diffuse.z * AMBIENT_RATIO);
        // With no emissive or specular color and shininess 1, shading comes from diffuse and
        // ambient light only.
        material = new Material(ambient, new Color3f(0.0f, 0.0f, 0.0f), diffuse,
                new Color3f(0.0f, 0.0f, 0.0f), 1.0f);
        // Component write is needed for setColorSpecial to change colors while the scene is live.
        material.setCapability(Material.ALLOW_COMPONENT_READ);
        material.setCapability(Material.ALLOW_COMPONENT_WRITE);
        material.setLightingEnable(true);

        polygonAttributes = new PolygonAttributes();
        // Mode write lets setPolygonMode switch between points, lines and fill while the scene is
        // live.
        polygonAttributes.setCapability(PolygonAttributes.ALLOW_MODE_READ);
        polygonAttributes.setCapability(PolygonAttributes.ALLOW_MODE_WRITE);
        if (isCullBack) {
            polygonAttributes.setCullFace(PolygonAttributes.CULL_BACK);
        } else {
            // With both sides drawn, back-face normal flipping lights the underside as if it faced
            // the viewer.
            polygonAttributes.setCullFace(PolygonAttributes.CULL_NONE);
            polygonAttributes.setBackFaceNormalFlip(true);
        }

        // Gouraud is the default shade model, but because addShape gives all three corners of a
        // triangle the same normal, each face still lights evenly.
        coloringAttributes = new ColoringAttributes(diffuse, ColoringAttributes.SHADE_GOURAUD);
        coloringAttributes.setCapability(ColoringAttributes.ALLOW_SHADE_MODEL_READ);
        coloringAttributes.setCapability(ColoringAttributes.ALLOW_SHADE_MODEL_WRITE);

        // Zero or negative transparency leaves the attribute null and the shapes opaque; otherwise
        // NICEST is used.
        if (transparency > 0.0f) {
            transparencyAttributes = new TransparencyAttributes(
                    TransparencyAttributes.NICEST, transparency);
        }

        // Kept by reference so setTextureEnable can reach the same textures later.
        this.textures = textures;
        // One Appearance per texture, or a single one without textures; for example, 3 textures
        // give 3 appearances sharing the same material and attributes.
        int count = (textures != null && textures.length > 0) ? textures.length : 1;
        appearances = new Appearance[count];
        if (textures != null && textures.length > 0) {
            // 色が無ければテクスチャの色のまま、あれば陰影をかける
            textureAttributes = new TextureAttributes();
            textureAttributes.setTextureMode(color == null
                    ? TextureAttributes.REPLACE : TextureAttributes.MODULATE);
            for (int i = 0; i < textures.length; i++) {
                // Capabilities are set only while a texture is neither live nor compiled, because
                // Java 3D forbids setting them afterwards.
                if (textures[i] != null && !textures[i].isLive() && !textures[i].isCompiled()) {
                    textures[i].setCapability(Texture.ALLOW_ENABLE_READ);
                    textures[i].setCapability(Texture.ALLOW_ENABLE_WRITE);
                }
            }
        }
        for (int i = 0; i < count; i++) {
            Appearance appearance = new Appearance();
            appearance.setMaterial(material);
            appearance.setPolygonAttributes(polygonAttributes);
            appearance.setColoringAttributes(coloringAttributes);
            if (transparencyAttributes != null) {
                appearance.setTransparencyAttributes(transparencyAttributes);
            }
            // A null texture slot gets an appearance without a texture, and addShape then builds
            // geometry without texture coordinates for it.
            if (textureAttributes != null && textures[i] != null) {
                appearance.setTexture(textures[i]);
                appearance.setTextureAttributes(textureAttributes);
            }
            appearances[i] = appearance;
        }
        // Applied last, after the textures are attached to their appearances.
        setTextureEnable(isTextureEnable);
    }

    /**
     * 三角形を追加する（テクスチャ0番を使う）。
     * @param list TriPoint のリスト
     * @param type 三角形の種別（傾斜・標高の区分）
     * @param index シーン番号
     * @param org 座標原点
     */
    public synchronized void addTriPoint(ArrayList list, int type, int index, Vector3d org) {
        // Null or empty input adds nothing.
        if (list == null || list.size() == 0) {
            return;
        }
        // The list must hold only TriPoint objects, or toArray throws ArrayStoreException.
        TriPoint[] array = (TriPoint[]) list.toArray(new TriPoint[list.size()]);
        // The shape name joins type and index; for example, type 2 and index 5 give "2:5".
        addShape(array, 0, type + ":" + index, org);
    }

    /**
     * 三角形を追加する（テクスチャ0番を使う）。
     * @param triPoints 三角形
     * @param type 三角形の種別（傾斜・標高の区分）
     * @param index シーン番号
     * @param org 座標原点
     */
    public synchronized void addTriPoint(TriPoint[] triPoints, int type, int index, Vector3d org) {
        if (triPoints == null || triPoints.length == 0) {
            return;
        }
        addShape(triPoints, 0, type + ":" + index, org);
    }

    /**
     * テクスチャの番号を指定して三角形を追加する。
     * @param list TriPoint のリスト
     * @param textureIndex テクスチャの番号
     * @param org 座標原点
     */
    public synchronized void addTriPoint(ArrayList list, int textureIndex, Vector3d org) {
        if (list == null || list.size() == 0) {
            return;
        }
        TriPoint[] array = (TriPoint[]) list.toArray(new TriPoint[list.size()]);
        // An out-of-range texture number is logged inside addShape and falls back to texture 0.
        addShape(array, textureIndex, "texture:" + textureIndex, org);
    }

    /**
     * テクスチャごとに分けた三角形を追加する。lists[i] にはテクスチャ i を貼る。
     * @param lists テクスチャごとの TriPoint のリスト
     * @param type 三角形の種別
     * @param org 座標原点
     */
    public synchronized void addTriPoint(ArrayList[] lists, int type, Vector3d org) {
        if (lists == null) {
            return;
        }
        // The list index serves as both the texture number and the name suffix; null or empty
        // entries are skipped without shifting later indexes.
        for (int i = 0; i < lists.length; i++) {
            if (lists[i] == null || lists[i].size() == 0) {
                continue;
            }
            TriPoint[] array = (TriPoint[]) lists[i].toArray(new TriPoint[lists[i].size()]);
            addShape(array, i, type + ":" + i, org);
        }
    }

    /**
     * 三角形の形状ノードを作って登録する。
     */
    private void addShape(TriPoint[] triPoints, int textureIndex, String name, Vector3d org) {
        // A bad index is logged and texture 0 is used instead of failing.
        if (textureIndex < 0 || textureIndex >= appearances.length) {
            ErrorLog.println("TINScene::addShape textureIndex=" + textureIndex);
            textureIndex = 0;
        }
        Appearance appearance = appearances[textureIndex];
        // Texture coordinates are built only when the chosen appearance has a texture, so the
        // geometry format always matches the appearance.
        boolean hasTexture = appearance.getTexture() != null;
        int format = GeometryArray.COORDINATES | GeometryArray.NORMALS;
        if (hasTexture) {
            format |= GeometryArray.TEXTURE_COORDINATE_2;
        }
        int count = triPoints.length;
        // Each triangle needs nine coordinates, nine normal values and six texture values; for
        // example, 100 triangles give 900 doubles.
        double[] coord = new double[count * 9];
        float[] normal = new float[count * 9];
        float[] texCoord = hasTexture ? new float[count * 6] : null;
        Vector3d v1 = new Vector3d();
        Vector3d v2 = new Vector3d();
        Vector3d n = new Vector3d();
        for (int i = 0; i < count; i++) {
            TriPoint tri = triPoints[i];
            int c = i * 9;
            // Only the origin is subtracted here, because the transform applies the elevation
            // offset.
            coord[c] = tri.apex0.x - org.x;
            coord[c + 1] = tri.apex0.y - org.y;
            coord[c + 2] = tri.apex0.z - org.z;
            coord[c + 3] = tri.apex1.x - org.x;
            coord[c + 4] = tri.apex1.y - org.y;
            coord[c + 5] = tri.apex1.z - org.z;
            coord[c + 6] = tri.apex2.x - org.x;
            coord[c + 7] = tri.apex2.y - org.y;
            coord[c + 8] = tri.apex2.z - org.z;
            // 面の法線（頂点順が反時計回りの側が表）
            v1.sub(tri.apex1, tri.apex0);
            v2.sub(tri.apex2, tri.apex0);
            n.cross(v1, v2);
            // A degenerate triangle with collinear or repeated corners has a zero cross product,
            // so it gets an upward normal instead of the NaN that normalize would produce.
            if (n.lengthSquared() > 0.0) {
                n.normalize();
            } else {
                n.set(0.0, 0.0, 1.0);
            }
            // All three vertices share the face normal, which gives faceted lighting.
            for (int k = 0; k < 3; k++) {
                normal[c + k * 3] = (float) n.x;
                normal[c + k * 3 + 1] = (float) n.y;
                normal[c + k * 3 + 2] = (float) n.z;
            }
            if (hasTexture) {
                // Holds u and v for each corner, six floats in all; a null array leaves that
                // triangle's texture coordinates at zero.
                float[] texture = tri.getTexture();
                if (texture != null) {
                    System.arraycopy(texture, 0, texCoord, i * 6, 6);
                }
            }
        }
        // Three vertices per triangle.
        TriangleArray triangleArray = new TriangleArray(count * 3, format);
        // The read and intersect capabilities let picking test the triangles and let callers read
        // the geometry while the scene is live.
        triangleArray.setCapability(GeometryArray.ALLOW_COUNT_READ);
        triangleArray.setCapability(GeometryArray.ALLOW_COORDINATE_READ);
        triangleArray.setCapability(GeometryArray.ALLOW_FORMAT_READ);
        triangleArray.setCapability(Geometry.ALLOW_INTERSECT);
        triangleArray.setCoordinates(0, coord);
        triangleArray.setNormals(0, normal);
        if (hasTexture) {
            triangleArray.setTextureCoordinates(0, 0, texCoord);
        }

        Shape3D shape3D = new Shape3D(triangleArray, appearance);
        shape3D.setName(name);
        // ピックした形状から標高オフセットを求められるように、このシーンを持たせる
        shape3D.setUserData(this);
        shape3D.setCapability(Shape3D.ALLOW_GEOMETRY_READ);
        shape3D.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        shape3D.setCapability(Node.ALLOW_PICKABLE_READ);
        shape3D.setCapability(Node.ALLOW_PICKABLE_WRITE);
        shape3D.setCapability(Node.ENABLE_PICK_REPORTING);
        // Uses the current flag, so shapes added after setPickable match the earlier ones.
        shape3D.setPickable(pickable);
        // Kept in shapeList so that setPickable can reach every shape.
        shapeList.add(shape3D);

        // Each batch gets its own detachable group under branchParts.
        BranchGroup branchGroup = new BranchGroup();
        branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
        branchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        branchGroup.addChild(shape3D);
        branchParts.addChild(branchGroup);
    }

    /**
     * 表示／非表示を設定する。
     * @param isVisible true：表示
     */
    public void setVisible(boolean isVisible) {
        // Does nothing once tearDown has cleared the switch.
        if (switchVisible == null) {
            return;
        }
        switchVisible.setWhichChild(isVisible ? Switch.CHILD_ALL : Switch.CHILD_NONE);
    }

    /**
     * ピック可能かを設定する。
     * @param flag true：ピック可能
     */
    public void setPickable(boolean flag) {
        // Stored so that shapes created later start with the same flag.
        pickable = flag;
        for (Shape3D shape3D : shapeList) {
            shape3D.setPickable(flag);
        }
    }

    /**
     * 標高オフセット（上下の移動量）を設定する。
     * @param elevOffset 標高オフセット
     */
    public void setElevOffset(double elevOffset) {
        // The value is kept for getElevOffset and only Z moves; for example, 5.0 raises every
        // shape by 5 units.
        this.elevOffset = elevOffset;
        Transform3D transform3D = new Transform3D();
        transform3D.setTranslation(new Vector3d(0.0, 0.0, elevOffset));
        transformElevOffset.setTransform(transform3D);
    }

    public double getElevOffset() {
        return elevOffset;
    }

    /**
     * 描き方を設定する。
     * @param polygonMode PolygonAttributes.POLYGON_POINT/LINE/FILL
     */
    public void setPolygonMode(int polygonMode) {
        // Applies to every shape through the shared attributes, relying on the mode write
        // capability set at creation.
        polygonAttributes.setPolygonMode(polygonMode);
    }

    /**
     * シェードモデルを設定する。
     * @param shadeModel ColoringAttributes.SHADE_FLAT/SHADE_GOURAUD など
     */
    public void setShadeModel(int shadeModel) {
        // Applies to every shape through the shared attributes, relying on the shade-model write
        // capability set at creation.
        coloringAttributes.setShadeModel(shadeModel);
    }

    /**
     * テクスチャの表示を設定する。
     * @param flag true：表示
     */
    public void setTextureEnable(boolean flag) {
        // Without textures there is nothing to switch.
        if (textures == null) {
            return;
        }
        for (int i = 0; i < textures.length; i++) {
            if (textures[i] != null) {
                textures[i].setEnable(flag);
            }
        }
    }

    /**
     * 色を特別な色に変える。
     * @param color 色
     */
    public void setColorSpecial(Color3f color) {
        // Ambient is recomputed with the same 40% ratio so lit and shaded parts stay in
        // proportion; for example, red 1.0 gives an ambient red of 0.4.
        material.setDiffuseColor(color);
        material.setAmbientColor(new Color3f(color.x * AMBIENT_RATIO, color.y * AMBIENT_RATIO,
                color.z * AMBIENT_RATIO));
    }

    /**
     * 今の色（拡散色）を返す。
     */
    public Color3f getDiffuseColor() {
        // Returns a new Color3f filled from the Material, so changing it does not change the
        // scene.
        Color3f color = new Color3f();
        material.getDiffuseColor(color);
        return color;
    }

    /**
     * 参照を解放する。
     */
    public void tearDown() {
        // Removes every shape group and then drops the references; the Material and the shared
        // attribute objects are kept.
        if (branchParts != null) {
            branchParts.removeAllChildren();
        }
        shapeList.clear();
        branchParts = null;
        switchVisible = null;
        textures = null;
        appearances = null;
    }
}
