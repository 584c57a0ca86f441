/*
 * Builds a Java 3D scene that shows red status text labels at positions the caller gives. The
 * constructor builds a fixed chain: a root BranchGroup, switchWhole, bgText, switchText, then
 * branchGroupText. addText appends one translated Text2D per call under branchGroupText.
 * setVisible toggles switchWhole, attachText detaches or re-adds branchGroupText, and removeText
 * clears the labels.
 */
package ixdefen.j3d.loader;

import java.awt.Font;

import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.loaders.SceneBase;
import org.jogamp.java3d.utils.geometry.Text2D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
* アプリケーション状態を表すシーン
* <p>
* ここで表示する要素はグローバル座標ではなく
* 画面中心の座標を原点とした座標系になっている。
* <p>
* getSceneGroup()でメンバ関数addChildを使用して
* ルートノードにアクセスしないこと。
*/
public class StatusScene extends SceneBase{
    /** 文字列表示の補足文字のＺ座標の幅 */
    private static final double TEXT_OFFSET = 0.1;

    /**
     * Fixed red colour (1, 0, 0) used for every Text2D label.
     */
    private static final Color3f COLOR3F_TEXT
            = new Color3f ( 1.0f, 0.0f, 0.0f );

    /**　状態表示オブジェクトの表示／非表示を制御するための分岐ノード */
    private Switch switchWhole;

    /**　状態表示の文字列の表示／非表示を制御するための分岐ノード */
    private Switch switchText;

    /** 状態表示の文字列ノードのルート */
    private BranchGroup branchGroupText;
    /**
     *  フォントサイズ
     */
    public static final int FONT_SIZE = 16;
    /**
     *  フォント名
     */
    private static final String FONT_NAME = "dialog.plain";


    /**
     * Builds the full tree in the constructor, so addText can be called right away.
     */
    public StatusScene() {
        super();
        createBaseGraph();
    }


    /**
     * SCENE GRAPH の基準ノードを生成しGROUPを作成する。
     */
    protected void createBaseGraph() {
        // 状態表示の文字列ノードのルート
        branchGroupText = new BranchGroup();
        // BranchGroupを後から拡張可能に
        branchGroupText.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        // 子ノードの読み取りを可能に
        branchGroupText.setCapability(Group.ALLOW_CHILDREN_READ);
        // 子ノード追加を可能に
        branchGroupText.setCapability(Group.ALLOW_CHILDREN_WRITE);
        // 切り離しを可能に
        branchGroupText.setCapability(BranchGroup.ALLOW_DETACH);


        //########################
        //状態表示の文字列のスイッチノード
        //########################
        switchText = new Switch();
        switchText.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchText.setCapability(Switch.ALLOW_SWITCH_READ);
        switchText.setCapability(Node.ALLOW_PICKABLE_READ);
        switchText.setCapability(Group.ALLOW_CHILDREN_READ);
        switchText.setCapability(Group.ALLOW_CHILDREN_WRITE);
        switchText.setCapability(Group.ALLOW_CHILDREN_EXTEND);
        switchText.setPickable(true);
        switchText.setWhichChild(Switch.CHILD_ALL);
        switchText.addChild(branchGroupText);


        BranchGroup bgText = new BranchGroup();
        //　文字列スイッチをシーン第１階層のブランチへ追加
        bgText.addChild(switchText);

        //　状態表示オブジェクトの全体スイッチノード
        switchWhole = new Switch();
        switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
        // switchWhole has no children capabilities, so its children are fixed once it is live;
        // only its switch state changes, through setVisible.
        switchWhole.addChild(bgText);
        switchWhole.setWhichChild(Switch.CHILD_ALL);


        //#############################
        // SCENEのルートノード
        //#################################
        BranchGroup bgTop = new BranchGroup();

        bgTop.addChild(switchWhole);

        setSceneGroup(bgTop);
    }

    /**
     * 状態表示を追加する。
     * @param str   状態文字列
     * @param x X座標
     * @param y Y座標
     * @param z Z座標
     */
    synchronized public void addText
        (String str, double x, double y,double z) {
        // 文字列ノードの変換ノード
        Transform3D tf1 = new Transform3D();
        // Each label gets its own translation; for example, (-1.0, 0.8, 0.0) moves the text origin
        // there. No origin shift is applied, so the coordinates are used as given.
        tf1.setTranslation( new Vector3d( x, y, z ) );
        // The transform starts at the given coordinates and is writable, so it can be changed after
        // the node is live.
        TransformGroup  tfe = new TransformGroup ( tf1 );
        tfe.setCapability( Group.ALLOW_CHILDREN_READ);
        tfe.setCapability( TransformGroup.ALLOW_TRANSFORM_READ);
        tfe.setCapability (TransformGroup.ALLOW_TRANSFORM_WRITE);
        // Text2D draws the string in FONT_NAME at FONT_SIZE 16, plain style, in COLOR3F_TEXT.
        Text2D text = new Text2D
            ( str, COLOR3F_TEXT, FONT_NAME, FONT_SIZE, Font.PLAIN
            );
        tfe.addChild( text );

        // ２次元要素名ノードを分岐ノードへ追加
        BranchGroup midBg = new BranchGroup();

        // 子ノード追加を可能に
        midBg.setCapability(Group.ALLOW_CHILDREN_EXTEND );
        midBg.setCapability(Group.ALLOW_CHILDREN_READ );
        midBg.setCapability(Group.ALLOW_CHILDREN_WRITE );

        midBg.setCapability(Node.ALLOW_PICKABLE_READ );
        midBg.setCapability(Node.ALLOW_PICKABLE_WRITE );
        // Each label needs its own BranchGroup because only a BranchGroup can join a live group;
        // ALLOW_DETACH lets one label be removed on its own.
        midBg.setCapability(BranchGroup.ALLOW_DETACH );

        midBg.addChild( tfe );

        // 2次元要素ノードをﾌﾞﾗﾝﾁへ追加
        branchGroupText.addChild( midBg );

        return;
    }

    /**
     *　状態表示を表示／非表示にする。
     * @param isV   状態表示する否か
     * true：表示 : false：非表示
     */
    public void setVisible( boolean isV) {
        // Hiding sets CHILD_NONE on switchWhole, which keeps every label in place for a later
        // show.
        if(this.switchWhole == null) {
            return;
        }
        if ( isV) {
            switchWhole.setWhichChild(Switch.CHILD_ALL);
        } else {
            switchWhole.setWhichChild(Switch.CHILD_NONE);
        }
    }

    /** 状態表示の文字列ノードの追加／切り離し
     * @param isVisble true：追加 false：切り離し
     */
    public void attachText(boolean isVisble) {
        if (isVisble) {
           // branchGroupText starts attached and a BranchGroup can have only one parent, so pass
           // true only after a false has detached it.
           switchText.addChild(branchGroupText);
        } else {
            branchGroupText.detach();
        }
        return;
    }

    /**
     * 状態表示の文字列ノードを除去する。
     */
    public void removeText() {

        // Drops every label but keeps branchGroupText attached, so addText works again at once.
        branchGroupText.removeAllChildren();
        return;
    }

    /**
     * 状態表示の表示／非表示の状態を返す。
     * @return true:表示 false:非表示
     */
    public boolean isVisble() {
        // With no switch the display counts as visible; otherwise any state except CHILD_NONE
        // counts as visible.
        if(this.switchWhole == null) {
            return true;
        }
        return ( switchWhole.getWhichChild() != Switch.CHILD_NONE);
    }
}
