/*
 * Builds and updates 2D text labels in the scene, loads image files as textures and edits coloring
 * attributes through a color chooser. createBillboardText wraps a Text2D in a TransformGroup
 * positioned by createTextTransform relative to an origin vector, with an optional Billboard.
 * changeTextTransform and changeTextString later update such a label in place by finding the first
 * TransformGroup or Text2D under a Switch with a depth-first search. Both public texture loaders
 * share one private method that differs only in whether mipmaps are generated.
 */
package ixdefen.j3d.node;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JColorChooser;

import ixdefen.j3d.Color3fCompensate;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Billboard;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Texture;
import org.jogamp.java3d.Texture2D;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.utils.geometry.Text2D;
import org.jogamp.java3d.utils.image.TextureLoader;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3d;

/**
 * <p>タイトル: NodeUtil</p>
 * 文字列ノード、テクスチャ、色属性を扱うヘルパーです。
 */
public class NodeUtil {

    /**
     * 文字列のフォント名
     */
    private static final String FONT_NAME = "dialog.plain";

    /**
     * 文字列のフォントサイズ
     */
    private static final int FONT_SIZE = 16;

    /**
     * Text2D の文字の高さ（フォントサイズ 16 のとき 16/256）
     */
    private static final double TEXT2D_HEIGHT = FONT_SIZE / 256.0;

    /**
     * 文字列の変換を求めます。
     * @return 変換
     */
    private static Transform3D createTextTransform(double x, double y, double z,
            double radian, double textSize, Vector3d org) {
        Transform3D transform3D = new Transform3D();
        // rotZ は行列全体を置き換えるので、スケールと移動より先に行う
        if (radian != 0.0) {
            transform3D.rotZ(radian);
        }
        // The scale maps the Text2D's own height to textSize; for example, textSize 2.0 gives 2.0
        // / 0.0625 = 32.
        transform3D.setScale(textSize / TEXT2D_HEIGHT);
        // Positions are stored relative to org; for example, x=1000 with org.x=990 places the text
        // at 10.
        transform3D.setTranslation(new Vector3d(x - org.x, y - org.y, z - org.z));
        return transform3D;
    }//end of メソッド createTextTransform

    /**
     * 文字列ノードを作成します。
     * @param text 文字列
     * @param x 配置位置のX座標
     * @param y 配置位置のY座標
     * @param z 配置位置のZ座標
     * @param height 配置位置から持ち上げる高さ
     * @param textSize 文字の高さ
     * @param color 色
     * @param isBillboard true なら常に視点に向ける
     * @param org 座標原点
     * @return 文字列ノードの変換ノード
     */
    public static TransformGroup createBillboardText(String text,
            double x, double y, double z, double height, double textSize,
            Color3f color, boolean isBillboard, Vector3d org) {
        // height is added to z only here; changeTextTransform uses z as given, so a caller moving
        // the text later must include any lift itself.
        TransformGroup transformGroup = new TransformGroup(
                createTextTransform(x, y, z + height, 0.0, textSize, org));
        // These capabilities let changeTextTransform search the children and replace the transform
        // after the node is live.
        transformGroup.setCapability(Group.ALLOW_CHILDREN_READ);
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        transformGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);

        Text2D text2D = new Text2D(text, color, FONT_NAME, FONT_SIZE, Font.PLAIN);
        // Appearance and geometry write access allows setString to rebuild the text later, and
        // disabling picking keeps labels out of pick results.
        text2D.setCapability(Shape3D.ALLOW_APPEARANCE_READ);
        text2D.setCapability(Shape3D.ALLOW_APPEARANCE_WRITE);
        text2D.setCapability(Shape3D.ALLOW_GEOMETRY_WRITE);
        text2D.setPickable(false);

        if (isBillboard) {
            // 文字の回転用の変換ノードをはさみ、Billboard で視点に向ける
            TransformGroup rotateGroup = new TransformGroup();
            rotateGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
            rotateGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
            rotateGroup.setCapability(Group.ALLOW_CHILDREN_READ);
            rotateGroup.addChild(text2D);
            // The billboard turns rotateGroup about its local origin, where the text is anchored,
            // and its unbounded scheduling region keeps it active from any viewpoint.
            Billboard billboard = new Billboard(rotateGroup,
                    Billboard.ROTATE_ABOUT_POINT, new Point3f(0.0f, 0.0f, 0.0f));
            billboard.setSchedulingBounds(
                    new BoundingSphere(new Point3d(), Double.MAX_VALUE));
            transformGroup.addChild(rotateGroup);
            // findTransformGroup tests a node before its children, so it returns this outer group
            // rather than rotateGroup; later moves therefore change position and scale and leave
            // the billboard's rotation alone.
            transformGroup.addChild(billboard);
        } else {
            transformGroup.addChild(text2D);
        }
        return transformGroup;
    }//end of メソッド createBillboardText

    /**
     * スイッチ配下の文字列ノードの位置・向き・大きさを変更します。
     * @param showSwitch 文字列ノードを持つスイッチ
     * @param x X座標
     * @param y Y座標
     * @param z Z座標
     * @param radian 向き（ラジアン）
     * @param textSize 文字の高さ
     * @param org 座標原点
     */
    public static void changeTextTransform(Switch showSwitch,
            double x, double y, double z, double radian, double textSize, Vector3d org) {
        // Only the first TransformGroup in depth-first order is updated; if the Switch has none, a
        // message is logged and nothing changes.
        TransformGroup transformGroup = findTransformGroup(showSwitch);
        if (transformGroup == null) {
            ErrorLog.println("NodeUtil::changeTextTransform no TransformGroup");
            return;
        }
        // The whole transform is rebuilt, so an earlier rotation, scale or position is replaced
        // rather than combined.
        transformGroup.setTransform(createTextTransform(x, y, z, radian, textSize, org));
        return;
    }//end of メソッド changeTextTransform

    /**
     * スイッチ配下の文字列を変更します。
     * @param showSwitch 文字列ノードを持つスイッチ
     * @param text 新しい文字列
     */
    public static void changeTextString(Switch showSwitch, String text) {
        // For a billboard label the Text2D sits under rotateGroup, which the depth-first search
        // still reaches.
        Text2D text2D = findText2D(showSwitch);
        if (text2D == null) {
            ErrorLog.println("NodeUtil::changeTextString no Text2D");
            return;
        }
        text2D.setString(text);
        return;
    }//end of メソッド changeTextString

    /**
     * 色選択ダイアログで色属性の色を変更します。
     * @param coloringAttributes 色属性（ALLOW_COLOR_READ/WRITE が必要）
     * @param component ダイアログの親
     * @param title ダイアログの題名
     */
    public static void changeColoringAttributesColor(
            ColoringAttributes coloringAttributes, Component component, String title) {
        Color3f color3f = new Color3f();
        // Color3f components run from 0 to 1, the range the float Color constructor expects.
        coloringAttributes.getColor(color3f);
        Color color = JColorChooser.showDialog(component, title,
                new Color(color3f.x, color3f.y, color3f.z));
        // キャンセルのときは変更しない
        if (color == null) {
            return;
        }
        coloringAttributes.setColor(new Color3fCompensate(color));
        return;
    }//end of メソッド changeColoringAttributesColor

    /**
     * 画像ファイルからテクスチャを作成します。
     * @param file 画像ファイル
     * @param component 画像の監視に使うコンポーネント
     * @return テクスチャ。読めないときは null
     */
    public static Texture2D loadTexture(File file, Component component) {
        // Flags 0 means no mipmaps, so only the magnification filter is set on the result.
        return loadTexture(file, component, 0);
    }//end of メソッド loadTexture(File, Component)

    /**
     * 画像ファイルから縮小画像（ミップマップ）付きのテクスチャを作成します。
     * @param file 画像ファイル
     * @param component 画像の監視に使うコンポーネント
     * @return テクスチャ。読めないときは null
     */
    public static Texture loadTextureFactorial(File file, Component component) {
        return loadTexture(file, component, TextureLoader.GENERATE_MIPMAP);
    }//end of メソッド loadTextureFactorial(File, Component)

    /**
     * 画像ファイルからテクスチャを作成します。
     */
    private static Texture2D loadTexture(File file, Component component, int flags) {
        BufferedImage image;
        try {
            // ImageIO.read returns null instead of throwing when no reader supports the file,
            // which the next check covers.
            image = ImageIO.read(file);
        } catch (IOException e) {
            ErrorLog.println("NodeUtil::loadTexture " + file + " " + e);
            return null;
        }
        if (image == null) {
            ErrorLog.println("NodeUtil::loadTexture no image " + file);
            return null;
        }
        // TextureLoader が2のべき乗の大きさに合わせる
        TextureLoader loader = new TextureLoader(image, flags, component);
        Texture texture = loader.getTexture();
        // If the loader yields no texture or a non-2D one, the call returns null, just as for an
        // unreadable file.
        if (!(texture instanceof Texture2D)) {
            return null;
        }
        // Multi-level minification is set only when mipmaps were generated, since it needs those
        // extra levels.
        if ((flags & TextureLoader.GENERATE_MIPMAP) != 0) {
            texture.setMinFilter(Texture.MULTI_LEVEL_LINEAR);
        }
        texture.setMagFilter(Texture.BASE_LEVEL_LINEAR);
        return (Texture2D) texture;
    }//end of メソッド loadTexture(File, Component, int)

    /**
     * 配下の最初の TransformGroup を探します。
     */
    private static TransformGroup findTransformGroup(Node node) {
        // The search is depth-first in child order and returns the first match without visiting
        // later siblings; a leaf that doesn't match yields null.
        if (node instanceof TransformGroup) {
            return (TransformGroup) node;
        }
        if (node instanceof Group) {
            Group group = (Group) node;
            for (int i = 0; i < group.numChildren(); i++) {
                TransformGroup found = findTransformGroup(group.getChild(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }//end of メソッド findTransformGroup

    /**
     * 配下の最初の Text2D を探します。
     */
    private static Text2D findText2D(Node node) {
        // Same depth-first order as findTransformGroup, so with several Text2D nodes under a
        // Switch only the first one is changed.
        if (node instanceof Text2D) {
            return (Text2D) node;
        }
        if (node instanceof Group) {
            Group group = (Group) node;
            for (int i = 0; i < group.numChildren(); i++) {
                Text2D found = findText2D(group.getChild(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }//end of メソッド findText2D

}//end of NodeUtilクラス
