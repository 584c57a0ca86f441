/*
 * Builds a Java 3D scene graph for geospatial feature outlines: a bounding box, points, polylines,
 * rectangles and text labels, each placed relative to a caller-supplied origin. The constructor
 * builds a fixed tree in which a root BranchGroup holds switchWhole, switchWhole holds midGroup,
 * and midGroup holds one Switch for each element kind. The add methods subtract the origin from
 * every vertex and append new geometry to the matching base Shape3D, or append a new label under
 * branchText. showNode and the attach and remove methods then toggle, detach or clear those
 * subtrees. The add methods are synchronized on the instance; the toggle and removal methods are
 * not.
 */
package ixdefen.j3d.loader;

import java.awt.Color;
import java.util.ArrayList;

import ixdefen.geometry.Polyline2d;
import ixdefen.geometry.Polyline3d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.Color3fCompensate;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.swing.SwingUtil;
import ixdefen.util.AppOpt;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Material;
import org.jogamp.java3d.Node;
import org.jogamp.java3d.PointArray;
import org.jogamp.java3d.PointAttributes;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.loaders.SceneBase;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Vector3d;

/**
* 三次元地理空間情報における要素の形状の描画用シーン
* ここで表示する三次元地理空間情報要素は、境界ボックス、
* 点、線、矩形、文字列である。
* ここで表示する要素はグローバル座標ではなく
* 画面中心の座標を原点とした座標系になっている。
* getSceneGroup()でメンバ関数addChildを使用して
* ルートノードにアクセスしないこと。
*/
@SuppressWarnings ( "unchecked" )
public class SLMScene extends SceneBase{

    /** 三次元点形状の基準ノード */
    private Shape3D shape3dPoint;

    /** ２次元線形状の基準ノード */
    private Shape3D shape3dLine2D;

    /** ３次元直線群形状の基準ノード */
    private Shape3D shape3dLine3D;

    /** １次元線形状の基準ノード */
    private Shape3D shape3dLine1D;

    /** 線形状の表示／非表示を制御するための分岐ノード */
    private Switch switchLine;

    /** ２次元矩形の形状基準ノード */
    private Shape3D shape3dRect;

    /**文字の描画用ノードのルート */
    private BranchGroup branchText;

    /** 点形状の表示／非表示を制御するための分岐ノード */
    private Switch switchPoint;

    /** 地物要素の全体の表示／非表示を制御するための分岐ノード */
    private Switch switchWhole;

    /** 文字列の表示／非表示を制御するための分岐ノード */
    private Switch switchText;

    /** 矩形形状の表示／非表示を制御するための分岐ノード */
    private Switch switchRect;

    /** 境界ボックスの表示／非表示を制御するための分岐ノード */
    private Switch switchBox;

    /** 境界ボックスの形状ノード */
    private Shape3D shape3dBox;


    /** 矩形形状ノードのルート */
    private BranchGroup branchRect;

    /** デフォルトの標高 */
    private static final double DEFAULT_ELEVATION = 0.0;

    /** 文字列表示の補足文字のＺ座標の幅 */
    private static final double TEXT_OFFSET = 0.1;

    // Label colour that addText hands to NodeUtil.createBillboardText; being static and final, one
    // instance is shared by every SLMScene.
    private static final Color3f COLOR3F_TEXT
            = new Color3fCompensate ( Color.black);

    // Initial size written into the shared pointAttributes. setPointSize overwrites it later, and
    // the ALLOW_SIZE_WRITE capability set in createBaseGraph is what allows that write once the
    // graph is live.
    private static final float POINT_SIZE = 1.0f;

    /** 点形状の表示属性 */
    private PointAttributes pointAttributes;
    /** 線形状の表示属性 */
    private LineAttributes lineAttributes;

    /** 要素群のノードの集合 */
    private BranchGroup midGroup;

    /** 三次元要素の形状タイプを示す*/
    public static final int TYPE_WHOLE    = 1;
    public static final int TYPE_BOX      = 2;
    public static final int TYPE_POINT    = 3;
    public static final int TYPE_LINE     = 4;
    public static final int TYPE_RECT     = 5;
    public static final int TYPE_TEXT     = 6;
    // showNode has cases for 1 through 6 only; TYPE_ERROR and any other value fall to its default
    // branch and change nothing.
    public static final int TYPE_ERROR    = 7;

    // Builds the complete node tree before returning, so the add, show and attach methods can be
    // used right after construction with no separate setup call.
    public SLMScene() {

        super();

        createBaseGraph();
    }

    /**
    * SCENE GRAPH の基準ノードを生成しGROOUPを作成する。
    */
    protected void createBaseGraph() {

        // The point appearance shares this one PointAttributes object, so setPointSize resizes
        // every point at once; the size capabilities allow that write after the scene is live or
        // compiled.
        pointAttributes = new PointAttributes();
        pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_WRITE);
        pointAttributes.setCapability(PointAttributes.ALLOW_SIZE_READ);
        pointAttributes.setPointSize( POINT_SIZE );

        // The 1D, 2D and 3D line appearances and the rectangle appearance all share this one
        // LineAttributes, so a width change applies to all four. No width is set here, which
        // leaves the library default.
        lineAttributes = new LineAttributes();
        lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_WRITE);
        lineAttributes.setCapability(LineAttributes.ALLOW_WIDTH_READ);

        //########################
        //点形状の基準ノード
        //########################
        shape3dPoint = new Shape3D();
        // ALLOW_GEOMETRY_WRITE permits later addGeometry calls on this shape once it is live or
        // compiled. The read and pick-reporting capabilities let pick operations report the shape
        // and read its geometry and bounds. The line and rect base shapes below repeat the same
        // set.
        shape3dPoint.setCapability (Shape3D.ALLOW_GEOMETRY_WRITE);
        shape3dPoint.setCapability( Shape3D.ENABLE_PICK_REPORTING);
        shape3dPoint.setCapability( Shape3D.ALLOW_BOUNDS_READ);
        shape3dPoint.setCapability( Shape3D.ALLOW_PICKABLE_READ);
        shape3dPoint.setCapability( Shape3D.ALLOW_GEOMETRY_READ);
        shape3dPoint.setPickable ( true);

        //########################
        //１次元線形状の基準ノード
        //########################
        shape3dLine1D = new Shape3D();
        // remove1dGeometry depends on the geometry-write capability granted here to clear this
        // shape while the scene is live.
        shape3dLine1D.setCapability (Shape3D.ALLOW_GEOMETRY_WRITE);
        shape3dLine1D.setCapability( Shape3D.ENABLE_PICK_REPORTING);
        shape3dLine1D.setCapability( Shape3D.ALLOW_BOUNDS_READ);
        shape3dLine1D.setCapability( Shape3D.ALLOW_PICKABLE_READ);
        shape3dLine1D.setCapability( Shape3D.ALLOW_GEOMETRY_READ);
        shape3dLine1D.setPickable ( true);

        //##########################
        //２次元線形状の基準ノード
        //##########################
        shape3dLine2D = new Shape3D();
        shape3dLine2D.setCapability (Shape3D.ALLOW_GEOMETRY_WRITE);
        shape3dLine2D.setCapability( Shape3D.ENABLE_PICK_REPORTING);
        shape3dLine2D.setCapability( Shape3D.ALLOW_BOUNDS_READ);
        shape3dLine2D.setCapability( Shape3D.ALLOW_PICKABLE_READ);
        shape3dLine2D.setCapability( Shape3D.ALLOW_GEOMETRY_READ);
        shape3dLine2D.setPickable ( true);

        //########################
        //３次元線形状の基準ノード
        //########################
        shape3dLine3D = new Shape3D();
        shape3dLine3D.setCapability (Shape3D.ALLOW_GEOMETRY_WRITE);
        shape3dLine3D.setCapability( Shape3D.ENABLE_PICK_REPORTING);
        shape3dLine3D.setCapability( Shape3D.ALLOW_BOUNDS_READ);
        shape3dLine3D.setCapability( Shape3D.ALLOW_PICKABLE_READ);
        shape3dLine3D.setCapability( Shape3D.ALLOW_GEOMETRY_READ);
        shape3dLine3D.setPickable ( true);

        //########################
        //矩形形状の基準ノード
        //########################
        shape3dRect= new Shape3D();
        // removeText clears this shape's geometry, which needs the write capability granted here.
        shape3dRect.setCapability (Shape3D.ALLOW_GEOMETRY_WRITE);
        shape3dRect.setCapability( Shape3D.ENABLE_PICK_REPORTING);
        shape3dRect.setCapability( Shape3D.ALLOW_BOUNDS_READ);
        shape3dRect.setCapability( Shape3D.ALLOW_PICKABLE_READ);
        shape3dRect.setCapability( Shape3D.ALLOW_GEOMETRY_READ);
        shape3dRect.setPickable ( true);

        //##############################
        // どの色を 基準ノードに設定するか
        //##############################
        Color3f c3f_pt = new Color3fCompensate ( Color.green);
        // The 1D line colour depends on the application option key type: magenta when
        // AppOpt.getOptKeyType() returns 6, and gray for any other value.
        Color3f c3f_line1d;
        switch (AppOpt.getOptKeyType()) {
	        case  6:
	            c3f_line1d = new Color3fCompensate ( Color.magenta);
	            break;
             default:
                c3f_line1d = new Color3fCompensate ( Color.gray);
                break;
        }

        // Default colours: 2D lines are gray, 3D lines are green like the points, and rectangles
        // are yellow. setColor3f may later replace the 3D line and point colours.
        Color3f c3f_line2d= new Color3fCompensate ( Color.gray);
        Color3f c3f_line3d= new Color3fCompensate ( Color.green);


        Color3f c3f_rect= new Color3fCompensate ( Color.yellow);



        //#######################
        // 点形状基準ノードのアピアランス設定
        //#######################
        //色指定
        ColoringAttributes pointColor = new ColoringAttributes();
        // Each base shape gets its own Appearance and ColoringAttributes, so recolouring one kind
        // leaves the others unchanged. No ALLOW_COLOR_WRITE capability is set, so these colours
        // can only change before the graph is live or compiled.
        pointColor.setColor( c3f_pt );
        //APPEARANCEに色を設定する
        Appearance pointAppearance = new Appearance();
        pointAppearance.setColoringAttributes( pointColor );
        //サイズの設定
        pointAppearance.setPointAttributes( pointAttributes );
        //マテリアル
        Material pointMaterial = new Material();
        pointAppearance.setMaterial( pointMaterial );

        shape3dPoint.setAppearance( pointAppearance );

        //#############################
        // 1次元線形状基準ノードのアピアランス設定
        //#############################
        //色指定
        ColoringAttributes line1dColor = new ColoringAttributes();
        line1dColor.setColor( c3f_line1d );
        //APPEARANCEに色を設定する
        Appearance line1dAppearance = new Appearance();
        line1dAppearance.setColoringAttributes( line1dColor );
        // Sharing lineAttributes here ties this shape's line width to the 2D, 3D and rect shapes.
        line1dAppearance.setLineAttributes( lineAttributes );
        //マテリアル
        Material line1dMaterial = new Material();
        line1dAppearance.setMaterial( line1dMaterial );

        shape3dLine1D.setAppearance( line1dAppearance );

        //#############################
        // 2次元線形状基準ノードのアピアランス設定
        //#############################
        //色指定
        ColoringAttributes line2dColor = new ColoringAttributes();
        line2dColor.setColor( c3f_line2d );
        //APPEARANCEに色を設定する
        Appearance line2dAppearance = new Appearance();
        line2dAppearance.setColoringAttributes( line2dColor );
        line2dAppearance.setLineAttributes( lineAttributes );
        //マテリアル
        Material line2dMaterial = new Material();
        line2dAppearance.setMaterial( line2dMaterial );

        shape3dLine2D.setAppearance( line2dAppearance );

        //#############################
        // 3次元線形状基準ノードのアピアランス設定
        //#############################
        //色指定
        ColoringAttributes line3dColor = new ColoringAttributes();
        line3dColor.setColor( c3f_line3d );
        //APPEARANCEに色を設定する
        Appearance line3dAppearance = new Appearance();
        line3dAppearance.setColoringAttributes( line3dColor );
        line3dAppearance.setLineAttributes( lineAttributes );
        //マテリアル
        Material line3dMaterial = new Material();
        line3dAppearance.setMaterial( line3dMaterial );

        shape3dLine3D.setAppearance( line3dAppearance );

        //#############################
        //矩形基準ノードのアピアランス設定
        //#############################
        //色指定
        ColoringAttributes rectColor  = new ColoringAttributes();
        rectColor.setColor( c3f_rect );
        //APPEARANCEに色を設定する
        Appearance rectAppearance = new Appearance();
        rectAppearance.setColoringAttributes( rectColor );
        rectAppearance.setLineAttributes( lineAttributes );
        //マテリアル
        Material rectMaterial = new Material();
        rectAppearance.setMaterial( rectMaterial );

        shape3dRect.setAppearance( rectAppearance );

        //#############################
        // 第１階層の点・線形状ノード群の集合
        //#############################
        switchPoint = new Switch();
        // Switch read and write capabilities let showNode and the isShow methods change and query
        // which children are drawn after the scene is live.
        switchPoint.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchPoint.setCapability(Switch.ALLOW_SWITCH_READ);
        switchPoint.setCapability(Node.ALLOW_PICKABLE_READ);
        switchPoint.setPickable( true );
        // The point switch has a single child, so CHILD_ALL and CHILD_NONE are its only meaningful
        // states.
        switchPoint.addChild ( shape3dPoint );
        switchPoint.setWhichChild ( Switch.CHILD_ALL );

        switchLine = new Switch();
        switchLine.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchLine.setCapability(Switch.ALLOW_SWITCH_READ);
        switchLine.setCapability(Node.ALLOW_PICKABLE_READ);
        switchLine.setPickable( true );
        // 1次元
        switchLine.addChild ( shape3dLine1D );
        // 2次元
        switchLine.addChild ( shape3dLine2D );
        //　３次元
        switchLine.addChild ( shape3dLine3D );
        // All three line shapes sit under one switch in the order 1D, 2D, 3D, so showNode with
        // TYPE_LINE shows or hides them together; there is no toggle for each dimension on its
        // own.
        switchLine.setWhichChild ( Switch.CHILD_ALL );

        //##################################
        //矩形形状ノードの集合
        //##################################
        branchRect = new BranchGroup();
        // ALLOW_DETACH lets attachText(false) cut branchRect out of switchRect, and the children
        // capabilities allow changes below it while it is live.
        branchRect.setCapability(Group.ALLOW_CHILDREN_EXTEND );
        branchRect.setCapability(Group.ALLOW_CHILDREN_READ);
        branchRect.setCapability( Group.ALLOW_CHILDREN_WRITE );
        branchRect.setCapability(BranchGroup.ALLOW_DETACH);
        //　矩形ノードをブランチグループに追加
        branchRect.addChild ( shape3dRect );

        // switchRect carries the children-extend capability because attachText(true) adds
        // branchRect back to it after a detach.
        switchRect = new Switch();
        switchRect.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchRect.setCapability(Switch.ALLOW_SWITCH_READ);
        switchRect.setCapability(Node.ALLOW_PICKABLE_READ);
        switchRect.setCapability( Group.ALLOW_CHILDREN_READ );
        switchRect.setCapability( Group.ALLOW_CHILDREN_WRITE );
        switchRect.setCapability ( Group.ALLOW_CHILDREN_EXTEND );
        switchRect.setPickable( true );
        switchRect.setWhichChild ( Switch.CHILD_ALL );
        switchRect.addChild( branchRect );

        //#############################
        //地物の文字列名ノードの集合
        //#############################
        branchText = new BranchGroup();
        // branchText starts empty. addText appends one BranchGroup per label, and removeText
        // clears them all.
        branchText.setCapability(Group.ALLOW_CHILDREN_EXTEND );
        branchText.setCapability(Group.ALLOW_CHILDREN_READ);
        branchText.setCapability( Group.ALLOW_CHILDREN_WRITE );
        branchText.setCapability(BranchGroup.ALLOW_DETACH);


        switchText = new Switch();
        switchText.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchText.setCapability(Switch.ALLOW_SWITCH_READ);
        switchText.setCapability(Node.ALLOW_PICKABLE_READ);
        switchText.setCapability( Group.ALLOW_CHILDREN_READ );
        switchText.setCapability( Group.ALLOW_CHILDREN_WRITE );
        switchText.setCapability ( Group.ALLOW_CHILDREN_EXTEND );
        switchText.setPickable( true );
        switchText.setWhichChild ( Switch.CHILD_ALL );
        switchText.addChild( branchText );

        //@@@@@@@@@@@@@@@@@@@@@@@@
        //境界ボックス群のノードの集合
        //@@@@@@@@@@@@@@@@@@@@@@@@
       shape3dBox = new Shape3D();
       // The box shape has no geometry, appearance or capabilities until addBoundaryBox supplies
       // the first two. switchBox is set unpickable, so picks do not report the box.
       switchBox = new Switch();
        switchBox.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchBox.setCapability(Switch.ALLOW_SWITCH_READ);
        switchBox.setPickable( false );
        switchBox.addChild( shape3dBox );
        switchBox.setWhichChild ( Switch.CHILD_ALL );

        //@@@@@@@@@@@@@@@@@@@@@@@@
        //要素群のノードの集合
        //@@@@@@@@@@@@@@@@@@@@@@@@
        midGroup = new BranchGroup();
        // attachMidGroup(false) detaches midGroup and attachMidGroup(true) adds it back;
        // subclasses can place extra nodes under it through addMidNode.
        midGroup.setCapability(BranchGroup.ALLOW_DETACH);
        midGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND );
        midGroup.setCapability( Group.ALLOW_CHILDREN_READ );
        midGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);

        // Child order under midGroup is points, lines, rects, text, box. showNode reaches each
        // switch through its own field, not by index.
        midGroup.addChild ( switchPoint );
        midGroup.addChild( switchLine );
        midGroup.addChild ( switchRect );
        midGroup.addChild ( switchText );
        midGroup.addChild( switchBox );

        // switchWhole is the only path from the root to midGroup, so CHILD_NONE here hides
        // everything. It needs children-extend because attachMidGroup(true) adds midGroup back.
        switchWhole = new Switch();
        switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
        switchWhole.setCapability( Group.ALLOW_CHILDREN_EXTEND );
        switchWhole.setCapability( Group.ALLOW_CHILDREN_READ );
        switchWhole.setCapability ( Group.ALLOW_CHILDREN_WRITE );
        switchWhole.addChild ( midGroup );
        switchWhole.setWhichChild ( Switch.CHILD_ALL );

        // bgTop gets no capabilities, so its children cannot change once it is live; all dynamic
        // changes go through the switches and branch groups below it.
        BranchGroup bgTop = new BranchGroup();
        bgTop.addChild ( switchWhole );

        setSceneGroup ( bgTop);
    }

    /**
     * 境界ボックスの形状オブジェクトを追加する。
     * @param boxBounds　境界ボックス
     * @param org 座標原点
     */
    synchronized public void addBoundaryBox ( Rect3d boxBounds, Vector3d org) {

        //################################
        //　境界ボックス形状のアピアランス設定
        //################################
        Color3f c3f_box= new Color3fCompensate ( SwingUtil.COLOR_DARKGRAY);
        // Every call builds a fresh Appearance with a dark gray ColoringAttributes and replaces
        // the box shape's appearance with it.
        ColoringAttributes boxColor  = new ColoringAttributes();
        boxColor.setColor( c3f_box );
        Appearance boxAppearance = new Appearance();
        boxAppearance.setColoringAttributes( boxColor );

        shape3dBox.setAppearance( boxAppearance );

        //###########################
        //作成した境界ボックスをデータメンバーに保存
        //###########################
        // 　境界ボックスをコピー
        boundaryBox = new Rect3d();
        // boundaryBox is filled from boxBounds before any shifting, and the origin shift below
        // alters only the coord array, so getBoundaryBox returns the box in the caller's
        // coordinates.
        boundaryBox.copy(boxBounds);


        // 54 doubles hold 18 vertices. They form a closed bottom loop (four corners with the first
        // repeated), a closed top loop built the same way, then four two-point vertical edges at
        // (minX,minY), (maxX,minY), (maxX,maxY) and (minX,maxY).
        double [] coord = new double[54];
        //　底面(Z=minZ)の座標値
        int cnt =0;
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.minZ;
        coord[cnt++] = boxBounds.maxX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.minZ;
        coord[cnt++] = boxBounds.maxX; coord[cnt++] = boxBounds.maxY; coord[cnt++] = boxBounds.minZ;
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.maxY; coord[cnt++] = boxBounds.minZ;
        //　始点の座標値再セット
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.minZ;
        //　上面(Z=maxZ)の座標値
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.maxZ;
        coord[cnt++] = boxBounds.maxX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.maxZ;
        coord[cnt++] = boxBounds.maxX; coord[cnt++] = boxBounds.maxY; coord[cnt++] = boxBounds.maxZ;
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.maxY; coord[cnt++] = boxBounds.maxZ;
        //　始点の座標値再セット
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.maxZ;
        //　縦線の始点
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.minZ;
        //　縦線の終点
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.maxZ;

        //　縦線の始点
        coord[cnt++] = boxBounds.maxX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.minZ;
        //　縦線の終点
        coord[cnt++] = boxBounds.maxX; coord[cnt++] = boxBounds.minY; coord[cnt++] = boxBounds.maxZ;

        //　縦線の始点
        coord[cnt++] = boxBounds.maxX; coord[cnt++] = boxBounds.maxY; coord[cnt++] = boxBounds.minZ;
        //　縦線の終点
        coord[cnt++] = boxBounds.maxX; coord[cnt++] = boxBounds.maxY; coord[cnt++] = boxBounds.maxZ;

        //　縦線の始点
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.maxY; coord[cnt++] = boxBounds.minZ;
        //　縦線の終点
        coord[cnt++] = boxBounds.minX; coord[cnt++] = boxBounds.maxY; coord[cnt++] = boxBounds.maxZ;

        // 原点と中心をあわせる変換
        int xIdx =0;
        int yIdx = 1;
        int zIdx = 2;
        // Subtracts the origin from every vertex in steps of three; for example, a corner (1000,
        // 2000, 50) with org (1000, 2000, 0) becomes (0, 0, 50).
        while (xIdx <coord.length) {
            coord[xIdx] = coord[xIdx] -org.x ;
            coord[yIdx] = coord[yIdx] - org.y;
            coord[zIdx] = coord[zIdx] - org.z;

            xIdx += 3;
            yIdx += 3;
            zIdx += 3;

        }

        // The strip sizes 5+5+2+2+2+2 = 18 must equal the vertex count passed to LineStripArray
        // and must match the coord layout: two closed rectangles, then four single segments.
        int [] stripVertexCounts = new int [6];
        stripVertexCounts [0] =5;
        stripVertexCounts [1] =5;
        stripVertexCounts [2] =2;
        stripVertexCounts [3] =2;
        stripVertexCounts [4] =2;
        stripVertexCounts [5] =2;

        LineStripArray lineArray
                    = new LineStripArray(18,
                      GeometryArray.COORDINATES,
                      stripVertexCounts);

        lineArray.setCoordinates(0, coord);

        // addGeometry appends rather than replaces, so calling this method again adds a second box
        // to shape3dBox while boundaryBox keeps only the latest one.
        shape3dBox.addGeometry(lineArray);

        return;
    }

    /**
     * 点形状オブジェクトを追加する。
     * 位置座標はグローバル座標とする
     * @param points 点位置座標のリスト
     * @param orgCoord 位置座標の変換（原点をあわせる変換）
     */
    synchronized public void addPoints ( ArrayList points, Vector3d orgCoord) {

        // Unlike the array overload, there is no null check, so a null list throws; every element
        // must be a Point3d or the cast below fails.
        int numOfCoord = points.size();

        if ( numOfCoord <=0) {
            return;
        }
        Point3d point;
        //座標追加用
        double [] coord= new double[3];

        // Each call builds one PointArray sized to the list and appends it to shape3dPoint, so
        // points from repeated calls accumulate; no method in this class removes point geometry.
        PointArray pointArray
                = new PointArray( numOfCoord,
                                  GeometryArray.COORDINATES );
        // 座標数へのアクセスを許可
        pointArray.setCapability( GeometryArray.ALLOW_COUNT_READ );
        // 座標の読み取りを許可
        pointArray.setCapability( GeometryArray.ALLOW_COORDINATE_READ );
        pointArray.setCapability( 17 );

        for ( int j =0; j <numOfCoord; j++) {

            //　点座標値をコピーする
            point = (Point3d)points.get ( j);
            // Shifts each point into scene coordinates; for example, (500.0, 300.0, 20.0) minus
            // org (500.0, 300.0, 0.0) gives (0.0, 0.0, 20.0). One coord buffer is reused because
            // setCoordinate copies its values into the geometry.
            coord[0] = point.x - orgCoord.x ;
            coord[1] = point.y -  orgCoord.y;
            coord[2] = point.z -  orgCoord.z;

            //座標セット
            pointArray.setCoordinate( j, coord);
        }
        // shape に追加
        this.shape3dPoint.addGeometry( pointArray);


        return;
    }

    /**
     * 点形状オブジェクトを追加する。
     * 位置座標はグローバル座標とする
     * @param points 点位置座標の配列
     * @param orgCoord 位置座標の変換（原点をあわせる変換）
     */
    synchronized public void addPoints ( Point3d [] points, Vector3d orgCoord) {

        if (points == null) {
            return;
        }

        // Works like the list overload, but a null array and an empty array both return early; a
        // null element inside the array still throws when point.x is read.
        int numOfCoord = points.length;

        if ( numOfCoord <=0) {
            return;
        }
        Point3d point;
        //座標追加用
        double [] coord= new double[3];

        PointArray pointArray
                = new PointArray( numOfCoord,
                                  GeometryArray.COORDINATES );
        // 座標数へのアクセスを許可
        pointArray.setCapability( GeometryArray.ALLOW_COUNT_READ );
        // 座標の読み取りを許可
        pointArray.setCapability( GeometryArray.ALLOW_COORDINATE_READ );
        pointArray.setCapability( 17 );

        for ( int j =0; j <numOfCoord; j++) {

            //　点座標値をコピーする
            point = points[j];
            coord[0] = point.x - orgCoord.x ;
            coord[1] = point.y -  orgCoord.y;
            coord[2] = point.z -  orgCoord.z;

            //座標セット
            pointArray.setCoordinate( j, coord);
        }
        // shape に追加
        this.shape3dPoint.addGeometry( pointArray);


        return;
    }

    /**
     * ３D直線群集合オブジェクトを追加する。
     * （位置座標はグローバル座標とする）
     * @param polyline 線1本の位置座標（X,Y,Z）：GLOBAL
     * @param orgCoord 位置座標の変換（原点をあわせる変換）
     * @param isDspGisLine true：１次元線形状に追加, false：３次元線形状に追加
     */
    synchronized public void addPolyline(Polyline3d polyline, Vector3d orgCoord, boolean isDspGisLine){
        // Null polylines and polylines with a single vertex are skipped because a line strip needs
        // at least two vertices. getX, getY and getZ must each hold at least size() values.
        if (polyline==null){ return; }
        int nPos = polyline.size();
        if (nPos < 2) { return; }

        double[] dblX = polyline.getX();
        double[] dblY = polyline.getY();
        double[] dblZ = polyline.getZ();

        // Coordinates are interleaved as x, y, z for each vertex, so nPos vertices need nPos*3
        // doubles.
        double[] dblCoord = new double[nPos*3];

        int nCnt = 0;
        // 座標のセット繰り返し
        for ( int j =0; j <nPos; j++) {
            //　座標コピー
            dblCoord[nCnt++] = dblX[j] - orgCoord.x ;
            dblCoord[nCnt++] = dblY[j] -  orgCoord.y;
            dblCoord[nCnt++] = dblZ[j] -  orgCoord.z;
        }

        // 座標数を１線の座標数に等しくセット
        int[] stripVertexCounts = new int[1];
        // One strip covers every vertex, and n vertices draw n-1 connected segments. The line is
        // closed only if the caller repeats the first point at the end.
        stripVertexCounts[0] = nPos;

        // １線ごとに線形状を生成
        LineStripArray lineArray
            = new LineStripArray(nPos,
                                 GeometryArray.COORDINATES,
                                 stripVertexCounts);
        lineArray.setCapability( GeometryArray.ALLOW_COUNT_READ );
        lineArray.setCapability( GeometryArray.ALLOW_COORDINATE_READ );
        lineArray.setCapability( 17 );
        lineArray.setCoordinates(0, dblCoord);

        // isDspGisLine picks the target shape. true goes to shape3dLine1D, which remove1dGeometry
        // can clear and whose colour depends on the key type. false goes to shape3dLine3D, whose
        // colour setColor3f can change.
        if (isDspGisLine){
            this.shape3dLine1D.addGeometry( lineArray );
        }else{
            this.shape3dLine3D.addGeometry( lineArray );
        }

        return;
    }
    /**
     * ２D直線群集合オブジェクトを追加する。
     * （位置座標はグローバル座標とする）
     * @param polyline 線1本の位置座標（X,Y）：GLOBAL
     * @param isRaise true：高さあり,false：高さ無し
     * @param orgCoord 位置座標の変換（原点をあわせる変換）
     */
    synchronized public void addPolyline(Polyline2d polyline, boolean isRaise, Vector3d orgCoord){
        if (polyline==null){ return; }
        int nPos = polyline.size();
        if (nPos < 2) { return; }

        double[] dblX = polyline.getX();
        double[] dblY = polyline.getY();

        double[] dblCoord = new double[(nPos)*3 ];
        // A 2D polyline has no Z of its own. isRaise true puts every vertex at DEFAULT_ELEVATION -
        // 999, which is -999.0, and false puts it at 0.0; orgCoord.z is subtracted afterwards.
        double dblHeight = (isRaise) ? DEFAULT_ELEVATION - 999 : DEFAULT_ELEVATION;

        int nCnt = 0;
        // 座標のセット繰り返し
        for ( int j =0; j <nPos; j++) {
            //　座標コピー
            dblCoord[nCnt++] = dblX[j] - orgCoord.x ;
            dblCoord[nCnt++] = dblY[j] -  orgCoord.y;
            // For example, with isRaise false and an origin z of 10.0, every vertex ends at Z
            // -10.0.
            dblCoord[nCnt++] = dblHeight -  orgCoord.z;
        }

        // 座標数を１線の座標数に等しくセット
        int[] stripVertexCounts = new int[1];
        stripVertexCounts[0] = nPos;

        // １線ごとに線形状を生成
        LineStripArray lineArray
            = new LineStripArray(nPos,
                                 GeometryArray.COORDINATES,
                                 stripVertexCounts);
        lineArray.setCapability( GeometryArray.ALLOW_COUNT_READ );
        lineArray.setCapability( GeometryArray.ALLOW_COORDINATE_READ );
        lineArray.setCapability( 17 );

        lineArray.setCoordinates( 0, dblCoord);

        // All 2D polylines accumulate in shape3dLine2D; no method in this class removes them.
        this.shape3dLine2D.addGeometry( lineArray );

        return;
    }

    /**
     * ２D矩形オブジェクトを追加する。
     * @param rect 矩形の位置座標の配列（X,Y,Z）：GLOBAL
     * @param orgCoord 位置座標の変換（原点をあわせる変換）
     */
    synchronized public void addRect(double[] rect, Vector3d orgCoord){
        if (rect == null){ return; }
        int coordlen = rect.length;
        // rect is read as x, y, z triples and its length is expected to be a multiple of three.
        // Twelve values give nPos 4, a strip of three sides; fifteen values, with the first corner
        // repeated, draw a closed rectangle.
        int nPos = coordlen / 3;

        // Fewer than two vertices cannot form a line strip, so the count is logged and the call
        // does nothing.
        if (nPos < 2) {
            ErrorLog.println("SLMScene::addRect count="+nPos);
            return;
        }

        double[] dblCoord = new double[coordlen];

        int nCnt = 0;

        // 座標のセット繰り返し
        for (int i = 0; i < coordlen; i++) {
          // Each pass consumes one triple: the two i++ inside the body plus the loop's own
          // increment advance i by three, while nCnt advances in step.
          dblCoord[nCnt++] = rect[i++] - orgCoord.x;
          dblCoord[nCnt++] = rect[i++] - orgCoord.y;
          dblCoord[nCnt++] = rect[i]   - orgCoord.z;
        }

        // 座標数を矩形の頂点数に等しくセット
        int[] stripVertexCounts = new int[1];
        stripVertexCounts[0] = nPos;

        // １線ごとに線形状を生成
        LineStripArray lineArray
          = new LineStripArray(nPos,
              GeometryArray.COORDINATES,
              stripVertexCounts);
        lineArray.setCapability( GeometryArray.ALLOW_COUNT_READ );
        lineArray.setCapability( GeometryArray.ALLOW_COORDINATE_READ );
        lineArray.setCapability( 17 );

        lineArray.setCoordinates( 0, dblCoord);

        // Rect outlines accumulate in shape3dRect until removeText clears them.
        this.shape3dRect.addGeometry( lineArray );

        return;
    }

    /**
     * 地物の三次元的な表示要素を追加する。
     * （位置座標はグローバル座標とする）
     * @param text 表示要素の名称
     * @param x 配置位置のX座標
     * @param y 配置位置のY座標
     * @param z 配置位置のZ座標
     * @param height 要素名ノードの高さを表すＺ座標
     * @param textSize 文字の高さ
     * @param orgCoord 位置座標の変換
     */
    synchronized public void addText
        (String text, double x, double y, double z,
         double height, double textSize, Vector3d orgCoord) {

        TransformGroup sceneObj = null;

        // The label is placed TEXT_OFFSET below the given z, so z 12.0 becomes 11.9. orgCoord is
        // passed through unchanged, and no subtraction is done here.
        sceneObj=  NodeUtil.createBillboardText(text, x, y, z-TEXT_OFFSET, height, textSize,
                                                COLOR3F_TEXT,false, orgCoord);

        // ２次元要素名ノードを分岐ノードへ追加
        BranchGroup midBg = new BranchGroup();

        // 子ノード追加を可能に
        midBg.setCapability(Group.ALLOW_CHILDREN_EXTEND );
        midBg.setCapability(Group.ALLOW_CHILDREN_READ );
        midBg.setCapability(Group.ALLOW_CHILDREN_WRITE );

        midBg.setCapability(Node.ALLOW_PICKABLE_READ );
        midBg.setCapability(Node.ALLOW_PICKABLE_WRITE );
        // Each label needs its own BranchGroup because only a BranchGroup can be attached under a
        // live group; ALLOW_DETACH lets a single label be detached later.
        midBg.setCapability(BranchGroup.ALLOW_DETACH );

        midBg.addChild( sceneObj );

        // 2次元要素ノードをﾌﾞﾗﾝﾁへ追加
        branchText.addChild( midBg );

        return;
    }

    /** 境界ボックス */
    private Rect3d boundaryBox;

    /**
     * 境界ボックスを返す。
     * @return 境界ボックス
     */
    public Rect3d getBoundaryBox() {
    	// Returns null until addBoundaryBox has run; after that it returns the box from the most
    	// recent call, in unshifted coordinates.
    	return this.boundaryBox;
    }

    /**
     * 要素群のノードの集合にノードを追加する。
     * @param node 追加するノード
     */
    protected void addMidNode(Node node) {
        // The added node sits beside the five switches, so attachMidGroup and TYPE_WHOLE affect it
        // but no per-type switch does. midGroup has children-extend, so this call also works while
        // the graph is live.
        midGroup.addChild(node);
    }

    /**
     * 点と３次元線の色を設定する（シーンが生きる前に呼ぶ）。
     * nullの色（色テーブルに定義なし）は既定の色のまま。
     * @param colorLine ３次元線の色
     * @param colorPoint 点の色
     */
    protected void setColor3f(Color3f colorLine, Color3f colorPoint) {
        // The ColoringAttributes written here were created without ALLOW_COLOR_WRITE, which is why
        // the call must come before the graph is live or compiled.
        if (colorLine != null)
            shape3dLine3D.getAppearance().getColoringAttributes().setColor(colorLine);
        if (colorPoint != null)
            shape3dPoint.getAppearance().getColoringAttributes().setColor(colorPoint);
    }

    /**
     * SLMSceneの要素タイプ別の表示／非表示を設定する。
     * @param nodeType 制御する要素タイプ
     *    TYPE_WHOLE : 地形要素全体
     *    TYPE_BOX : 境界ボックス
     *    TYPE_LINE : 線形状
     *    TYPE_POINT : 点形状
     *    TYPE_RECT : 矩形形状
     *    TYPE_TEXT : 地物名文字列
     * @param isVisible true：表示 false：非表示
     */
    public void showNode ( int nodeType,  boolean isVisible) {

        // Each case maps one TYPE_ constant to its Switch and sets CHILD_ALL to show or CHILD_NONE
        // to hide. Hidden children keep their geometry, so showing them again needs no rebuild.
        switch ( nodeType) {

            case TYPE_WHOLE :
                // 全体の表示非表示
                if(this.switchWhole == null) {
                    break;
                }
                if (isVisible) {
                    switchWhole.setWhichChild (Switch.CHILD_ALL);
                } else {
                    switchWhole.setWhichChild (Switch.CHILD_NONE);
                }
                break;

            case TYPE_RECT :
                //子ノードを全て表示
                if(this.switchRect == null) {
                    break;
                }
                if (isVisible) {
                    switchRect.setWhichChild (Switch.CHILD_ALL);
                } else {
                    switchRect.setWhichChild (Switch.CHILD_NONE);
                }
                break;

            case TYPE_BOX :
                //　境界ボックスの表示非表示
                if(this.switchBox == null) {
                    break;
                }
                if (isVisible) {
                    switchBox.setWhichChild (Switch.CHILD_ALL);
                } else {
                    switchBox.setWhichChild (Switch.CHILD_NONE);
                }
                break;

            case TYPE_POINT:
                //　点形状　の表示非表示
                if(this.switchPoint == null) {
                    break;
                }
                if (isVisible) {
                    switchPoint.setWhichChild (Switch.CHILD_ALL);
                } else {
                    switchPoint.setWhichChild (Switch.CHILD_NONE);
                }
                break;

            case TYPE_LINE:
                // 線の表示非表示
                if(this.switchLine == null) {
                    break;
                }
                if (isVisible) {
                    switchLine.setWhichChild (Switch.CHILD_ALL);
                } else {
                    switchLine.setWhichChild (Switch.CHILD_NONE);
                }
                break;

            case TYPE_TEXT:
                // 地物文字列　の表示非表示
                if(this.switchText == null) {
                    break;
                }
                if (isVisible) {
                    switchText.setWhichChild (Switch.CHILD_ALL);
                } else {
                    switchText.setWhichChild (Switch.CHILD_NONE);
                }
                break;

            // TYPE_ERROR and unknown values land here and change nothing.
            default:
                break;

        }
        return;
    }


    /**
     * SLMSceneの　「すべて」　の表示／非表示を設定する。
     * @param isVisible true：追加 false：切り離し
     */
    public void attachMidGroup (  boolean isVisible) {
        // midGroup is a child of switchWhole from construction, and a BranchGroup cannot have two
        // parents, so pass true only after a false has detached it. compile runs while midGroup is
        // still detached, before it is added back.
        if ( isVisible) {
            midGroup.compile();
            this.switchWhole.addChild( midGroup );
        } else {
            midGroup.detach();
        }
        return;
    }

    /**
     * SLMSceneの文字列と矩形形状の表示／非表示を設定する。
     * @param isVisble 文字列と矩形形状の表示指定
     */
    public void attachText ( boolean isVisble) {
        // Both branches start attached, so pass true only after a false has detached them; the
        // switches' children-extend capability allows the re-add while live. Detaching leaves
        // switchText and switchRect empty rather than merely hidden.
        if ( isVisble) {
            switchText.addChild( branchText);
            switchRect.addChild( branchRect);
        } else {
            branchText.detach();
            branchRect.detach();
        }
        return;
    }


    /**
     * SLMSceneの文字列と矩形形状を除去する。
     */
    public void removeText(){

        // Clears the rect geometry and every text label but keeps the branches in place, so
        // addRect and addText can fill them again. The point, line and box shapes are left
        // untouched.
        shape3dRect.removeAllGeometries();
        this.branchText.removeAllChildren();
        return;
    }

    /**
     * SLMSceneの１次元線形状を除去する。
     */
    public void remove1dGeometry(){
        // Only shape3dLine1D is cleared; polylines added with isDspGisLine false stay in
        // shape3dLine3D.
        this.shape3dLine1D.removeAllGeometries();
        return;
    }

    /**
     * PointSizeを設定する。
     * @param point point size(>0)
     */
    public void setPointSize( float  point){
        // A zero or negative size is logged and ignored; any other size updates the shared
        // pointAttributes, which resizes all points at once.
        if(point <= 0.0) {
            ErrorLog.println("SLMScene::setPointSize size="+point);
            return;
        }
        pointAttributes.setPointSize( point );
        return;
    }

  /**
   * SLMSceneの全体の表示／非表示の状態を返す。
   * @return true:全体表示 false:全体非表示
   */
  public boolean isShowWhole() {
    // A missing switch counts as visible. Otherwise any state except CHILD_NONE counts as shown,
    // including CHILD_ALL or a single child index; the three methods below apply the same rule to
    // lines, points and rects.
    if (switchWhole == null) {
      return true;
    }
      return (switchWhole.getWhichChild() != Switch.CHILD_NONE);
  }

  /**
   * SLMSceneの線の表示／非表示の状態を返す。
   * @return true:線表示 false:線非表示
   */
  public boolean isShowLine() {
    if (switchLine == null) {
      return true;
    }
    return (switchLine.getWhichChild() != Switch.CHILD_NONE);
  }

  /**
   * SLMSceneの点の表示／非表示の状態を返す。
   * @return true:点表示 false:点非表示
   */
  public boolean isShowPoint() {
    if (switchPoint == null) {
      return true;
    }
    return (switchPoint.getWhichChild() != Switch.CHILD_NONE);
  }

  /**
   * SLMSceneの矩形の表示／非表示の状態を返す。
   * @return true:矩形表示 false:矩形非表示
   */
  public boolean isShowRect() {
    if (switchRect == null) {
      return true;
    }
    return (switchRect.getWhichChild() != Switch.CHILD_NONE);
  }
}
