/*
 * Builds and manages a Java 3D graph for NIF drawing data. The constructor builds a fixed base
 * graph: an outer BranchGroup holds switchWhole, which holds midGroup. Under midGroup sit an
 * elevation transform over an OrderedGroup, and the data-box switch. addBoundaryBox fills in the
 * two box shapes. addPolyline, addSymbol and replaceLinesProxy find or create a NIFSet per type,
 * layer and dimension through searchNifSet, which appends the set to nodeList and its branch to
 * order2d; the drawing calls hand back LinesProxy objects bound to that set's ProxyGroup.
 * updateDraw later passes an offset to every group, and visibility, point size and color are
 * changed afterwards by type and layer through nodeList.
 */
package ixdefen.j3d.loader;

import java.awt.Component;
import java.util.ArrayList;

import ixdefen.file.nif.NIFColor;
import ixdefen.file.nif.NIFInfo;
import ixdefen.geometry.Geom3d;
import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.j3d.node.NodeUtil;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.Geometry;
import org.jogamp.java3d.LineAttributes;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.OrderedGroup;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.loaders.SceneBase;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Vector3d;

/**
 * ＮＩＦファイル描画データ
 */
public class NIFScene
    extends SceneBase
{
    /** 点サイズ */
    private static final float POINT_SIZE            = 2.0f;
    
    /**  マップテキストの高さ */
    private static final double MAP_TEXT_HEIGHT = 1.0;
    
    /** フォントネーム */
    private static final String FONT_NAME = "dialog.plain";
    
    /** 破線パターン */
    private static final int    LINE_PATTERN_MASK = 0xfcfc;
    
    /** 境界ボックス色 */
    private static final Color3f COLOR3F_SHEET_BOX = new Color3f(0.5f,0.5f, 0.5f);
    /**
     * Both box colors are cloned in addBoundaryBox before use, so each ColoringAttributes gets its
     * own Color3f rather than these shared static instances.
     */
    private static final Color3f COLOR3F_DATA_BOX = new Color3f(0.5f,0.5f, 0.0f);

    /** 境界ボックス */
    private Shape3D shape3dDataBox, shape3dSheetBox;
    /**
     * switchWhole holds midGroup and so hides or shows everything below it; the two box switches
     * each hold one box Shape3D and are flipped together by showNode with type 1001.
     */
    private Switch switchWhole, switchDataBox, switchSheetBox;
    /**
     * Null until addBoundaryBox runs, which is exactly what hasBoundaryBox tests.
     */
    private Rect3d boundaryBox;

    
    /** 2D 表示の中間グループ ( detach により 2D 画面から除去可能 ) */
    private BranchGroup midGroup;
    
    /** 標高オフセット */
    private TransformGroup translate2d;
    
    /** 上下関係 */
    private OrderedGroup order2d;
    
    /** ノードセット一覧 */
    private ArrayList nodeList = new ArrayList(100);

    /**
     * createBaseGraph must run first because setElevation2D writes its transform into translate2d,
     * which only exists after that call.
     */
    public NIFScene(double elev2D) {
        super();
        createBaseGraph();
        setElevation2D(elev2D);
    }
    
    //------------------------------------------------------------
    /**
     *  ベースグラフ作成
     */
    protected void createBaseGraph() {
        OrderedGroup r = new OrderedGroup();
        r.setCapability(14);
        r.setCapability(13);
        r.setCapability(1);

        // 境界ボックス
        shape3dDataBox = new Shape3D();
        // The data box sits directly under midGroup, outside translate2d, so setElevation2D never
        // moves it; its vertices are drawn as given less the offset.
        switchDataBox = new Switch();
        switchDataBox.setCapability(Switch.ALLOW_SWITCH_READ);
        switchDataBox.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchDataBox.setPickable(false);
        switchDataBox.addChild(shape3dDataBox);
        switchDataBox.setWhichChild(0);

        shape3dSheetBox = new Shape3D();
        switchSheetBox = new Switch();
        switchSheetBox.setCapability(Switch.ALLOW_SWITCH_READ);
        switchSheetBox.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchSheetBox.setPickable(false);
        switchSheetBox.addChild(shape3dSheetBox);
        switchSheetBox.setWhichChild(0);
        
        // OrderedGroup draws its children in index order, so the sheet box comes first and each
        // NIFSet branch added later by searchNifSet is drawn after every earlier one.
        order2d = new OrderedGroup();
        order2d.setCapability(14);
        order2d.setCapability(13);
        order2d.setCapability(1);
        order2d.addChild(switchSheetBox);
        
        // Shifts everything in order2d along z only; setElevation2D sets the amount so that
        // geometry written at z = -999 lands at the chosen elevation.
        translate2d = new TransformGroup();
        translate2d.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
        translate2d.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
        translate2d.setCapability(1);
	    translate2d.setCapability(5);
	    translate2d.setCapability(6);
        translate2d.setPickable(true);
        translate2d.addChild(order2d);
        
        // midGroup is the part attachMidGroup detaches and re-adds; it starts attached as the only
        // child of switchWhole.
        midGroup = new BranchGroup();
        midGroup.setCapability(BranchGroup.ALLOW_DETACH);
        midGroup.setCapability(14);
        midGroup.setCapability(12);
        midGroup.setCapability(13);
        midGroup.addChild(translate2d);
        midGroup.addChild(switchDataBox);
        
        // setWhichChild(0) shows midGroup; with a single child, showNode's CHILD_ALL and
        // CHILD_NONE have the same show and hide effect.
        switchWhole = new Switch();
        switchWhole.setCapability(Switch.ALLOW_SWITCH_READ);
        switchWhole.setCapability(Switch.ALLOW_SWITCH_WRITE);
        switchWhole.setCapability(14);
        switchWhole.setCapability(12);
        switchWhole.setCapability(13);
        switchWhole.addChild(midGroup);
        switchWhole.setWhichChild(0);

        // The outer BranchGroup becomes the SceneBase scene group returned to users of the loader.
        BranchGroup bg = new BranchGroup();
        bg.setCapability(BranchGroup.ALLOW_DETACH);
        bg.addChild(switchWhole);
        setSceneGroup(bg);
    }
    
    public synchronized void addAnnotation(ArrayList ptVtxList,
                                           int annotationIndex,
                                           Vector3d offsetPoint)
    {
    }
    
    //------------------------------------------------------------
    /**
     * 境界ボックスを作成する
     */
    public synchronized void addBoundaryBox(Rect3d boundary3d,
                                            Rect2d conver2d,
                                            Vector3d offset) {
        // ColoringAttributes 作成
        Color3f color3fCopy   = (Color3f)COLOR3F_DATA_BOX.clone();
        ColoringAttributes colorAttr = new ColoringAttributes();
        colorAttr.setColor(color3fCopy);

        // Appearance 作成
        Appearance appearance = new Appearance();
        appearance.setColoringAttributes(colorAttr);

        LineAttributes lineAttr = new LineAttributes();
        appearance.setLineAttributes(lineAttr);

        // Line 属性
        shape3dDataBox.setAppearance(appearance);
        
        // ColoringAttributes 作成
        color3fCopy = (Color3f)COLOR3F_SHEET_BOX.clone();
        colorAttr = new ColoringAttributes();
        colorAttr.setColor(color3fCopy);

        // Appearance 作成
        appearance = new Appearance();
        appearance.setColoringAttributes(colorAttr);
        lineAttr = new LineAttributes();
        appearance.setLineAttributes(lineAttr);

        shape3dSheetBox.setAppearance(appearance);

        // Setting boundaryBox here is what makes hasBoundaryBox return true from now on.
        boundaryBox = new Rect3d();
        boundaryBox.copy(boundary3d);
        
        // 座標作成
        double p[] = new double[18 * 3];
        // Eighteen vertices: a closed bottom rectangle at minZ (5 points, the last repeating the
        // first), a closed top rectangle at maxZ (5 points), then four 2-point vertical edges. The
        // strip counts below must add up to the same 18.
        int i = 0;

        // 境界ボックスの座標
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.minZ;
        p[i++] = boundary3d.maxX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.minZ;
        p[i++] = boundary3d.maxX;
        p[i++] = boundary3d.maxY;
        p[i++] = boundary3d.minZ;
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.maxY;
        p[i++] = boundary3d.minZ;
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.minZ;

        // Top rectangle, same corner order as the bottom one but at maxZ.
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.maxZ;
        p[i++] = boundary3d.maxX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.maxZ;
        p[i++] = boundary3d.maxX;
        p[i++] = boundary3d.maxY;
        p[i++] = boundary3d.maxZ;
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.maxY;
        p[i++] = boundary3d.maxZ;
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.maxZ;

        // Four vertical edges, each a pair running from minZ to maxZ at one corner.
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.minZ;
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.maxZ;
        p[i++] = boundary3d.maxX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.minZ;
        p[i++] = boundary3d.maxX;
        p[i++] = boundary3d.minY;
        p[i++] = boundary3d.maxZ;
        p[i++] = boundary3d.maxX;
        p[i++] = boundary3d.maxY;
        p[i++] = boundary3d.minZ;
        p[i++] = boundary3d.maxX;
        p[i++] = boundary3d.maxY;
        p[i++] = boundary3d.maxZ;
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.maxY;
        p[i++] = boundary3d.minZ;
        p[i++] = boundary3d.minX;
        p[i++] = boundary3d.maxY;
        p[i++] = boundary3d.maxZ;
        
        // k, j and l walk the x, y and z slots of each vertex; for example minX = 1000 with
        // offset.x = 1000 gives the first vertex x = 0. The loop relies on p.length being a
        // multiple of 3.
        int k = 0;
        int j = 1;
        int l = 2;

        while (k < p.length) {
            p[k] -= offset.x;
            p[j] -= offset.y;
            p[l] -= offset.z;
            k += 3;
            j += 3;
            l += 3;
        }
        
        // 座標ストライプ配列
        int vertexCount[] = new int[ 6 ];
        // 5 + 5 + 2 + 2 + 2 + 2 = 18, the vertex count passed to the LineStripArray below.
        vertexCount[ 0 ] = 5;
        vertexCount[ 1 ] = 5;
        vertexCount[ 2 ] = 2;
        vertexCount[ 3 ] = 2;
        vertexCount[ 4 ] = 2;
        vertexCount[ 5 ] = 2;
        LineStripArray lineStripArray = new LineStripArray(
                18,
                LineStripArray.COORDINATES,
                vertexCount );
        lineStripArray.setCoordinates(0,p);
        // Geometry is appended, so a second call adds another box to the same Shape3D instead of
        // replacing the first.
        shape3dDataBox.addGeometry(lineStripArray);

        // モドリ表示
        if (null != conver2d) {
            // The sheet outline is built only when a 2D rectangle is given; otherwise
            // shape3dSheetBox gets no geometry from this call.
            double p2[] = new double[5 * 3];
            int i2 = 0;

            // 座標配列作成
            p2[i2++] = conver2d.minX;
            p2[i2++] = conver2d.minY;
            // Every corner gets z = -999, the base that setElevation2D subtracts. After the offset
            // and the translate2d shift the outline sits at that elevation less offset.z:
            // elevation 10 gives a shift of 1009, so -999 - offset.z becomes 10 - offset.z.
            p2[i2++] = -999.0; 

            p2[i2++] = conver2d.maxX;
            p2[i2++] = conver2d.minY;
            p2[i2++] = -999.0;

            p2[i2++] = conver2d.maxX;
            p2[i2++] = conver2d.maxY;
            p2[i2++] = -999.0; 

            p2[i2++] = conver2d.minX;
            p2[i2++] = conver2d.maxY;
            p2[i2++] = -999.0;

            p2[i2++] = conver2d.minX;
            p2[i2++] = conver2d.minY;
            p2[i2++] = -999.0;

            int l2 = 0;
            int m2 = 1;
            int n2 = 2;

            while (l2 < p2.length) {
                p2[l2] -= offset.x;
                p2[m2] -= offset.y;
                p2[n2] -= offset.z;
                l2 += 3;
                m2 += 3;
                n2 += 3;
            }

            // 座標ストライプ配列
            int vertexCount2[] = new int[ 1 ];
            vertexCount2[ 0 ] = 5;
            // One closed strip of 5 points: the four corners and the first corner again.
            LineStripArray lineStripArray2 = new LineStripArray(
                    5,
                    LineStripArray.COORDINATES,
                    vertexCount2);
            lineStripArray2.setCoordinates(0,p2);
            shape3dSheetBox.addGeometry(lineStripArray2);
        }
    }

    /**
     * 折れ線描画
     */
    public synchronized LinesProxy addPolyline(int type,int layer,
                                               int dimension,int vtxCount,
                                               double xArray[], double yArray[],
                                               double zArray[], 
                                               double elev2D)
    {
        // 座標数チェック    
        if (vtxCount < 1) {
            // Zero or negative counts are logged and give null, so callers must handle a null
            // proxy.
            ErrorLog.println("NIFScene::addPolyline count=" + vtxCount);
	    return null;
        }
        
	// A single point becomes a two-vertex strip, so LinesProxy always gets at least 2 vertices;
	// new arrays are built, leaving the caller's arrays unchanged.
	if (vtxCount == 1) {
	    double dblxArray[] = new double[2];
	    double dblyArray[] = new double[2];
	    double dblzArray[] = new double[2];
	    dblxArray[0] = dblxArray[1] = xArray[0];
	    dblyArray[0] = dblyArray[1] = yArray[0];
	    dblzArray[0] = zArray[0];
	    // The second vertex is lowered by a tenth of the tolerance, giving a short vertical
	    // segment; if the tolerance were 0.1 and z were 5.0, the ends would be 5.0 and 4.99.
	    dblzArray[1] = zArray[0] - Geom3d.getElevTolerance099() / 10.0;
	    xArray = dblxArray;
	    yArray = dblyArray;
	    zArray = dblzArray;
	    vtxCount = 2;
	}
        
        // 属性作成
        NIFSet info = searchNifSet(type, layer, dimension, true, true);

        // proxy描画
        LinesProxy proxy = new LinesProxy(info.proxyGroup, true);
        proxy.setCoordinate(vtxCount, xArray, yArray, zArray, elev2D);
        return proxy;
    }

    public boolean hasBoundaryBox() {
	return boundaryBox != null;
    }

    /**
     * 表示・非表示
     */
    public void showNode(int type, int layer, boolean show) {
	// Two reserved type codes act on the scene itself: 1000 toggles switchWhole and so everything,
	// and 1001 toggles both boxes together. layer is ignored for both.
	if (type == 1000) {
	    // 全体
	    if (show) {
		switchWhole.setWhichChild(Switch.CHILD_ALL);
	    } else {
		switchWhole.setWhichChild(Switch.CHILD_NONE);
	    }
	    return;
	} else if (type == 1001) {
	    // 境界ボックス
	    if (show) {
		switchDataBox.setWhichChild(Switch.CHILD_ALL);
		switchSheetBox.setWhichChild(Switch.CHILD_ALL);
	    } else {
		switchDataBox.setWhichChild(Switch.CHILD_NONE);
		switchSheetBox.setWhichChild(Switch.CHILD_NONE);
	    }
	    return;
	}

        // Other types match on type and layer only, not dimension, and stop at the first set in
        // creation order; if none matches, the request is logged.
        int num = nodeList.size();
        for (int i = 0; i < num; i++) {
            NIFSet info = (NIFSet)nodeList.get(i);
            
            if(info.typeCode == type
               && info.layerCode == layer)
            {
                if (show) {
                    info.showSwitch.setWhichChild(Switch.CHILD_ALL);
                } else {
                    info.showSwitch.setWhichChild(Switch.CHILD_NONE);
                }
		return;
            }
        }
	ErrorLog.println("NIFScene::showNode typeCode=" + type + " layerCode=" + layer);
    }
    
    /**
     * 点サイズを変更する
     */
    public void setPointSize(int type, int layer, float size) {
        int num = nodeList.size();
	// type 0 with layer 0 applies the size to every point set; line sets have null pointAttributes
	// and are skipped. Unlike setPointSize(float), the size is not checked here.
	if (type == 0 && layer == 0) {
	    // すべて
	    for (int i = 0; i < num; i++) {
		NIFSet info = (NIFSet)nodeList.get(i);
		if (info.pointAttributes != null) {
		    info.pointAttributes.setPointSize(size);
		}
	    }
	    return;
	}

        for (int i = 0; i < num; i++) {
            NIFSet info = (NIFSet)nodeList.get(i);
            if(info.typeCode == type
                && info.layerCode == layer)
            {
                // A matching line set has no PointAttributes, so the call returns without change
                // and without a log entry.
                if (info.pointAttributes != null) {
                    info.pointAttributes.setPointSize(size);
                }
		return;
            }
        }
	ErrorLog.println("NIFScene::setPointSize typeCode=" + type + " layerCode=" + layer);
    }
    
    /**
     * 色を変更する
     */
    public void changeColor(int type, int layer, Component cmp) {
        int num = nodeList.size();
        for (int i = 0; i < num; i++) {
            NIFSet info = (NIFSet)nodeList.get(i);
            // Same first-match rule as showNode; the label passed to NodeUtil joins the type name
            // from NIFInfo with the layer number.
            if(info.typeCode == type
                && info.layerCode == layer)
            {
                if (info.coloringAttributes != null) {
                    NodeUtil.changeColoringAttributesColor(
                        info.coloringAttributes, cmp,
                        NIFInfo.getTypeName(type) + " レイヤー" + layer);
                }
		return;
            }
        }
	ErrorLog.println("NIFScene::changeColor typeCode=" + type + " layerCode=" + layer);
    }
    
    //------------------------------------------------------------
    /**
     * ２Ｄ表示に追加する
     * @param attach true ならば追加,false ならば除去
     */
    public void attachMidGroup(boolean attach) {
        // attach(true) adds midGroup under switchWhole again, so it is valid only after an earlier
        // attach(false): the base graph already attaches it, and a Java 3D node cannot have two
        // parents.
        if (attach == true) {
            midGroup.compile();
            switchWhole.addChild(midGroup);
        } else {
            midGroup.detach();
        }
    }

    /**
     * 点サイズを変更する
     */
    public void setPointSize(float size) {
	// Zero and negative sizes are logged and ignored; any other size goes to every point set.
	if (size <= 0.0) {
	    ErrorLog.println("NIFScene::setPointSize size=" + size);
            return;
	}

        int num = nodeList.size();
        for (int i = 0; i < num; i++) {
            NIFSet info = (NIFSet)nodeList.get(i);
            
            if (info.pointAttributes != null) {
                info.pointAttributes.setPointSize(size);
            }
        }
    }
    
    //----------------------------------------
    // Geometry操作
    //----------------------------------------
    /**
     * 指定のGeometryをすべてのShape3Dから削除する
     * @param g 指定のGeometry
     */
    public void removeGeometry(Geometry g) {
        // Each set's Shape3D is asked to drop g, so the call works whichever set holds it.
        int num = nodeList.size();
        for(int i = 0; i < num; i++) {
            NIFSet info = (NIFSet)nodeList.get(i);
            info.shape3D.removeGeometry(g);
        }
    }

    //------------------------------------------------------------
    /**
     * 点描画
     */
    public synchronized LinesProxy addSymbol(int type, int layer,
                                             int dimension,
                                             double centerX, double centerY,
                                             double z, double size ) {
        // 属性作成
        NIFSet info = searchNifSet(type, layer, dimension, false, true);
        
        // proxy描画
        LinesProxy proxy = new LinesProxy(info.proxyGroup, false);
        // A new set is created as a point set (line flag false); an existing set with the same
        // type, layer and dimension is reused whatever its flag.
        proxy.setCoordinate(centerX, centerY, z, size);
        return proxy;
    }
    
    //------------------------------------------------------------
    /**
     * ProxyGroupをすべてShape3Dに加え直す
     */
    public void updateDraw(Vector3d offsetVector) {
        // Every set's ProxyGroup receives the same offset, in creation order.
        int num = nodeList.size();
        for (int i = 0; i < num; i++) {
            NIFSet info = (NIFSet)nodeList.get(i);
	    info.proxyGroup.updateDraw(offsetVector);
	}
    }
    
    //------------------------------------------------------------
    /**
     * 別の ProxyGroup に属していれば新しい LinesProxy を作成する
     * @return 同じ ProxyGroup ならば null
     */
    public LinesProxy replaceLinesProxy(int type,int layer,int dimension,
                                        LinesProxy oldProxy, boolean line)
    {
        NIFSet info = searchNifSet(type, layer, dimension, false, true);
	// Returns null when oldProxy already belongs to the target group; otherwise it returns a new
	// proxy in that group and leaves oldProxy to the caller.
	if (oldProxy.getProxyGroup() == info.proxyGroup) return null;
        return new LinesProxy(info.proxyGroup, line);
    }
    
    //--------------------------------------------------------
    /**
     * 標高設定
     */
    public void setElevation2D(double elevation) {
        Vector3d vector = new Vector3d();
        vector.x = 0.0;
        vector.y = 0.0;
        // Subtracts the -999 base used by the sheet outline: elevation 0 gives a z shift of 999,
        // and elevation 10 gives 1009.
        vector.z = elevation - -999.0;
        Transform3D t3d = new Transform3D();
        t3d.setTranslation(vector);
        translate2d.setTransform(t3d);
    }
    
    //--------------------------------------------------------
    /**
     * 種類番号で検索する
     * @param type 種類番号
     * @param layer レイヤーコード
     * @param create true ならば見つからないとき新規作成する
     * @return 見つからず新規作成もしなければ null
     */
    private NIFSet searchNifSet(int type, int layer, int dimension,
                                boolean line, boolean create)
    {
        // Linear search by type, layer and dimension; the line flag is not part of the key and
        // only affects a newly created set.
        int i = 0;
        int num = nodeList.size();
	for (i = 0; i < num; i++) {
	    NIFSet info = (NIFSet)nodeList.get(i);
	    if (info.typeCode == type
		&& info.layerCode == layer
		&& info.dimension == dimension) return info;
	}

        // is3d only chooses the color that NIFColor returns for the layer.
        boolean is3d = dimension == NIFSet.DIMENSION_3D;
        if (create) {
            Color3f color = NIFColor.getColor3f(layer, is3d);
	    NIFSet info = new NIFSet(type, layer, dimension, color, line);

	    nodeList.add(info);
	    // The new branch goes after the sheet box and every earlier set in order2d, so it is drawn
	    // last.
	    order2d.addChild(info.branchGroup);
	    return info;
        }
        return null;
    }
    
    //------------------------------------------------------------
    public void getShowLayer(boolean type1Layer[], boolean type20Layer[],
                             boolean type27Layer[], boolean type61Layer[])
    {
	// 表示中のレイヤー調査
        int num = nodeList.size();
        // Each array is indexed by layer code, so it must be longer than the largest layer code of
        // its type. Entries are only ever set to true, so callers pass arrays already reset.
        for (int i = 0; i < num; i++) {
            NIFSet nifSet = (NIFSet)nodeList.get(i);
	    // Only sets whose switch is CHILD_ALL count as shown; showNode hides a set with
	    // CHILD_NONE.
	    if (nifSet.showSwitch.getWhichChild() != Switch.CHILD_ALL)
            {
                continue;
            }
	    switch (nifSet.typeCode) {
		case 1:
		    type1Layer[nifSet.layerCode] = true;
		    break;
		case 20:
		    type20Layer[nifSet.layerCode] = true;
		    break;
		case 27:
		    type27Layer[nifSet.layerCode] = true;
		    break;
		case 61:
		    type61Layer[nifSet.layerCode] = true;
		    break;
		// Sets with types other than 1, 20, 27 and 61 are not reported.
		default:
		    break;
	    }
	}
    }

    /**
     * Drops the graph references and clears nodeList; any later call that uses nodeList or these
     * fields fails with a NullPointerException.
     */
    public void tearDown() {
	shape3dDataBox = null;
	shape3dSheetBox = null;
	switchWhole = null;
	switchDataBox = null;
	switchSheetBox = null;
	boundaryBox = null;
	midGroup = null;
	translate2d = null;
	if (nodeList != null) {
	    nodeList.clear();
	    nodeList = null;
	}
    }
}
