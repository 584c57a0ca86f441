/*
 * Holds a Java 3D scene graph for shapefile elements, grouping lines and points into collections
 * keyed by dimension, kind, color and line width. createBaseGraph builds a fixed tree once: a
 * whole-scene switch over a transform for 2D content, a group for 3D content, the data box switch
 * and the annotation switch. searchSet attaches each new collection under the 2D or 3D group.
 * Elements are registered as LinesProxy objects and appear only after updateDraw passes the
 * coordinate origin to every collection. 2D content is built at a fixed base height and lifted by
 * setElevation2D, so changing the height never rebuilds geometry.
 */
package ixdefen.j3d.loader;

import java.awt.Font;
import java.util.ArrayList;

import ixdefen.geometry.Rect2d;
import ixdefen.geometry.Rect3d;
import ixdefen.j3d.node.LinesProxy;
import ixdefen.util.ErrorLog;

import org.jogamp.java3d.Appearance;
import org.jogamp.java3d.Billboard;
import org.jogamp.java3d.BoundingSphere;
import org.jogamp.java3d.BranchGroup;
import org.jogamp.java3d.ColoringAttributes;
import org.jogamp.java3d.GeometryArray;
import org.jogamp.java3d.Group;
import org.jogamp.java3d.LineStripArray;
import org.jogamp.java3d.Shape3D;
import org.jogamp.java3d.Switch;
import org.jogamp.java3d.Transform3D;
import org.jogamp.java3d.TransformGroup;
import org.jogamp.java3d.loaders.SceneBase;
import org.jogamp.java3d.utils.geometry.Text2D;
import org.jogamp.vecmath.Color3f;
import org.jogamp.vecmath.Point3d;
import org.jogamp.vecmath.Point3f;
import org.jogamp.vecmath.Vector3d;

/**
 * シェープファイルの要素の描画用シーン
 * <p>
 * 要素は次元（TIN・2D・3D）、種類（線・点）、色、線幅ごとの集合（SHPSet）に
 * LinesProxy で登録する。2D の要素は標高 -999 に置き、setElevation2D で上下させる。
 * getSceneGroup()でメンバ関数addChildを使用して
 * ルートノードにアクセスしないこと。
 */
public class SHPScene extends SceneBase {

	/** showNode の種類：全体 */
	public static final int TYPE_WHOLE = 1;
	/** showNode の種類：データの境界ボックス */
	public static final int TYPE_DATA_BOX = 2;
	/** showNode の種類：ファイルの境界矩形 */
	public static final int TYPE_SHEET_BOX = 3;
	/** showNode の種類：注記 */
	public static final int TYPE_ANNOTATION = 4;

	/** 2D要素の基準の標高 */
	private static final double ELEVATION_2D_BASE = -999.0;

	private static final String FONT_NAME = "dialog.plain";

	private static final Color3f COLOR3F_DATA_BOX = new Color3f(0.5f, 0.5f, 0.5f);
	private static final Color3f COLOR3F_SHEET_BOX = new Color3f(0.5f, 0.5f, 0.2f);
	/**
	 * White is used for annotation text, and searchSet also substitutes it when an element's color
	 * is null.
	 */
	private static final Color3f COLOR3F_ANNOTATION = new Color3f(1.0f, 1.0f, 1.0f);

	/** 要素の集合とその区別 */
	protected static class SetEntry {
		/**
		 * Keeps the lookup key beside its collection; color3f is a private copy, so later changes
		 * to the caller's Color3f cannot break matching.
		 */
		NodeSet nodeSet;
		int dimension;
		int kind;
		Color3f color3f;
		float lineWidth;
	}

	/**
	 * Collections in creation order; every lookup is a linear scan, and tearDown empties the list.
	 */
	private ArrayList<SetEntry> nodeList;
	private Switch switchWhole;
	private Switch switchDataBox;
	private Switch switchSheetBox;
	private Switch switchAnnotation;
	private Shape3D shape3dDataBox;
	private Shape3D shape3dSheetBox;
	private BranchGroup branchAnnotation;
	private BranchGroup branchAnnotationRoot;
	private BranchGroup branch2d;
	private BranchGroup branch3d;
	/**
	 * Moves the sheet box and all 2D collections vertically; setElevation2D writes it, which is
	 * why the transform write capability is set.
	 */
	private TransformGroup translate2d;

	/** 点の大きさ（新しい点の集合にも使う） */
	private float pointSize = 2.0f;

	/**
	 * @param size 要素の集合の初期容量
	 * @param elevation2D 2D要素の標高
	 */
	public SHPScene(int size, double elevation2D) {
		super();
		nodeList = new ArrayList<SetEntry>(size);
		// The graph must exist before setElevation2D runs, because that method writes to
		// translate2d.
		createBaseGraph();
		setElevation2D(elevation2D);
	}

	/**
	 * SCENE GRAPH の基準ノードを生成する。
	 */
	private void createBaseGraph() {
		shape3dDataBox = new Shape3D();
		// Both boxes are made non-pickable, so picking ignores them.
		shape3dDataBox.setPickable(false);
		switchDataBox = createSwitch();
		switchDataBox.addChild(shape3dDataBox);
		shape3dSheetBox = new Shape3D();
		shape3dSheetBox.setPickable(false);
		switchSheetBox = createSwitch();
		switchSheetBox.addChild(shape3dSheetBox);
		branchAnnotation = createBranchGroup();
		branchAnnotationRoot = createBranchGroup();
		// Annotations from addAnnotation go under branchAnnotation, which removeAnnotation
		// empties. Nodes from addAnnotationNode sit beside it under branchAnnotationRoot and
		// survive removeAnnotation.
		branchAnnotationRoot.addChild(branchAnnotation);
		switchAnnotation = createSwitch();
		switchAnnotation.addChild(branchAnnotationRoot);

		branch2d = createBranchGroup();
		translate2d = new TransformGroup();
		translate2d.setCapability(TransformGroup.ALLOW_TRANSFORM_READ);
		translate2d.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
		// The sheet box sits inside the 2D transform, so it moves with setElevation2D, while the
		// data box stays in 3D space.
		translate2d.addChild(switchSheetBox);
		translate2d.addChild(branch2d);
		branch3d = createBranchGroup();

		// midGroup gets no children capabilities, so its four children are fixed; new content goes
		// into the capable groups below it.
		BranchGroup midGroup = new BranchGroup();
		midGroup.addChild(translate2d);
		midGroup.addChild(branch3d);
		midGroup.addChild(switchDataBox);
		midGroup.addChild(switchAnnotation);
		switchWhole = createSwitch();
		switchWhole.addChild(midGroup);

		BranchGroup bgTop = new BranchGroup();
		// ALLOW_DETACH lets the whole scene be removed from a live universe.
		bgTop.setCapability(BranchGroup.ALLOW_DETACH);
		bgTop.addChild(switchWhole);
		setSceneGroup(bgTop);
	}

	private static Switch createSwitch() {
		// Switches start showing all children; the read and write capabilities let showNode and
		// isShowWhole work while the scene is live.
		Switch showSwitch = new Switch(Switch.CHILD_ALL);
		showSwitch.setCapability(Switch.ALLOW_SWITCH_READ);
		showSwitch.setCapability(Switch.ALLOW_SWITCH_WRITE);
		return showSwitch;
	}

	private static BranchGroup createBranchGroup() {
		BranchGroup branchGroup = new BranchGroup();
		// The children capabilities let collections and annotation groups be added or removed
		// after the scene is live.
		branchGroup.setCapability(Group.ALLOW_CHILDREN_READ);
		branchGroup.setCapability(Group.ALLOW_CHILDREN_WRITE);
		branchGroup.setCapability(Group.ALLOW_CHILDREN_EXTEND);
		return branchGroup;
	}

	/**
	 * 要素の集合を作る。
	 * @param dimension 次元
	 * @param kind 種類
	 * @param color3f 色
	 * @param lineWidth 線幅
	 * @return 要素の集合
	 */
	protected NodeSet createSet(int dimension, int kind, Color3f color3f, float lineWidth) {
		// Subclasses can override this to supply another collection type; the constructor flag is
		// always true here.
		return new SHPSet(dimension, kind, color3f, lineWidth, true);
	}

	/**
	 * 要素の集合を探し、無ければ作る。
	 */
	protected synchronized SetEntry searchSet(int dimension, int kind, Color3f color3f, float lineWidth) {
		// A null color is treated as white, so null and an explicit white share one collection.
		if (color3f == null) {
			color3f = COLOR3F_ANNOTATION;
		}
		for (SetEntry entry : nodeList) {
			// Colors compare by value and line widths exactly, so widths of 1.0f and 1.5f produce
			// separate collections even with equal colors.
			if (entry.dimension == dimension && entry.kind == kind
					&& entry.color3f.equals(color3f) && entry.lineWidth == lineWidth) {
				return entry;
			}
		}
		SetEntry entry = new SetEntry();
		entry.dimension = dimension;
		entry.kind = kind;
		entry.color3f = new Color3f(color3f);
		entry.lineWidth = lineWidth;
		entry.nodeSet = createSet(dimension, kind, entry.color3f, lineWidth);
		// New collections take the current point size, so a size set earlier also applies to them;
		// a collection with no point attributes is skipped.
		if (entry.nodeSet.pointAttributes != null) {
			entry.nodeSet.pointAttributes.setPointSize(pointSize);
		}
		nodeList.add(entry);
		// 2D は 2D の標高に、それ以外は 3D に置く
		if (dimension == SHPSet.DIMENSION_2D) {
			branch2d.addChild(entry.nodeSet.branchGroup);
		} else {
			branch3d.addChild(entry.nodeSet.branchGroup);
		}
		return entry;
	}

	/**
	 * 境界ボックスを追加する。
	 * @param rect3d データの範囲（null なら描かない）
	 * @param rect2d ファイルの範囲（2Dの標高に描く）
	 * @param offset 座標原点
	 */
	public synchronized void addBoundaryBox(Rect3d rect3d, Rect2d rect2d, Vector3d offset) {
		// Uses the default gray for the data box.
		addBoundaryBox(rect3d, rect2d, offset, null);
	}

	/**
	 * 色を指定して境界ボックスを追加する。
	 * @param colorBox データの範囲の色（null なら既定の色）
	 */
	protected synchronized void addBoundaryBox(Rect3d rect3d, Rect2d rect2d, Vector3d offset,
			Color3f colorBox) {
		if (rect3d != null) {
			// Each call sets a new appearance and adds geometry to the same shape, so repeated
			// calls accumulate boxes on it.
			shape3dDataBox.setAppearance(createLineAppearance(
					colorBox != null ? colorBox : COLOR3F_DATA_BOX));
			// Corners 0 to 3 are the bottom face at minZ and corners 4 to 7 are the top face at
			// maxZ, listed in the same order around the rectangle.
			double[][] loops = {
				{rect3d.minX, rect3d.minY, rect3d.minZ}, {rect3d.maxX, rect3d.minY, rect3d.minZ},
				{rect3d.maxX, rect3d.maxY, rect3d.minZ}, {rect3d.minX, rect3d.maxY, rect3d.minZ},
				{rect3d.minX, rect3d.minY, rect3d.maxZ}, {rect3d.maxX, rect3d.minY, rect3d.maxZ},
				{rect3d.maxX, rect3d.maxY, rect3d.maxZ}, {rect3d.minX, rect3d.maxY, rect3d.maxZ},
			};
			// 底面と上面の閉じた線（各5点）と、四隅の縦線（各2点）
			int[] order = {0, 1, 2, 3, 0, 4, 5, 6, 7, 4, 0, 4, 1, 5, 2, 6, 3, 7};
			// The strip lengths must add up to the length of order, here 5+5+2+2+2+2 = 18, for
			// LineStripArray to accept them.
			int[] strips = {5, 5, 2, 2, 2, 2};
			shape3dDataBox.addGeometry(createStrips(loops, order, strips, offset));
		}
		if (rect2d != null) {
			// The sheet rectangle is drawn at the fixed base height, and setElevation2D lifts it
			// together with the other 2D content.
			shape3dSheetBox.setAppearance(createLineAppearance(COLOR3F_SHEET_BOX));
			double[][] corners = {
				{rect2d.minX, rect2d.minY, ELEVATION_2D_BASE}, {rect2d.maxX, rect2d.minY, ELEVATION_2D_BASE},
				{rect2d.maxX, rect2d.maxY, ELEVATION_2D_BASE}, {rect2d.minX, rect2d.maxY, ELEVATION_2D_BASE},
			};
			// Returning to corner 0 closes the rectangle as a single strip of five vertices.
			int[] order = {0, 1, 2, 3, 0};
			int[] strips = {5};
			shape3dSheetBox.addGeometry(createStrips(corners, order, strips, offset));
		}
	}

	private static Appearance createLineAppearance(Color3f color3f) {
		Appearance appearance = new Appearance();
		// A fresh Color3f is passed so the static color constant is never handed to the attribute
		// object.
		appearance.setColoringAttributes(new ColoringAttributes(new Color3f(color3f),
				ColoringAttributes.FASTEST));
		return appearance;
	}

	private static LineStripArray createStrips(double[][] points, int[] order, int[] strips,
			Vector3d offset) {
		// Vertices are laid out in the sequence given by order, each shifted by the origin. For
		// example, order {0,1,2,3,0} over four corners gives 15 doubles whose first and last
		// triples are equal.
		double[] coord = new double[order.length * 3];
		for (int i = 0; i < order.length; i++) {
			coord[i * 3] = points[order[i]][0] - offset.x;
			coord[i * 3 + 1] = points[order[i]][1] - offset.y;
			coord[i * 3 + 2] = points[order[i]][2] - offset.z;
		}
		// Only coordinates are stored; the line color comes from the appearance.
		LineStripArray lineStripArray = new LineStripArray(order.length, GeometryArray.COORDINATES, strips);
		lineStripArray.setCoordinates(0, coord);
		return lineStripArray;
	}

	/**
	 * 線を追加する。
	 * @return 線の LinesProxy（点が無ければ null）
	 */
	public synchronized LinesProxy addPolyline(int count, double[] x, double[] y, double[] z,
			double upShift, int dimension, Color3f color3f, float lineWidth, Vector3d offset) {
		// A count below 1 or a null x array is logged and returns null; y and z are not checked
		// here.
		if (count < 1 || x == null) {
			ErrorLog.println("SHPScene::addPolyline count=" + count);
			return null;
		}
		SetEntry entry = searchSet(dimension, SHPSet.KIND_LINE, color3f, lineWidth);
		// Line proxies are created with true, and the point methods below use false.
		LinesProxy linesProxy = new LinesProxy(entry.nodeSet.proxyGroup, true);
		linesProxy.setCoordinate(count, x, y, z, upShift);
		return linesProxy;
	}

	/**
	 * 点を追加する。
	 * @return 点の LinesProxy
	 */
	public synchronized LinesProxy addPoint(double x, double y, double z, double upShift,
			int dimension, Color3f color3f, Vector3d offset) {
		// Points always use line width 1.0, so point collections differ only by dimension and
		// color.
		SetEntry entry = searchSet(dimension, SHPSet.KIND_POINT, color3f, 1.0f);
		LinesProxy linesProxy = new LinesProxy(entry.nodeSet.proxyGroup, false);
		linesProxy.setCoordinate(x, y, z, upShift);
		return linesProxy;
	}

	/**
	 * 点をまとめて追加する。
	 * @return 点の LinesProxy（点が無ければ null）
	 */
	public synchronized LinesProxy addPoints(int count, double[] x, double[] y, double[] z,
			int dimension, Color3f color3f, Vector3d offset) {
		if (count < 1) {
			return null;
		}
		SetEntry entry = searchSet(dimension, SHPSet.KIND_POINT, color3f, 1.0f);
		LinesProxy linesProxy = new LinesProxy(entry.nodeSet.proxyGroup, false);
		// Batch points get no upward shift.
		linesProxy.setCoordinate(count, x, y, z, 0.0);
		return linesProxy;
	}

	/**
	 * 別の集合に移すときは新しい LinesProxy を作る（色と線幅はもとの集合のもの）。
	 * @return 同じ集合なら null
	 */
	public LinesProxy replaceLinesProxy(LinesProxy oldLinesProxy, int dimension, int kind) {
		// Finds the collection that owns the proxy by comparing proxy groups by identity.
		SetEntry old = null;
		for (SetEntry entry : nodeList) {
			if (entry.nodeSet.proxyGroup == oldLinesProxy.getProxyGroup()) {
				old = entry;
				break;
			}
		}
		if (old == null) {
			ErrorLog.println("SHPScene::replaceLinesProxy unknown proxy");
			return null;
		}
		// Keeps the old color and line width and changes only dimension and kind, which may create
		// a new collection.
		SetEntry entry = searchSet(dimension, kind, old.color3f, old.lineWidth);
		// The same collection means there is nothing to move, and this is signalled by null just
		// as for an unknown proxy. This method never detaches the old proxy.
		if (entry == old) {
			return null;
		}
		// The new proxy has no coordinates yet; the caller must set them.
		return new LinesProxy(entry.nodeSet.proxyGroup, kind != SHPSet.KIND_POINT);
	}

	/**
	 * 注記を追加する。
	 * @param elements 注記の要素（null の要素は描かない）
	 * @param strings 文字列
	 * @param positions 位置
	 * @param textSize 文字の高さ
	 * @param fontSize 文字を描くフォントの大きさ
	 * @param isBillboard true なら視点に向ける
	 * @param offset 座標原点
	 */
	public synchronized void addAnnotation(Object[] elements, String[] strings, Point3d[] positions,
			double textSize, int fontSize, boolean isBillboard, Vector3d offset) {
		// Passes null degrees, so every string is drawn unrotated.
		addAnnotation(elements, strings, positions, null, textSize, fontSize, isBillboard, offset);
	}

	/**
	 * 向きを指定して注記を追加する。
	 * @param degrees 文字列の向き（度、null なら 0）
	 */
	protected void addAnnotation(Object[] elements, String[] strings, Point3d[] positions,
			double[] degrees, double textSize, int fontSize, boolean isBillboard, Vector3d offset) {
		// All strings from one call go under one detachable group, so they are added and removed
		// together.
		BranchGroup branchGroup = new BranchGroup();
		branchGroup.setCapability(BranchGroup.ALLOW_DETACH);
		// Text2D の高さは fontSize/256
		double scale = textSize / (fontSize / 256.0);
		for (int i = 0; i < strings.length; i++) {
			// elements and positions are indexed alongside strings and must be at least as long; a
			// null in any of them skips that index.
			if (elements[i] == null || strings[i] == null || positions[i] == null) {
				continue;
			}
			Transform3D transform3D = new Transform3D();
			if (degrees != null) {
				// The rotation about Z is written first; setScale and setTranslation then change
				// the same matrix without losing the rotation.
				transform3D.rotZ(Math.toRadians(degrees[i]));
			}
			// Uniform scale from the ratio above; for example, textSize 10 with fontSize 64 gives
			// 10 / 0.25 = 40.
			transform3D.setScale(scale);
			transform3D.setTranslation(new Vector3d(positions[i].x - offset.x,
					positions[i].y - offset.y, positions[i].z - offset.z));
			TransformGroup transformGroup = new TransformGroup(transform3D);
			Text2D text2D = new Text2D(strings[i], COLOR3F_ANNOTATION, FONT_NAME, fontSize, Font.PLAIN);
			text2D.setPickable(false);
			if (isBillboard) {
				// For a billboard, the text sits in its own transform group, which the Billboard
				// behavior turns to face the viewer about the label's origin. The behavior is a
				// sibling of that group, not its parent.
				TransformGroup rotateGroup = new TransformGroup();
				rotateGroup.setCapability(TransformGroup.ALLOW_TRANSFORM_WRITE);
				rotateGroup.addChild(text2D);
				Billboard billboard = new Billboard(rotateGroup, Billboard.ROTATE_ABOUT_POINT,
						new Point3f());
				// An unbounded scheduling sphere keeps the billboard active at any viewing
				// distance.
				billboard.setSchedulingBounds(new BoundingSphere(new Point3d(), Double.MAX_VALUE));
				transformGroup.addChild(rotateGroup);
				transformGroup.addChild(billboard);
			} else {
				transformGroup.addChild(text2D);
			}
			branchGroup.addChild(transformGroup);
		}
		branchAnnotation.addChild(branchGroup);
	}

	/**
	 * 注記の表示スイッチの下にノードを追加する。
	 * @param node ノード
	 */
	protected void addAnnotationNode(BranchGroup node) {
		// Nodes added here are shown and hidden with annotations through TYPE_ANNOTATION.
		branchAnnotationRoot.addChild(node);
	}

	/**
	 * 注記をすべて消す。
	 */
	public synchronized void removeAnnotation() {
		// Removes only the annotation groups added by addAnnotation.
		branchAnnotation.removeAllChildren();
	}

	/**
	 * 種類ごとの表示／非表示を設定する。
	 * @param type TYPE_WHOLE, TYPE_DATA_BOX, TYPE_SHEET_BOX, TYPE_ANNOTATION
	 * @param show true：表示
	 */
	public void showNode(int type, boolean show) {
		// An unknown type is logged and changes nothing.
		int which = show ? Switch.CHILD_ALL : Switch.CHILD_NONE;
		switch (type) {
			case TYPE_WHOLE:
				switchWhole.setWhichChild(which);
				break;
			case TYPE_DATA_BOX:
				switchDataBox.setWhichChild(which);
				break;
			case TYPE_SHEET_BOX:
				switchSheetBox.setWhichChild(which);
				break;
			case TYPE_ANNOTATION:
				switchAnnotation.setWhichChild(which);
				break;
			default:
				ErrorLog.println("SHPScene::showNode type=" + type);
				break;
		}
	}

	public boolean isShowWhole() {
		// A missing switch counts as shown.
		if (switchWhole == null) {
			return true;
		}
		return switchWhole.getWhichChild() != Switch.CHILD_NONE;
	}

	/**
	 * 2D要素の標高を設定する。
	 * @param elevation 標高
	 */
	public void setElevation2D(double elevation) {
		Transform3D transform3D = new Transform3D();
		// The translation is the difference from the base height; for example, elevation 10 moves
		// 2D content by 10 - (-999) = 1009, so it lands at 10.
		transform3D.setTranslation(new Vector3d(0.0, 0.0, elevation - ELEVATION_2D_BASE));
		translate2d.setTransform(transform3D);
	}

	/**
	 * 点の大きさを設定する。
	 * @param size 大きさ（>0）
	 */
	public void setPointSize(float size) {
		// Zero or negative sizes are logged and ignored, and the previous size is kept.
		if (size <= 0.0f) {
			ErrorLog.println("SHPScene::setPointSize size=" + size);
			return;
		}
		// Stored so that collections created later by searchSet get it too.
		pointSize = size;
		for (SetEntry entry : nodeList) {
			if (entry.nodeSet.pointAttributes != null) {
				entry.nodeSet.pointAttributes.setPointSize(size);
			}
		}
	}

	/**
	 * すべての要素の色を変える。
	 * @param color3f 色
	 */
	public void setColor3f(Color3f color3f) {
		// Applies only to existing collections. Each entry's key color stays unchanged, and
		// searchSet still keys new collections by the color passed in.
		for (SetEntry entry : nodeList) {
			entry.nodeSet.setColor3f(color3f);
		}
	}

	/**
	 * 登録された LinesProxy を描画する。
	 * @param offset 座標原点
	 */
	public void updateDraw(Vector3d offset) {
		for (SetEntry entry : nodeList) {
			entry.nodeSet.proxyGroup.updateDraw(offset);
		}
	}

	/**
	 * 参照を解放する。
	 */
	public void tearDown() {
		// Releases every proxy group and then empties the list; the scene graph nodes themselves
		// stay where they are.
		if (nodeList != null) {
			for (SetEntry entry : nodeList) {
				entry.nodeSet.proxyGroup.tearDown();
			}
			nodeList.clear();
		}
	}
}
